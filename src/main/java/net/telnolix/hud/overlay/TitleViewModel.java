/*
 * Immutable data for the title view: header strings, a tab list, a card list, page numbers and an
 * equipped entry, with nested records for tabs and cards and no logic.
 */
package net.telnolix.hud.overlay;

import java.util.List;

public record TitleViewModel(
        String title,
        String summary,
        int category,
        List<TabInfo> tabs,
        List<CardInfo> cards,
        int page,
        int pages,
        String equipped,
        boolean hasEquipped) {

    public record TabInfo(String label, int unlocked, int total, boolean selected) {}

    public record CardInfo(String id, String name, int color, int state, String progress, double fraction,
                            String tooltip, int cat, String desc, boolean rare) {}
}

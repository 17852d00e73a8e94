/*
 * Nested records model the whole adventure panel: the volume tabs, the page rows, the open page's
 * detail with its objectives and reward, and per-volume items. Act describes a clickable action
 * and Item an icon and label pair.
 */
package net.telnolix.hud.adventure;

import java.util.List;

/**
 * The viewed player's adventure progress, serialized as JSON for the {@link AdventureViewPayload} panel.
 */
public record AdventureViewData(String title,
                                String titleTip,
                                List<Vol> volumes,
                                Act volumeReward,
                                String volumeTitle,
                                String volumeProgress,
                                double volumeFraction,
                                List<PageRow> pages,
                                Detail detail,
                                String bonus,
                                String empty,
                                List<Detail> details,
                                List<Item> volumeItems) {

    public record Vol(String id, String numeral, int state, boolean selected, String tip) {}
    public record PageRow(String id, String title, String state, int color, boolean selected, boolean locked, String tooltip) {}
    public record Obj(int index, String label, String value, double fraction, boolean done, int color, Act deliver, String tip, String icon) {}
    /**
     * Detail is used both for the selected page (detail) and for each entry of the details list,
     * and it holds the claim Act plus its own reward items.
     */
    public record Detail(String id, String title, List<String> story, String storyTip, List<Obj> objectives,
                         List<String> reward, int rewardColor, String rewardTip, Act claim, List<Item> items) {}
    /**
     * Act is shared by volumeReward, Obj.deliver and Detail.claim, so a change to its fields
     * affects all three.
     */
    public record Act(String op, String label, int kind, String tip) {}
    public record Item(String icon, String label) {}
}

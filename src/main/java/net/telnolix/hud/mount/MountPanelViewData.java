package net.telnolix.hud.mount;

import java.util.List;

/**
 * The mount panel view — server → client, drawn by MountPanelScreen.
 */
public record MountPanelViewData(
        String kind, String title, int titleColor, String level, String titleTip,
        boolean rename, Badge badge, String expText, double expFraction, String expTip,
        List<StatBar> stats, StatBar hp,
        String skillsHeading, List<SkillRow> skills, int page, int pages,
        List<Act> acts,
        List<SkillRow> allSkills,
        String horse // entity type id to stage; null or "dragon" shows the dragon head
) {
    public record Badge(String title, String line, int color, int lineColor, boolean gold, String tip) {}
    public record StatBar(String label, String value, double fraction, int color, String tip) {}
    /**
     * desc is joined with spaces and rewrapped to the card width, so its list items are not kept
     * as separate lines.
     */
    public record SkillRow(String name, boolean unlocked, boolean courser, String key,
                            List<String> desc, int indicator, String tooltip) {}
    /**
     * Kind 1 is primary (bold, preferred for Enter), and kind 3 is disabled. The kind is passed
     * straight to the button as its style.
     */
    public record Act(String op, String label, int kind, int size, String tip) {}
}

/*
 * Shows the mount panel from the latest MountPanelView handed to setView, redrawn each frame by
 * renderContent: a left column with the horse stage or a bobbing dragon head, the badge card, EXP
 * and stat bars, and a right column with action buttons, filter chips and the skill list. Every
 * button, page arrow, rename and key shortcut becomes a JSON {op, arg} MountPanelActionPayload for
 * the server, and closing sends op "closed". The filter field (0 all, 1 unlocked, 2 locked) is
 * shared by the chips, the F key and filterSkills, and each change scrolls the list back to the
 * top. Horse boxes are re-registered into MountStage during renderContent, drawn in
 * extractExtraContent, and rotated by the mouse overrides.
 */
package net.telnolix.hud.overlay;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.MouseButtonEvent;

/**
 * Binek paneli. Solda binek sahnesi, seviye, rozet kartı, EXP ve stat barları; sağda eylem butonları ile filtrelenebilir,
 * sayfalı beceri listesi.
 */
@Environment(EnvType.CLIENT)
public class MountSkillsScreen extends PanelScreen {

    /**
     * Static and volatile so setView can replace it from outside the render code; readers copy it
     * once into a local so a whole frame uses one consistent view. Null means nothing has arrived
     * yet and a loading message is shown.
     */
    private static volatile MountPanelView view;

    /** Görünümü ayarlar; açık ekran bir sonraki karede yeniden çizer. */
    public static void setView(MountPanelView v) { view = v; }

    static final String LIST = "mp_skills";
    private final MountStage stage = new MountStage();

    public MountSkillsScreen() { super(Localization.translate("Binek Paneli")); }

    @Override protected int getPanelWidth() { return 580; }
    @Override protected int getPanelHeight() { return 330; }
    @Override protected String getMainPane() { return LIST; }

    /**
     * Builds the click action lazily, so nothing is sent until the returned Runnable runs; a null
     * arg is sent as an empty string, so "arg" is always present.
     */
    private Runnable actionCommand(String op, String arg) {
        return () -> {
            JsonObject o = new JsonObject();
            o.addProperty("op", op);
            o.addProperty("arg", arg == null ? "" : arg);
            ClientPlayNetworking.send(new MountPanelActionPayload(o.toString()));
        };
    }

    static int clamp(int v, int lo, int hi) { return Math.max(lo, Math.min(hi, v)); }

    /**
     * Takes allSkills when the view carries the full list and the current page's skills otherwise,
     * then drops locked skills under filter 1 and unlocked ones under filter 2; filter 0 keeps
     * all, in their original order.
     */
    private List<MountPanelView.Skill> filterSkills(MountPanelView v) {
        List<MountPanelView.Skill> all = v.allSkills() != null ? v.allSkills() : v.skills();
        List<MountPanelView.Skill> out = new ArrayList<>();
        for (MountPanelView.Skill s : all) {
            if (filter == 1 && !s.unlocked()) continue;
            if (filter == 2 && s.unlocked()) continue;
            out.add(s);
        }
        return out;
    }

    @Override
    protected void renderContent(HudPanelRenderer k) {
        // A null view still draws the close button, then a header and a centered loading line, and
        // returns before any field of the view is read.
        MountPanelView v = view;
        stage.clearBoxes();
        k.drawCloseButton(this::onClose);
        if (v == null) {
            k.drawHeader(Localization.translate("BİNEK PANELİ"), null);
            k.drawTitledLine(k.getWidth() / 2, k.getHeight() / 2, Localization.translate("Yükleniyor"), null);
            return;
        }

        int titleW = k.textWidth(v.title(), true);
        // The title's hover box is 4 pixels wider than the text and 18 tall; when renaming is
        // allowed it is also a click target, so hover and click share one rectangle.
        boolean renameHover = v.rename() && k.isHovered(14, 6, titleW + 4, 18);
        k.drawShadowedText(16, 11, v.title(), renameHover ? 0xFFF0D493 : HudPanelRenderer.opaque(v.titleColor()), true);
        if (v.rename()) {
            if (renameHover) k.fillRect(16, 21, titleW, 1, 0xFFF0C766);
            k.addHitZone(14, 6, titleW + 4, 18, actionCommand("rename", ""));
        }
        // The rename shortcut hint is appended only when rename is allowed, matching the R check
        // in handleKeyShortcut.
        k.addTooltip(14, 6, titleW + 4, 18, v.titleTip()
                + (v.rename() ? "\n" + Localization.translate("Kısayol: {0}", "R") : ""));

        int levelW = k.textWidth(v.level(), true) + 10;
        // The level tag is right-aligned leaving room for the close button, and is drawn only when
        // it clears the title by 12 pixels; otherwise the false flag passed on makes the left
        // column print the level inside the stage instead.
        int rankX = k.getWidth() - 14 - 16 - 8 - levelW;
        if (rankX > 14 + titleW + 12) k.drawTag(rankX, 8, v.level(), 0xFFAA00, true);

        int top = 36, bottom = k.getHeight() - 14;
        // The left column takes 38% of the inner width, kept between 170 and 224: for a width of
        // 580, 552 * 38 / 100 = 209.
        int left = clamp((k.getWidth() - 28) * 38 / 100, 170, 224);
        drawLeftColumn(k, v, 14, top, left, bottom, rankX > 14 + titleW + 12);
        drawRightColumn(k, v, 14 + left + 12, top, k.getWidth() - 14, bottom);
    }

    /** SOL: binek sahnesi (ya da ejderha kafası) + rozet kartı + EXP + stat barları. */
    private void drawLeftColumn(HudPanelRenderer k, MountPanelView v, int x, int y, int width, int bottom, boolean levelOverBadgeless) {
        int statRows = v.stats().size() + 1; // bar satırları + can
        // The stage height is what remains after reserving 63 pixels for badge and EXP plus 17 per
        // stat row, clamped to 56..150. With height 330 (bottom 316, top 36) and 4 stats plus HP:
        // 280 - (63 + 85) = 132.
        int stageH = clamp(bottom - y - (63 + statRows * 17), 56, 150);
        // A "dragon" key or a null horse draws the icon instead of registering a MountStage box,
        // so no drag or hover rotation is available then.
        boolean dragon = "dragon".equals(v.horse()) || v.horse() == null;

        k.fillGradientRect(x, y, width, stageH, 0xFF2A2219, 0xFF120E0B);
        k.drawBorder(x, y, width, stageH, HudPanelRenderer.blendColor(0xFF3A2E24, 0xFFC9A04A,
                k.animate("prev", stage.isMainHovered(k) ? 1f : 0f, 10f)));
        if (!dragon) {
            stage.addBox(x + 2, y + 2, width - 4, stageH - 4, v.horse(), v.horseName(), true, null);
            k.addTooltip(x, y, width, stageH, Localization.translate("Sürükle: atı çevir"));
        } else {
            // The head is 64 pixels on stages at least 76 tall and 32 below that; the sine bob
            // moves it up to 2 pixels up or down.
            int hs = stageH >= 76 ? 64 : 32;
            float bob = (float) Math.sin(k.nowSeconds() * 1.6) * 2f;
            k.drawIcon("dragon_head", x + (width - hs) / 2, y + (stageH - hs) / 2 + Math.round(bob), hs, hs, -1);
        }
        if (!levelOverBadgeless) k.drawShadowedText(x + 5, y + stageH - 13, v.level(), HudPanelRenderer.opaque(0xFFAA00), true);

        // Rozet kartı; altın rozette nabız gibi parlayan çerçeve.
        int badgeY = y + stageH + 6;
        MountPanelView.Badge bg = v.badge();
        float bgGlow = bg.gold() ? k.pulse(2.2f) : 0f;
        // Only gold badges get the outer glow border, whose alpha runs from 48 upward by 64 times
        // the pulse value, over a fixed warm color.
        if (bg.gold()) k.drawBorder(x - 1, badgeY - 1, width + 2, 30, ((int)(48 + 64 * bgGlow) << 24) | 0xFFD27A);
        k.drawAccentPanel(x, badgeY, width, 28, bg.gold() ? 0xFFAA00 : 0x5A4A3A, 0f, bg.gold());
        k.drawText(x + 9, badgeY + 5, bg.title(), HudPanelRenderer.opaque(bg.color()), true);
        k.drawText(x + 9, badgeY + 16, bg.line(), HudPanelRenderer.opaque(bg.lineColor()), false);
        k.addTooltip(x, badgeY, width, 28, bg.tip());

        // EXP + stat barları (son satır can)
        int ey = badgeY + 34;
        k.drawText(x, ey, "EXP", 0xFFA8957A, false);
        k.drawTextRight(x + width, ey, v.expText(), 0xFFEADBC0, false);
        k.drawProgressBar("exp", x, ey + 10, width, 5, v.expFraction(), 0x6FCF5A);
        k.addTooltip(x, ey, width, 17, v.expTip());
        int row = ey + 23;
        // The loop runs one step past the stat list so the last row is always hp; the "stat" + i
        // keys give each bar its own animation id.
        for (int i = 0; i <= v.stats().size(); i++) {
            MountPanelView.StatRow s = i < v.stats().size() ? v.stats().get(i) : v.hp();
            k.drawText(x, row, s.label(), 0xFFA8957A, false);
            k.drawTextRight(x + width, row, s.value(), HudPanelRenderer.opaque(s.color()), true);
            k.drawProgressBar("stat" + i, x, row + 10, width, 4, s.fraction(), s.color());
            k.addTooltip(x, row, width, 16, s.tip());
            row += 17;
        }
    }

    /** SAĞ: sağa yaslı eylemler + başlık/filtre + filtrelenebilir, sayfalı beceri listesi. */
    private void drawRightColumn(HudPanelRenderer k, MountPanelView v, int x, int y, int rightEdge, int bottom) {
        int width = rightEdge - x;

        int topAct = bottom - 16;
        int ax = rightEdge;
        // Actions are placed from the last one leftward from the right edge, so they still read
        // left to right in list order. Each is at least 72 pixels wide with 4-pixel gaps; kind 3
        // gets a null action and so cannot be clicked.
        for (int i = v.acts().size() - 1; i >= 0; i--) {
            MountPanelView.Act a = v.acts().get(i);
            int bw = Math.max(72, k.textWidth(a.label(), a.kind() == 1) + 18);
            ax -= bw;
            boolean off = a.kind() == 3;
            k.drawButton("act" + i, ax, topAct, bw, 16, a.label(), a.kind(), a.kind() == 1, off ? null : actionCommand(a.op(), ""));
            k.addTooltip(ax, topAct, bw, 16, a.tip()
                    + ((i == findDefaultAct(v) && !off) ? "\n" + Localization.translate("Kısayol: {0}", "Enter") : ""));
            ax -= 4;
        }

        k.drawText(x, y + 2, v.skillsHeading(), 0xFFF0C766, true);
        // Counts use the same source list as filterSkills: slot 0 counts every skill, slot 1
        // unlocked and slot 2 locked, so count[i] lines up with filter value i and
        // FILTER_LABELS[i].
        int[] count = new int[3];
        for (MountPanelView.Skill s : (v.allSkills() != null ? v.allSkills() : v.skills())) {
            count[0]++;
            count[s.unlocked() ? 1 : 2]++;
        }
        int filterWidth = 0;
        for (int i = 0; i < FILTERS.length; i++) {
            filterWidth += k.textWidth(Localization.translate(FILTER_LABELS[i], count[i]), false) + 18;
        }
        // If the heading plus all chips would overflow the column, the chips drop to a second row
        // 13 pixels lower; the estimate adds 18 per chip, the 14-pixel chip padding plus its
        // 4-pixel gap.
        boolean stackFilter = k.textWidth(v.skillsHeading(), true) + 10 + filterWidth > width - 8;
        int filterY = stackFilter ? y + 13 : y - 2;
        int fx = rightEdge - 8;
        for (int i = FILTERS.length - 1; i >= 0; i--) {
            String label = Localization.translate(FILTER_LABELS[i], count[i]);
            int chipWidth = k.textWidth(label, false) + 14;
            fx -= chipWidth;
            final int chip = i;
            // A chip click sets the filter and resets the list scroll to 0, so a shorter filtered
            // list never starts scrolled past its end.
            k.drawButton("f" + i, fx, filterY, chipWidth, 15, label, (filter == i) ? 0 : 4, false, () -> {
                filter = chip;
                kit.scrollPane(LIST, 0, true);
            });
            if (filter == i) k.fillRect(fx + 3, filterY + 14, chipWidth - 6, 1, 0xFFF0C766);
            k.addTooltip(fx, filterY, chipWidth, 15, Localization.translate(FILTER_TIPS[i]));
            fx -= 4;
        }

        // Page controls appear only when the server does the paging (no allSkills) and there is
        // more than one page; they take 20 pixels off the list's bottom.
        boolean paged = v.allSkills() == null && v.pages() > 1;
        int contentY = filterY + 20;
        int contentBottom = topAct - 8 - (paged ? 20 : 0);
        int panelWidth = width - 8;
        List<MountPanelView.Skill> skills = filterSkills(v);
        List<Integer> rowHeight = new ArrayList<>();
        int total = 0;
        for (MountPanelView.Skill s : skills) {
            // Row height is a 17-pixel name line, 10 per wrapped description line and 3 padding,
            // at least 30: two lines give 40, one or none give 30. Each row adds a 4-pixel gap to
            // the total.
            int h = 17 + k.wrapText(String.join(" ", s.desc()), wrapWidth(k, s, panelWidth), false).size() * 10 + 3;
            rowHeight.add(Math.max(30, h));
            total += Math.max(30, h) + 4;
        }

        k.drawPanel(x - 3, contentY - 3, width + 3, contentBottom - contentY + 6, false);
        // The trailing gap is removed from the content height, floored at 0 for an empty list; the
        // value beginPane returns is subtracted from contentY to place the first row.
        int yy = contentY - k.beginPane(LIST, x, contentY, panelWidth, contentBottom - contentY, Math.max(0, total - 4));
        for (int i = 0; i < skills.size(); i++) {
            int h = rowHeight.get(i);
            // Only rows overlapping the visible band are drawn, but yy advances for every row so
            // later rows keep their positions.
            if (yy + h >= contentY && yy <= contentBottom) drawSkill(k, skills.get(i), i, x, yy, panelWidth, h);
            yy += h + 4;
        }
        k.endPane();
        // Under the unlocked filter an empty list gets a hint about leveling; the other filters
        // show only the generic line.
        if (skills.isEmpty()) k.drawTitledLine(x + panelWidth / 2, (contentY + contentBottom) / 2,
                filter == 1 ? Localization.translate("Henüz öğrenilmiş beceri yok") : Localization.translate("Bu filtrede beceri yok"),
                filter == 1 ? Localization.translate("Seviye atladıkça yeni beceriler öğrenir") : null);

        if (paged) {
            int py = contentBottom + 4;
            // Pages are zero-based but shown one-based; a disabled arrow uses style 3 with no
            // action, and an enabled one asks the server for the adjacent page index.
            boolean canPrevious = v.page() > 0, canNext = v.page() < v.pages() - 1;
            k.drawButton("pp", x, py, 22, 16, "◀", canPrevious ? 0 : 3, false, canPrevious ? actionCommand("page", String.valueOf(v.page() - 1)) : null);
            k.drawTextCenter(x + 60, py + 4, (v.page() + 1) + " / " + v.pages(), 0xFFA8957A, false);
            k.drawButton("pn", x + 98, py, 22, 16, "▶", canNext ? 0 : 3, false, canNext ? actionCommand("page", String.valueOf(v.page() + 1)) : null);
        }
    }

    /**
     * Only the length of FILTERS is used here, to size loops and cycle the F key; its order must
     * match the labels, tips and filter values.
     */
    static final String[] FILTERS = {"Tümü", "Açık", "Kilitli"};
    static final String[] FILTER_LABELS = {"Tümü {0}", "Açık {0}", "Kilitli {0}"};
    static final String[] FILTER_TIPS = {
            "Filtre: Tümü (F ile değiştir)", "Filtre: Açık (F ile değiştir)", "Filtre: Kilitli (F ile değiştir)"};
    /**
     * Holds 0 (all), 1 (unlocked) or 2 (locked); it starts at 0 and outlives view updates because
     * it is not part of the view.
     */
    private int filter;
    static final int BTN_H = 16;

    /**
     * Both the row-height measurement and drawSkill call this, so the wrap width that sizes a card
     * is the same one its text is drawn with.
     */
    private static int wrapWidth(HudPanelRenderer k, MountPanelView.Skill s, int panelWidth) {
        return panelWidth - 18;
    }

    private void drawSkill(HudPanelRenderer k, MountPanelView.Skill s, int i, int x, int y, int panelWidth, int h) {
        boolean hover = k.isHovered(x, y, panelWidth, h);
        // The hover animation is keyed by skill name, so two skills with the same name share one
        // lift value.
        float lift = k.animate("sk:" + s.name(), hover ? 1f : 0f, 12f);
        k.drawAccentPanel(x, y, panelWidth, h, s.indicator(), lift, false);
        // Locked skills get a translucent black overlay inset by the accent strip, on top of the
        // gray name and description colors.
        if (!s.unlocked()) k.fillRect(x + 3, y + 1, panelWidth - 4, h - 2, 0x40000000);

        int badgeWidth = k.textWidth(s.key(), false) + 8;
        int badgeX = x + panelWidth - 6 - badgeWidth;
        String name = (s.courser() ? "★ " : "") + (s.unlocked() ? "✔ " : "• ") + s.name();
        // The name is bold only when the skill is unlocked and the bold text fits at least 16
        // pixels before the key badge; otherwise it is drawn plain.
        k.drawText(x + 9, y + 5, name, s.unlocked()
                ? (s.courser() ? HudPanelRenderer.opaque(0xFFD700) : 0xFFEADBC0) : HudPanelRenderer.opaque(0x8A7E6E),
                s.unlocked() && k.textWidth(name, true) <= badgeX - x - 16);
        k.fillRect(badgeX, y + 3, badgeWidth, 11, HudPanelRenderer.opaque(0x1E3440));
        k.drawBorder(badgeX, y + 3, badgeWidth, 11, HudPanelRenderer.opaque(0x2E5466));
        k.drawText(badgeX + 4, y + 5, s.key(), HudPanelRenderer.opaque(0x7FE0F0), false);

        int ty = y + 17;
        for (String line : k.wrapText(String.join(" ", s.desc()), wrapWidth(k, s, panelWidth), false)) {
            k.drawText(x + 9, ty, line, s.unlocked() ? 0xFFA8957A : HudPanelRenderer.opaque(0x6E604C), false);
            ty += 10;
        }
        k.addTooltip(x, y, panelWidth, h, s.tooltip());
    }

    /** Varsayılan eylem indeksi: önce birincil eylem (kind 1), yoksa ilk pasif olmayan; hiçbiri yoksa -1. Enter buna gider. */
    static int findDefaultAct(MountPanelView v) {
        // For acts of kinds [3, 0, 1] this returns 2, for [3, 0] it returns 1, and for [3, 3] it
        // returns -1.
        for (int i = 0; i < v.acts().size(); i++)
            if (v.acts().get(i).kind() == 1) return i;                      // birincil
        for (int i = 0; i < v.acts().size(); i++)
            if (v.acts().get(i).kind() != 3) return i;                      // pasif olmayan
        return -1;
    }

    @Override protected void extractExtraContent(GuiGraphicsExtractor g, int mouseX, int mouseY, float delta) {
        // Draws the horse boxes that renderContent registered this frame; nothing is drawn until
        // the renderer kit exists.
        if (kit != null) stage.render(g, kit);
    }

    // Sol tık ana atın üstündeyse sürükleme başlar; sürükleme atı döndürür, bırakınca durur.
    @Override public boolean mouseClicked(MouseButtonEvent ev, boolean doubleClick) {
        // Only a left click over the main horse starts a drag and consumes the click; other clicks
        // reach the panel's buttons.
        if (ev.button() == 0 && kit != null && stage.beginDrag(kit)) return true;
        return super.mouseClicked(ev, doubleClick);
    }
    @Override public boolean mouseDragged(MouseButtonEvent ev, double dragX, double dragY) {
        // While dragging, horizontal motion turns the main horse 1.6 degrees per unit and the
        // event is consumed.
        if (stage.dragBy(dragX)) return true;
        return super.mouseDragged(ev, dragX, dragY);
    }
    @Override public boolean mouseReleased(MouseButtonEvent ev) {
        // The drag always ends on release, even one that began elsewhere, and the release still
        // reaches the panel.
        stage.endDrag();
        return super.mouseReleased(ev);
    }

    @Override protected boolean handleKeyShortcut(int keyCode, int scanCode) {
        MountPanelView v = view;
        if (v == null) return false;
        // GLFW key 70 (F) cycles the filter 0 to 1 to 2 and back to 0, then resets the list
        // scroll. With no view yet, every key falls through.
        if (keyCode == 70) { filter = (filter + 1) % FILTERS.length; kit.scrollPane(LIST, 0, true); playClickSound(); return true; }
        // Both Enter (257) and keypad Enter (335) are consumed even when there is no default
        // action, in which case nothing is sent.
        if (keyCode == 257 || keyCode == 335) {
            int def = findDefaultAct(v);
            if (def >= 0) { playClickSound(); actionCommand(v.acts().get(def).op(), "").run(); }
            return true;
        }
        // R (82) sends a rename only when the view allows it; otherwise the key falls through.
        if (keyCode == 82 && v.rename()) { playClickSound(); actionCommand("rename", "").run(); return true; }
        return false;
    }

    /** Panel kapanınca sunucuya bildirir. */
    @Override public void onClose() {
        // The closed notice is sent before the screen is torn down, and it carries no "arg" field,
        // unlike actionCommand messages.
        ClientPlayNetworking.send(new MountPanelActionPayload("{\"op\":\"closed\"}"));
        super.onClose();
    }
}

/*
 * Draws a tabbed settings panel and sends each change the player makes through HudSettings or
 * SkillBarController. Each frame renderContent draws the header and tab strip, then one panel
 * chosen by the tab index, then the footer note and a reset button. Click handlers read state when
 * they fire and write to it, and the screen draws from that state on the next frame. The crosshair
 * and skill bar panels store their preview rectangles in panel coordinates, and
 * extractExtraContent later draws the live previews there in screen coordinates.
 */
package net.telnolix.hud.overlay;

import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;

/**
 * Ayarlar ekranı: arayüz, nişangah, bildirim, beceri çubuğu ve dil sekmeleri.
 */
@Environment(EnvType.CLIENT)
public class HudSettingsScreen extends PanelScreen {
    /**
     * The list order sets the tab index that the switch in renderContent uses. Labels are passed
     * through Localization when they are drawn.
     */
    static final List<String> TABS = List.of("Arayüz", "Nişangah", "Bildirimler",
            "Beceri Çubuğu", "Dil Ayarları");
    /** Dil sekmesinin [TABS] içindeki konumu. */
    static final int LANGUAGE_TAB = 4;

    /**
     * Always in 0..TABS.size()-1: the constructor clamps it, and after that only the tab strip
     * callback sets it.
     */
    private int tab;
    /** Seçilen ama henüz etkin dile yansımamış dil kodu. */
    private String picking;

    // Önizlemelerin panel koordinatlarındaki konumu; içerik dışı çizimde kullanılır.
    private int previewX, previewY, previewSize;
    /**
     * Skill bar preview rectangle. A width of 0 means no skill bar preview this frame.
     */
    private int skillBarX, skillBarY, skillBarWidth, skillBarHeight;

    public HudSettingsScreen() {
        // Opens on the first tab.
        this(0);
    }

    public HudSettingsScreen(int tab) {
        super(Localization.translate("Ayarlar"));
        // Clamps out-of-range requests, so tab 9 opens tab 4 and tab -3 opens tab 0.
        this.tab = Math.max(0, Math.min(TABS.size() - 1, tab));
    }

    @Override
    protected int getPanelWidth() {
        return 500;
    }

    @Override
    protected int getPanelHeight() {
        return 320;
    }

    @Override
    protected String getMainPane() {
        // Every panel below opens its scroll pane under this same name.
        return "list";
    }

    @Override
    protected void renderContent(HudPanelRenderer r) {
        int w = r.getWidth(), h = r.getHeight();
        r.drawHeader(Localization.translate("AYARLAR"), Localization.translate("Arayüz, nişangah ve bildirimler"));
        r.drawCloseButton(this::onClose);

        // The callback only changes the field, so the new panel first appears on the next frame.
        r.drawTabs("tabs", 16, 34, TABS.stream().map(Localization::translate).toList(), tab, t -> tab = t);

        // Content starts under the tab strip. 14 margin plus 22 footer space are left at the
        // bottom, and cw takes 40 off the width: for 500x320, cw = 460 and the panel height is 284
        // - 58 = 226.
        int top = 58, bot = h - 14 - 22, left = 16, cw = w - 28 - 12;
        // Önizleme boyutlarını sıfırla; yalnızca etkin sekme yeniden kurar.
        previewSize = 0;
        // Without this reset, extractExtraContent would keep drawing the crosshair or skill bar
        // preview after switching to another tab.
        skillBarWidth = 0;
        switch (tab) {
            // Handles tab 0 and any other index with no matching case.
            default -> drawFeaturePanel(r, "ui", left, top, cw, bot - top,
                    Localization.translate("Görev listesi kapalıyken görevlerine /gorevler ile, haritaya /harita ile bakabilirsin."));
            case 1 -> drawCrosshairPanel(r, left, top, cw, bot - top);
            case 2 -> drawFeaturePanel(r, "notify", left, top, cw, bot - top,
                    Localization.translate("Yükseltme ve nadir ganimet duyurularında kendi duyurunu her zaman görürsün; kapatınca yalnızca başka oyuncularınki gizlenir."));
            case 3 -> drawSkillBarPanel(r, left, top, cw, bot - top);
            case LANGUAGE_TAB -> drawLanguagePanel(r, left, top, cw, bot - top);
        }

        r.drawFadingLine(14, w - 14, h - 14 - 19);
        // The width leaves room for the reset button and its gaps: 500 - 148 = 352.
        List<String> note = r.wrapText(
                Localization.translate("Ayarlar hesabına kaydedilir ve hemen uygulanır."),
                w - 14 - 110 - 8 - 16, false);
        // A single line sits at h - 25. Longer notes start higher and move up 9 per extra line, so
        // at h = 320 two lines land at 289 and 298, and three at 280, 289 and 298.
        int ny = note.size() > 1 ? h - 14 - 17 - (note.size() - 2) * 9 : h - 14 - 11;
        for (String line : note) {
            r.drawText(16, ny, line, 0xFFA8957A, false);
            ny += 9;
        }
        // Right-aligned against the margin; clicking it calls HudSettings.sendReset for every
        // setting.
        r.drawButton("reset", w - 14 - 110, h - 14 - 15, 108, 14,
                Localization.translate("Varsayılana dön"), 0, false, HudSettings::sendReset);
    }

    /** Arayüz dilinin seçildiği sekme. */
    private void drawLanguagePanel(HudPanelRenderer r, int x, int y, int cw, int ch) {
        // Seçilen dil etkinleşince bekleyen seçimi bırak.
        if (picking != null && picking.equals(Localization.getCode())) picking = null;
        // Shows the pending pick as current right after a click, before Localization reports the
        // new code.
        String current = picking != null ? picking : Localization.getCode();

        r.drawLabelWithRule(x, y, cw, "Dil · Language");
        int ty = y + 12;
        // Left untranslated and bilingual, so it reads the same whatever language is active.
        for (String line : r.wrapText("Oyunun dilini seç · Choose the language of the game",
                cw, false)) {
            r.drawText(x, ty, line, 0xFFA8957A, false);
            ty += 10;
        }
        int listTop = ty + 4;
        List<Localization.LanguageOption> options = LanguageSelectScreen.languageOptions();
        List<String> note = r.wrapText(
                Localization.translate("Eşya adları Minecraft'ın kendi dil ayarını izler."),
                cw - 8, false);

        int row = 30;
        // Each row takes 30 plus a 4 gap, then 6 before the note, then 10 per note line: 3
        // languages and a 2-line note give 102 + 6 + 20 = 128.
        int total = options.size() * (row + 4) + 6 + note.size() * 10;
        int scroll = r.beginPane("list", x, listTop, cw, y + ch - listTop, total);
        // Rows are laid out from the pane top minus the scroll offset.
        int yy = listTop - scroll;
        for (Localization.LanguageOption option : options) {
            boolean active = option.code().equals(current);
            // The active row gets a null action, so clicking it does nothing.
            Runnable select = active ? null : () -> selectLanguage(option.code());
            r.drawRow("lang:" + option.code(), x, yy, cw, row, active, select);

            // With a second line the native name moves up to yy+6 and the English name goes at
            // yy+17. Otherwise the name sits centred at yy+11 in the 30-high row.
            boolean sub = !option.english().equals(option.name());
            // Dilin kendi adı; farklıysa altında İngilizce adı.
            r.drawText(x + 10, sub ? yy + 6 : yy + 11, option.name(),
                    active ? 0xFFF0D493 : 0xFFEADBC0, true);
            if (sub) {
                r.drawText(x + 10, yy + 17, option.english(), 0xFFA8957A, false);
            }
            if (active) {
                String tag = Localization.translate("Şu anki dil");
                // Right-aligned: tag width is text width plus 10, ending 8 px from the row's right
                // edge.
                r.drawTag(x + cw - 8 - (r.textWidth(tag, true) + 10), yy + 9, tag,
                        0x9BCB6B, true);
            } else {
                // At least 110 wide, wider if the label needs it.
                int bw = Math.max(110, r.textWidth(option.pick(), false) + 20);
                r.drawButton("lpick:" + option.code(), x + cw - 8 - bw, yy + 6, bw, 18,
                        option.pick(), 0, false, select);
            }
            yy += row + 4;
        }
        yy += 6;
        for (String line : note) {
            r.drawText(x + 4, yy, line, 0xFFA8957A, false);
            yy += 10;
        }
        r.endPane();
    }

    private void selectLanguage(String code) {
        // Set before sending, so the list marks this language active at once and keeps it marked
        // until Localization catches up.
        picking = code;
        HudSettings.setLanguage(code);
    }

    /** Bir anahtar grubundaki açık/kapalı ayarları kaydırılabilir liste olarak çizer. */
    private void drawFeaturePanel(HudPanelRenderer r, String key, int x, int y, int cw, int ch, String footer) {
        List<HudSettings.FeatureEntry> items = HudSettings.featureEntries(key);
        // With no entries only a centred placeholder is drawn; the footer note is skipped as well.
        if (items.isEmpty()) {
            r.drawTitledLine(x + cw / 2, y + ch / 2, Localization.translate("Ayarlar yükleniyor"),
                    Localization.translate("Sunucudan yanıt bekleniyor"));
            return;
        }
        int textWidth = cw - 100;
        int total = 0;
        // The pane needs the full content height before anything is drawn, so every entry is
        // measured first. A help text of 2 lines gives 44 plus a 4 gap, which is 48.
        for (HudSettings.FeatureEntry e : items) total += measureFeature(r, e, textWidth) + 4;
        List<String> note = r.wrapText(footer, cw - 8, false);
        int scroll = r.beginPane("list", x, y, cw, ch, total + (6 + note.size() * 10));
        int yy = y - scroll;
        for (HudSettings.FeatureEntry e : items) {
            // Measured the same way as above so the row positions add up to the height passed to
            // beginPane.
            int rh = measureFeature(r, e, textWidth);
            boolean on = HudSettings.isEnabled(e.key());
            // The whole row toggles the key, which is why the checkbox below gets no callback of
            // its own.
            r.drawRow("t:" + e.key(), x, yy, cw, rh, false, () -> HudSettings.toggle(e.key()));
            r.drawCheckbox(x + 8, yy + 6, on, null, null);
            r.drawText(x + 26, yy + 8, e.label(), on ? 0xFFF0D493 : 0xFFA8957A, true);
            int ty = yy + 20;
            for (String line : r.wrapText(e.help(), textWidth, false)) {
                r.drawText(x + 26, ty, line, on ? 0xFFEADBC0 : 0xFF6E604C, false);
                ty += 10;
            }
            String state = on ? Localization.translate("Açık") : Localization.translate("Kapalı");
            r.drawTag(x + cw - 8 - (r.textWidth(state, true) + 10), yy + 6, state,
                    on ? 0x9BCB6B : 0x8C7A60, true);
            yy += rh + 4;
        }
        yy += 6;
        for (String line : note) {
            r.drawText(x + 4, yy, line, 0xFFA8957A, false);
            yy += 10;
        }
        r.endPane();
    }

    private static int measureFeature(HudPanelRenderer r, HudSettings.FeatureEntry e, int textWidth) {
        // 24 covers the label line and padding, plus 10 per wrapped help line.
        return 24 + 10 * r.wrapText(e.help(), textWidth, false).size();
    }

    /** Nişangah önizlemesi ve stil/renk/boyut/saydamlık seçimleri. */
    private void drawCrosshairPanel(HudPanelRenderer r, int x, int y, int cw, int ch) {
        // The square is at most 120 and stays 20 shorter than the panel: ch = 226 gives 120, and
        // ch = 100 gives 80.
        int prev = Math.min(120, ch - 20);
        r.drawPanel(x, y, prev, prev, true);
        // Önizleme zemini.
        r.fillGradientRect(x + 2, y + 2, prev - 4, prev - 4, 0xFF5A86B8, 0xFF3E5E3A);
        // Nişangah içerik dışı çizimde bu konuma çizilir.
        previewX = x;
        previewY = y;
        previewSize = prev;
        if (HudSettings.chStyle == CrosshairStyles.DINAMIK) {
            // Dinamik stil önizlenemez; yerine açıklama yazılır.
            int ty = previewY + prev / 2 - 10;
            for (String line : r.wrapText(Localization.translate("Dinamik nişangah hedefe göre değişir"),
                    prev - 12, false)) {
                r.drawTextCenter(x + prev / 2, ty, line, 0xFFEADBC0, false);
                ty += 10;
            }
        }
        r.drawText(x, previewY + prev + 6, Localization.translate("Önizleme"), 0xFF6E604C, false);

        int px = x + prev + 14, pw = cw - prev - 14;
        // Fixed content height that fits the style, colour, size, opacity and target controls
        // below.
        int scroll = r.beginPane("list", px, previewY, pw, ch, 196);
        int yy = previewY - scroll;

        // Three columns with two 6 px gaps: pw = 460 - 134 = 326 gives cellW = 104.
        int cellW = (pw - 12) / 3;
        r.drawLabelWithRule(px, yy, pw, Localization.translate("Stil"));
        yy += 12;
        for (int i = 0; i < CrosshairStyles.STYLES.length; i++) {
            int idx = i;
            boolean sel = HudSettings.chStyle == i;
            // Laid out as a grid: i % 3 picks the column and i / 3 picks an 18 px row. The
            // selected style uses button style 1 and has no action.
            r.drawButton("st" + i, px + (i % 3) * (cellW + 6), yy + (i / 3) * 18, cellW, 15,
                    Localization.translate(CrosshairStyles.STYLES[i]), sel ? 1 : 0, false,
                    sel ? null : () -> HudSettings.setOption("chStyle", idx));
        }
        // 42 leaves room for two rows of style buttons.
        yy += 42;
        boolean dynamic = HudSettings.chStyle == CrosshairStyles.DINAMIK;
        r.drawLabelWithRule(px, yy, pw,
                dynamic ? Localization.translate("Renk (Dinamik stilde kullanılmaz)")
                        : Localization.translate("Renk"));
        yy += 12;
        for (int i = 0; i < CrosshairStyles.COLORS.length; i++) {
            int idx = i;
            // Swatches sit 24 px apart. The 18 px square shows gold around the selected colour,
            // and OR-ing with 0xFF000000 makes the inner fill opaque.
            int bx = px + i * 24;
            boolean sel = HudSettings.chColor == i;
            r.fillRect(bx, yy, 18, 18, sel ? 0xFFF0C766 : 0xFF3A2E24);
            r.fillRect(bx + 2, yy + 2, 14, 14, 0xFF000000 | CrosshairStyles.COLORS[i]);
            r.addTooltip(bx, yy, 18, 18, Localization.translate(CrosshairStyles.COLOR_NAMES[i]));
            // Only colours that are not selected can be clicked.
            if (!sel) r.addHitZone(bx, yy, 18, 18, () -> HudSettings.setOption("chColor", idx));
        }
        // The index goes through CrosshairStyles.validIndex with the array length before the name
        // array is read.
        r.drawText(px + CrosshairStyles.COLORS.length * 24 + 4, yy + 5,
                Localization.translate(CrosshairStyles.COLOR_NAMES[
                        CrosshairStyles.validIndex(HudSettings.chColor, CrosshairStyles.COLORS.length)]),
                0xFFEADBC0, false);
        yy += 26;

        r.drawLabelWithRule(px, yy, pw, Localization.translate("Boyut"));
        yy += 12;
        for (int i = 0; i < CrosshairStyles.SIZE_NAMES.length; i++) {
            int idx = i;
            boolean sel = HudSettings.chSize == i;
            r.drawButton("sz" + i, px + i * (cellW + 6), yy, cellW, 15,
                    Localization.translate(CrosshairStyles.SIZE_NAMES[i]), sel ? 1 : 0, false,
                    sel ? null : () -> HudSettings.setOption("chSize", idx));
        }
        yy += 24;

        r.drawLabelWithRule(px, yy, pw, Localization.translate("Saydamlık"));
        yy += 12;
        // Four columns with three 6 px gaps: pw = 326 gives opW = 77.
        int opW = (pw - 18) / 4;
        for (int i = 0; i < CrosshairStyles.OPACITY_NAMES.length; i++) {
            int idx = i;
            boolean sel = HudSettings.chOpacity == i;
            // Opacity labels are drawn as they are, without translation.
            r.drawButton("op" + i, px + i * (opW + 6), yy, opW, 15, CrosshairStyles.OPACITY_NAMES[i],
                    sel ? 1 : 0, false, sel ? null : () -> HudSettings.setOption("chOpacity", idx));
        }
        yy += 24;

        // The checkbox carries its own callback here, unlike the feature rows.
        r.drawCheckbox(px, yy, HudSettings.chTarget,
                Localization.translate("Canlı bir hedefe nişan alınca kırmızıya dön"),
                () -> HudSettings.toggle("chTarget"));
        r.endPane();
    }

    /** Beceri çubuğu ayarları, önizlemesi ve becerilerin gösterim listesi. */
    private void drawSkillBarPanel(HudPanelRenderer r, int x, int y, int cw, int ch) {
        SkillBarSettings snap = SkillBarController.getSettings();
        HudSnapshot mirror = SkillBarController.getState();

        // The preview box is at most 196 wide or just under half the width; cw = 460 gives 196,
        // and the checkbox and note start 12 px to its right.
        int rightW = Math.min(196, cw / 2 - 6);
        int rightX = x + rightW + 12;
        List<String> rightNote = r.wrapText(Localization.translate(
                "Yeri, boyutu, yönü, saydamlığı ve uyarıları HUD düzenleyicide değiştirirsin."),
                cw - rightW - 12, false);
        // Tall enough for the checkbox row (17), the note lines, 2 spacing and the 16-high button,
        // and at least 56: a 2-line note gives 55, so 56 is used.
        int rightH = Math.max(56, 17 + rightNote.size() * 10 + 2 + 16);
        r.drawPanel(x, y, rightW, rightH, true);
        // Önizleme alanı; çubuk içerik dışı çizimde buraya çizilir.
        skillBarX = x + 2;
        skillBarY = y + 2;
        skillBarWidth = rightW - 4;
        skillBarHeight = rightH - 4;
        // The preview rectangle is recorded even with no state, so extractExtraContent still calls
        // SkillBarController.render.
        if (mirror == null) {
            r.drawTextCenter(x + rightW / 2, y + rightH / 2 - 4,
                    Localization.translate("Önizleme bekleniyor"), 0xFF6E604C, false);
        }

        int ty = y + 1;
        r.drawCheckbox(rightX, ty, snap.enabled, Localization.translate("Beceri çubuğunu göster"),
                () -> {
                    // Changes go into a copy of the settings read at the start of this frame, and
                    // saveSettings stores that copy.
                    SkillBarSettings copy = snap.copy();
                    copy.enabled = !copy.enabled;
                    SkillBarController.saveSettings(copy);
                });
        ty = y + 17;
        for (String line : rightNote) {
            r.drawText(rightX, ty, line, 0xFFA8957A, false);
            ty += 10;
        }
        int buttonW = Math.max(92, r.textWidth(Localization.translate("Düzenle"), true) + 20);
        r.drawButton("sbedit", rightX, y + rightH - 16, buttonW, 16,
                Localization.translate("Düzenle"), 1, true,
                () -> Minecraft.getInstance().gui.setScreen(new HudEditorScreen(this)));
        int my = y + rightH + 8;

        r.drawLabelWithRule(x, my, cw, Localization.translate("Yön"));
        String[] orients = SkillBarWidgets.ORIENTS;
        // The selected segment is the index of the current orientation in ORIENTS, and a click
        // stores ORIENTS[index] in a copy.
        SkillBarWidgets.drawSegmentedControl(r, "sbor", x, my + 10, cw,
                SkillBarWidgets.orientationNames(), SkillBarWidgets.indexOfOption(orients, snap.orient),
                index -> {
                    SkillBarSettings copy = snap.copy();
                    copy.orient = orients[index];
                    SkillBarController.saveSettings(copy);
                });
        r.addTooltip(x, my + 10, cw, 14, SkillBarWidgets.orientationHelp());
        my += 28;

        // Only orientation "f" adds this note, and it pushes the rows below down.
        if ("f".equals(snap.orient)) {
            for (String line : r.wrapText(Localization.translate(
                    "Serbest dizilimi HUD düzenleyicide her beceriyi sürükleyerek kurarsın."), cw, false)) {
                r.drawText(x, my - 2, line, 0xFFA8957A, false);
                my += 10;
            }
            my += 2;
        }

        // Without slot data a centred notice replaces the list and nothing more is drawn.
        if (mirror == null || mirror.slots.isEmpty()) {
            r.drawTitledLine(x + cw / 2, my + (y + ch - my) / 2,
                    Localization.translate("Beceri bilgisi bekleniyor"),
                    Localization.translate("Bir karakterle oyuna girince beceriler burada görünür"));
            return;
        }
        int visible = mirror.visibleSlots(snap).size();
        r.drawLabelWithRule(x, my, cw, Localization.translate("Çubukta gösterilen beceriler · {0} / {1}",
                visible, mirror.slots.size()));
        my += 12;
        int cellW = (cw - 8) / 2, cellH = 24;
        int count = mirror.slots.size();
        // Two columns filled top to bottom: lines is count/2 rounded up. With 5 slots lines = 3,
        // so slots 0-2 go in the left column and 3-4 in the right.
        int lines = (count + 1) / 2;
        int pyBase = my;
        // Content height is one 24 px cell plus a 3 px gap per row.
        int pk = r.beginPane("list", x, pyBase, cw, y + ch - pyBase, lines * (cellH + 3));
        for (int i = 0; i < count; i++) {
            HudSnapshot.Slot slot = mirror.slots.get(i);
            int col = i / lines, row = i % lines;
            // Shows whether the slot's combo is shown under the settings; clicking toggles its
            // hidden state through the controller.
            SkillBarWidgets.drawSkillSlot(r, slot, snap.isShown(slot.combo()),
                    x + col * (cellW + 8), pyBase - pk + row * (cellH + 3), cellW, cellH,
                    () -> SkillBarController.toggleHidden(slot.combo()));
        }
        r.endPane();
    }

    @Override
    protected void extractExtraContent(GuiGraphicsExtractor g, int mx, int my, float pt) {
        // The preview rectangle is mapped from panel to screen coordinates, and its size is scaled
        // by kit's scale.
        if (kit != null && skillBarWidth > 0) {
            SkillBarController.render(g, kit.toScreenX(skillBarX),
                    kit.toScreenY(skillBarY), Math.round(skillBarWidth * kit.getScale()),
                    Math.round(skillBarHeight * kit.getScale()));
        }
        // The dynamic style is left out here because its panel shows a text note in place of the
        // preview.
        if (kit != null && previewSize > 0 && HudSettings.chStyle != CrosshairStyles.DINAMIK) {
            int style = CrosshairStyles.validIndex(HudSettings.chStyle, CrosshairStyles.STYLES.length);
            int color = CrosshairStyles.COLORS[
                    CrosshairStyles.validIndex(HudSettings.chColor, CrosshairStyles.COLORS.length)];
            float size = CrosshairStyles.SIZES[
                    CrosshairStyles.validIndex(HudSettings.chSize, CrosshairStyles.SIZES.length)];
            float opacity = CrosshairStyles.OPACITY[
                    CrosshairStyles.validIndex(HudSettings.chOpacity, CrosshairStyles.OPACITY.length)];
            // Drawn at the centre of the preview square, with the size multiplied by 3 and by the
            // panel scale.
            CrosshairStyles.drawCrosshair(g,
                    kit.toScreenX(previewX + previewSize / 2),
                    kit.toScreenY(previewY + previewSize / 2),
                    style, color, size * 3f * kit.getScale(), opacity);
        }
    }

}

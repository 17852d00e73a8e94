package net.telnolix.hud.overlay;

import java.util.List;
import java.util.function.IntConsumer;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Beceri çubuğu ayar ekranının çizim yardımcıları: beceri satırı, tuş etiketi kutusu,
 * yön adları/yardımı ve bölümlü düğme dizisi.
 */
@Environment(EnvType.CLIENT)
public final class SkillBarWidgets {
    /** Beceri satırı yüksekliği (px). */
    public static final int ROW_H = 24;

    /** Yön seçenek kodları (SkillBarSettings.ORIENTS'in dizi hâli). */
    public static final String[] ORIENTS =
        SkillBarSettings.ORIENTS.toArray(String[]::new);

    private SkillBarWidgets() {}

    /** Beceri satırı: onay kutusu + 16px beceri simgesi + tuş etiketi + ad (gerekirse birkaç satır)
     * + kilitliyse seviye rozeti. Satıra tıklanınca onToggle çalışır. */
    public static void drawSkillSlot(HudPanelRenderer r, HudSnapshot.Slot slot, boolean shown, int x, int y, int w, int h, Runnable onToggle) {
        // The row goes first, and the checkbox, icon and text are drawn after it.
        r.drawRow("sb:" + slot.combo(), x, y, w, h, false, onToggle);
        r.drawCheckbox(x + 5, y + (h - 12) / 2, shown, null, null);

        int iconX = x + 24, iconY = y + (h - 16) / 2;
        // The empty ring (progress 0) forms a 20px frame that extends 2px beyond the 16px icon on
        // each side.
        r.drawSquareFrame(iconX - 2, iconY - 2, 20, 0f);
        // Simge rengi: gizli beceri koyu gri, kilitli beceri gri, öğrenilmiş beceri tam renk.
        int iconLive     = 0xFFFFFFFF;
        int iconLocked   = 0xFF707070;
        int iconDisabled = 0xFF5A5A5A;
        // Hidden wins over learned, so a hidden skill is dark grey whether it is learned or not.
        int iconColor = !shown ? iconDisabled : (slot.learned() ? iconLive : iconLocked);
        r.drawIcon("skills/" + slot.id(), iconX, iconY, 16, 16, iconColor);

        // Tuş etiketi simgenin sağ alt köşesinde.
        drawTextBox(r, SkillBarController.resolveKeyLabel(slot), iconX + 18, iconY + 18);

        int nameX = x + 50;
        // Kilitli beceride seviye rozeti sağ kenarda; ad rozetin soluna kadar uzanır.
        int textRight = x + w - 6;
        if (!slot.learned()) {
            String rozet = SkillBarController.getLevelLabel(slot.requiredLevel());
            int rw = r.textWidth(rozet, false);
            // The badge takes its text width plus 10px, and the further 6px keeps the name clear
            // of it.
            textRight -= rw + 10;
            r.drawTag(textRight, y + (h - 13) / 2, rozet, 0xA8957A, false);
            textRight -= 6;
        }

        // Ad: sığmıyorsa satırlara bölünür, dikeyde ortalanır.
        List<String> lines = r.wrapText(slot.name(), textRight - nameX, false);
        // Lines are 10px apart and centred in the row, so one line in a 24px row starts at y + 8.
        int ty = y + (h - lines.size() * 10) / 2 + 1;
        for (var line : lines) {
            r.drawText(nameX, ty, line, shown ? 0xFFEADBC0 : 0xFF6E604C, false);
            ty += 10;
        }
        // İpucu: ad + tuş + (kilitliyse) açılış seviyesi + çubukta görünürlük durumu.
        StringBuilder tip = new StringBuilder();
        // Every field goes through stripFormatting because the tooltip uses § colour prefixes and
        // "\n" as field separators. A stray § or line break in a name or translation would split
        // or recolour it.
        tip.append("§!f0c766").append(stripFormatting(slot.name())).append("\n");
        tip.append("§a8957a").append(stripFormatting(
            Localization.translate("Tuş: {0}", SkillBarController.resolveKeyLabel(slot)))).append("\n");
        if (!slot.learned())
            tip.append("§e0715a").append(stripFormatting(
                Localization.translate("{0}. seviyede açılır", slot.requiredLevel()))).append("\n");
        tip.append("§6e604c").append(stripFormatting(shown ? Localization.translate("Çubukta gösteriliyor · tıkla: gizle")
            : Localization.translate("Çubukta gizli · tıkla: göster")));
        r.drawTooltipWithFooter(x, y, w, h, tip.toString(), null);
    }

    /** § kodlarını ve satır sonlarını boşluğa çevirir; null → "". */
    static String stripFormatting(String s) {
        // Only § and \n are replaced, so the code letter that followed a § stays as text.
        return s == null ? "" : s.replace('§', ' ').replace('\n', ' ');
    }

    /** Sağ alt köşesi (rightX, bottomY) olan çerçeveli etiket kutusu; boş etikette çizilmez. */
    public static void drawTextBox(HudPanelRenderer r, String label, int rightX, int bottomY) {
        if (label == null || label.isEmpty()) return;
        // The +4 leaves a 1px frame and 1px padding on each side, and the text starts at x + 2.
        int w = TextRenderer.width(label) + 4, h = 9;
        int x = rightX - w, y = bottomY - h;
        r.fillRect(x, y, w, h, 0xFF5C4626);             // çerçeve
        r.fillRect(x + 1, y + 1, w - 2, h - 2, 0xFF0F0B08);
        drawColoredText(r, label, x + 2, y + 2, 0xFFF0D493);
    }

    /** Metni piksel dikdörtgenleri olarak verilen renkle doldurarak çizer. */
    public static void drawColoredText(HudPanelRenderer r, String text, int x, int y, int rgb) {
        TextRenderer.rasterize(text, x, y, (qx, qy, qw, qh) -> r.fillRect(qx, qy, qw, qh, rgb));
    }

    /** Yön kodunun etiketi: h yatay · v dikey · g 2 sıra · s iki yan · f serbest;
     * bilinmeyen ya da null kod yatay sayılır. */
    public static String orientationName(String code) {
        // A null code is read as "h", so both null and any unknown code are labelled horizontal.
        return switch (code == null ? "h" : code) {
            case "v" -> Localization.translate("Dikey");
            case "g" -> Localization.translate("2 sıra");
            case "s" -> Localization.translate("İki yan");
            case "f" -> Localization.translate("Serbest");
            default -> Localization.translate("Yatay");
        };
    }

    /** Yön seçimi için etiket dizisi — ORIENTS kodlarıyla aynı sırada. */
    public static String[] orientationNames() {
        // The labels follow the same index order as ORIENTS, so indexOfOption on the codes picks
        // the matching label.
        String[] names = new String[ORIENTS.length];
        for (int i = 0; i < names.length; i++) names[i] = orientationName(ORIENTS[i]);
        return names;
    }

    /** Yön seçeneklerinin açıklaması. */
    public static String orientationHelp() {
        return Localization.translate("Yatay sıra · dikey sütun · iki sıra · hotbarın iki yanı · serbest: her beceriyi ayrı yerleştir");
    }

    /** Dizideki konum — bulunmayan değer ilk seçeneğe düşer. */
    public static int indexOfOption(String[] options, String value) {
        // A value that is not found, including null, selects index 0. Entries in options must be
        // non-null.
        for (int i = 0; i < options.length; i++) if (options[i].equals(value)) return i;
        return 0;
    }

    /** Bölümlü seçim — tek satır düğme dizisi. Kalan genişlik düğmelere eşit dağıtılır;
     * seçili düğme vurgulu ve tıklanamaz. */
    public static void drawSegmentedControl(HudPanelRenderer r, String idPrefix, int x, int y, int w,
                                             String[] labels, int selected, IntConsumer onSelect) {
        int gap = 4;
        int[] natural = new int[labels.length];
        int total = 0;
        for (int i = 0; i < labels.length; i++) {
            natural[i] = r.textWidth(labels[i], i == selected) + 10;
            total += natural[i];
        }
        // Clamped at 0, so if the labels overflow w, the buttons keep their natural width and run
        // past x + w. An empty array draws nothing, and the divisions below only run inside the
        // loop, so length 0 never divides.
        int extra = Math.max(0, w - gap * (labels.length - 1) - total);
        int cursor = x;
        for (int i = 0; i < labels.length; i++) {
            // Remainder pixels go one each to the first buttons, so an extra of 10 over 3 buttons
            // gives 4, 3, 3.
            int bw = natural[i] + extra / labels.length + (i < extra % labels.length ? 1 : 0);
            int idx = i;
            r.drawButton(idPrefix + idx, cursor, y, bw, 14, labels[i],
                idx == selected ? 1 : 0, false, idx == selected ? null : () -> onSelect.accept(idx));
            cursor += bw + gap;
        }
    }
}

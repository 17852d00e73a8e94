/*
 * Draws the player's active effects as small bordered boxes near the bottom of the GUI, each with
 * an icon and remaining time, and on hover outlines the box and shows a tooltip. describeEffect
 * turns an effect and its amplifier into icon, name, description, color and buff flag, with some
 * names depending on whether client stats report the BARD class. Box positions come from
 * slotPosition, which steers around the rectangles from SkillBarOverlay.getDrawnRects. Those
 * rectangles are read as {left, top, right, bottom}. Drawing and hover testing compute positions
 * the same way, so their boxes line up.
 */
package net.telnolix.hud.overlay;

import java.util.ArrayList;
import java.util.List;

import net.telnolix.hud.KnglCraftHudMod;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffects;

/**
 * Aktif durum efektlerini kutucuklar halinde çizer ve fare üzerine geldiğinde
 * efektin ipucunu gösterir.
 */
public class StatusEffectHud {

    /**
     * Boxes are square; together with BOX_GAP this gives a 26-pixel step that every layout method
     * uses.
     */
    static final int BOX_SIZE = 22;
    static final int BOX_GAP = 4;
    
    /**
     * color serves as both the border color and the icon color, and isBuff picks the tooltip's
     * buff or debuff line.
     */
    public record EffectDisplay(String icon, String name, String description, int color, boolean isBuff) {}

    /**
     * Effects are checked in a fixed order and the first match returns; any effect not listed
     * falls through to a generic entry that is marked as a buff.
     */
    public static EffectDisplay describeEffect(Holder<MobEffect> effect, int amplifier) {
        // Amplifier 0 adds no suffix and amplifier 1 adds " II"; past toRoman's range the suffix
        // is a plain number, so amplifier 5 gives " 6".
        String ampStr = (amplifier > 0) ? " " + toRoman(amplifier + 1) : "";

        // With no client stats the class is the empty string, so the non-bard texts are used.
        String playerClass = KnglCraftHudMod.getClientStats() != null ? KnglCraftHudMod.getClientStats().playerClass() : "";
        boolean isBard = "BARD".equalsIgnoreCase(playerClass);

        if (effect.is(MobEffects.STRENGTH))
            return new EffectDisplay(isBard ? "🎵" : "⚔", (isBard ? Localization.translate("Kahramanlık Aryası") : Localization.translate("Saldırı Gücü (Hiddet)")) + ampStr, isBard ? Localization.translate("+AP ve melodik savaş ilhamı sağlar.") : Localization.translate("+%20 Saldırı Gücü ve zırh parçalayan ezici darbe hasarı sağlar."), -812014, true);

        // The percentage grows with the level: amplifier 0 shows 20, amplifier 1 shows 40.
        if (effect.is(MobEffects.SPEED))
            return new EffectDisplay("⚡", (isBard ? Localization.translate("Armonik Çeviklik") : Localization.translate("Hiddet Çevikliği")) + ampStr, Localization.translate("+%{0} Hareket Hızı ve atılma hızı artışı sağlar.", 20 * (amplifier + 1)), -932849, true);

        if (effect.is(MobEffects.RESISTANCE))
            return new EffectDisplay("🛡", (isBard ? Localization.translate("Akustik Fanus") : Localization.translate("Çelik Siper")) + ampStr, Localization.translate("%40-%75 Hasar Azaltma ve koruyucu savunma sağlar."), -13330213, true);

        // This entry, fire resistance and blindness show no level suffix.
        if (effect.is(MobEffects.SLOW_FALLING))
            return new EffectDisplay("☁", Localization.translate("Havada Süzülme"), Localization.translate("Havada yavaş düşüş sağlar. [SAĞ TIK] ile yere süpersonik şok dalgasıyla çakılabilirsin!"), -2033670, true);

        if (effect.is(MobEffects.REGENERATION))
            return new EffectDisplay("💖", (isBard ? Localization.translate("Yenilenme İlahisi") : Localization.translate("Can Yenilenmesi")) + ampStr, Localization.translate("Saniyede düzenli can ve mana yeniler."), -1499549, true);

        if (effect.is(MobEffects.ABSORPTION))
            return new EffectDisplay("💛", Localization.translate("İlave Can Kalkanı") + ampStr, Localization.translate("Ekstra geçici koruma kalkanı canı verir."), -10929, true);

        if (effect.is(MobEffects.HASTE))
            return new EffectDisplay("⛏", (isBard ? Localization.translate("Kresendo Hızı") : Localization.translate("Saldırı Hızı")) + ampStr, Localization.translate("+%20 Hızlı silah ve enstrüman icra kabiliyeti."), -22746, true);

        if (effect.is(MobEffects.FIRE_RESISTANCE))
            return new EffectDisplay("🔥", Localization.translate("Ateş Direnci"), Localization.translate("Ateş ve lav hasarına karşı tam koruma sağlar."), -36797, true);

        if (effect.is(MobEffects.SLOWNESS))
            return new EffectDisplay("❄", Localization.translate("Sarsıntı / Yavaşlatma") + ampStr, Localization.translate("Hareket hızı ve saldırı hızı ciddi oranda düşürüldü."), -7297874, false);

        if (effect.is(MobEffects.WEAKNESS))
            return new EffectDisplay("💔", Localization.translate("Zayıflık") + ampStr, Localization.translate("Verilen fiziksel hasar azaldı."), -8875876, false);

        if (effect.is(MobEffects.POISON))
            return new EffectDisplay("🧪", Localization.translate("Zehirlenme") + ampStr, Localization.translate("Zamanla can kaybediyorsun."), -10044566, false);

        if (effect.is(MobEffects.WITHER))
            return new EffectDisplay("💀", Localization.translate("Wither Çürümesi") + ampStr, Localization.translate("Kara büyü ile can erimesi."), -12434878, false);
            
        if (effect.is(MobEffects.BLINDNESS))
            return new EffectDisplay("👁", Localization.translate("Körlük / Sersemletme"), Localization.translate("Görüş kısıtlandı ve sersemletildin."), -14606047, false);
            
        // Diğer efektler: kayıtlı adın ad alanı kısmı atılır.
        String regName = effect.getRegisteredName();
        // A name such as "ns:thing" keeps only "thing"; a name without a colon is shown as it is.
        if (regName != null && regName.contains(":")) {
            regName = regName.substring(regName.indexOf(':') + 1);
        }
        return new EffectDisplay("✦", regName + ampStr, Localization.translate("Özel durum etkisi."), -6543440, true);
    }


    /**
     * Only 1 to 5 get Roman numerals; larger values fall back to decimal digits.
     */
    private static String toRoman(int num) {
        return switch(num) {
            case 1 -> "I"; case 2 -> "II"; case 3 -> "III"; case 4 -> "IV"; case 5 -> "V";
            default -> String.valueOf(num);
        };
    }

    /**
     * {@code i}. efekt kutusunun {@code {x, y}} konumunu, çizilmiş HUD
     * alanlarından kaçınarak döndürür.
     */
    static int[] slotPosition(final int i, final int total, final int gW, final int gH) {
        // The rectangles are read fresh on each call. Drawing and tooltip give the same positions
        // only while this list stays the same between their calls.
        return slotPositionAvoiding(i, total, gW, gH, SkillBarOverlay.getDrawnRects());
    }

    /**
     * Kutular ekranın ortasına göre tek sıra halinde dizilir; sıra bir alanla
     * çakışırsa kutular alanın soluna, sağına ve gerekirse üstüne taşınır.
     */
    static int[] slotPositionAvoiding(final int i, final int total, final int gW, final int gH, final List<int[]> avoid) {
        final int step = BOX_SIZE + BOX_GAP;
        // The row starts 91 pixels left of centre; with a GUI width of 400 it starts at x = 109.
        final int startX = gW / 2 - 91;
        final int Y = boxRowY(gH);

        // Tercih edilen sıra herhangi bir alanla çakışıyor mu
        final int endX = startX + total * step - BOX_GAP;
        boolean clobbers = false;
        // The preferred row spans startX to endX. For 3 boxes from 109 that is 109 to 183 (3 × 26
        // − 4). It clobbers if any rectangle overlaps that span and the box height.
        for (final int[] r : avoid) clobbers = clobbers || (startX < r[2] && endX > r[0] && Y < r[3] && Y + BOX_SIZE > r[1]);
        if (!clobbers) return new int[]{startX + i * step, Y};

        // Reaching this line means some rectangle overlapped, so the list is not empty and
        // getFirst cannot fail. Several rectangles use the multi-row packer; a single one is split
        // to its left and right sides.
        if (avoid.size() > 1) return overflowSlotPosition(i, gW, startX, Y, avoid);
        final int[] s = avoid.getFirst();
        // Counts the whole boxes that fit between the screen's 2-pixel margin and the rectangle.
        // With the left edge at 150, (150 − 2) / 26 = 5 boxes, placed right to left at x = 124,
        // 98, 72 and so on.
        final int leftCount = Math.max(0, (s[0] - 2) / step);
        if (i < leftCount) return new int[]{s[0] - BOX_GAP - BOX_SIZE - i * step, Y};
        int rest = i - leftCount;
        // Same count on the right: with a right edge of 250 and width 400, (400 − 2 − 250) / 26 =
        // 5 boxes.
        final int rightCount = Math.max(0, (gW - 2 - s[2]) / step);
        if (rest < rightCount) return new int[]{s[2] + BOX_GAP + rest * step, Y};
        // Remaining boxes stack in rows above the rectangle's top, each row leftCount wide.
        // Math.max(1, …) avoids dividing by zero, so with no left room every remaining box goes
        // into one column.
        rest -= rightCount;
        // Sol ve sağ dolduysa alanın solunda, üst üste satırlara yığılır.
        return new int[]{s[0] - BOX_GAP - BOX_SIZE - rest % Math.max(1, leftCount) * step, s[1] - step * (1 + rest / Math.max(1, leftCount))};
    }

    /**
     * Birden fazla alan varken kutuları en fazla 8 satır boyunca yukarı doğru,
     * alanların sol ve sağındaki boşluklara yerleştirir.
     */
    private static int[] overflowSlotPosition(final int i, final int gW, final int startX, final int Y, final List<int[]> avoid) {
        final int step = BOX_SIZE + BOX_GAP;
        final List<int[]> slots = new ArrayList<>();
        // Rows are built upward from the preferred row. Building stops after 8 rows, when a row
        // would rise above y = 2, or as soon as slot i exists.
        for (int row = 0; row < 8 && slots.size() <= i; row++) {
            final int rowY = Y - row * step;
            if (rowY < 2) break;
            // Whether the row's usual start point is blocked decides which side gets filled first,
            // and so which side receives the lower indices.
            final int[] rect = findOverlap(avoid, startX, rowY);
            if (rect != null) {
                // In a blocked row the left side fills first, beginning just left of the blocking
                // rectangle. The right pass then starts at startX and skips past the rectangle.
                packLeft(slots, rect[0] - BOX_GAP - BOX_SIZE, rowY, avoid);
                packRight(slots, startX, rowY, gW, avoid);
            } else {
                // In a free row, boxes fill rightward from startX first, then leftward from one
                // step left of it.
                packRight(slots, startX, rowY, gW, avoid);
                packLeft(slots, startX - step, rowY, avoid);
            }
        }
        // If fewer than i + 1 slots were found, the box takes its plain row position even though
        // that may overlap a rectangle.
        return i < slots.size() ? slots.get(i) : new int[]{startX + i * step, Y};
    }

    private static void packRight(final List<int[]> out, int x, final int y, final int gW, final List<int[]> avoid) {
        final int step = BOX_SIZE + BOX_GAP;
        while (x + BOX_SIZE <= gW - 2) {
            final int[] rect = findOverlap(avoid, x, y);
            // The loop always ends: an overlap means x < r[2] + BOX_GAP, so jumping to r[2] +
            // BOX_GAP always moves x right.
            if (rect != null) { x = rect[2] + BOX_GAP; continue; }
            out.add(new int[]{x, y});
            x += step;
        }
    }

    private static void packLeft(final List<int[]> out, int x, final int y, final List<int[]> avoid) {
        final int step = BOX_SIZE + BOX_GAP;
        // Keeps a 2-pixel left margin, matching the right-side limit of gW − 2.
        while (x >= 2) {
            final int[] rect = findOverlap(avoid, x, y);
            // An overlap means x + BOX_SIZE + BOX_GAP > r[0], so the jump always moves x left and
            // the loop ends.
            if (rect != null) { x = rect[0] - BOX_GAP - BOX_SIZE; continue; }
            out.add(new int[]{x, y});
            x -= step;
        }
    }

    /** {@code (x,y)} kutusuyla çakışan alanı döndürür, yoksa null. */
    private static int[] findOverlap(final List<int[]> rects, final int x, final int y) {
        for (final int[] r : rects) {
            // BOX_GAP of clearance is required only to the left and right; boxes may touch a
            // rectangle above or below.
            if (x < r[2] + BOX_GAP && x + BOX_SIZE + BOX_GAP > r[0] && y < r[3] && y + BOX_SIZE > r[1]) return r;
        }
        return null;
    }

    /** Gui yüksekliğinden 48 çıkararak kutu sırasının y konumunu verir. */
    static int boxRowY(final int guiHeight) { return guiHeight - 48; }

    public static void renderEffects(net.minecraft.client.gui.GuiGraphicsExtractor graphics) {
        net.minecraft.client.Minecraft client = net.minecraft.client.Minecraft.getInstance();
        if (client.gui.hud.isHidden() || client.player == null) return;

        java.util.Collection<net.minecraft.world.effect.MobEffectInstance> effects = client.player.getActiveEffects();
        if (effects == null || effects.isEmpty()) return;

        net.minecraft.client.gui.Font font = client.font;
        final int gW = graphics.guiWidth();
        final int gH = graphics.guiHeight();
        final int size = BOX_SIZE;
        // Every box gets the same total, so every slotPosition call sees the same layout.
        final int n = effects.size();
        int i = 0;

        for (net.minecraft.world.effect.MobEffectInstance inst : effects) {
            EffectDisplay disp = describeEffect(inst.getEffect(), inst.getAmplifier());
            final int[] pos = slotPosition(i, n, gW, gH);
            final int x = pos[0];
            final int y = pos[1];

            // Arka plan pano (Saydam Siyah)
            graphics.fill(x, y, x + size, y + size, -670166758);
            // Kenarlık
            int borderCol = disp.color;
            graphics.fill(x, y, x + size, y + 1, borderCol);
            graphics.fill(x, y + size - 1, x + size, y + size, borderCol);
            graphics.fill(x, y, x + 1, y + size, borderCol);
            graphics.fill(x + size - 1, y, x + size, y + size, borderCol);

            // Sembol Harfi (Unicode)
            int iw = font.width(disp.icon);
            graphics.text(font, Component.literal(disp.icon), x + (size - iw) / 2, y + 3, disp.color, true);

            // Süre metni (dakika veya saniye)
            int duration = inst.getDuration();
            String durationText;
            // A negative duration is shown as infinite.
            if (duration < 0) {
                durationText = "∞";
            } else if (duration > 1200) {
                durationText = (duration / 1200) + "m";
            } else {
                // Shorter times show seconds to one decimal: 150 ticks gives "7.5". Whole values
                // drop the ".0", so 100 ticks gives "5" and exactly 1200 gives "60".
                durationText = String.format(java.util.Locale.ROOT, "%.1f", duration / 20.0);
                if (durationText.endsWith(".0")) durationText = String.valueOf(duration / 20);
            }
            int dw = font.width(durationText);
            graphics.text(font, Component.literal(durationText), x + (size - dw) / 2 + 1, y + 12, 0xFFFFFFFF, true);

            i++;
        }
    }

    /** Fare üzerindeki efekt kutusunu vurgular ve efektin ipucunu gösterir. */
    public static void renderEffectTooltip(net.minecraft.client.gui.GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        net.minecraft.client.Minecraft client = net.minecraft.client.Minecraft.getInstance();
        if (client.player == null) return;

        java.util.Collection<net.minecraft.world.effect.MobEffectInstance> effects = client.player.getActiveEffects();
        if (effects == null || effects.isEmpty()) return;

        net.minecraft.client.gui.Font font = client.font;
        final int gW = graphics.guiWidth();
        final int gH = graphics.guiHeight();
        final int size = BOX_SIZE;
        final int n = effects.size();
        int i = 0;

        for (net.minecraft.world.effect.MobEffectInstance inst : effects) {
            // Uses the same index and total as renderEffects, so the hover area is the box drawn
            // there.
            final int[] pos = slotPosition(i, n, gW, gH);
            final int x = pos[0];
            final int y = pos[1];

            // Both bounds are inclusive.
            if (mouseX >= x && mouseX <= x + size && mouseY >= y && mouseY <= y + size) {
                // Çerçeve vurgusu
                int hoverCol = 0xFFF1C40F;
                // The highlight frame lies one pixel outside the box's own border.
                graphics.fill(x - 1, y - 1, x + size + 1, y, hoverCol);
                graphics.fill(x - 1, y + size, x + size + 1, y + size + 1, hoverCol);
                graphics.fill(x - 1, y - 1, x, y + size + 1, hoverCol);
                graphics.fill(x + size, y - 1, x + size + 1, y + size + 1, hoverCol);

                // Tooltip gösterimi
                EffectDisplay disp = describeEffect(inst.getEffect(), inst.getAmplifier());
                
                int duration = inst.getDuration();
                String durStr;
                if (duration < 0) {
                    durStr = "∞";
                } else if (duration > 1200) {
                    // Minutes use integer division here too, so 1300 ticks reads as 1 minute.
                    durStr = Localization.translate("{0} dakika", duration / 1200);
                } else {
                    durStr = Localization.translate("{0} saniye", String.format("%.1f", duration / 20.0));
                }

                List<Component> tips = new ArrayList<>();
                tips.add(Component.literal(disp.icon + " " + disp.name));
                tips.add(Component.literal(disp.isBuff ? Localization.translate("§a✦ [Güçlendirme / Buff]") : Localization.translate("§c⚠ [Zayıflatma / Debuff]")));
                tips.add(Component.literal(Localization.translate("§eKalan Süre: §f{0}", durStr)));
                tips.add(Component.literal("§7" + disp.description));

                // The tooltip is queued for the next frame, 12 pixels above the cursor.
                graphics.setComponentTooltipForNextFrame(font, tips, mouseX, mouseY - 12);
                // Only the first hovered box gets a highlight and tooltip.
                break;
            }
            i++;
        }
    }
}

/*
 * Draws a row of boxes for the player's active status effects just above the hotbar, and a hover
 * tooltip for the box under the mouse. Both passes call getBuffMetadata for each effect to get its
 * icon, display name, description, colour and buff/debuff flag. Some effects get different names,
 * and strength a different icon, when the client's character class is BARD. render and
 * renderTooltips each work out the same box positions from the screen size and mount state. The
 * layout constants must stay identical in both, or the hover areas drift off the drawn boxes.
 */
package net.telnolix.hud.buff;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

import net.telnolix.hud.KnglCraftHudMod;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;

public class BuffHudRenderer {

    /**
     * color is a full ARGB value used for both the box border and the icon text. isBuff only
     * chooses the green or red category line in the tooltip.
     */
    public record BuffMetadata(String icon, String name, String description, int color, boolean isBuff) {}

    /**
     * Returns the first matching branch, so an effect listed twice would only ever use its first
     * entry. The amplifier is zero-based, so amplifier 0 adds no suffix and amplifier 2 appends "
     * III".
     */
    public static BuffMetadata getBuffMetadata(Holder<MobEffect> effect, int amplifier) {
        String roman = amplifier > 0 ? " " + toRoman(amplifier + 1) : "";
        // If there are no client stats, an empty class is compared, so the player counts as
        // non-bard. The class check ignores case.
        boolean isBard = "BARD".equalsIgnoreCase(KnglCraftHudMod.getClientStats() != null ? KnglCraftHudMod.getClientStats().getCharacterClass() : "");

        if (effect.is(MobEffects.STRENGTH)) {
            String name = isBard ? "Kahramanlık Aryası" + roman : "Saldırı Gücü (Hiddet)" + roman;
            String desc = isBard ? "+AP ve melodik savaş ilhamı sağlar." : "+%20 Saldırı Gücü ve zırh parçalayan ezici darbe hasarı sağlar.";
            String icon = isBard ? "🎵" : "⚔";
            return new BuffMetadata(icon, name, desc, 0xFFF39C12, true);
        }
        if (effect.is(MobEffects.SPEED)) {
            String name = isBard ? "Armonik Çeviklik" + roman : "Hiddet Çevikliği" + roman;
            return new BuffMetadata("⚡", name, "+%20 Hareket Hızı ve atılma hızı artışı sağlar.", 0xFFF1C40F, true);
        }
        if (effect.is(MobEffects.RESISTANCE)) {
            String name = isBard ? "Akustik Fanus" + roman : "Çelik Siper" + roman;
            return new BuffMetadata("🛡", name, "%40-%75 Hasar Azaltma ve koruyucu savunma sağlar.", 0xFF3498DB, true);
        }
        if (effect.is(MobEffects.SLOW_FALLING)) {
            return new BuffMetadata("☁", "Havada Süzülme", "Havada yavaş düşüş sağlar. [SAĞ TIK] ile yere süpersonik şok dalgasıyla çakılabilirsin!", 0xFFE0F7FA, true);
        }
        if (effect.is(MobEffects.REGENERATION)) {
            String name = isBard ? "Yenilenme İlahisi" + roman : "Can Yenilenmesi" + roman;
            return new BuffMetadata("💖", name, "Saniyede düzenli can ve mana yeniler.", 0xFFE91E63, true);
        }
        if (effect.is(MobEffects.ABSORPTION)) {
            return new BuffMetadata("💛", "İlave Can Kalkanı" + roman, "Ekstra geçici koruma kalkanı canı verir.", 0xFFFFD54F, true);
        }
        if (effect.is(MobEffects.HASTE)) {
            String name = isBard ? "Kresendo Hızı" + roman : "Saldırı Hızı" + roman;
            return new BuffMetadata("⛏", name, "+%20 Hızlı silah ve enstrüman icra kabiliyeti.", 0xFFFFA726, true);
        }
        if (effect.is(MobEffects.FIRE_RESISTANCE)) {
            return new BuffMetadata("🔥", "Ateş Direnci", "Ateş ve lav hasarına karşı tam koruma sağlar.", 0xFFFF7043, true);
        }
        if (effect.is(MobEffects.SLOWNESS)) {
            return new BuffMetadata("❄", "Sarsıntı / Yavaşlatma" + roman, "Hareket hızı ve saldırı hızı ciddi oranda düşürüldü.", 0xFF90A4AE, false);
        }
        if (effect.is(MobEffects.WEAKNESS)) {
            return new BuffMetadata("💔", "Zayıflık" + roman, "Verilen fiziksel hasar azaldı.", 0xFF78909C, false);
        }
        if (effect.is(MobEffects.POISON)) {
            return new BuffMetadata("🧪", "Zehirlenme" + roman, "Zamanla can kaybediyorsun.", 0xFF66BB6A, false);
        }
        if (effect.is(MobEffects.WITHER)) {
            return new BuffMetadata("💀", "Wither Çürümesi" + roman, "Kara büyü ile can erimesi.", 0xFF424242, false);
        }
        if (effect.is(MobEffects.BLINDNESS)) {
            return new BuffMetadata("👁", "Körlük / Sersemletme", "Görüş kısıtlandı ve sersemletildin.", 0xFF212121, false);
        }

        // Any effect not matched above falls through to a generic purple entry that is flagged as
        // a buff. Its name is the registered name with any namespace prefix before the first colon
        // removed.
        String fallbackName = effect.getRegisteredName();
        if (fallbackName != null && fallbackName.contains(":")) {
            fallbackName = fallbackName.substring(fallbackName.indexOf(':') + 1);
        }
        return new BuffMetadata("✦", fallbackName + roman, "Özel durum etkisi.", 0xFF9C27B0, true);
    }

    /**
     * Only levels 1 to 5 become numerals; level 6 (amplifier 5) comes back as "6".
     */
    private static String toRoman(int num) {
        switch (num) {
            case 1: return "I";
            case 2: return "II";
            case 3: return "III";
            case 4: return "IV";
            case 5: return "V";
            default: return String.valueOf(num);
        }
    }

    public static void render(GuiGraphicsExtractor graphics) {
        Minecraft client = Minecraft.getInstance();
        // Skips drawing while the HUD is hidden or before a player exists.
        if (client.gui.hud.isHidden() || client.player == null) return;

        Collection<MobEffectInstance> effects = client.player.getActiveEffects();
        if (effects == null || effects.isEmpty()) return;

        Font textRenderer = client.font;
        int screenWidth = graphics.guiWidth();
        int screenHeight = graphics.guiHeight();

        // Hotbar is centered at screenWidth / 2. Its width is 182 pixels.
        int hotbarLeft = screenWidth / 2 - 91;
        // Buff row sits 74 pixels above screenHeight, aligned with the hotbar's left edge.
        int buffRowY = screenHeight - 74;

        // When riding a living mount its health bar takes extra room, so move the row higher
        boolean hasMount = client.player != null && client.player.getVehicle() instanceof LivingEntity;
        // The row is moved 12 pixels higher in that case.
        if (hasMount) buffRowY = screenHeight - 86;

        // Each box takes 22 pixels plus a 4-pixel gap, so consecutive boxes start 26 pixels apart.
        // The row never wraps, so many effects run on to the right past the hotbar.
        int boxSize = 22;
        int spacing = 4;

        int index = 0;
        for (MobEffectInstance inst : effects) {
            BuffMetadata meta = getBuffMetadata(inst.getEffect(), inst.getAmplifier());

            // For example, the third effect (index 2) starts at hotbarLeft + 52.
            int bx = hotbarLeft + index * (boxSize + spacing);
            int by = buffRowY;

            // Semi-transparent dark box backdrops
            graphics.fill(bx, by, bx + boxSize, by + boxSize, 0xD80E111A);
            // Elegant colored frame border representing the buff/debuff type
            int borderColor = meta.color;
            // The border is four 1-pixel strips drawn over the backdrop fill, so the backdrop has
            // to be drawn first.
            graphics.fill(bx, by, bx + boxSize, by + 1, borderColor); // Top
            graphics.fill(bx, by + boxSize - 1, bx + boxSize, by + boxSize, borderColor); // Bottom
            graphics.fill(bx, by, bx + 1, by + boxSize, borderColor); // Left
            graphics.fill(bx + boxSize - 1, by, bx + boxSize, by + boxSize, borderColor); // Right

            // Central Icon
            var iconText = Component.literal(meta.icon);
            int iconWidth = textRenderer.width(meta.icon);
            // The icon is centred horizontally using its measured width and sits 3 pixels below
            // the box top.
            graphics.text(textRenderer, iconText, bx + (boxSize - iconWidth) / 2, by + 3, meta.color, true);

            // Remaining duration time text below icon
            int ticks = inst.getDuration();
            String timeStr;
            // Durations over 1200 ticks show whole minutes, rounded down, so 1500 ticks shows
            // "1m". Exactly 1200 ticks still takes the seconds branch and shows "60".
            if (inst.isInfiniteDuration()) {
                timeStr = "∞";
            } else if (ticks > 60 * 20) {
                timeStr = (ticks / (20 * 60)) + "m";
            } else {
                double secs = ticks / 20.0;
                // Locale.ROOT forces a dot separator, which the ".0" check below depends on. For
                // example, 90 ticks gives "4.5", and 100 ticks gives "5.0", which is trimmed to
                // "5".
                timeStr = String.format(Locale.ROOT, "%.1f", secs);
                if (timeStr.endsWith(".0")) timeStr = String.valueOf(ticks / 20);
            }

            int timeWidth = textRenderer.width(timeStr);
            // The time text is centred like the icon but nudged 1 pixel right and placed 12 pixels
            // below the box top.
            graphics.text(textRenderer, Component.literal(timeStr), bx + (boxSize - timeWidth) / 2 + 1, by + 12, 0xFFFFFFFF, true);

            index++;
        }
    }

    /**
     * Rebuilds render's layout to hit-test the mouse against each box. Unlike render, it does not
     * check whether the HUD is hidden.
     */
    public static void renderTooltips(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        Minecraft client = Minecraft.getInstance();
        if (client.player == null) return;

        Collection<MobEffectInstance> effects = client.player.getActiveEffects();
        if (effects == null || effects.isEmpty()) return;

        Font textRenderer = client.font;
        int screenWidth = graphics.guiWidth();
        int screenHeight = graphics.guiHeight();

        int hotbarLeft = screenWidth / 2 - 91;
        int buffRowY = screenHeight - 74;
        boolean hasMount = client.player != null && client.player.getVehicle() instanceof LivingEntity;
        if (hasMount) buffRowY = screenHeight - 86;

        int boxSize = 22;
        int spacing = 4;

        int index = 0;
        for (MobEffectInstance inst : effects) {
            int bx = hotbarLeft + index * (boxSize + spacing);
            int by = buffRowY;

            // The test includes bx + boxSize and by + boxSize, so it reaches one pixel past the
            // drawn box. The 4-pixel gap keeps neighbouring boxes from both matching.
            if (mouseX >= bx && mouseX <= bx + boxSize && mouseY >= by && mouseY <= by + boxSize) {
                // Mouse hovering over this specific icon: draw a highlight border and create the Tooltip
                graphics.fill(bx - 1, by - 1, bx + boxSize + 1, by, 0xFFF1C40F);
                graphics.fill(bx - 1, by + boxSize, bx + boxSize + 1, by + boxSize + 1, 0xFFF1C40F);
                graphics.fill(bx - 1, by - 1, bx, by + boxSize + 1, 0xFFF1C40F);
                graphics.fill(bx + boxSize, by - 1, bx + boxSize + 1, by + boxSize + 1, 0xFFF1C40F);

                BuffMetadata meta = getBuffMetadata(inst.getEffect(), inst.getAmplifier());
                int ticks = inst.getDuration();
                // Uses the same minute threshold as render but with full words, and seconds always
                // keep one decimal, for example "4.5 saniye".
                String durationText = inst.isInfiniteDuration() ? "∞" : ticks > 60 * 20 ? (ticks / (20 * 60)) + " dakika" : String.format("%.1f saniye", ticks / 20.0);

                List<Component> tooltipLines = new ArrayList<>();
                tooltipLines.add(Component.literal(meta.icon + " " + meta.name));
                // The § codes colour each line: green or red for the category line, then yellow
                // and white for the time, and grey for the description.
                tooltipLines.add(Component.literal(meta.isBuff ? "§a✦ [Güçlendirme / Buff]" : "§c⚠ [Zayıflatma / Debuff]"));
                tooltipLines.add(Component.literal("§eKalan Süre: §f" + durationText));
                tooltipLines.add(Component.literal("§7" + meta.description));

                graphics.setComponentTooltipForNextFrame(textRenderer, tooltipLines, mouseX, mouseY - 12);
                // Stopping here also leaves index un-incremented, which is harmless because the
                // loop ends.
                break; // Only display one tooltip
            }
            index++;
        }
    }
}

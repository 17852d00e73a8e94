package net.telnolix.hud.overlay;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.PlayerFaceExtractor;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.PlayerSkin;

/**
 * Parti üyelerinin yüzlerini, isimlerini, seviyelerini ve can barlarını ekrana çizer.
 */
public class PartyHudRenderer {

    /**
     * Draws nothing for a null state, no party, or an empty or null member list. Otherwise it
     * draws a 16-pixel title and one 24-pixel row per member.
     */
    public static void render(GuiGraphicsExtractor g, PartyState state) {
        // En baştaki kontrol: Eğer parti yoksa (veya state null ise) hiçbir şey çizme!
        if (state == null || !state.isInParty()) {
            return;
        }

        List<PartyState.PartyMember> members = state.getMembers();
        if (members == null || members.isEmpty()) return;

        Minecraft mc = Minecraft.getInstance();
        Font font = mc.font;

        int hudX = 10, hudY = 34;
        int hudWidth = 160;
        int memberHeight = 24;
        int titleHeight = 16;
        // Example: 3 members give 16 + 3 * 24 + 4 = 92 pixels. The first row starts 2 pixels below
        // the title, so the last row ends 2 pixels above the panel bottom.
        int hudHeight = titleHeight + (members.size() * memberHeight) + 4;

        // Ana paneli arka plan olarak çiz
        g.fill(hudX, hudY, hudX + hudWidth, hudY + hudHeight, 0xD00A0B0F);
        // The 1-pixel edges are drawn after the background so they sit on top of it: an accent
        // line on top and faint white on the other three sides.
        g.fill(hudX, hudY, hudX + hudWidth, hudY + 1, 0xFF00E5FF);
        g.fill(hudX, hudY + hudHeight - 1, hudX + hudWidth, hudY + hudHeight, 0x40FFFFFF);
        g.fill(hudX, hudY, hudX + 1, hudY + hudHeight, 0x40FFFFFF);
        g.fill(hudX + hudWidth - 1, hudY, hudX + hudWidth, hudY + hudHeight, 0x40FFFFFF);

        // The 5 is fixed in the text, while the count is members.size(). Nothing in this method
        // caps the list at five.
        String titleStr = Localization.translate("✦ PARTİ ({0}/5)", members.size());
        g.text(font, Component.literal(titleStr), hudX + 6, hudY + 4, 0xFFF1C40F, true);

        g.fill(hudX + 4, hudY + titleHeight - 2, hudX + hudWidth - 4, hudY + titleHeight - 1, 0x30FFFFFF);

        int currentY = hudY + titleHeight + 2;
        for (int i = 0; i < members.size(); i++) {
            PartyState.PartyMember m = members.get(i);

            // Lider için arka planı biraz dolduralım
            if (m.isLeader()) {
                g.fill(hudX + 2, currentY - 1, hudX + hudWidth - 2, currentY + memberHeight - 2, 0x15FFD700);
            }

            int faceX = hudX + 5, faceY = currentY + 2, faceSize = 16;
            // Any failure in the skin lookup or face drawing falls back to the grey square, so one
            // bad member does not stop the remaining rows.
            try {
                PlayerSkin skin = lookupSkin(mc, m);
                if (skin != null) {
                    PlayerFaceExtractor.extractRenderState(g, skin, faceX, faceY, faceSize);
                } else {
                    // Skin alınamadıysa sadece gri bir kare çiz
                    g.fill(faceX, faceY, faceX + faceSize, faceY + faceSize, 0xFF555555);
                }
            } catch (Exception e) {
                g.fill(faceX, faceY, faceX + faceSize, faceY + faceSize, 0xFF555555);
            }

            // Çevrimdışıysa yüzün üstüne karartma at
            if (!m.isOnline()) {
                // The tints are drawn after the face so they darken it. Offline takes precedence
                // over dead.
                g.fill(faceX, faceY, faceX + faceSize, faceY + faceSize, 0xAA000000);
            } else if (!m.isAlive()) {
                // Çevrimiçi ama ölü üyeler için kırmızı karartma ve kafatası
                g.fill(faceX, faceY, faceX + faceSize, faceY + faceSize, 0xAA990000);
                g.text(font, Component.literal("💀"), faceX + 3, faceY + 3, 0xFFFF0000, false);
            }

            // İsmi çiz ve çok uzunsa kısalt
            String name = m.getName() != null ? m.getName() : "Unknown";
            // Names longer than 10 characters become 9 plus an ellipsis, e.g. "Abcdefghijkl"
            // becomes "Abcdefghi…", so the result is never longer than 10.
            if (name.length() > 10) name = name.substring(0, 9) + "…";
            
            // Renkler: Çevrimdışı - Gri, Ölü - Kırmızı, Canlı Lider - Altın, Canlı - Beyaz
            int nameColor = 0xFFFFFFFF; // Normal üye canlı
            // Offline beats dead, which beats leader. An offline or dead leader keeps the crown
            // prefix but loses the gold colour.
            if (!m.isOnline()) {
                nameColor = 0xFF7F8C8D; // Çevrimdışı (gri)
            } else if (!m.isAlive()) {
                nameColor = 0xFFE74C3C; // Ölü (kırmızı)
            } else if (m.isLeader()) {
                nameColor = 0xFFFFD700; // Canlı Lider (gold)
            }

            String prefix = m.isLeader() ? "👑 " : "";
            g.text(font, Component.literal(prefix + name), hudX + 25, currentY + 2, nameColor, true);

            String levelText = "Lv." + m.getLevel();
            int levelWidth = font.width(levelText);
            // Right-aligned 5 pixels inside the panel edge, using the measured width of the label.
            g.text(font, Component.literal(levelText), hudX + hudWidth - levelWidth - 5, currentY + 2, 0xFFFFFF55, true);

            int barX = hudX + 25, barY = currentY + 13, barWidth = 130, barHeight = 6;
            g.fill(barX, barY, barX + barWidth, barY + barHeight, 0xFF1E272C);

            if (m.isOnline() && m.isAlive()) { // Çevrimiçi ve canlıysa
                double hp = m.getCurrentHp();
                double maxHp = m.getMaxHp();
                
                // A maxHp below 1 counts as 1, so there is no division by zero. The ratio is
                // clamped to 0..1, so overheal never overflows the bar. Example: 15/20 gives 0.75
                // and (int) 97.5 = 97 pixels.
                double healthPercent = Math.min(1.0, Math.max(0, hp / Math.max(1.0, maxHp)));
                int filledWidth = (int) (barWidth * healthPercent);

                // Renkler: %50 üzeri Yeşil, %25 üzeri Turuncu, altı Kırmızı
                int hpColor = healthPercent > 0.5 ? 0xFF2ECC71 : healthPercent > 0.25 ? 0xFFE67E22 : 0xFFE74C3C;
                g.fill(barX, barY, barX + filledWidth, barY + barHeight, hpColor);

                // Values are truncated toward zero for display: 14.6/20.0 shows "14/20".
                String hpText = (int) hp + "/" + (int) maxHp;
                int hpTextWidth = font.width(hpText);
                g.text(font, Component.literal(hpText), barX + (barWidth - hpTextWidth) / 2, barY - 1, 0xFFFFFFFF, true);
            } else if (!m.isOnline()) { 
                String offlineText = "OFFLINE";
                int offWidth = font.width(offlineText);
                g.text(font, Component.literal(offlineText), barX + (barWidth - offWidth) / 2, barY - 1, 0xFF7F8C8D, true);
            } else {
                // Çevrimiçi ama ölü üye
                String deadText = Localization.translate("ÖLÜ");
                int deadWidth = font.width(deadText);
                g.text(font, Component.literal(deadText), barX + (barWidth - deadWidth) / 2, barY - 1, 0xFFE74C3C, true);
            }

            currentY += memberHeight;
        }
    }

    // Önce tablist'teki oyuncu bilgisinden skin dener; yoksa UUID ve isimle
    // bir profil oluşturup skin yöneticisinden alır. Hata olursa null döner.
    private static PlayerSkin lookupSkin(Minecraft mc, PartyState.PartyMember m) {
        // Returns null for a null member, a null UUID, a string UUID.fromString rejects, or any
        // failure while resolving the skin.
        if (m == null || m.getUuid() == null) return null;
        try {
            java.util.UUID target = java.util.UUID.fromString(m.getUuid()); 
            
            // 1. İlk olarak tablist üzerinden skin dene
            if (mc.getConnection() != null) {
                PlayerInfo info = mc.getConnection().getPlayerInfo(target);
                // The tab-list entry is used when present. The profile lookup below runs only when
                // there is no connection or no entry, and it uses an empty name when the member
                // has none.
                if (info != null) return info.getSkin();
            }

            // 2. Tablist'te yoksa profil ile skin yöneticisinden al
            com.mojang.authlib.GameProfile profile = new com.mojang.authlib.GameProfile(target, m.getName() != null ? m.getName() : "");
            return mc.getSkinManager().createLookup(profile, true).get();
            
        } catch (Exception e) {
            return null;
        }
    }
}

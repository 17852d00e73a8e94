/*
 * Draws the party panel onto the HUD from a ClientPartyData snapshot. render sizes a background
 * from the member count, then draws a header and one row per member with face, name, level and
 * either an HP bar or a status label. Each face comes from getSkinTextures, which checks the
 * connection's player list first and then the skin manager. render falls back to a grey square
 * when no skin is returned or anything throws. All positions derive from the constants below, so
 * changing one shifts every row and bar.
 */
package net.telnolix.hud.party;

import com.mojang.authlib.GameProfile;

import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.PlayerFaceExtractor;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.PlayerSkin;

/**
 * Renders the local client's party as a face-icon HUD (avatar,
 * name, level and an HP bar for every member, leader marked with a crown).
 *
 * <p>Render position is fixed in the top-left corner of the screen and
 * grows downward by one row per member; the panel is 160px wide.</p>
 *
 * <p>When the local player isn't in a party, {@link #render(GuiGraphicsExtractor,
 * ClientPartyData)} bails immediately and contributes nothing to the HUD
 * frame — no extra fills, no extra text.</p>
 */
public class PartyHudRenderer {

    /** Top-left anchor. */
    private static final int PANEL_X = 10;
    private static final int PANEL_Y = 34;
    private static final int PANEL_W = 160;
    /**
     * Height of each member row; with these constants row i starts at 52 + 24*i, and its HP bar
     * sits 13px into the row.
     */
    private static final int ROW_H = 24;
    private static final int HEADER_H = 16;
    private static final int PADDING = 4;

    public static void render(GuiGraphicsExtractor g, ClientPartyData data) {
        if (data == null || !data.isInParty()) return;
        List<ClientPartyData.PartyMemberData> members = data.getMembers();
        // A party snapshot whose member list is null or empty also draws nothing, so the panel
        // never appears with zero rows.
        if (members == null || members.isEmpty()) return;

        Minecraft mc = Minecraft.getInstance();
        Font font = mc.font;

        // Background panel
        int panelHeight = HEADER_H + members.size() * ROW_H + PADDING;
        // Panel height covers the header, one ROW_H per member and bottom padding; three members
        // give 16 + 72 + 4 = 92px.
        g.fill(PANEL_X, PANEL_Y, PANEL_X + PANEL_W, PANEL_Y + panelHeight, 0xD00A0B0F);
        // Border accent
        g.fill(PANEL_X, PANEL_Y, PANEL_X + PANEL_W, PANEL_Y + 1, 0xFF00E5FF);
        // The bottom and side edges use a faint translucent white, so the cyan top line is the
        // only opaque border.
        g.fill(PANEL_X, PANEL_Y + panelHeight - 1, PANEL_X + PANEL_W, PANEL_Y + panelHeight, 0x40FFFFFF);
        g.fill(PANEL_X, PANEL_Y, PANEL_X + 1, PANEL_Y + panelHeight, 0x40FFFFFF);
        g.fill(PANEL_X + PANEL_W - 1, PANEL_Y, PANEL_X + PANEL_W, PANEL_Y + panelHeight, 0x40FFFFFF);

        // Header
        String header = "✦ PARTİ (" + members.size() + "/5)";
        // The member count is shown against a fixed denominator of 5, whatever the list length.
        g.text(font, Component.literal(header), PANEL_X + 6, PANEL_Y + 4, 0xFFF1C40F, true);

        // Separator
        g.fill(PANEL_X + 4, PANEL_Y + HEADER_H - 2, PANEL_X + PANEL_W - 4, PANEL_Y + HEADER_H - 1, 0x30FFFFFF);

        int rowY = PANEL_Y + HEADER_H + 2;
        for (int i = 0; i < members.size(); i++) {
            ClientPartyData.PartyMemberData m = members.get(i);
            int y = rowY + i * ROW_H;

            // Highlight leader row in a subtle gold tint.
            if (m.isLeader()) {
                // The tint runs from 1px above the row to 2px before the next row starts, leaving
                // a 1px gap between adjacent leader tints.
                g.fill(PANEL_X + 2, y - 1, PANEL_X + PANEL_W - 2, y + ROW_H - 2, 0x15FFD700);
            }

            // Face
            int faceX = PANEL_X + 5;
            int faceY = y + 2;
            int faceSize = 16;
            // Any exception from the skin lookup or face drawing gives the same grey placeholder
            // as a null skin, so the remaining rows still draw.
            try {
                PlayerSkin skin = getSkinTextures(mc, m);
                if (skin != null) {
                    PlayerFaceExtractor.extractRenderState(g, skin, faceX, faceY, faceSize);
                } else {
                    g.fill(faceX, faceY, faceX + faceSize, faceY + faceSize, 0xFF555555);
                }
            } catch (Exception ignored) {
                g.fill(faceX, faceY, faceX + faceSize, faceY + faceSize, 0xFF555555);
            }

            // Offline / dead overlays
            if (!m.isOnline()) {
                g.fill(faceX, faceY, faceX + faceSize, faceY + faceSize, 0xAA000000);
            } else if (!m.isAlive()) {
                g.fill(faceX, faceY, faceX + faceSize, faceY + faceSize, 0xAA990000);
                // crude skull marker
                g.text(font, Component.literal("\uD83D\uDC80"), faceX + 3, faceY + 3, 0xFFFF0000, false);
            }

            // Name
            String displayName = m.getName() != null ? m.getName() : "Unknown";
            // Names longer than 10 characters are cut to 9 plus an ellipsis, so a 12-character
            // name becomes 10 characters.
            if (displayName.length() > 10) displayName = displayName.substring(0, 9) + "…";
            // Colour priority is offline, then dead, then leader, so an offline leader shows grey
            // rather than gold.
            int nameColor = !m.isOnline() ? 0xFF7F8C8D : (!m.isAlive() ? 0xFFE74C3C : (m.isLeader() ? 0xFFFFD700 : 0xFFFFFFFF));
            String nameText = (m.isLeader() ? "\uD83D\uDC51 " : "") + displayName;
            g.text(font, Component.literal(nameText), PANEL_X + 5 + faceSize + 4, y + 2, nameColor, true);

            // Level (right-aligned in row)
            String lvlText = "Lv." + m.getLevel();
            int lvlW = font.width(lvlText);
            // The right edge of the level text stays 5px inside the panel; a 20px-wide label
            // starts at x = 145.
            g.text(font, Component.literal(lvlText), PANEL_X + PANEL_W - lvlW - 5, y + 2, 0xFFFFFF55, true);

            // HP bar (under name)
            int barX = PANEL_X + 5 + faceSize + 4;
            int barY = y + 13;
            // The bar starts just right of the face and stops 5px before the panel edge: it starts
            // at x = 35 and is 160 - 5 - 16 - 4 - 5 = 130px wide.
            int barW = PANEL_W - 5 - faceSize - 4 - 5;
            int barH = 6;
            g.fill(barX, barY, barX + barW, barY + barH, 0xFF1E272C);
            if (m.isOnline() && m.isAlive()) {
                // Max HP is floored at 1 so the division never hits zero, and the ratio is clamped
                // to 0..1; 15/40 gives 0.375, a 48px fill in the middle colour.
                double hpFrac = Math.min(1.0, Math.max(0.0, m.getCurrentHp() / Math.max(1.0, m.getMaxHp())));
                int fillW = (int) (barW * hpFrac);
                int hpColor = hpFrac > 0.5 ? 0xFF2ECC71 : (hpFrac > 0.25 ? 0xFFE67E22 : 0xFFE74C3C);
                g.fill(barX, barY, barX + fillW, barY + barH, hpColor);
                // HP values are truncated to integers, and the label is centred over the bar
                // starting 1px above its top.
                String hpText = (int) m.getCurrentHp() + "/" + (int) m.getMaxHp();
                int hpTextW = font.width(hpText);
                g.text(font, Component.literal(hpText), barX + (barW - hpTextW) / 2, barY - 1, 0xFFFFFFFF, true);
            } else if (!m.isOnline()) {
                // Offline and dead members get only the empty bar track with a centred status
                // label.
                String t = "OFFLINE";
                int tw = font.width(t);
                g.text(font, Component.literal(t), barX + (barW - tw) / 2, barY - 1, 0xFF7F8C8D, true);
            } else {
                String t = "ÖLÜ";
                int tw = font.width(t);
                g.text(font, Component.literal(t), barX + (barW - tw) / 2, barY - 1, 0xFFE74C3C, true);
            }
        }
    }

    /**
     * Returns null for a missing member or UUID, or when any step throws, including a malformed
     * UUID string; render then draws the grey placeholder.
     */
    private static PlayerSkin getSkinTextures(Minecraft mc, ClientPartyData.PartyMemberData member) {
        if (member == null || member.getUuid() == null) return null;
        try {
            UUID uuid = UUID.fromString(member.getUuid());
            if (mc.getConnection() != null) {
                // A member in the current connection's player list uses the skin already held
                // there, with no skin manager lookup.
                PlayerInfo info = mc.getConnection().getPlayerInfo(uuid);
                if (info != null) {
                    return info.getSkin();
                }
            }
            // Otherwise a profile is built from the UUID and name (empty if null), and get() waits
            // for the skin manager's lookup to complete.
            GameProfile fakeProfile = new GameProfile(uuid, member.getName() != null ? member.getName() : "");
            var future = mc.getSkinManager().createLookup(fakeProfile, true);
            return future.get();
        } catch (Exception e) {
            return null;
        }
    }
}

/*
 * Draws a camera-facing stack of label lines above a player in the world: an optional family name,
 * a level and name line, an equipped title, a clan tag with its logo, and a status line for
 * high-amplifier slowness. Label data comes from PlayerNametagCache by UUID; for the local player,
 * with no cached entry, it comes from the client clan, title and stats data instead. The target's
 * clan is compared with the viewer's clan, its allies and its enemies to pick ally, enemy or
 * neutral colours. Each line is drawn twice, once in see-through mode and once in normal mode, and
 * every line shares one pose pushed at the start and popped at the end.
 */
package net.telnolix.hud.nametag;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.UUID;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.telnolix.hud.KnglCraftHudMod;
import net.telnolix.hud.clan.ClanLogoTextureManager;
import net.telnolix.hud.clan.ClientClanData;
import net.telnolix.hud.stats.ClientPlayerStatsData;
import net.telnolix.hud.title.ClientTitleData;
import net.telnolix.hud.util.TextUtil;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.Identifier;
import net.minecraft.world.phys.Vec3;

@Environment(EnvType.CLIENT)
public class WorldPlayerNametagRenderer {
    /**
     * Returns without drawing when the state, its attachment point or the client level or player
     * is missing, and for the local player in first person. After pushPose there is no early
     * return, so popPose always runs.
     */
    public static void renderLabel(AvatarRenderState state, Component nameTag, PoseStack stack, SubmitNodeCollector collector, CameraRenderState cameraState) {
        if (state == null) return;
        Vec3 pos = state.nameTagAttachment;
        if (pos == null) return;

        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null || mc.player == null) return;

        // Null when the id does not map to a client player; the UUID is then looked up in the
        // entity-id map.
        AbstractClientPlayer target = mc.level.getEntity(state.id) instanceof AbstractClientPlayer p ? p : null;

        boolean local = target == mc.player;
        if (local && mc.options.getCameraType().isFirstPerson()) return;

        // Pruning throttles itself to one pass every 30 s, so calling it on every label only costs
        // a time check most of the time.
        PlayerNametagCache.cleanExpired();

        stack.pushPose();
        // Lifts the label 0.35 blocks and turns it toward the camera. The negative Y scale flips
        // the font's downward Y so text reads upright, and one font unit becomes 0.025 blocks.
        stack.translate(pos.x, pos.y + 0.35, pos.z);
        stack.mulPose(cameraState.orientation);
        stack.scale(0.025F, -0.025F, 0.025F);

        Font font = mc.font;
        // Full-bright packed light coordinates
        int fontLight = 15728880;

        ClientClanData clanData = KnglCraftHudMod.getClientClanData();
        String tag = "";
        String id = "";
        String logoUrl = "";
        String logoHex = "";
        String equippedTitle = "";

        UUID uuid = target != null ? target.getUUID() : PlayerNametagCache.getUuidByEntityId(state.id);
        PlayerNametagCache.CachedNametag cached = uuid != null ? PlayerNametagCache.get(uuid) : null;

        // A cached entry takes priority even for the local player; local clan and title data is
        // used only when no entry exists.
        if (cached != null) {
            // An empty clan tag stays empty rather than becoming "[]", which keeps hasClan false.
            tag = cached.clanTag.isEmpty() ? "" : "[" + cached.clanTag + "]";
            id = cached.clanId;
            logoUrl = cached.clanLogoUrl;
            logoHex = cached.clanLogoHex;
            equippedTitle = cached.equippedTitle;
        } else if (target == mc.player) {
            if (clanData != null && clanData.isInClan()) {
                tag = "[" + clanData.getTag() + "]";
                id = clanData.getClanId();
                logoUrl = clanData.getLogoUrl();
                logoHex = clanData.getLogoHex();
            }
            ClientTitleData titleData = KnglCraftHudMod.getClientTitleData();
            equippedTitle = titleData != null ? titleData.getDisplayFormat() : "";
        }

        boolean isAlly = false;
        boolean isEnemy = false;
        // Sets no relation unless the viewer is in a clan and the target has a non-empty clan id.
        // A matching own clan id means ally. Otherwise allies match by clan id or by bracketed
        // tag, ignoring case, so "[ABC]" matches an ally tagged "abc", and enemies are checked
        // only when no ally matched.
        if (clanData != null && clanData.isInClan() && !id.isEmpty()) {
            if (id.equalsIgnoreCase(clanData.getClanId())) {
                isAlly = true;
            } else {
                for (ClientClanData.ClientRelativeClan allied : clanData.getAllies()) {
                    if ((!allied.getClanId().isEmpty() && allied.getClanId().equalsIgnoreCase(id)) || 
                        (!tag.isEmpty() && tag.equalsIgnoreCase("[" + allied.getTag() + "]"))) {
                        isAlly = true;
                        break;
                    }
                }
                if (!isAlly) {
                    for (ClientClanData.ClientRelativeClan enemy : clanData.getEnemies()) {
                        if ((!enemy.getClanId().isEmpty() && enemy.getClanId().equalsIgnoreCase(id)) || 
                            (!tag.isEmpty() && tag.equalsIgnoreCase("[" + enemy.getTag() + "]"))) {
                            isEnemy = true;
                            break;
                        }
                    }
                }
            }
        }

        boolean hasClan = !tag.isEmpty();
        Identifier logo = null;
        if (hasClan) {
            logo = ClanLogoTextureManager.getOrLoadClanLogo(id, logoUrl, logoHex);
        }

        // The title string is parsed as MiniMessage formatting before its width is measured.
        Component titleComponent = equippedTitle.isEmpty() ? null : TextUtil.parseMiniMessage(equippedTitle);
        int titleWidth = titleComponent != null ? font.width(titleComponent) : 0;

        Component textComponent;
        MutableComponent familyComponent = null;

        String cName = cached != null && !cached.characterName.isEmpty() ? cached.characterName : "";
        String fName = cached != null && !cached.familyName.isEmpty() ? cached.familyName : "";
        // Level defaults to 1 when nothing is cached.
        int cLevel = cached != null ? cached.characterLevel : 1;

        // For the local player a positive level from the stats data overrides the cached level,
        // and an empty character name falls back to the account name.
        if (target == mc.player) {
            ClientPlayerStatsData stats = KnglCraftHudMod.getClientStats();
            if (stats != null && stats.getLevel() > 0) {
                cLevel = stats.getLevel();
            }
            if (cName.isEmpty() && mc.player != null) {
                cName = mc.player.getName().getString();
            }
        }

        // Example: level 5 and name "Steve" give "Lv. 5 Steve". A family line is built only when a
        // character name is present.
        if (!cName.isEmpty()) {
            textComponent = Component.literal("Lv. " + cLevel + " " + cName);
            if (!fName.isEmpty()) {
                familyComponent = Component.literal("(" + fName + ")");
            }
        } else {
            // The fallback chain is the passed tag, then the player's display name, the state's
            // name tag, its score text and finally a fixed literal; text holding both '<' and '>'
            // is reparsed as MiniMessage.
            textComponent = nameTag;
            if (textComponent == null || textComponent.getString().isEmpty()) {
                textComponent = target != null ? target.getDisplayName()
                        : state.nameTag != null ? state.nameTag
                        : state.scoreText != null ? state.scoreText
                        : Component.literal("Oyuncu");
            }
            if (textComponent != null) {
                String text = textComponent.getString();
                if (text.contains("<") && text.contains(">")) {
                    textComponent = TextUtil.parseMiniMessage(text);
                }
            }
        }
        
        int textWidth = font.width(textComponent);
        int familyWidth = familyComponent != null ? font.width(familyComponent) : 0;

        // Lines advance toward more negative Y, which the flipped scale shows as upward, so the
        // family line is lowest and the slowness line is highest.
        float textY = 0.0F;
        
        if (familyComponent != null) {
            // Centres the line on the attachment point: a width of 40 gives x = -20.
            float shiftedFamilyX = -familyWidth / 2.0F;
            int familyColor = isAlly ? 0xFFA9DFBF : (isEnemy ? 0xFFF5B7B1 : 0xFFAAAAAA);
            drawNametagLine(font, familyComponent, shiftedFamilyX, textY, familyColor, stack, collector, fontLight);
            textY -= 9.0F;
        }

        float shiftedX = -textWidth / 2.0F;
        if (isAlly) {
            // Ally and enemy names get a coloured glow; neutral names are plain white.
            drawGlowingNametagLine(font, textComponent, shiftedX, textY, 0xFF55FF55, 0xAA2ECC71, stack, collector, fontLight);
        } else if (isEnemy) {
            drawGlowingNametagLine(font, textComponent, shiftedX, textY, 0xFFFF5555, 0xAAE74C3C, stack, collector, fontLight);
        } else {
            drawNametagLine(font, textComponent, shiftedX, textY, 0xFFFFFFFF, stack, collector, fontLight);
        }
        
        textY -= 10.0F;

        if (titleComponent != null) {
            float titleX = -titleWidth / 2.0F;
            drawNametagLine(font, titleComponent, titleX, textY, 0xFFFFFFFF, stack, collector, fontLight);
            textY -= 10.0F;
        }

        if (hasClan) {
            int clanColor = isAlly ? 0xFF55FF55 : (isEnemy ? 0xFFFF5555 : 0xFFFFAA00);
            
            // Logo and tag are centred as one row. Example: a tag width of 20 gives 8 + 2.5 + 20 =
            // 30.5, so the logo spans -15.25 to -7.25 and the tag starts at -4.75; the logo sits
            // 0.5 units higher than the text.
            if (logo != null) {
                float logoSize = 8.0F;
                float gap = 2.5F;
                float tagWidth = font.width(tag);
                float totalWidth = logoSize + gap + tagWidth;
                float startX = -totalWidth / 2.0F;
                
                float logoTextY = textY;
                drawClanLogoQuad(stack, collector, logo, startX, logoTextY - 0.5F, startX + logoSize, logoTextY + logoSize - 0.5F, fontLight);
                drawNametagLine(font, Component.literal(tag), startX + logoSize + gap, textY, clanColor, stack, collector, fontLight);
            } else {
                // Used when no logo texture is available; ally and neutral tags get the same
                // prefix.
                String clanLine = (isAlly ? "🛡️ " : (isEnemy ? "⚔️ " : "🛡️ ")) + tag;
                int lineWidth = font.width(clanLine);
                drawNametagLine(font, Component.literal(clanLine), -lineWidth / 2.0F, textY, clanColor, stack, collector, fontLight);
            }
            textY -= 10.0F;
        }

        if (target != null && target.hasEffect(net.minecraft.world.effect.MobEffects.SLOWNESS)) {
            net.minecraft.world.effect.MobEffectInstance slownessEffect = target.getEffect(net.minecraft.world.effect.MobEffects.SLOWNESS);
            // Only slowness with amplifier 200 or more shows this line. The duration in ticks
            // divided by 20 gives seconds, floored at 0.1, so 50 ticks shows "2.5s", and Locale.US
            // keeps a dot as the decimal mark.
            if (slownessEffect != null && slownessEffect.getAmplifier() >= 200) {
                double seconds = Math.max(0.1, slownessEffect.getDuration() / 20.0);
                String sgText = "💫 SERSEMLETİLDİ [" + String.format(java.util.Locale.US, "%.1fs", seconds) + "]";
                int sgWidth = font.width(sgText);
                drawNametagLine(font, Component.literal(sgText), -sgWidth / 2.0F, textY, 0xFFFFFF55, stack, collector, fontLight);
            }
        }

        stack.popPose();
    }

    /**
     * Draws eight copies offset by half a unit around the text, with the glow's alpha replaced by
     * 0x45, so 0xAA2ECC71 becomes 0x452ECC71. The normal two-pass line is then drawn on top. The
     * glow copies use normal mode only.
     */
    private static void drawGlowingNametagLine(Font font, Component component, float x, float y, int color, int glowColor, PoseStack stack, SubmitNodeCollector collector, int lightCoords) {
        if (component == null) return;
        float[][] offsets = {
                {-0.5F, 0.0F}, {0.5F, 0.0F}, {0.0F, -0.5F}, {0.0F, 0.5F},
                {-0.5F, -0.5F}, {0.5F, 0.5F}, {-0.5F, 0.5F}, {0.5F, -0.5F}
        };
        int fadedGlowColor = (glowColor & 0x00FFFFFF) | 0x45000000;
        net.minecraft.util.FormattedCharSequence sequence = component.getVisualOrderText();
        for (float[] offset : offsets) {
            collector.submitText(stack, x + offset[0], y + offset[1], sequence, false, Font.DisplayMode.NORMAL, lightCoords, fadedGlowColor, 0, 0);
        }
        drawNametagLine(font, component, x, y, color, stack, collector, lightCoords);
    }

    /**
     * The see-through pass passes Integer.MIN_VALUE (0x80000000) in the slot after the text
     * colour, and the normal pass passes 0 there; both use the same position and colour.
     */
    private static void drawNametagLine(Font font, Component component, float x, float y, int color, PoseStack stack, SubmitNodeCollector collector, int lightCoords) {
        if (component == null) return;
        net.minecraft.util.FormattedCharSequence sequence = component.getVisualOrderText();
        collector.submitText(stack, x, y, sequence, false, Font.DisplayMode.SEE_THROUGH, lightCoords, color, Integer.MIN_VALUE, 0);
        collector.submitText(stack, x, y, sequence, false, Font.DisplayMode.NORMAL, lightCoords, color, 0, 0);
    }

    /**
     * Draws the logo as a full-texture quad twice, first with the see-through text type at alpha
     * 128, then with the normal text type at full alpha. V = 1 is at y1, which the flipped scale
     * puts at the bottom.
     */
    private static void drawClanLogoQuad(PoseStack stack, SubmitNodeCollector collector, Identifier logo, float x0, float y0, float x1, float y1, int lightCoords) {
        if (logo == null) return;
        collector.submitCustomGeometry(stack, RenderTypes.textSeeThrough(logo), (pose, builder) -> {
            builder.addVertex(pose, x0, y1, 0.0F).setColor(255, 255, 255, 128).setUv(0.0F, 1.0F).setLight(lightCoords);
            builder.addVertex(pose, x1, y1, 0.0F).setColor(255, 255, 255, 128).setUv(1.0F, 1.0F).setLight(lightCoords);
            builder.addVertex(pose, x1, y0, 0.0F).setColor(255, 255, 255, 128).setUv(1.0F, 0.0F).setLight(lightCoords);
            builder.addVertex(pose, x0, y0, 0.0F).setColor(255, 255, 255, 128).setUv(0.0F, 0.0F).setLight(lightCoords);
        });
        collector.submitCustomGeometry(stack, RenderTypes.text(logo), (pose, builder) -> {
            builder.addVertex(pose, x0, y1, 0.0F).setColor(255, 255, 255, 255).setUv(0.0F, 1.0F).setLight(lightCoords);
            builder.addVertex(pose, x1, y1, 0.0F).setColor(255, 255, 255, 255).setUv(1.0F, 1.0F).setLight(lightCoords);
            builder.addVertex(pose, x1, y0, 0.0F).setColor(255, 255, 255, 255).setUv(1.0F, 0.0F).setLight(lightCoords);
            builder.addVertex(pose, x0, y0, 0.0F).setColor(255, 255, 255, 255).setUv(0.0F, 0.0F).setLight(lightCoords);
        });
    }
}

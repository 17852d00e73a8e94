/*
 * Draws a player's name tag in world space, turned to face the camera. The main line holds an
 * optional clan logo, a colored clan tag, the level and the name. Within range, a smaller line
 * adds the title and family name, and a stun countdown appears under very strong slowness. Tag
 * data comes from the player's cache entry; when there is no entry and the tag is the local
 * player's own, it comes from the client's clan, title and stats state. The viewer's clan
 * relations set the colors, and a PvP flag overrides the name color. All drawing sits inside one
 * pushPose/popPose pair.
 */
package net.telnolix.hud.overlay;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.Locale;
import java.util.UUID;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.telnolix.hud.KnglCraftHudMod;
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
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

@Environment(EnvType.CLIENT)
public class NameTagRenderer {
    /**
     * Scale for the secondary lines (subtitle and stun line), relative to the main line.
     */
    static final float SUB_SCALE = 0.7f;
    /**
     * Range for the subtitle line, compared against squared entity distance, so 14 blocks becomes
     * 196.
     */
    static final double SUB_RANGE = 14.0;
    /**
     * ARGB name color used when the cached entry has the PvP flag set; it replaces the friendly,
     * enemy or neutral color.
     */
    static final int PVP_NAME = 0xFFFF3030;

    /**
     * The camera state must be non-null because its orientation is used without a check. The
     * method draws nothing when there is no state, no attachment point, no level or player, or
     * when the tag is the local player's own in first person.
     */
    public static void renderNameTag(AvatarRenderState state, Component component,
                                    PoseStack poseStack, SubmitNodeCollector submitNodeCollector,
                                    CameraRenderState cameraRenderState) {
        if (state == null) return;
        Vec3 attachment = state.nameTagAttachment;
        if (attachment == null) return;
        var mc = Minecraft.getInstance();
        if (mc.level == null || mc.player == null) return;
        // The entity is looked up by render-state id and may be null or not a player; player then
        // stays null and later steps fall back to state fields and the UUID lookup by entity id.
        Entity entity = mc.level.getEntity(state.id);
        var player = entity instanceof AbstractClientPlayer p ? p : null;
        if (player == mc.player && mc.options.getCameraType().isFirstPerson()) return;

        // Stale cache entries are evicted on every call, before this tag reads from the cache.
        PlayerInfoCache.evictStaleEntries();
        poseStack.pushPose();
        // Lifts the tag 0.12 blocks above the attachment point.
        poseStack.translate(attachment.x, attachment.y + 0.12, attachment.z);
        // Rotating by the camera orientation turns the text plane to face the viewer. The negative
        // Y scale flips font coordinates, whose y grows downward, so the text is upright and
        // negative y means up. 0.025 maps one font pixel to 0.025 blocks.
        poseStack.mulPose(cameraRenderState.orientation);
        poseStack.scale(0.025f, -0.025f, 0.025f);
        Font font = mc.font;
        // Full-bright packed light, so world lighting does not darken the tag.
        int light = 0xF000F0;

        ClanData clan = KnglCraftHudMod.getClientClanData();
        String clanTag = "";
        String clanId = "";
        String clanLogoUrl = "";
        String clanLogoHex = "";
        String titleStr = "";
        // A non-player or missing entity falls back to the UUID lookup by entity id; a null UUID
        // means no cache entry is read.
        UUID uuid = player != null ? player.getUUID() : PlayerInfoCache.getEntityUuid(state.id);
        PlayerInfoCache.CacheEntry cached = uuid != null ? PlayerInfoCache.getEntry(uuid) : null;
        if (cached != null) {
            // The cached tag is stored bare and wrapped in brackets here, so the ally and enemy
            // tag checks below compare bracketed forms.
            clanTag = cached.clanTag.isEmpty() ? "" : "[" + cached.clanTag + "]";
            clanId = cached.clanId;
            clanLogoUrl = cached.clanLogoUrl;
            clanLogoHex = cached.clanLogoHex;
            titleStr = cached.equippedTitle;
        } else if (player == mc.player) {
            if (clan != null && clan.isInClan()) {
                clanTag = "[" + clan.getTag() + "]";
                clanId = clan.getClanId();
                clanLogoUrl = clan.getLogoUrl();
                clanLogoHex = clan.getLogoHex();
            }
            TitleState ts = KnglCraftHudMod.getClientTitleData();
            titleStr = ts != null ? ts.getDisplayFormat() : "";
        }

        // Own clan and allies count as friendly, listed enemies as hostile.
        boolean isFriendly = false;
        boolean isEnemy = false;
        // Relations are computed only when the viewer is in a clan and the target has a non-empty
        // clan id; otherwise both flags stay false, even if the tags would match.
        if (clan != null && clan.isInClan() && !clanId.isEmpty()) {
            if (clanId.equalsIgnoreCase(clan.getClanId())) {
                isFriendly = true;
            } else {
                for (ClanData.ClanSummary ally : clan.getAllies()) {
                    // An ally matches by id ignoring case, or by bracketed tag, so clanTag "[ABC]"
                    // matches an ally tag "abc". An ally with an empty id can match only by tag.
                    if ((!ally.getClanId().isEmpty() && ally.getClanId().equalsIgnoreCase(clanId))
                            || (!clanTag.isEmpty() && clanTag.equalsIgnoreCase("[" + ally.getTag() + "]"))) {
                        isFriendly = true;
                        break;
                    }
                }
                // Enemies are checked only when no ally matched, so a clan listed as both ally and
                // enemy counts as friendly.
                if (!isFriendly) {
                    for (ClanData.ClanSummary enemy : clan.getEnemies()) {
                        if ((!enemy.getClanId().isEmpty() && enemy.getClanId().equalsIgnoreCase(clanId))
                                || (!clanTag.isEmpty() && clanTag.equalsIgnoreCase("[" + enemy.getTag() + "]"))) {
                            isEnemy = true;
                            break;
                        }
                    }
                }
            }
        }
        // hasClan depends only on the tag, so an entry with a clan id but an empty tag gets no tag
        // prefix and no logo.
        boolean hasClan = !clanTag.isEmpty();

        Identifier logoTexture = null;
        if (hasClan) {
            // A null result leaves renderLogo false, and the text is then centered without logo
            // space.
            logoTexture = ClanLogoCache.getLogo(clanId, clanLogoUrl, clanLogoHex);
        }

        Component headerComponent = !titleStr.isEmpty() ? RichText.parseRichText(titleStr) : null;
        int headerWidth = headerComponent != null ? font.width(headerComponent) : 0;

        String charName = cached != null && !cached.characterName.isEmpty() ? cached.characterName : "";
        String familyName = cached != null && !cached.familyName.isEmpty() ? cached.familyName : "";
        // Level defaults to 1 without a cache entry. For the local player, client stats replace it
        // when their level is above 0.
        int charLevel = cached != null ? cached.characterLevel : 1;
        if (player == mc.player) {
            PlayerCharacter myChar = KnglCraftHudMod.getClientStats();
            if (myChar != null && myChar.getLevel() > 0) charLevel = myChar.getLevel();
            // The local player with no cached character name shows their account name, so their
            // tag still uses the level format.
            if (charName.isEmpty() && mc.player != null) charName = mc.player.getName().getString();
        }

        MutableComponent lowerNameComp = null;
        Component name;
        if (!charName.isEmpty()) {
            name = Component.literal("Lv. " + charLevel + " " + charName);
            if (!familyName.isEmpty()) {
                lowerNameComp = Component.literal("(" + familyName + ")");
            }
        } else {
            // Fallback chain: the passed component, then the player's display name, then the
            // state's name tag, then the score text, then a localized default.
            name = component;
            if (name == null || name.getString().isEmpty()) {
                if (player != null) name = player.getDisplayName();
                else if (state.nameTag != null) name = state.nameTag;
                else if (state.scoreText != null) name = state.scoreText;
                else name = Component.literal(net.telnolix.hud.overlay.Localization.translate("Oyuncu"));
            }
            if (name != null) {
                String raw = name.getString();
                // A name containing both '<' and '>' is parsed as rich-text markup.
                if (raw.contains("<") && raw.contains(">")) {
                    name = RichText.parseRichText(raw);
                }
            }
        }

        int nameColor;
        if (isFriendly) {
            nameColor = 0xFF7CE38B;
        } else if (isEnemy) {
            nameColor = 0xFFFF6B6B;
        } else {
            nameColor = 0xFFFFFFFF;
        }

        // The clan tag is green for friendly, red for enemy and gold otherwise; unlike the name
        // color, the PvP flag does not override it.
        int tagColor = isFriendly ? 0xFF7CE38B : isEnemy ? 0xFFFF6B6B : 0xFFE8B84A;
        boolean isPvp = cached != null && cached.pvp;
        if (isPvp) {
            nameColor = PVP_NAME;
        }

        Component mainLine = Component.empty();
        if (hasClan) {
            // Masking with 0x00FFFFFF drops the alpha byte, leaving only RGB for withColor.
            mainLine = mainLine.copy().append(Component.literal(clanTag + " ").withColor(tagColor & 0x00FFFFFF));
        }
        MutableComponent finalName;
        // With a character name the line reads, for example, "[ABC] Lv.12 Name", with the level in
        // its own color.
        if (!charName.isEmpty()) {
            finalName = mainLine.copy().append(Component.literal("Lv." + charLevel + " ").withColor(0x00C9B48A));
            finalName = finalName.append(Component.literal(charName).withColor(nameColor & 0x00FFFFFF));
        } else {
            finalName = mainLine.copy().append(name.copy().withColor(nameColor & 0x00FFFFFF));
        }

        float logoSize = 8.0f;
        float logoPadding = 2.0f;
        boolean renderLogo = hasClan && logoTexture != null;
        float nameWidth = font.width(finalName);
        // The row is centered on x = 0. For example, a text width of 60 with a logo gives
        // totalWidth 70 and startX -35; the logo spans -35 to -27 and the text starts at -25.
        float totalWidth = nameWidth + (renderLogo ? logoSize + logoPadding : 0);
        float startX = -totalWidth / 2f;
        float textStartX = renderLogo ? startX + logoSize + logoPadding : startX;

        if (renderLogo) {
            // The logo spans y -0.5 to 7.5, about one font line tall.
            drawClanLogo(poseStack, submitNodeCollector, logoTexture, startX, -0.5f, startX + logoSize, -0.5f + logoSize, light);
        }
        // An argb of -1 is opaque white, and the components keep their own segment colors.
        drawTextLine(font, finalName, textStartX, 0.0f, -1, poseStack, submitNodeCollector, light);

        float yOffset = -1.0f;
        // When the entity is null, distSq is 0, so the subtitle counts as in range.
        double distSq = entity != null ? entity.distanceToSqr(mc.player) : 0;
        if (distSq < SUB_RANGE * SUB_RANGE) {
            Component subLine = Component.empty();
            boolean hasParts = false;
            if (headerComponent != null) {
                subLine = subLine.copy().append(headerComponent);
                hasParts = true;
            }
            if (lowerNameComp != null) {
                // Two spaces separate the title and family name when both are present.
                // lowerNameComp only marks that a family name exists; the bare family name,
                // without parentheses, is what gets drawn.
                String prefix = hasParts ? "  " : "";
                subLine = subLine.copy().append(Component.literal(prefix + familyName).withColor(0x9A9488));
                hasParts = true;
            }
            if (hasParts) {
                int w = font.width(subLine);
                poseStack.pushPose();
                // Moves the subtitle 7 units above the main line. The width is measured unscaled
                // and centering happens inside the scaled pose, so -w/2 stays centered.
                poseStack.translate(0, -7f, 0);
                poseStack.scale(SUB_SCALE, SUB_SCALE, 1.0f);
                submitNodeCollector.submitText(poseStack, -w / 2f, 0, subLine.getVisualOrderText(), true, Font.DisplayMode.NORMAL, light, 0xE6FFFFFF, 0, 0);
                poseStack.popPose();
                // yOffset records the subtitle's height so the stun line stacks above it.
                yOffset = -7f;
            }
        }

        if (player != null && player.hasEffect(MobEffects.SLOWNESS)) {
            var eff = player.getEffect(MobEffects.SLOWNESS);
            // Only slowness with amplifier 200 or more counts as a stun. Ticks are divided by 20
            // to give seconds, with a floor of 0.1, so 50 ticks shows as "2.5s".
            if (eff != null && eff.getAmplifier() >= 200) {
                double sec = Math.max(0.1, eff.getDuration() / 20.0);
                Component slowLine = Component.literal(net.telnolix.hud.overlay.Localization.translate("SERSEMLETİLDİ {0}", String.format(Locale.US, "%.1fs", sec))).withColor(0xFFE45C);
                int sw = font.width(slowLine);
                poseStack.pushPose();
                // The stun line sits at -14 when a subtitle was drawn, and at -8 otherwise.
                poseStack.translate(0, yOffset - 7f, 0);
                poseStack.scale(SUB_SCALE, SUB_SCALE, 1.0f);
                submitNodeCollector.submitText(poseStack, -sw / 2f, 0, slowLine.getVisualOrderText(), true, Font.DisplayMode.NORMAL, light, 0xFFFFFFFF, 0, 0);
                poseStack.popPose();
            }
        }

        // Matches the push before any drawing; every early return happens before that push, so the
        // caller's pose stack stays balanced.
        poseStack.popPose();
    }

    /**
     * Draws the text twice: first a faded see-through pass with a translucent dark background,
     * visible through blocks, then a normal pass at full color.
     */
    private static void drawTextLine(Font font, Component component, float x, float y, int argb,
                                     PoseStack poseStack, SubmitNodeCollector submitNodeCollector, int light) {
        if (component == null) return;
        var chars = component.getVisualOrderText();
        // & binds tighter than |, so the RGB is kept and alpha is forced to 0x60; argb -1 gives
        // 0x60FFFFFF.
        int seeThroughColor = argb & 0x60FFFFFF | 0x60000000;
        submitNodeCollector.submitText(poseStack, x, y, chars, false, Font.DisplayMode.SEE_THROUGH, light, seeThroughColor, 0x40000000, 0);
        submitNodeCollector.submitText(poseStack, x, y, chars, false, Font.DisplayMode.NORMAL, light, argb, 0, 0);
    }

    /**
     * Uses the same two-pass scheme as text: a half-alpha see-through quad, then an opaque normal
     * quad. Each quad runs bottom-left, bottom-right, top-right, top-left, with UVs covering the
     * whole texture from 0 to 1.
     */
    private static void drawClanLogo(PoseStack poseStack, SubmitNodeCollector submitNodeCollector,
                                     Identifier texture, float x1, float y1, float x2, float y2, int light) {
        if (texture == null) return;
        submitNodeCollector.submitCustomGeometry(poseStack, RenderTypes.textSeeThrough(texture), (pose, consumer) -> {
            consumer.addVertex(pose, x1, y2, 0).setColor(255, 255, 255, 128).setUv(0, 1).setLight(light);
            consumer.addVertex(pose, x2, y2, 0).setColor(255, 255, 255, 128).setUv(1, 1).setLight(light);
            consumer.addVertex(pose, x2, y1, 0).setColor(255, 255, 255, 128).setUv(1, 0).setLight(light);
            consumer.addVertex(pose, x1, y1, 0).setColor(255, 255, 255, 128).setUv(0, 0).setLight(light);
        });
        submitNodeCollector.submitCustomGeometry(poseStack, RenderTypes.text(texture), (pose, consumer) -> {
            consumer.addVertex(pose, x1, y2, 0).setColor(255, 255, 255, 255).setUv(0, 1).setLight(light);
            consumer.addVertex(pose, x2, y2, 0).setColor(255, 255, 255, 255).setUv(1, 1).setLight(light);
            consumer.addVertex(pose, x2, y1, 0).setColor(255, 255, 255, 255).setUv(1, 0).setLight(light);
            consumer.addVertex(pose, x1, y1, 0).setColor(255, 255, 255, 255).setUv(0, 0).setLight(light);
        });
    }
}

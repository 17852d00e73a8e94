package net.telnolix.hud.overlay;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.state.HumanoidRenderState;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.model.EquipmentClientInfo;

import org.joml.Vector3f;

/**
 * Renders an equipment layer's outfit cubes on the matching parts of a
 * {@link HumanoidModel}, textured from the skin part of the same PNG.
 */
public final class OutfitRenderer
{
    // Corner selectors of each face (north, east, south, west, up, down):
    // 1 picks the box's max on that axis, 0 its min.
    static final int[][][] FACE = {
        {{1, 1, 0}, {1, 0, 0}, {0, 0, 0}, {0, 1, 0}}, // north
        {{1, 1, 1}, {1, 0, 1}, {1, 0, 0}, {1, 1, 0}}, // east
        {{0, 1, 1}, {0, 0, 1}, {1, 0, 1}, {1, 1, 1}}, // south
        {{0, 1, 0}, {0, 0, 0}, {0, 0, 1}, {0, 1, 1}}, // west
        {{0, 1, 0}, {0, 1, 1}, {1, 1, 1}, {1, 1, 0}}, // up
        {{0, 0, 1}, {0, 0, 0}, {1, 0, 0}, {1, 0, 1}}, // down
    };
    // Unrotated outward normal of each face, in the order above.
    static final float[][] NORMAL = {
        {0f, 0f, -1f}, {1f, 0f, 0f}, {0f, 0f, 1f}, {-1f, 0f, 0f}, {0f, 1f, 0f}, {0f, -1f, 0f},
    };

    /** KNGL_OUTFIT_MOD=1 enables outfits without a shader pack. */
    static final boolean FORCED = "1".equals(System.getenv("KNGL_OUTFIT_MOD"));

    /** Parsed outfits per equipment asset and layer type; empty when its layers carry none. */
    private static final Map<EquipmentClientInfo, Map<EquipmentClientInfo.LayerType, Optional<OutfitModel>>> BY_ASSET =
        Collections.synchronizedMap(new WeakHashMap<>());

    private OutfitRenderer()
    {
    }

    /**
     * The environment variable overrides detection; otherwise outfits only show while Iris reports
     * an active pack.
     */
    public static boolean isEnabled()
    {
        return FORCED || ShaderPackDetector.isShaderPackActive();
    }

    /**
     * @return true when an outfit was submitted for this layer
     */
    public static boolean renderOutfit(
        EquipmentClientInfo.LayerType layerType, EquipmentClientInfo assetInfo, Object model, Object renderState,
        PoseStack poseStack, SubmitNodeCollector collector, int packedLight)
    {
        // Only humanoid armour and leggings layers on a HumanoidModel take outfits; anything else
        // returns false and submits nothing.
        if (layerType != EquipmentClientInfo.LayerType.HUMANOID && layerType != EquipmentClientInfo.LayerType.HUMANOID_LEGGINGS
            || !(model instanceof HumanoidModel<?>)) {
            return false;
        }
        OutfitModel outfit = loadOutfit(assetInfo, layerType);
        if (outfit == null) {
            return false;
        }
        @SuppressWarnings("unchecked")
        HumanoidModel<HumanoidRenderState> humanoid = (HumanoidModel<HumanoidRenderState>) model;
        // No culling, so both sides of every face are drawn.
        RenderType renderType = RenderTypes.armorCutoutNoCull(outfit.texture);
        // Poses the parts from this render state before their transforms are read below.
        humanoid.setupAnim((HumanoidRenderState) renderState);

        // The index selects the body part through getPart. load always builds nine lists.
        for (int ordinal = 0; ordinal < outfit.bones.size(); ordinal++) {
            List<OutfitModel.OutfitBone> bones = outfit.bones.get(ordinal);
            if (bones.isEmpty()) {
                continue;
            }
            ModelPart part = getPart(humanoid, ordinal);
            if (part == null || !part.visible || part.isEmpty()) {
                continue; // hidden parts draw no outfit cubes
            }
            poseStack.pushPose();
            // Root transform, then the part's own, as when the part itself renders.
            humanoid.root().translateAndRotate(poseStack);
            part.translateAndRotate(poseStack);
            collector.submitCustomGeometry(poseStack, renderType, (pose, buffer) -> {
                for (OutfitModel.OutfitBone bone : bones) {
                    // glowing cubes use full brightness
                    addBoneVertices(pose, buffer, bone, outfit, bone.glow() ? 15728880 : packedLight);
                }
            });
            poseStack.popPose();
        }
        return true;
    }

    static OutfitModel loadOutfit(EquipmentClientInfo assetInfo, EquipmentClientInfo.LayerType layerType)
    {
        // The weak keys drop entries once the asset info is no longer referenced. Misses are
        // cached as empty too, so textures without outfit data are not re-read every frame. The
        // first layer that carries data wins.
        Map<EquipmentClientInfo.LayerType, Optional<OutfitModel>> perSlot = BY_ASSET.computeIfAbsent(
            assetInfo, k -> new ConcurrentHashMap<>());
        Optional<OutfitModel> cached = perSlot.computeIfAbsent(layerType, slot -> {
            for (EquipmentClientInfo.Layer layer : assetInfo.getLayers(slot)) {
                OutfitModel outfit = OutfitModel.load(layer.getTextureLocation(slot));
                if (outfit != null) {
                    return Optional.of(outfit);
                }
            }
            return Optional.empty();
        });
        return cached.orElse(null);
    }

    /**
     * Part 0 is the head, 1 and 4 the body, 2 the right arm, 3 the left arm, 5 and 7 the right
     * leg, and 6 and 8 the left leg. Any other index gives null and is skipped.
     */
    static ModelPart getPart(HumanoidModel<?> humanoid, int ordinal)
    {
        return switch (ordinal) {
            case 0 -> humanoid.head;
            case 1, 4 -> humanoid.body;
            case 2 -> humanoid.rightArm;
            case 3 -> humanoid.leftArm;
            case 5, 7 -> humanoid.rightLeg;
            case 6, 8 -> humanoid.leftLeg;
            default -> null;
        };
    }

    static void addBoneVertices(
        PoseStack.Pose pose, VertexConsumer buffer, OutfitModel.OutfitBone bone, OutfitModel outfit, int packedLight)
    {
        Vector3f pos = new Vector3f();
        Vector3f normal = new Vector3f();
        float[][] baseCorner = new float[4][2];
        for (int face = 0; face < 6; face++) {
            // Bit n of present enables face n, in FACE order; bit 0 is north.
            if ((bone.present() >> face & 1) == 0) {
                continue;
            }
            // Dividing by the skin size, not the full image, keeps the UVs off the data rows.
            float u0 = bone.uv()[4 * face] / outfit.width;
            float v0 = bone.uv()[4 * face + 1] / outfit.height;
            float u1 = bone.uv()[4 * face + 2] / outfit.width;
            float v1 = bone.uv()[4 * face + 3] / outfit.height;
            // UV corners of the face's rectangle.
            baseCorner[0][0] = u0;
            baseCorner[0][1] = v0;
            baseCorner[1][0] = u0;
            baseCorner[1][1] = v1;
            baseCorner[2][0] = u1;
            baseCorner[2][1] = v1;
            baseCorner[3][0] = u1;
            baseCorner[3][1] = v0;
            // The saved UV rotates by quarter-turns: corner = (i + rot) & 3.
            int uvRot = bone.uvRotations() >> 2 * face & 3;
            // The face normal, rotated with the cube.
            bone.rot().transform(normal.set(NORMAL[face][0], NORMAL[face][1], NORMAL[face][2]));
            for (int i = 0; i < 4; i++) {
                int[] t = FACE[face][i];
                // Corner from the half extents, rotated, moved to the cube centre, pixels to blocks.
                pos.set(
                    t[0] == 1 ? bone.hx() : -bone.hx(),
                    t[1] == 1 ? bone.hy() : -bone.hy(),
                    t[2] == 1 ? bone.hz() : -bone.hz());
                // The rotation is about the cube centre. For example, a centre of 8 px lands at
                // 0.5 blocks.
                bone.rot().transform(pos).add(bone.cx(), bone.cy(), bone.cz()).div(16.0F);
                float[] uv = baseCorner[(i + uvRot) & 3];
                // A colour of -1 is opaque white, so the texture is drawn untinted.
                buffer.addVertex(pose, pos.x, pos.y, pos.z)
                    .setColor(-1)
                    .setUv(uv[0], uv[1])
                    .setOverlay(OverlayTexture.NO_OVERLAY)
                    .setLight(packedLight)
                    .setNormal(pose, normal.x, normal.y, normal.z);
            }
        }
    }
}

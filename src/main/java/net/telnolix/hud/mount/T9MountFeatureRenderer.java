/*
 * Draws extra parts on a horse, chosen by its custom name: wings plus a single horn, a single horn
 * alone, or a pair of horns. The constructor loads the mount config and bakes the wing and horn
 * cube meshes once. submit then runs for each horse render, reads the extended render state, and
 * attaches each part to the parent model's body or head bone through the pose stack. Wings take
 * one of two paths set by T9MountConfig: a GeckoLib render pass fed per-entity motion data, or the
 * baked wing parts posed by config angles and a procedural flap. Idle flaps come from
 * getFlapProgress, which lays a name-seeded sequence of cycle lengths from getCycleLength along
 * the horse's age in ticks.
 */
package net.telnolix.hud.mount;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.Locale;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.telnolix.hud.mixin.AbstractHorseEntityModelAccessor;
import net.minecraft.client.Minecraft;
import net.minecraft.client.model.animal.equine.HorseModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.state.HorseRenderState;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;

/**
 * Client-only layer on the horse renderer; it keeps the baked parts and wing renderer for its
 * lifetime, while the choice of what to draw is made again for each horse in submit.
 */
@Environment(EnvType.CLIENT)
public class T9MountFeatureRenderer extends RenderLayer<HorseRenderState, HorseModel> {
    /**
     * Texture for the two baked wing parts; the wing UV offsets assume the 128 by 128 size passed
     * to bake in the constructor.
     */
    private static final Identifier WINGS_TEXTURE = Identifier.fromNamespaceAndPath(
            "knglcraft",
            "textures/entity/horse/wings_arduanatt.png"
    );

    /**
     * Single-horn texture, used by both the winged branch and the name-only horn branch; horn UVs
     * are baked for a 32 by 32 sheet.
     */
    private static final Identifier HORN_TEXTURE = Identifier.fromNamespaceAndPath(
            "knglcraft",
            "textures/entity/horse/horn_dine.png"
    );

    /**
     * Twin-horn texture; the left horn reads UVs from offset 0,0 and the right from 0,16 on a 32
     * by 32 sheet.
     */
    private static final Identifier DOOM_HORNS_TEXTURE = Identifier.fromNamespaceAndPath(
            "knglcraft",
            "textures/entity/horse/horns_doom.png"
    );

    /**
     * Baked wing roots; submitModelPart draws each with its shoulder, coverts and primaries
     * children, so the caller only poses the root.
     */
    private final ModelPart leftWing;
    private final ModelPart rightWing;
    /**
     * Baked once and reused for every horse; each keeps PartPose.ZERO, so its whole placement
     * comes from the pose stack at draw time.
     */
    private final ModelPart unicornHorn;
    private final ModelPart doomLeftHorn;
    private final ModelPart doomRightHorn;
    /**
     * GeckoLib wing objects, created once per layer and used only when useGeckoLibWings is on.
     */
    private final net.telnolix.hud.mount.ArduanatWingsAnimatable arduanatWingsAnimatable;
    private final net.telnolix.hud.mount.ArduanatWingsGeoRenderer arduanatWingsGeoRenderer;

    public T9MountFeatureRenderer(RenderLayerParent<HorseRenderState, HorseModel> renderLayerParent) {
        super(renderLayerParent);
        // Loading here, before any render, means the T9MountConfig static fields read in submit
        // hold loaded values.
        T9MountConfig.load();
        arduanatWingsAnimatable = new net.telnolix.hud.mount.ArduanatWingsAnimatable();
        arduanatWingsGeoRenderer = new net.telnolix.hud.mount.ArduanatWingsGeoRenderer();

        // Both wings share one mesh under separate roots, each built from three boxes that step
        // outward and back from shoulder to primaries, growing from 8 to 20 units long.
        MeshDefinition meshdefinition = new MeshDefinition();
        PartDefinition partdefinition = meshdefinition.getRoot();
        PartDefinition left = partdefinition.addOrReplaceChild("left_wing", CubeListBuilder.create(), PartPose.ZERO);
        // Left boxes start near x 0 and extend toward positive x, while the right ones start
        // mirrored, e.g. shoulder spans -0.5 to 1.5 on the left and -1.5 to 0.5 on the right.
        left.addOrReplaceChild("shoulder", CubeListBuilder.create().texOffs(0, 0).addBox(-0.5F, -2.5F, -1.0F, 2.0F, 4.0F, 8.0F, new CubeDeformation(0.04F)), PartPose.ZERO);
        // Each outer box is inflated less than the one before it (0.04, 0.02, 0.01), so
        // overlapping surfaces of neighbouring boxes are not coplanar.
        left.addOrReplaceChild("coverts", CubeListBuilder.create().texOffs(32, 0).addBox(-0.2F, -1.0F, 1.0F, 2.0F, 6.0F, 14.0F, new CubeDeformation(0.02F)), PartPose.ZERO);
        left.addOrReplaceChild("primaries", CubeListBuilder.create().texOffs(0, 52).addBox(0.1F, 1.0F, 3.0F, 1.0F, 8.0F, 20.0F, new CubeDeformation(0.01F)), PartPose.ZERO);

        PartDefinition right = partdefinition.addOrReplaceChild("right_wing", CubeListBuilder.create(), PartPose.ZERO);
        right.addOrReplaceChild("shoulder", CubeListBuilder.create().texOffs(0, 16).addBox(-1.5F, -2.5F, -1.0F, 2.0F, 4.0F, 8.0F, new CubeDeformation(0.04F)), PartPose.ZERO);
        right.addOrReplaceChild("coverts", CubeListBuilder.create().texOffs(32, 24).addBox(-1.8F, -1.0F, 1.0F, 2.0F, 6.0F, 14.0F, new CubeDeformation(0.02F)), PartPose.ZERO);
        right.addOrReplaceChild("primaries", CubeListBuilder.create().texOffs(0, 84).addBox(-1.1F, 1.0F, 3.0F, 1.0F, 8.0F, 20.0F, new CubeDeformation(0.01F)), PartPose.ZERO);

        // Baking at 128 by 128 fixes how texOffs map to the texture; the right wing's offsets at
        // rows 16, 24 and 84 keep its UV regions off the left wing's.
        ModelPart modelpart = partdefinition.bake(128, 128);
        this.leftWing = modelpart.getChild("left_wing");
        this.rightWing = modelpart.getChild("right_wing");

        MeshDefinition hornMesh = new MeshDefinition();
        hornMesh.getRoot().addOrReplaceChild("horn", 
            CubeListBuilder.create().texOffs(0, 0).addBox(-1.0F, -8.0F, -1.0F, 2.0F, 8.0F, 2.0F, new CubeDeformation(0.02F)), 
            PartPose.ZERO);
        // The horn box runs from y -8 to 0, so with a zero pose its base sits on the pivot and it
        // rises from there.
        this.unicornHorn = hornMesh.getRoot().bake(32, 32).getChild("horn");

        MeshDefinition doomHornsMesh = new MeshDefinition();
        doomHornsMesh.getRoot().addOrReplaceChild("left_horn", 
            CubeListBuilder.create().texOffs(0, 0).addBox(-1.0F, -8.0F, -1.0F, 2.0F, 8.0F, 2.0F, new CubeDeformation(0.02F)), 
            PartPose.ZERO);
        doomHornsMesh.getRoot().addOrReplaceChild("right_horn", 
            CubeListBuilder.create().texOffs(0, 16).addBox(-1.0F, -8.0F, -1.0F, 2.0F, 8.0F, 2.0F, new CubeDeformation(0.02F)), 
            PartPose.ZERO);
        // Both doom horns share one root and the same box shape; only their UV rows differ, and
        // each is posed on its own in submit.
        ModelPart doomHornsModel = doomHornsMesh.getRoot().bake(32, 32);
        this.doomLeftHorn = doomHornsModel.getChild("left_horn");
        this.doomRightHorn = doomHornsModel.getChild("right_horn");
    }

    /**
     * Returns without drawing unless the state carries the extended accessors, the horse has a
     * custom name and the parent model exposes its bones; then the first matching name rule wins,
     * in the order wings, DINE, DOOM.
     */
    @Override
    public void submit(
        PoseStack poseStack,
        SubmitNodeCollector submitNodeCollector,
        int lightCoords,
        HorseRenderState horseRenderState,
        float yRot,
        float limbSwing
    ) {
        if (!(horseRenderState instanceof ArduanatHorseRenderState arduanatState)) return;

        net.minecraft.network.chat.Component nameComp = arduanatState.telnolix$getCustomName();
        if (nameComp == null) return;
        String nameStr = nameComp.getString();
        // Matching runs on a Locale.ROOT upper-case copy, so names match in any case, e.g.
        // 'Pegasus' becomes 'PEGASUS'; a few tests also look at the raw name.
        String upperCaseName = nameStr.toUpperCase(Locale.ROOT);

        // Body and head bones come through the accessor mixin; posing from them keeps the added
        // parts aligned with the horse's current animation.
        HorseModel model = getParentModel();
        if (!(model instanceof AbstractHorseEntityModelAccessor accessor)) {
            return;
        }
        ModelPart body = accessor.telnolix$getBody();
        ModelPart head = accessor.telnolix$getHead();

        // A wings name also gets the single horn drawn after the wings, so the DINE and DOOM rules
        // apply only to names without a wings keyword.
        boolean isWings = upperCaseName.contains("ARDUANAT") || upperCaseName.contains("PEGASUS") || upperCaseName.contains("T9_PEGASUS") || upperCaseName.contains("ARDUANATT");
        boolean isDineName = upperCaseName.contains("DINE") || upperCaseName.contains("DİNE") || upperCaseName.contains("DİNÉ") || upperCaseName.contains("T9_DINE") || nameStr.contains("Dine") || nameStr.contains("Diné");
        boolean isDoomName = upperCaseName.contains("DOOM") || upperCaseName.contains("T9_DOOM");

        if (isWings) {
            // Eğer GeckoLib animasyonlu kanatlar aktifse
            if (T9MountConfig.useGeckoLibWings) {
                // İskelete bağlan (gövdeye)
                poseStack.pushPose();
                // From here the stack is in body space, so the config pivot is an offset from the
                // body bone in sixteenths of a block.
                body.translateAndRotate(poseStack);

                // Yapılandırmadaki pivot, dönüş ve ölçeği uygula
                poseStack.translate(T9MountConfig.geoWingPivotX / 16.0F, T9MountConfig.geoWingPivotY / 16.0F, T9MountConfig.geoWingPivotZ / 16.0F);
                // Roll, yaw and pitch are each skipped at zero and scale at one, leaving the
                // matrix untouched for default values.
                if (T9MountConfig.geoWingRoll != 0.0F) poseStack.mulPose(Axis.ZP.rotation(T9MountConfig.geoWingRoll));
                if (T9MountConfig.geoWingYaw != 0.0F) poseStack.mulPose(Axis.YP.rotation(T9MountConfig.geoWingYaw));
                if (T9MountConfig.geoWingPitch != 0.0F) poseStack.mulPose(Axis.XP.rotation(T9MountConfig.geoWingPitch));
                if (T9MountConfig.geoWingScale != 1.0F) poseStack.scale(T9MountConfig.geoWingScale, T9MountConfig.geoWingScale, T9MountConfig.geoWingScale);

                // Animation state is keyed by entity id, so several horses sharing this one
                // animatable keep separate wing motion.
                int entityId = arduanatState instanceof ArduanatHorseRenderState stateFlag ? stateFlag.telnolix$getEntityId() : (upperCaseName.hashCode() & 0x7FFFFFFF);
                boolean isFlying = true;
                if (arduanatState instanceof ArduanatHorseRenderState stateFlag) {
                    isFlying = stateFlag.telnolix$isOnGround();
                }
                double fallSpeed = 0;
                if (arduanatState instanceof ArduanatHorseRenderState stateFlag) {
                    fallSpeed = stateFlag.telnolix$getVerticalVelocity();
                }

                // Id, limb distance and vertical velocity are handed to updateEntityState, then
                // setEntityContext selects the same id, both before the render pass below.
                net.telnolix.hud.mount.ArduanatWingsAnimatable.updateEntityState(entityId, isFlying, (arduanatState instanceof ArduanatHorseRenderState stateFlag) ? stateFlag.telnolix$getLimbDistance() : limbSwing, fallSpeed);
                arduanatWingsGeoRenderer.setEntityContext(entityId);
                // Mirrors the Y axis for the geo pass only; popPose below drops it together with
                // the body transform.
                poseStack.scale(1.0f, -1.0f, 1.0f);

                // Camera state comes from the game renderer's current frame state, and the partial
                // tick is passed as 0.
                arduanatWingsGeoRenderer.performRenderPass(
                    arduanatWingsAnimatable,
                    null,
                    poseStack,
                    submitNodeCollector,
                    Minecraft.getInstance().gameRenderer.gameRenderState().levelRenderState.cameraRenderState,
                    lightCoords,
                    0.0F
                );
                poseStack.popPose();
            } else {
                // The baked-wing path animates on ageInTicks, so motion keeps running whether or
                // not the horse walks; limb distance only picks between the flight flap and idle.
                float moveAmount = horseRenderState.ageInTicks;
                float moveSpd = arduanatState.telnolix$getLimbDistance();

                float wingPitch = T9MountConfig.wingPitch;
                float currentWingYaw = T9MountConfig.wingYaw;
                float currentWingRoll = T9MountConfig.wingRoll;
                net.minecraft.resources.Identifier wingTexture = WINGS_TEXTURE;

                // Modes 1 and 2 freeze the wings: mode 1 at the flap peak, mode 2 at the plain
                // config rest pose.
                if (T9MountConfig.testFlapMode == 1) {
                    // Sadece Çırpma Modu (1): En ileri noktada ve dengede sabit tut
                    currentWingYaw = T9MountConfig.wingYaw + T9MountConfig.flapAngle;
                    currentWingRoll = T9MountConfig.wingRoll - T9MountConfig.flapRoll;
                } else if (T9MountConfig.testFlapMode == 2) {
                    // Düşüş Simülasyonu Modu (2): Normal durgun düşüşte bekle
                    currentWingYaw = T9MountConfig.wingYaw;
                    currentWingRoll = T9MountConfig.wingRoll;
                } else {
                    // Otonom Uçuş Simülasyonu (0)
                    if (moveSpd > 0.05f) {
                        // With speed 0.4 one flap lasts 2π/0.4, about 15.7 ticks; yaw swings 0.5
                        // to 0.8 radians and roll -0.7 to 0.1, both fixed here rather than read
                        // from config, while pitch sways 0.1 around the config pitch.
                        float flapSpeed = 0.4f;
                        float flapStretch = 0.15f;

                        float flapYaw = 0.65f + net.minecraft.util.Mth.sin(moveAmount * flapSpeed) * flapStretch;
                        float flapRoll = -0.30f - net.minecraft.util.Mth.sin(moveAmount * flapSpeed) * 0.4f;
                        float flapPitch = T9MountConfig.wingPitch + net.minecraft.util.Mth.cos(moveAmount * flapSpeed) * 0.10f;

                        currentWingYaw = flapYaw;
                        currentWingRoll = flapRoll;
                        wingPitch = flapPitch;
                    } else {
                        // İdle Simülasyonu
                        int phaseOffset = upperCaseName.hashCode() & 0x7FFFFFFF;
                        phaseOffset ^= 0x5A5A5A5A;

                        // A negative result means no flap is under way at this tick.
                        float flapProgress = getFlapProgress(moveAmount, phaseOffset);
                        if (flapProgress >= 0.0f) {
                            // s rises from 0 to 1 and back across the flap, carrying yaw out and
                            // home, while sQuad and cQuad run two full waves inside it. At
                            // progress 0.5, s is 1, sQuad 0 and cQuad 1, so yaw is wingYaw plus
                            // flapAngle and roll and pitch sit at config. At 0.125, s is about
                            // 0.383 and sQuad is 1, so roll drops by 0.383 times flapRoll and
                            // pitch by about 0.038.
                            float s = net.minecraft.util.Mth.sin(flapProgress * (float)Math.PI);
                            float sQuad = net.minecraft.util.Mth.sin(flapProgress * (float)Math.PI * 4.0f);
                            float cQuad = net.minecraft.util.Mth.cos(flapProgress * (float)Math.PI * 4.0f);

                            float flapYaw = T9MountConfig.wingYaw + T9MountConfig.flapAngle * s;
                            float flapRoll = T9MountConfig.wingRoll - T9MountConfig.flapRoll * sQuad * s;
                            float flapPitch = T9MountConfig.wingPitch - 0.1f * s + 0.1f * cQuad * s;

                            currentWingYaw = flapYaw;
                            currentWingRoll = flapRoll;
                            wingPitch = flapPitch;
                        } else {
                            // Between flaps, yaw and roll sway together by at most 0.015 radians,
                            // one sway about every 78.5 ticks (2π/0.08); pitch stays at config.
                            float drift = net.minecraft.util.Mth.sin(moveAmount * 0.08f) * 0.015f;
                            currentWingYaw = T9MountConfig.wingYaw + drift;
                            currentWingRoll = T9MountConfig.wingRoll + drift;
                        }
                    }
                }

                // Cutout discards texels that fail its alpha test instead of blending them.
                RenderType wingsRenderType = RenderTypes.entityCutout(wingTexture);

                // Sol Kanat
                poseStack.pushPose();
                // Each wing gets its own push and body transform, so the left wing's rotations
                // never carry over to the right.
                body.translateAndRotate(poseStack);
                poseStack.translate(T9MountConfig.wingPivotX / 16.0F, T9MountConfig.wingPivotY / 16.0F, T9MountConfig.wingPivotZ / 16.0F);
                // Rotations multiply roll, then yaw, then pitch, so pitch turns the wing about its
                // already-rolled and yawed axes.
                poseStack.mulPose(Axis.ZP.rotation(currentWingRoll)); 
                poseStack.mulPose(Axis.YP.rotation(currentWingYaw));  
                poseStack.mulPose(Axis.XP.rotation(wingPitch));
                submitNodeCollector.submitModelPart(
                    this.leftWing,
                    poseStack,
                    wingsRenderType,
                    lightCoords,
                    OverlayTexture.NO_OVERLAY,
                    null
                );
                poseStack.popPose();

                // Sağ Kanat
                poseStack.pushPose();
                body.translateAndRotate(poseStack);
                // The right wing mirrors the left by negating pivot x, roll and yaw; pitch keeps
                // its sign because a left-right mirror leaves rotation about x unchanged.
                poseStack.translate(-T9MountConfig.wingPivotX / 16.0F, T9MountConfig.wingPivotY / 16.0F, T9MountConfig.wingPivotZ / 16.0F);
                poseStack.mulPose(Axis.ZP.rotation(-currentWingRoll));
                poseStack.mulPose(Axis.YP.rotation(-currentWingYaw));
                poseStack.mulPose(Axis.XP.rotation(wingPitch));
                submitNodeCollector.submitModelPart(
                    this.rightWing,
                    poseStack,
                    wingsRenderType,
                    lightCoords,
                    OverlayTexture.NO_OVERLAY,
                    null
                );
                poseStack.popPose();
            }

            // Save transformations and prepare for horn rendering on the head bone
            poseStack.pushPose();
            // The wing pose has been popped, so the horn starts again from the head bone and
            // follows head turns rather than the body.
            head.translateAndRotate(poseStack);

            // Boynuz (Horn) - kafayla birlikte döner
            poseStack.translate(T9MountConfig.hornPivotX / 16.0F, T9MountConfig.hornPivotY / 16.0F, T9MountConfig.hornPivotZ / 16.0F);
            poseStack.mulPose(Axis.ZP.rotation(T9MountConfig.hornRoll));  // Yana dönüş (Roll/Cant)
            poseStack.mulPose(Axis.YP.rotation(T9MountConfig.hornYaw));   // Etrafa dönüş (Yaw)
            poseStack.mulPose(Axis.XP.rotation(T9MountConfig.hornPitch)); // İniş-kalkış (Pitch)
            RenderType hornRenderType = RenderTypes.entityCutout(HORN_TEXTURE);
            submitNodeCollector.submitModelPart(
                this.unicornHorn,
                poseStack,
                hornRenderType,
                lightCoords,
                OverlayTexture.NO_OVERLAY,
                null
            );
            poseStack.popPose();
        } else if (isDineName) {
            // Sadece DINE (normal at) için sadece boynuz dön

            // Boynuz (Horn) - kafayla birlikte döner
            poseStack.pushPose();
            // Same horn pose as in the wings branch, so a change to the horn config applies to
            // both.
            head.translateAndRotate(poseStack);
            poseStack.translate(T9MountConfig.hornPivotX / 16.0F, T9MountConfig.hornPivotY / 16.0F, T9MountConfig.hornPivotZ / 16.0F);
            poseStack.mulPose(Axis.ZP.rotation(T9MountConfig.hornRoll));  // Yana dönüş (Roll/Cant)
            poseStack.mulPose(Axis.YP.rotation(T9MountConfig.hornYaw));   // Etrafa dönüş (Yaw)
            poseStack.mulPose(Axis.XP.rotation(T9MountConfig.hornPitch)); // İniş-kalkış (Pitch)
            RenderType hornRenderType = RenderTypes.entityCutout(HORN_TEXTURE);
            submitNodeCollector.submitModelPart(
                this.unicornHorn,
                poseStack,
                hornRenderType,
                lightCoords,
                OverlayTexture.NO_OVERLAY,
                null
            );
            poseStack.popPose();
        } else if (isDoomName) {
            // Sadece DOOM (at) için çift boynuz dön

            poseStack.pushPose();
            // An outer push holds head space while each horn pushes its own offset on top; both
            // levels pop before returning.
            head.translateAndRotate(poseStack);
            RenderType hornRenderType = RenderTypes.entityCutout(DOOM_HORNS_TEXTURE);

            // Sol fildişi (Sol taraf)
            poseStack.pushPose();
            // Offsets are -2.5 and -11 sixteenths of a block from the head pivot, fixed here
            // rather than read from config.
            poseStack.translate(-0.15625F, -0.6875F, 0.0F); // Sol taraf ekseni
            poseStack.mulPose(Axis.ZP.rotation(-0.3f)); // Roll (yan dönüş)
            poseStack.mulPose(Axis.YP.rotation(-0.15f)); // Yaw
            poseStack.mulPose(Axis.XP.rotation(-0.3f)); // Pitch (öne eğim)
            submitNodeCollector.submitModelPart(
                this.doomLeftHorn,
                poseStack,
                hornRenderType,
                lightCoords,
                OverlayTexture.NO_OVERLAY,
                null
            );
            poseStack.popPose();

            // Sağ fildişi (Sağ taraf, ayna)
            poseStack.pushPose();
            poseStack.translate(0.15625F, -0.6875F, 0.0F); // Sağ taraf ekseni
            // Roll and yaw flip sign against the left horn while pitch stays -0.3, so both horns
            // tilt forward by the same amount.
            poseStack.mulPose(Axis.ZP.rotation(0.3f)); // Roll (ayna, ters)
            poseStack.mulPose(Axis.YP.rotation(0.15f)); // Yaw (ayna)
            poseStack.mulPose(Axis.XP.rotation(-0.3f)); // Pitch (öne eğim)
            submitNodeCollector.submitModelPart(
                this.doomRightHorn,
                poseStack,
                hornRenderType,
                lightCoords,
                OverlayTexture.NO_OVERLAY,
                null
            );
            poseStack.popPose();

            poseStack.popPose();
        }
    }

    /**
     * Returns progress from 0 to 1 through an idle flap at gameTick, or -1 between flaps or for
     * negative time. Cycles of 100 to 300 ticks are laid end to end from tick 0, and each ends
     * with a 30 tick flap. If cycle 0 lasted 200, its flap would span ticks 170 to 200, and tick
     * 185.5 would give offset 15 plus fraction 0.5, so 15.5 / 30 ≈ 0.517.
     */
    private static float getFlapProgress(float gameTick, int phaseOffset) {
        // Whole ticks locate the cycle; the dropped fraction is added back at the end so progress
        // moves smoothly between ticks.
        long timeMs = (long)gameTick;
        if (timeMs < 0) return -1.0f;

        long minCycle = 100;
        long maxCycle = 300;
        long flapDur = 30; // 1.5 saniyelik çırpma

        // Ortalama döngü süresine (200 tick) göre yaklaşık döngü indeksi
        long currentCycleIndex = timeMs / ((minCycle + maxCycle) / 2);
        // Starting no later than cycle timeMs/300 keeps the target ahead of the search: each cycle
        // lasts at most 300 ticks, so that many cycles end by timeMs.
        long startCycleIndex = Math.min(Math.max(0, currentCycleIndex - 4), timeMs / maxCycle);

        long currentCycleStartMs = 0;
        // Cycle starts are summed from tick 0 on every call, since each length depends on its
        // index and no running total is kept between frames.
        for (long i = 0; i < startCycleIndex; i++) {
            currentCycleStartMs += getCycleLength(i, phaseOffset, minCycle, maxCycle);
        }

        // The search runs at least 20 cycles past the estimate and far enough that the shortest
        // possible cycles still reach the clock.
        for (long i = startCycleIndex; i <= Math.max(currentCycleIndex + 20, timeMs / minCycle); i++) {
            long totalCycleDur = getCycleLength(i, phaseOffset, minCycle, maxCycle);

            // The first cycle whose end passes timeMs holds the tick, and only its last flapDur
            // ticks count as a flap.
            if (timeMs < currentCycleStartMs + totalCycleDur) {
                long offsetInCycle = timeMs - currentCycleStartMs;
                long flapStartOffset = totalCycleDur - flapDur;

                if (offsetInCycle >= flapStartOffset) {
                    long flapOffset = offsetInCycle - flapStartOffset;
                    float msProgress = (float) flapOffset + (gameTick - (float) timeMs);
                    return msProgress / (float) flapDur;
                }
                return -1.0f;
            }
            currentCycleStartMs += totalCycleDur;
        }

        return -1.0f;
    }

    // Döngü başına sözde rastgele süre (SplitMix64 karıştırma)
    private static long getCycleLength(long cycleIndex, int phaseOffset, long minCycle, long maxCycle) {
        // The length is a pure function of index and seed, so a given cycle has the same length on
        // every call for the same name; with a range of 201, a non-negative remainder gives 100 to
        // 300 ticks.
        long h = cycleIndex * 0x9E3779B97F4A7C15L;
        h = h ^ phaseOffset;
        h = (h ^ (h >>> 30)) * 0xBF58476D1CE4E5B9L;
        h = (h ^ (h >>> 27)) * 0x94D049BB133111EBL;
        h = h ^ (h >>> 31);
        long range = maxCycle - minCycle + 1;
        return minCycle + (Math.abs(h) % range);
    }
}

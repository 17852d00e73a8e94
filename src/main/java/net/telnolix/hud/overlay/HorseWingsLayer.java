/*
 * Draws extra model parts on horses according to their custom name. A name can give wings plus a
 * single horn, a single horn alone, or a pair of horns, and these are checked in that order so
 * only one set is drawn. The constructor builds and bakes three small meshes once. On each frame,
 * submit calls renderWings, which reads the name and the parent model's body and head bones, picks
 * the set, and places each part relative to those bones. Wing pose comes either from a geo
 * renderer fed with per-entity state or from a procedural flap built from age, limb motion and a
 * name-seeded schedule (computeFlapPhase and cycleLength); all offsets and angles are read from
 * MountConfig's static fields on every call.
 */
package net.telnolix.hud.overlay;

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
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.entity.state.HorseRenderState;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;

/**
 * HorseWingsLayer — renders wings and horns on horses whose custom name matches
 * one of the known mount names.
 *
 * Wings support two rendering modes controlled by MountConfig.useGeckoLibWings:
 *   • GeckoLib (true) — renders the wings through the WingsRenderer.
 *   • Vanilla baked model (false) — the 6-cube model with procedural flap animation.
 *
 * All offsets are stored in Minecraft coordinate units (/ 16 = pixels/blocks).
 */
@Environment(EnvType.CLIENT)
public class HorseWingsLayer extends RenderLayer<HorseRenderState, HorseModel> {

    /**
     * Sampled as a 128x128 sheet, because the wing mesh below is baked at that size and its
     * texOffs values are scaled against it.
     */
    private static final Identifier WINGS_TEXTURE =
            Identifier.fromNamespaceAndPath("knglcraft", "textures/entity/horse/wings_arduanatt.png");
    /**
     * Shared by the winged branch and the single-horn branch; the horn mesh is baked for a 32x32
     * sheet.
     */
    private static final Identifier HORN_TEXTURE =
            Identifier.fromNamespaceAndPath("knglcraft", "textures/entity/horse/horn_dine.png");
    /**
     * One 32x32 sheet holds both doom horns, the left at UV (0,0) and the right at UV (0,16).
     */
    private static final Identifier DOOM_HORNS_TEXTURE =
            Identifier.fromNamespaceAndPath("knglcraft", "textures/entity/horse/horns_doom.png");

    /**
     * Baked once in the constructor and reused for every horse and frame; the code here never
     * changes these parts, only the pose on the PoseStack before they are submitted.
     */
    private final ModelPart leftWing;
    private final ModelPart rightWing;
    private final ModelPart unicornHorn;
    private final ModelPart doomLeftHorn;
    private final ModelPart doomRightHorn;

    // ─── GeckoLib rendering objects ──────────────────────────────────────
    /** Per-layer WingsAnimatable passed to the geo renderer. */
    private final WingsAnimatable arduanatWingsAnimatable;
    /** Per-layer WingsRenderer used in GeckoLib mode. */
    private final WingsRenderer arduanatWingsGeoRenderer;

    /**
     * Builds every mesh up front so rendering only positions and submits ready parts.
     */
    public HorseWingsLayer(RenderLayerParent<HorseRenderState, HorseModel> context) {
        super(context);

        // Ensure MountConfig is loaded.
        MountConfig.load();

        // Initialise GeckoLib wing objects
        arduanatWingsAnimatable   = new WingsAnimatable();
        arduanatWingsGeoRenderer  = new WingsRenderer();

        // 128x128 Model Definition for Wings
        // Bone hierarchy (shoulder, coverts, primaries per side)

        // Left Wing
        MeshDefinition wingsMesh = new MeshDefinition();
        PartDefinition wingsRoot = wingsMesh.getRoot();

        // Each wing bone is an empty pivot with three children at zero pose, so rotating the stack
        // once before submitting the bone moves the whole wing as one piece.
        PartDefinition leftWingBone = wingsRoot.addOrReplaceChild("left_wing", CubeListBuilder.create(), PartPose.ZERO);
        // The three layers start further back and reach further back along Z: the shoulder spans z
        // -1..7, the coverts z 1..15 and the primaries z 3..23, building a longer trailing edge.
        leftWingBone.addOrReplaceChild("shoulder", CubeListBuilder.create()
                .texOffs(0, 0).addBox(-0.5f, -2.5f, -1.0f, 2.0f, 4.0f, 8.0f, new CubeDeformation(0.04f)),
                PartPose.ZERO);

        leftWingBone.addOrReplaceChild("coverts", CubeListBuilder.create()
                .texOffs(32, 0).addBox(-0.2f, -1.0f, 1.0f, 2.0f, 6.0f, 14.0f, new CubeDeformation(0.02f)),
                PartPose.ZERO);

        leftWingBone.addOrReplaceChild("primaries", CubeListBuilder.create()
                .texOffs(0, 52).addBox(0.1f, 1.0f, 3.0f, 1.0f, 8.0f, 20.0f, new CubeDeformation(0.01f)),
                PartPose.ZERO);

        // Right Wing (same mesh root as the left wing)
        PartDefinition rightWingBone = wingsRoot.addOrReplaceChild("right_wing", CubeListBuilder.create(), PartPose.ZERO);
        // The right boxes mirror the left about x = 0: shoulder -1.5..0.5 against -0.5..1.5,
        // coverts -1.8..0.2 against -0.2..1.8, primaries -1.1..-0.1 against 0.1..1.1.
        rightWingBone.addOrReplaceChild("shoulder", CubeListBuilder.create()
                .texOffs(0, 16).addBox(-1.5f, -2.5f, -1.0f, 2.0f, 4.0f, 8.0f, new CubeDeformation(0.04f)),
                PartPose.ZERO);

        rightWingBone.addOrReplaceChild("coverts", CubeListBuilder.create()
                .texOffs(32, 24).addBox(-1.8f, -1.0f, 1.0f, 2.0f, 6.0f, 14.0f, new CubeDeformation(0.02f)),
                PartPose.ZERO);

        rightWingBone.addOrReplaceChild("primaries", CubeListBuilder.create()
                .texOffs(0, 84).addBox(-1.1f, 1.0f, 3.0f, 1.0f, 8.0f, 20.0f, new CubeDeformation(0.01f)),
                PartPose.ZERO);

        // The children are looked up by name after baking, so these strings must match the names
        // passed to addOrReplaceChild above.
        ModelPart bakedWings = wingsRoot.bake(128, 128);
        this.leftWing  = bakedWings.getChild("left_wing");
        this.rightWing = bakedWings.getChild("right_wing");

        MeshDefinition hornMesh = new MeshDefinition();
        PartDefinition hRoot = hornMesh.getRoot();
        hRoot.addOrReplaceChild("horn", CubeListBuilder.create()
                .texOffs(0, 0).addBox(-1.0f, -8.0f, -1.0f, 2.0f, 8.0f, 2.0f, new CubeDeformation(0.02f)),
                PartPose.ZERO);
        // Baked at 32x32 to match HORN_TEXTURE.
        ModelPart bakedHorn = hRoot.bake(32, 32);
        this.unicornHorn = bakedHorn.getChild("horn");

        // Doom Horns
        MeshDefinition doomHornsMesh = new MeshDefinition();
        PartDefinition dhRoot = doomHornsMesh.getRoot();
        // Both horns use the same box and differ only in UV row, so they share geometry but can
        // show different parts of the sheet.
        dhRoot.addOrReplaceChild("left_horn", CubeListBuilder.create()
                .texOffs(0, 0).addBox(-1.0f, -8.0f, -1.0f, 2.0f, 8.0f, 2.0f, new CubeDeformation(0.02f)),
                PartPose.ZERO);
        dhRoot.addOrReplaceChild("right_horn", CubeListBuilder.create()
                .texOffs(0, 16).addBox(-1.0f, -8.0f, -1.0f, 2.0f, 8.0f, 2.0f, new CubeDeformation(0.02f)),
                PartPose.ZERO);
        ModelPart bakedDoomHorns = dhRoot.bake(32, 32);
        this.doomLeftHorn = bakedDoomHorns.getChild("left_horn");
        this.doomRightHorn = bakedDoomHorns.getChild("right_horn");
    }

    /**
     * Returns without drawing if the state lacks the HorseStateAccess accessor, if the horse has
     * no custom name, or if the parent model does not expose its body and head; netHeadYaw is not
     * read here.
     */
    public void renderWings(PoseStack matrices, SubmitNodeCollector vertexConsumers, int light, HorseRenderState state, float netHeadYaw, float headPitch) {
        if (!(state instanceof HorseStateAccess horseAccess) || horseAccess.telnolix$getCustomName() == null) return;
        String customName = horseAccess.telnolix$getCustomName().getString();
        // Upper-casing with Locale.ROOT makes the match independent of the user's default locale;
        // for example, "Skywing Star" becomes "SKYWING STAR" and matches the wing keywords.
        String upperName = customName.toUpperCase(Locale.ROOT);

        // Following the live body and head bones makes the extra parts move with the horse's own
        // animation.
        if (!(this.getParentModel() instanceof AbstractHorseEntityModelAccessor parent)) return;
        ModelPart body = parent.telnolix$getBody();
        ModelPart head = parent.telnolix$getHead();

        // Keywords match anywhere in the name. Because of the if/else below, a name with both a
        // wing keyword and a horn keyword gets wings plus the single horn, and doom horns are
        // drawn only when neither earlier set matched.
        boolean isWings = upperName.contains("GÖKKANAT") || upperName.contains("SKYWING") || upperName.contains("ARDUANAT") || upperName.contains("PEGASUS") || upperName.contains("T9_PEGASUS");
        boolean isPearlHorn = upperName.contains("SEDEFBOYNUZ") || upperName.contains("PEARLHORN") || upperName.contains("DINE") || upperName.contains("DİNE") || upperName.contains("DİNÉ") || upperName.contains("T9_DINE") || customName.contains("Dine") || customName.contains("Diné");
        boolean isDoomHorns = upperName.contains("KÖZYELE") || upperName.contains("EMBERMANE") || upperName.contains("DOOM") || upperName.contains("T9_DOOM");

        if (isWings) {
            // The flag is read on every call, so switching it changes the renderer from the next
            // frame on.
            if (MountConfig.useGeckoLibWings) {
                // ── GeckoLib geo-model wings via WingsRenderer ────────────────────
                // Entity ID keeps the animation state of each horse apart.
                int entityId = (state instanceof HorseStateAccess hsA)
                        ? hsA.telnolix$getEntityId()
                        : (upperName.hashCode() & 0x7FFFFFFF);

                boolean onGround = (state instanceof HorseStateAccess hsG)
                        ? hsG.telnolix$isOnGround() : true;
                double verticalVelocity = (state instanceof HorseStateAccess hsV)
                        ? hsV.telnolix$getVerticalVelocity() : 0.0;
                // Feed ground, limb and motion state into the animatable.
                WingsAnimatable.updateEntityState(entityId, onGround,
                        (state instanceof HorseStateAccess hsLD) ? hsLD.telnolix$getLimbDistance() : headPitch,
                        verticalVelocity);
                // The animatable's per-entity state and the renderer's current id are both set to
                // the same entityId before the pass.
                arduanatWingsGeoRenderer.setCurrentEntityId(entityId);

                // The push/pop pair around the pass leaves the stack as it was, so later layers
                // and the horn below are unaffected.
                matrices.pushPose();
                body.translateAndRotate(matrices);
                matrices.translate(
                        MountConfig.geoWingPivotX / 16.0f,
                        MountConfig.geoWingPivotY / 16.0f,
                        MountConfig.geoWingPivotZ / 16.0f
                );
                // Each rotation, and the scale, is applied only when it differs from identity; the
                // order is roll, then yaw, then pitch, the same as in the vanilla wing path.
                if (MountConfig.geoWingRoll  != 0.0f) matrices.mulPose(Axis.ZP.rotation(MountConfig.geoWingRoll));
                if (MountConfig.geoWingYaw   != 0.0f) matrices.mulPose(Axis.YP.rotation(MountConfig.geoWingYaw));
                if (MountConfig.geoWingPitch != 0.0f) matrices.mulPose(Axis.XP.rotation(MountConfig.geoWingPitch));
                if (MountConfig.geoWingScale != 1.0f) {
                    float s = MountConfig.geoWingScale;
                    matrices.scale(s, s, s);
                }
                // Flip Y so the geo-model wings appear upright.
                matrices.scale(1.0f, -1.0f, 1.0f);

                arduanatWingsGeoRenderer.performRenderPass(
                        arduanatWingsAnimatable,
                        null,
                        matrices,
                        vertexConsumers,
                        Minecraft.getInstance().gameRenderer.gameRenderState().levelRenderState.cameraRenderState,
                        light,
                        0.0f
                );
                matrices.popPose();
            } else {
                // ── Vanilla baked-model wings (procedural flap animation) ──────────
                float ageInTicks    = state.ageInTicks;
                // Limb distance separates a moving horse (continuous flapping) from a standing one
                // (occasional seeded flaps).
                float limbDistance  = horseAccess.telnolix$getLimbDistance();
                float pitch      = MountConfig.wingPitch;
                float yaw        = MountConfig.wingYaw;
                float roll       = MountConfig.wingRoll;

                // Mode 1 holds yaw and roll at their full configured flap offsets, and mode 2
                // holds the base pose. Pitch stays at wingPitch in both modes, and any other value
                // animates.
                if (MountConfig.testFlapMode == 1) {
                    yaw  = MountConfig.wingYaw  + MountConfig.flapAngle;
                    roll = MountConfig.wingRoll - MountConfig.flapRoll;
                } else if (MountConfig.testFlapMode == 2) {
                    yaw  = MountConfig.wingYaw;
                    roll = MountConfig.wingRoll;
                } else {
                    // Above 0.05 limb distance the wings beat at 0.4 rad per tick, about 15.7
                    // ticks per beat. Yaw swings over 0.5..0.8 and roll over -0.7..0.1; these
                    // fixed values replace wingYaw and wingRoll, while pitch still centres on
                    // wingPitch ±0.1.
                    if (limbDistance > 0.05f) {
                        float flapPhase  = Mth.sin(ageInTicks * 0.4f);
                        float glideBlend = Mth.cos(ageInTicks * 0.4f);
                        yaw   = 0.65f  + 0.15f * flapPhase;
                        roll  = -0.3f  - 0.4f  * flapPhase;
                        pitch = MountConfig.wingPitch + 0.1f * glideBlend;
                    } else {
                        // Seeding from the name hash gives each name its own flap schedule, and
                        // the same name always gets the same one; the mask clears the sign bit
                        // before the XOR.
                        long nameHash   = upperName.hashCode() & 0x7FFFFFFF;
                        long xorHash    = nameHash ^ 0x5A5A5A5A;
                        float flapCycle = computeFlapPhase(ageInTicks, (int) xorHash);
                        if (flapCycle >= 0.0f) {
                            // Over the 30-tick flap, sinFlap rises 0→1→0 and scales the whole
                            // stroke. sinFast and cosFast run two full cycles in the same span and
                            // add quicker roll and pitch ripples that fade at both ends. At
                            // flapCycle 0.5, sinFlap is 1, sinFast is 0 and cosFast is 1, so yaw
                            // is wingYaw + flapAngle, roll is wingRoll and pitch is wingPitch.
                            float sinFlap  = Mth.sin(flapCycle * (float)Math.PI);
                            float sinFast  = Mth.sin(flapCycle * (float)Math.PI * 4.0f);
                            float cosFast  = Mth.cos(flapCycle * (float)Math.PI * 4.0f);
                            yaw   = MountConfig.wingYaw   + MountConfig.flapAngle * sinFlap;
                            roll  = MountConfig.wingRoll  - MountConfig.flapRoll  * sinFast * sinFlap;
                            pitch = MountConfig.wingPitch - 0.10f * sinFlap + 0.10f * cosFast * sinFlap;
                        } else {
                            // Between flaps the wings sway by ±0.015 rad with a period of about
                            // 78.5 ticks; pitch stays at wingPitch.
                            float idleBob = Mth.sin(ageInTicks * 0.08f) * 0.015f;
                            yaw  = MountConfig.wingYaw  + idleBob;
                            roll = MountConfig.wingRoll + idleBob;
                        }
                    }
                }

                RenderType wingsRenderType = RenderTypes.entityCutout(WINGS_TEXTURE);

                matrices.pushPose();
                body.translateAndRotate(matrices);
                matrices.translate(
                        MountConfig.wingPivotX / 16.0f,
                        MountConfig.wingPivotY / 16.0f,
                        MountConfig.wingPivotZ / 16.0f
                );
                // The rotations come after the pivot translate, so the wing turns about the pivot
                // point, in Z, Y, X order.
                matrices.mulPose(Axis.ZP.rotation(roll));
                matrices.mulPose(Axis.YP.rotation(yaw));
                matrices.mulPose(Axis.XP.rotation(pitch));
                vertexConsumers.submitModelPart(leftWing, matrices, wingsRenderType, light, net.minecraft.client.renderer.texture.OverlayTexture.NO_OVERLAY, null);
                matrices.popPose();

                matrices.pushPose();
                body.translateAndRotate(matrices);
                // Negating the X pivot, roll and yaw while keeping pitch mirrors the left wing's
                // placement across the horse's centre plane.
                matrices.translate(
                        -MountConfig.wingPivotX / 16.0f,
                        MountConfig.wingPivotY / 16.0f,
                        MountConfig.wingPivotZ / 16.0f
                );
                matrices.mulPose(Axis.ZP.rotation(-roll));
                matrices.mulPose(Axis.YP.rotation(-yaw));
                matrices.mulPose(Axis.XP.rotation(pitch));
                vertexConsumers.submitModelPart(rightWing, matrices, wingsRenderType, light, net.minecraft.client.renderer.texture.OverlayTexture.NO_OVERLAY, null);
                matrices.popPose();
            }

            // Winged mounts always get the unicorn horn as well
            matrices.pushPose();
            // Attaching to the head bone makes the horn follow head turns and nods; the pivot and
            // angles are the same hornPivot and horn rotation values the single-horn branch uses.
            head.translateAndRotate(matrices);
            matrices.translate(
                    MountConfig.hornPivotX / 16.0f,
                    MountConfig.hornPivotY / 16.0f,
                    MountConfig.hornPivotZ / 16.0f
            );
            matrices.mulPose(Axis.ZP.rotation(MountConfig.hornRoll));
            matrices.mulPose(Axis.YP.rotation(MountConfig.hornYaw));
            matrices.mulPose(Axis.XP.rotation(MountConfig.hornPitch));
            
            RenderType hornRenderType = RenderTypes.entityCutout(HORN_TEXTURE);
            vertexConsumers.submitModelPart(unicornHorn, matrices, hornRenderType, light, net.minecraft.client.renderer.texture.OverlayTexture.NO_OVERLAY, null);
            matrices.popPose();

        } else if (isPearlHorn) {
            // Same placement and texture as the horn drawn with wings, but without wings.
            matrices.pushPose();
            head.translateAndRotate(matrices);
            matrices.translate(
                    MountConfig.hornPivotX / 16.0f,
                    MountConfig.hornPivotY / 16.0f,
                    MountConfig.hornPivotZ / 16.0f
            );
            matrices.mulPose(Axis.ZP.rotation(MountConfig.hornRoll));
            matrices.mulPose(Axis.YP.rotation(MountConfig.hornYaw));
            matrices.mulPose(Axis.XP.rotation(MountConfig.hornPitch));
            
            RenderType hornRenderType = RenderTypes.entityCutout(HORN_TEXTURE);
            vertexConsumers.submitModelPart(unicornHorn, matrices, hornRenderType, light, net.minecraft.client.renderer.texture.OverlayTexture.NO_OVERLAY, null);
            matrices.popPose();
        } else if (isDoomHorns) {
            matrices.pushPose();
            // The outer push holds the head transform. Each horn gets its own inner push/pop so
            // the left horn's offset and rotation don't carry into the right, and the final
            // popPose closes the outer level.
            head.translateAndRotate(matrices);
            
            RenderType doomHornsRenderType = RenderTypes.entityCutout(DOOM_HORNS_TEXTURE);
            
            // Place the two horns on the sides of the head, rotated outward.

            // Left horn: -X, rotated by -Z and -Y.
            matrices.pushPose();
            // These offsets are fixed in code rather than read from MountConfig: 2.5 pixels to
            // each side and 11 pixels along -Y, which is upward in entity model space.
            matrices.translate(-2.5f / 16.0f, -11.0f / 16.0f, 0.0f);
            // The Z and Y angles here are the negatives of the right horn's, mirroring the pair;
            // both horns share the same -0.3 X tilt.
            matrices.mulPose(Axis.ZP.rotation(-0.3f)); 
            matrices.mulPose(Axis.YP.rotation(-0.15f));
            matrices.mulPose(Axis.XP.rotation(-0.3f)); 
            vertexConsumers.submitModelPart(doomLeftHorn, matrices, doomHornsRenderType, light, net.minecraft.client.renderer.texture.OverlayTexture.NO_OVERLAY, null);
            matrices.popPose();

            // Right horn: +X, rotated by +Z and +Y.
            matrices.pushPose();
            matrices.translate(2.5f / 16.0f, -11.0f / 16.0f, 0.0f);
            matrices.mulPose(Axis.ZP.rotation(0.3f));  
            matrices.mulPose(Axis.YP.rotation(0.15f)); 
            matrices.mulPose(Axis.XP.rotation(-0.3f)); 
            vertexConsumers.submitModelPart(doomRightHorn, matrices, doomHornsRenderType, light, net.minecraft.client.renderer.texture.OverlayTexture.NO_OVERLAY, null);
            matrices.popPose();

            matrices.popPose();
        }
    }

    /**
     * Returns the flap progress (0..1) within the last 30 ticks of the current
     * pseudo-random cycle, or -1 when the wings are not flapping.
     */
    private static float computeFlapPhase(float ticksF, int seed) {
        // Truncating drops the fractional tick, which is added back when the phase is computed;
        // negative ages never flap.
        long ticks = (long) ticksF;
        if (ticks < 0) return -1.0f;

        // The window bounds the search. For example, at ticks 1000, windowStart is 5, windowEnd is
        // max(25, 10) = 25 and scanBegin is 1.
        long windowStart = ticks / 200L;
        long windowEnd   = Math.max(windowStart + 20L, ticks / 100L);
        long scanBegin   = Math.max(0L, windowStart - 4L);

        long cycleStart = 0L;
        // Sums the lengths of cycles before scanBegin to find where cycle scanBegin starts. If the
        // tick already falls inside an earlier cycle, the loop stops there with cycleStart at that
        // cycle's start, and the main loop begins from that cycle.
        for (long c = 0L; c < scanBegin; c++) {
            long len = cycleLength(c, seed);
            if (cycleStart + len > ticks) {
                scanBegin = c;
                break;
            }
            cycleStart      += len;
        }

        long c = scanBegin;
        // Walks forward one cycle at a time, adding each length, until it reaches the cycle that
        // contains ticks.
        while (true) {
            long gapDuration = cycleLength(c, seed);
            long cycleEnd    = cycleStart + gapDuration;

            if (ticks < cycleEnd) {
                long offset           = ticks - cycleStart;
                long FLAP_DURATION    = 30L;
                long activeZoneStart  = gapDuration - FLAP_DURATION;
                // Only the last 30 ticks of each cycle are active. For example, a cycle starting
                // at 1000 with length 150 flaps from 1120; at ticksF 1130.5 the offset is 130 and
                // phaseOffset is 10, which returns (10 + 0.5) / 30 = 0.35.
                if (offset >= activeZoneStart) {
                    long  phaseOffset = offset - activeZoneStart;
                    float exactTick   = ticksF - ticks; // fractional tick
                    return (phaseOffset + exactTick) / FLAP_DURATION;
                }
                return -1.0f;
            }

            cycleStart = cycleEnd;
            c++;
            // Gives up with -1 once the scan passes windowEnd without finding the tick's cycle.
            if (c > windowEnd) {
                return -1.0f;
            }
        }
    }

    /** Pseudo-random length (100..300 ticks) of the given cycle, derived from the seed. */
    private static long cycleLength(long cycle, int seed) {
        // Mixes the cycle index and seed through multiply, shift and XOR steps. The same pair
        // always gives the same length, so computeFlapPhase can re-sum past cycles on every frame
        // and get the same timeline.
        long n = cycle * -7046029254386353131L ^ (long) seed;
        n ^= (n >>> 30);
        n *= 0xbf58476d1ce4e5b9L;
        n ^= (n >>> 27);
        n *= 0x94d049bb133111ebL;
        // The remainder mod 201 is added to 100; for example, a remainder of 57 gives a 157-tick
        // cycle.
        return 100L + Math.abs(n ^ n >>> 31) % 201L;
    }

    @Override
    public void submit(PoseStack matrices, SubmitNodeCollector vertexConsumers, int light, HorseRenderState state, float netHeadYaw, float headPitch) {
        // All drawing happens in renderWings; submit only forwards its arguments.
        this.renderWings(matrices, vertexConsumers, light, state, netHeadYaw, headPitch);
    }
}

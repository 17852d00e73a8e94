package net.telnolix.hud.overlay;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderContext;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

/**
 * Renders rig models attached to entities through the submit-node pipeline. Bone matrices
 * are composed per model, and each vertex position and normal is transformed by hand before
 * being handed to the consumer.
 *
 * <p>All geometry is rendered as {@code entityCutoutCull}, one submission per texture.
 */
public final class EntityModelRenderer {

	/** Yaw offset, in degrees, for turning a model to face the opposite direction. */
	static final float MODEL_YAW_OFFSET = 180.0f;

	private static ClientLevel lastLevel;

	/** Stats updated once per frame. */
	public static int lastBones;
	public static int lastQuads;
	/** Wall time spent in {@link #render} this frame, nanoseconds. */
	public static long lastNanos;

	private EntityModelRenderer() {}

	public static void render(LevelRenderContext context) {
		Minecraft client = Minecraft.getInstance();
		ClientLevel level = client.level;

		if (level != lastLevel) {
			lastLevel = level;
			RigManager.clearInstances();
		}
		if (level == null || RigManager.INSTANCES.isEmpty()) return;

		CameraRenderState camera = context.levelState().cameraRenderState;
		if (camera == null || camera.pos == null) return;

		long frameStart = System.nanoTime();
		lastQuads = 0;
		lastBones = 0;

		Vec3 camPos = camera.pos;
		Frustum frustum = camera.cullFrustum;
		float partialTicks = client.getDeltaTracker().getGameTimeDeltaPartialTick(false);
		double maxDistance = (double) client.options.getEffectiveRenderDistance() * 16.0
				* client.options.entityDistanceScaling().get();
		double maxDistanceSq = maxDistance * maxDistance;
		long now = System.nanoTime();

		PoseStack poseStack = context.poseStack();
		SubmitNodeCollector collector = context.submitNodeCollector();

		for (RigState rig : RigManager.INSTANCES.values()) {
			Entity entity = level.getEntity(rig.entityId);
			if (entity == null) continue;

			Vec3 interpolated = entity.getPosition(partialTicks);
			if (interpolated.distanceToSqr(camPos) > maxDistanceSq) continue;

			float bodyYaw = entity.getYRot(partialTicks);
			double renderYaw = rig.resolveBodyYaw(now, bodyYaw);
			int light = rig.light >= 0
					? rig.light
					: client.getEntityRenderDispatcher().getPackedLightCoords(entity, partialTicks);

			// Head rotation relative to the rendered body yaw; null for locked rigs.
			Matrix4f rigMatrix = rig.locked
					? null
					: rotationMatrix(RigState.normalizeAngle(bodyYaw - renderYaw), entity.getXRot(partialTicks), rig.yawOffset);

			for (RigState.ModelState ms : rig.models) {
				BlockbenchModel model = RigManager.getModel(ms.id);
				Identifier[] textures = RigManager.getTextures(ms.id);
				if (model == null || textures == null) continue;

				float scaleF = (float) (ms.scale / 16.0);

				// Frustum culling against a padded cube around the entity.
				double blockRadius = model.radius * scaleF * 1.5 + 1.0;
				if (frustum != null) {
					AABB box = new AABB(
							interpolated.x - blockRadius, interpolated.y - blockRadius, interpolated.z - blockRadius,
							interpolated.x + blockRadius, interpolated.y + blockRadius, interpolated.z + blockRadius);
					if (!frustum.isVisible(box)) continue;
				}

				RigState.updateTracks(ms, model, now);

				// Rig base: camera-relative translation, body yaw plus the rig's yaw offset, then scale.
				Matrix4f rigBase = new Matrix4f()
						.translate((float) (interpolated.x - camPos.x),
								   (float) (interpolated.y - camPos.y),
								   (float) (interpolated.z - camPos.z))
						.rotateY((float) Math.toRadians(rig.yawOffset - renderYaw))
						.scale(scaleF);

				Matrix4f[] boneMatrices = computeBoneMatrices(model, ms, rigBase, now, rigMatrix, ms.getHeadMask(model));
				// Bones flagged in this mask are not drawn.
				boolean[] hideMask = ms.getHideMask(model);

				// `tint` packed `0xRRGGBB` becomes opaque ARGB; a negative tint means full white.
				int argbTint = ms.tint < 0 ? 0xFFFFFFFF : (0xFF000000 | ms.tint);

				// One submit-node per texture so the render type's texture matches.
				for (int ti = 0; ti < textures.length; ti++) {
					Identifier tex = textures[ti];
					if (tex == null) continue;
					final int texIndex = ti;
					collector.submitCustomGeometry(poseStack, RenderTypes.entityCutoutCull(tex),
							(pose, consumer) -> emitVertices(pose, consumer, model, boneMatrices, texIndex, light, argbTint, hideMask));
				}
			}
		}

		lastNanos = System.nanoTime() - frameStart;
	}

	/**
	 * Builds a yaw/pitch rotation matrix. The pitch is inverted when {@code yawOffsetDegrees},
	 * wrapped to [0, 360), lies within 90&deg; of 180&deg;.
	 */
	static Matrix4f rotationMatrix(double yawDegrees, double pitchDegrees, double yawOffsetDegrees) {
		double wrapped = ((yawOffsetDegrees % 360) + 360) % 360;
		boolean flipPitch = Math.abs(wrapped - 180.0) < 90.0;
		return new Matrix4f()
				.rotateY((float) Math.toRadians(-yawDegrees))
				.rotateX((float) Math.toRadians(flipPitch ? -pitchDegrees : pitchDegrees));
	}

	/**
	 * Equivalent to {@link #computeBoneMatrices(BlockbenchModel, RigState.ModelState,
	 * Matrix4f, long, Matrix4f, boolean[])} with {@code headLocalRot} and {@code hideMask}
	 * both null.
	 */
	static Matrix4f[] computeBoneMatrices(BlockbenchModel model, RigState.ModelState ms, Matrix4f rigMatrix, long now) {
		return computeBoneMatrices(model, ms, rigMatrix, now, null, null);
	}

	/**
	 * Composes the parent→child bone chain and returns one matrix per bone. Roots use
	 * {@code rigMatrix}.
	 *
	 * <p>Each bone's matrix = parent × T(origin with the blended position offset) ×
	 * R_z × R_y × R_x (rest rotation with blended rotation) × S(blended scale) × T(-origin).
	 * Track contributions are blended in the order of {@code ms.ordered}.
	 *
	 * <p>When {@code headLocalRot} is non-null and {@code hideMask[i]} is true for bone
	 * {@code i}, {@code headLocalRot} is multiplied in right after the origin translation.
	 */
	static Matrix4f[] computeBoneMatrices(BlockbenchModel model, RigState.ModelState ms,
			Matrix4f rigMatrix, long now, Matrix4f headLocalRot, boolean[] hideMask) {
		int n = model.bones.size();
		Matrix4f[] boneMatrices = new Matrix4f[n];

		double[] eRot = new double[3];
		double[] ePos = new double[3];
		double[] eScale = new double[3];
		double[] buf = new double[3];
		RigState.TrackState[] sortedTracks = ms.ordered;

		for (int i = 0; i < n; i++) {
			BlockbenchModel.Bone bone = model.bones.get(i);

			eRot[0] = eRot[1] = eRot[2] = 0.0;
			ePos[0] = ePos[1] = ePos[2] = 0.0;
			eScale[0] = eScale[1] = eScale[2] = 1.0;

			for (RigState.TrackState ts : sortedTracks) {
				double w = Math.max(0.0, Math.min(1.0, ts.weight));
				if (w <= 0) continue;
				BoneAnimation anim = model.getAnimation(ts.name);
				if (anim == null) continue;
				BoneAnimation.BoneChannels ch = anim.bones[i];
				if (ch == null) continue;

				// A negative sample time holds the animation at its end.
				double t = anim.sample(ts.elapsed(now));
				if (t < 0) t = anim.length;

				if (ch.rot() != null) {
					BoneAnimation.sampleKeyframes(ch.rot(), t, buf);
					blendChannel(eRot, buf, w, anim.override, false);
				}
				if (ch.pos() != null) {
					BoneAnimation.sampleKeyframes(ch.pos(), t, buf);
					blendChannel(ePos, buf, w, anim.override, false);
				}
				if (ch.scale() != null) {
					BoneAnimation.sampleKeyframes(ch.scale(), t, buf);
					blendChannel(eScale, buf, w, anim.override, true);
				}
			}

			float[] o = bone.origin;
			float[] r = bone.rotation;
			Matrix4f local = new Matrix4f(bone.parent < 0 ? rigMatrix : boneMatrices[bone.parent])
					.translate((float) (o[0] - ePos[0]), (float) (o[1] + ePos[1]), (float) (o[2] + ePos[2]));
			if (headLocalRot != null && hideMask != null && hideMask[i]) {
				local.mul(headLocalRot);
			}
			local.rotateZ((float) Math.toRadians(r[2] + eRot[2]))
					.rotateY((float) Math.toRadians(r[1] - eRot[1]))
					.rotateX((float) Math.toRadians(r[0] - eRot[0]))
					.scale((float) eScale[0], (float) eScale[1], (float) eScale[2])
					.translate(-o[0], -o[1], -o[2]);
			boneMatrices[i] = local;
		}
		return boneMatrices;
	}

	private static void blendChannel(double[] target, double[] contribution, double weight, boolean override1d,
			boolean multiplicative) {
		for (int c = 0; c < 3; c++) {
			if (override1d) {
				target[c] += (contribution[c] - target[c]) * weight;
			} else if (multiplicative) {
				target[c] *= 1 + (contribution[c] - 1) * weight;
			} else {
				target[c] += contribution[c] * weight;
			}
		}
	}

	/** Emits with a full-white tint and no hide mask. */
	static void emitVertices(PoseStack.Pose pose, VertexConsumer consumer,
			BlockbenchModel model, Matrix4f[] boneMatrices, int texIdx, int packedLightCoords) {
		emitVertices(pose, consumer, model, boneMatrices, texIdx, packedLightCoords, -1, null);
	}

	/**
	 * Writes one texture bucket of cached mesh data into the consumer, transforming
	 * positions by pose × bone matrix and rotating normals by the pose's normal matrix
	 * times the bone's linear part.
	 */
	static void emitVertices(PoseStack.Pose pose, VertexConsumer consumer,
			BlockbenchModel model, Matrix4f[] boneMatrices, int texIdx, int packedLightCoords,
			int argbTint, boolean[] hideMask) {
		Matrix4f scratch = new Matrix4f();
		Matrix3f scratchNormal = new Matrix3f();

		final int overlay = OverlayTexture.NO_OVERLAY;
		int boneCount = 0;
		int quadCount = 0;

		for (int b = 0; b < boneMatrices.length; b++) {
			BlockbenchModel.Bone bone = model.bones.get(b);
			if (bone.hidden || bone.mesh == null) continue;
			if (texIdx >= bone.mesh.length) continue;
			if (hideMask != null && hideMask[b]) continue;
			float[] data = bone.mesh[texIdx];
			if (data == null) continue;

			// Fullbright bones use maximum light.
			int light = bone.fullbright ? 15728880 : packedLightCoords;

			// result = pose * boneMatrices[b]
			Matrix4f modelMatrix = pose.pose().mul(boneMatrices[b], scratch);

			Matrix3f normalMatrix = pose.normal().mul(scratchNormal.set(boneMatrices[b]), scratchNormal);

			float m00 = modelMatrix.m00(), m01 = modelMatrix.m01(), m02 = modelMatrix.m02();
			float m10 = modelMatrix.m10(), m11 = modelMatrix.m11(), m12 = modelMatrix.m12();
			float m20 = modelMatrix.m20(), m21 = modelMatrix.m21(), m22 = modelMatrix.m22();
			float tx = modelMatrix.m30(), ty = modelMatrix.m31(), tz = modelMatrix.m32();

			float nm00 = normalMatrix.m00, nm01 = normalMatrix.m01, nm02 = normalMatrix.m02;
			float nm10 = normalMatrix.m10, nm11 = normalMatrix.m11, nm12 = normalMatrix.m12;
			float nm20 = normalMatrix.m20, nm21 = normalMatrix.m21, nm22 = normalMatrix.m22;

			// Vertex stride is 8: x y z u v nx ny nz.
			for (int i = 0; i < data.length; i += 8) {
				float x = data[i];
				float y = data[i + 1];
				float z = data[i + 2];
				float u = data[i + 3];
				float v = data[i + 4];
				float rnx = data[i + 5];
				float rny = data[i + 6];
				float rnz = data[i + 7];

				// Transform position
				float wx = m00 * x + m10 * y + m20 * z + tx;
				float wy = m01 * x + m11 * y + m21 * z + ty;
				float wz = m02 * x + m12 * y + m22 * z + tz;

				// Transform + normalise normal
				float ux = nm00 * rnx + nm10 * rny + nm20 * rnz;
				float uy = nm01 * rnx + nm11 * rny + nm21 * rnz;
				float uz = nm02 * rnx + nm12 * rny + nm22 * rnz;
				float invLen = Mth.invSqrt(ux * ux + uy * uy + uz * uz);
				ux *= invLen;
				uy *= invLen;
				uz *= invLen;

				consumer.addVertex(wx, wy, wz, argbTint, u, v, overlay, light, ux, uy, uz);
			}
			boneCount++;
			quadCount += data.length / (4 * 8);
		}

		// Accumulate per-frame stats. Reset in render().
		lastBones += boneCount;
		lastQuads += quadCount;
	}
}

package net.telnolix.hud.overlay;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;

import org.joml.Quaternionf;

/**
 * Oyuncunun kendi kanat öğesini, gövde yönüne göre döndürülmüş ve ayarlardaki ofsetle kaydırılmış
 * olarak çizen render katmanı.
 */
@Environment(EnvType.CLIENT)
public final class WingRenderLayer extends RenderLayer<AvatarRenderState, PlayerModel> {
	/** Oyuncu modeli dönüşümünde kullanılan ölçek ve dikey kaydırma. */
	static final float MODEL_SCALE = 0.9375f;
	static final float MODEL_DROP = 1.501f;

	public WingRenderLayer(RenderLayerParent<AvatarRenderState, PlayerModel> parent) {
		super(parent);
	}

	@Override
	public void submit(PoseStack poseStack, SubmitNodeCollector collector, int packedLight,
					   AvatarRenderState state, float yRot, float xRot) {
		renderWing(poseStack, collector, packedLight, state, yRot, xRot);
	}

	/** Kanadı çizer; yüzerken, uçarken veya ölçek sıfırken çizmez. */
	public void renderWing(PoseStack mat, SubmitNodeCollector collector, int packedLight,
						   AvatarRenderState state, float yRot, float xRot) {
		if (!(state instanceof OwnWingAccess access)) return;
		WingManager.WingConfig cfg = access.kngl$ownWing();
		ItemStackRenderState öğe = access.kngl$ownWingItem();
		if (cfg == null || öğe.isEmpty()) return;
		// scale ≤ 0 returns here, which also keeps the 1/scale below finite.
		if (state.swimAmount > 0f || state.isFallFlying || state.scale <= 0f) return;
		// Nothing returns between push and pop, so transforms never leak.
		mat.pushPose();
		// Oyuncu modeli dönüşümünü geri alıp varlığın ayak konumuna döner.
		mat.translate(0, MODEL_DROP, 0);
		// 1.6/1.5 equals 1/MODEL_SCALE (0.9375 × 16/15 = 1). These steps undo the model transform,
		// so their order matters.
		mat.scale(1.6f / 1.5f, 1.6f / 1.5f, 1.6f / 1.5f);
		mat.scale(-1, -1, 1);
		mat.mulPose(Axis.YP.rotationDegrees(-(180 - state.bodyRot)));
		mat.scale(1f / state.scale, 1f / state.scale, 1f / state.scale);
		mat.translate(0, state.boundingBoxHeight, 0);
		// Ayarlardaki ofset gövde yönüne göre döndürülür; eğilirken z ofseti eklenir.
		float sneak = access.kngl$ownWingSneak();
		double brg = Math.toRadians(state.bodyRot);
		double f = cfg.z() + cfg.sneakZ() * sneak;
		// The offset is rotated by body yaw. At bodyRot 90 this becomes (f, y, -x).
		mat.translate((float) (f * Math.sin(brg) - cfg.x() * Math.cos(brg)), cfg.y(),
			(float) (-f * Math.cos(brg) - cfg.x() * Math.sin(brg)));
		// Gövde yönü + yaw dönüşü; eğilirken öne doğru eğim.
		Quaternionf rot = new Quaternionf().rotateY((float) -Math.toRadians((double) state.bodyRot + cfg.yaw()));
		// The pitch scales with sneak; the default 28.6° gives 14.3° at half crouch.
		if (sneak > 0f) rot.rotateX((float) Math.toRadians(cfg.sneakPitch() * sneak));
		mat.mulPose(rot);
		mat.scale(cfg.scale(), cfg.scale(), cfg.scale());
		// A 180° turn about Y.
		mat.mulPose(Axis.YP.rotation(3.1415927f));
		öğe.submit(mat, collector, packedLight, OverlayTexture.NO_OVERLAY, state.outlineColor);
		mat.popPose();
	}
}

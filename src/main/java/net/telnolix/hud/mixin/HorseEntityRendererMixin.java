/*
 * Extends the vanilla horse renderer in three places. Its constructor gains a wings layer, and
 * state extraction copies entity data into the render state's added fields. Texture lookup swaps
 * in one of three custom textures chosen by the horse's name. Extraction fills the state before it
 * is drawn, so the texture lookup reads the name copied for that frame.
 */
package net.telnolix.hud.mixin;

import java.util.Locale;

import net.telnolix.hud.overlay.HorseStateAccess;
import net.telnolix.hud.overlay.HorseWingsLayer;
import net.minecraft.client.model.animal.equine.HorseModel;
import net.minecraft.client.renderer.entity.AbstractHorseRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.HorseRenderer;
import net.minecraft.client.renderer.entity.state.HorseRenderState;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.animal.equine.Horse;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Adds a wings layer to the horse renderer and picks textures by custom name.
 */
@Mixin(HorseRenderer.class)
public abstract class HorseEntityRendererMixin extends AbstractHorseRenderer<Horse, HorseRenderState, HorseModel> {

    /**
     * The three texture identifiers are built once and shared by every horse.
     */
    @Unique private static final Identifier DOOM_TEXTURE = Identifier.fromNamespaceAndPath("knglcraft", "textures/entity/horse/horse_doom.png");
    @Unique private static final Identifier ARDUANATT_TEXTURE = Identifier.fromNamespaceAndPath("knglcraft", "textures/entity/horse/horse_arduanatt.png");
    @Unique private static final Identifier DINE_TEXTURE = Identifier.fromNamespaceAndPath("knglcraft", "textures/entity/horse/horse_dine.png");

    protected HorseEntityRendererMixin(EntityRendererProvider.Context ctx, HorseModel model, HorseModel armorModel) {
        super(ctx, model, armorModel);
    }

    /**
     * At RETURN the superclass has finished building the renderer, so the layer list exists. The
     * new layer receives this renderer as its parent.
     */
    @Inject(method = "<init>", at = @At("RETURN"))
    private void onInit(EntityRendererProvider.Context ctx, CallbackInfo ci) {
        this.addLayer(new HorseWingsLayer(this));
    }

    /**
     * The name is upper-cased with Locale.ROOT, so matching ignores case and the platform locale;
     * a horse named doom gets DOOM_TEXTURE. Checks run in order and the first hit wins, so a name
     * containing both DOOM and SKYWING gets the doom texture. With no name or no match, the return
     * value is never set and the vanilla texture is used.
     */
    @Inject(method = "getTextureLocation(Lnet/minecraft/client/renderer/entity/state/HorseRenderState;)Lnet/minecraft/resources/Identifier;", at = @At("HEAD"), cancellable = true)
    private void onGetTexture(HorseRenderState state, CallbackInfoReturnable<Identifier> cir) {
        Component customName = (state instanceof HorseStateAccess access) ? access.telnolix$getCustomName() : null;
        
        if (customName != null) {
            String name = customName.getString().toUpperCase(Locale.ROOT);
            if (name.contains("DOOM") || name.contains("T9_DOOM") || name.contains("KÖZYELE") || name.contains("EMBERMANE")) {
                cir.setReturnValue(DOOM_TEXTURE);
            } else if (name.contains("ARDUANAT") || name.contains("PEGASUS") || name.contains("T9_PEGASUS") || name.contains("GÖKKANAT") || name.contains("SKYWING")) {
                cir.setReturnValue(ARDUANATT_TEXTURE);
            } else if (name.contains("DINE") || name.contains("T9_DINE") || name.contains("DİNÉ") || name.contains("DİNE") || name.contains("SEDEFBOYNUZ") || name.contains("PEARLHORN")) {
                cir.setReturnValue(DINE_TEXTURE);
            }
        }
    }

    @Inject(method = "extractRenderState(Lnet/minecraft/world/entity/animal/equine/Horse;Lnet/minecraft/client/renderer/entity/state/HorseRenderState;F)V", at = @At("RETURN"))
    private void onUpdateRenderState(Horse horse, HorseRenderState state, float tickDelta, CallbackInfo ci) {
        if (state instanceof HorseStateAccess access) {
            access.telnolix$setOnGround(horse.onGround());
            access.telnolix$setEntityId(horse.getId());
            access.telnolix$setVerticalVelocity(horse.getDeltaMovement().y);
            // Limb distance is the walk animation speed interpolated with tickDelta, so it matches
            // the frame being extracted.
            access.telnolix$setLimbDistance(horse.walkAnimation.speed(tickDelta));
            access.telnolix$setCustomName(horse.getCustomName());
        }
    }

}

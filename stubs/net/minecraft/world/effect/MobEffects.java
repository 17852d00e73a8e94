// Stand-in for Minecraft's MobEffects in this project: the status effects the mod names.
package net.minecraft.world.effect;

import net.minecraft.core.Holder;

/**
 * Each effect is just its id, held under "minecraft:<id>", without the category, colour or
 * attribute behaviour of Minecraft's MobEffect.
 */
public final class MobEffects {
    public static final Holder<MobEffect> SPEED = effect("speed");
    public static final Holder<MobEffect> SLOWNESS = effect("slowness");
    public static final Holder<MobEffect> HASTE = effect("haste");
    public static final Holder<MobEffect> STRENGTH = effect("strength");
    public static final Holder<MobEffect> REGENERATION = effect("regeneration");
    public static final Holder<MobEffect> RESISTANCE = effect("resistance");
    public static final Holder<MobEffect> FIRE_RESISTANCE = effect("fire_resistance");
    public static final Holder<MobEffect> BLINDNESS = effect("blindness");
    public static final Holder<MobEffect> WEAKNESS = effect("weakness");
    public static final Holder<MobEffect> POISON = effect("poison");
    public static final Holder<MobEffect> WITHER = effect("wither");
    public static final Holder<MobEffect> ABSORPTION = effect("absorption");
    public static final Holder<MobEffect> SLOW_FALLING = effect("slow_falling");

    private MobEffects() {
    }

    private static Holder<MobEffect> effect(String id) {
        return Holder.reference("minecraft:" + id, new MobEffect(id));
    }
}

// Stand-in for Minecraft's SoundEvents in this project: the sound ids the mod plays.
package net.minecraft.sounds;

import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;

/**
 * Each id is a "minecraft" sound; the holders here wrap the event directly, where Minecraft's are
 * registry references and nothing is registered.
 */
public final class SoundEvents {
    public static final Holder<SoundEvent> UI_BUTTON_CLICK = holder("ui.button.click");
    public static final Holder<SoundEvent> NOTE_BLOCK_CHIME = holder("block.note_block.chime");
    public static final Holder<SoundEvent> NOTE_BLOCK_BASS = holder("block.note_block.bass");
    public static final Holder<SoundEvent> ARMOR_EQUIP_GENERIC = holder("item.armor.equip_generic");
    public static final SoundEvent EXPERIENCE_ORB_PICKUP = event("entity.experience_orb.pickup");
    public static final SoundEvent LODESTONE_COMPASS_LOCK = event("item.lodestone_compass.lock");
    public static final SoundEvent PLAYER_LEVELUP = event("entity.player.levelup");
    public static final SoundEvent ANVIL_LAND = event("block.anvil.land");
    public static final SoundEvent ANVIL_USE = event("block.anvil.use");

    private SoundEvents() {
    }

    private static SoundEvent event(String path) {
        return new SoundEvent(Identifier.withDefaultNamespace(path));
    }

    private static Holder<SoundEvent> holder(String path) {
        return Holder.direct(event(path));
    }
}

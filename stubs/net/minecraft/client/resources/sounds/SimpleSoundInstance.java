// Stand-in for Minecraft's SimpleSoundInstance in this project: a UI sound with pitch and volume.
package net.minecraft.client.resources.sounds;

import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvent;

/**
 * Keeps only event, pitch and volume; the game's UI sound also carries category, position and
 * attenuation.
 */
public record SimpleSoundInstance(SoundEvent event, float pitch, float volume) implements SoundInstance {
    public static SimpleSoundInstance forUI(Holder<SoundEvent> sound, float pitch) {
        return forUI(sound.value(), pitch);
    }

    public static SimpleSoundInstance forUI(SoundEvent sound, float pitch) {
        return forUI(sound, pitch, 0.25f);
    }

    public static SimpleSoundInstance forUI(SoundEvent sound, float pitch, float volume) {
        return new SimpleSoundInstance(sound, pitch, volume);
    }

    @Override
    public Identifier getIdentifier() {
        return event.location();
    }
}

package net.telnolix.hud.overlay;

import java.util.List;

/**
 * Ölüm ekranının veri kayıtları.
 */
public final class DeathModel {
    /**
     * A holder for the records only; it cannot be instantiated.
     */
    private DeathModel() {}

    public record DeathOption(
            String kind,        // FLAG | NODE | ...
            String id,
            String title,
            String place,
            String detail,
            String button,      // buton etiketi
            boolean enabled,
            boolean preferred
    ) {}

    /**
     * seconds and waitSeconds are used as progress-bar denominators; DeathScreen guards zero
     * values itself.
     */
    public record DeathInfo(
            String title,
            String subtitle,
            String intro,
            int seconds,            // seçim süresi (sn)
            String fallback,        // seçim yapılmazsa olacak olan
            List<DeathOption> options,
            int waitSeconds         // yeniden doğuş bekleme süresi (sn)
    ) {}
}

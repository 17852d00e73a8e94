/*
 * Holds one active telegraph as a client-side copy of a create packet's fields, stamped with the
 * local time when it is built.
 */
package net.telnolix.hud.overlay;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Structural representation of an active visual boss combat telegraph.
 */
@Environment(EnvType.CLIENT)
public class Telegraph {
    public final int id;
    public final int type; // 0 = Circle, 1 = Cone
    public final float x, y, z;
    public final float radius;
    public final float range;
    public final float yaw;
    public final float angleDeg;
    /**
     * Lifetime in milliseconds; the renderer drops the entry once this much time has passed since
     * startTimeMs.
     */
    public final int durationMs;
    public final long startTimeMs;

    public Telegraph(TelegraphCreatePayload p) {
        this.id = p.id();
        this.type = p.shapeType();
        this.x = p.x();
        this.y = p.y();
        this.z = p.z();
        this.radius = p.radius();
        this.range = p.range();
        this.yaw = p.yaw();
        this.angleDeg = p.angleDeg();
        this.durationMs = p.durationMs();
        // The start time comes from the client clock, not the packet, so the lifetime counts from
        // when this object is created.
        this.startTimeMs = System.currentTimeMillis();
    }
}

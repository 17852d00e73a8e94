/*
 * Client-side copy of one telegraph, taken field by field from a create payload; its lifetime is
 * timed from the local wall clock at construction, not from any server time.
 */
package net.telnolix.hud.boss;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/** Client representation of an active ground telegraph. */
@Environment(EnvType.CLIENT)
public class ClientTelegraph {
    public final int id;
    public final int type;
    public final float x, y, z;
    public final float radius;
    public final float range;
    public final float yaw;
    public final float angleDeg;
    public final int durationMs;
    public final long startTimeMs;

    public ClientTelegraph(TelegraphCreatePayload payload) {
        this.id = payload.id();
        this.type = payload.shapeType();
        this.x = payload.x();
        this.y = payload.y();
        this.z = payload.z();
        this.radius = payload.radius();
        this.range = payload.range();
        this.yaw = payload.yaw();
        this.angleDeg = payload.angleDeg();
        this.durationMs = payload.durationMs();
        // The renderer's expiry and progress compare the current time against this timestamp plus
        // durationMs, so the countdown starts when the payload is handled here.
        this.startTimeMs = System.currentTimeMillis();
    }
}

// Stand-in for Minecraft's ProjectileUtil in this project: finds the entity a segment meets first.
package net.minecraft.world.entity.projectile;

import java.util.Optional;
import java.util.function.Predicate;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

public final class ProjectileUtil {
    private ProjectileUtil() {
    }

    /**
     * The entity in {@code area} (other than the shooter, passing the filter) whose box, grown by its pick
     * radius, the segment from-to meets closest to from, within the squared distance {@code maxDistanceSqr};
     * null if none.
     */
    public static EntityHitResult getEntityHitResult(Entity shooter, Vec3 from, Vec3 to, AABB area,
            Predicate<Entity> filter, double maxDistanceSqr) {
        ClientLevel level = Minecraft.getInstance().level;
        if (level == null) return null;
        double best = maxDistanceSqr;
        EntityHitResult result = null;
        for (Entity entity : level.getEntities(shooter, area, filter)) {
            AABB box = entity.getBoundingBox().inflate(entity.getPickRadius());
            Optional<Vec3> hit = box.clip(from, to);
            if (hit.isEmpty()) continue;
            double distance = from.distanceToSqr(hit.get());
            if (distance < best) {
                best = distance;
                result = new EntityHitResult(entity, hit.get());
            }
        }
        return result;
    }
}

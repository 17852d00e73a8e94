// Stand-in for Minecraft's ClientLevel in this project: the client's world, set by the stand-in client.
package net.minecraft.client.multiplayer;

import net.minecraft.world.level.Level;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class ClientLevel extends Level {

    // The world as the stand-in client sets it up: entities by id and placed blocks (air elsewhere).
    private final Map<Integer, Entity> entities = new HashMap<>();
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    /** One spawned particle: its kind and position. */
    public record Particle(ParticleOptions type, Vec3 pos) {}
    public final List<Particle> particles = new ArrayList<>();

    public void addEntity(Entity entity) {
        entities.put(entity.getId(), entity);
    }

    public Entity getEntity(int id) {
        return entities.get(id);
    }

    /** Entities whose box meets {@code area}, other than {@code except}, that pass the filter. */
    public List<Entity> getEntities(Entity except, AABB area, Predicate<? super Entity> filter) {
        List<Entity> out = new ArrayList<>();
        for (Entity e : entities.values()) {
            if (e != except && e.getBoundingBox().intersects(area) && filter.test(e)) out.add(e);
        }
        return out;
    }

    public void setBlock(BlockPos pos, BlockState state) {
        blocks.put(pos, state);
    }

    public BlockState getBlockState(BlockPos pos) {
        return blocks.getOrDefault(pos, new BlockState(Blocks.AIR));
    }

    public FluidState getFluidState(BlockPos pos) {
        return new FluidState(getBlockState(pos).block().fluid());
    }

    public void addParticle(ParticleOptions type, double x, double y, double z, double dx, double dy, double dz) {
        particles.add(new Particle(type, new Vec3(x, y, z)));
    }

    /** The light everywhere in the world (0-15), as the stand-in client sets it. */
    public int skyLight = 15;
    public int blockLight = 15;

    public Iterable<Entity> entitiesForRendering() {
        return entities.values();
    }

    /** One game tick for every entity in the world. */
    public void tickEntities() {
        for (Entity entity : List.copyOf(entities.values())) entity.tick();
    }
}

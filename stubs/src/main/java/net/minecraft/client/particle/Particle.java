// Stand-in for Minecraft (not the real code): a particle that moves, falls and dies; nothing is drawn.
package net.minecraft.client.particle;

import java.util.List;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public abstract class Particle {
    protected final ClientLevel level;
    protected final RandomSource random = RandomSource.create();
    protected double x, y, z;
    protected double xd;
    protected double yd;
    protected double zd;
    protected boolean onGround;
    protected boolean hasPhysics = true;
    protected int age;
    protected int lifetime;
    protected float gravity;
    protected float friction = 0.98F;
    private boolean removed;

    protected Particle(ClientLevel level, double x, double y, double z) {
        this.level = level;
        setPos(x, y, z);
        lifetime = (int) (4.0F / (random.nextFloat() * 0.9F + 0.1F));
    }

    protected Particle(ClientLevel level, double x, double y, double z, double xd, double yd, double zd) {
        this(level, x, y, z);
        // Sets the velocity exactly as given, whereas Minecraft's constructor adds random jitter
        // to it and rescales the speed.
        this.xd = xd;
        this.yd = yd;
        this.zd = zd;
    }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void tick() {
        if (age++ >= lifetime) {
            remove();
            return;
        }
        yd -= 0.04 * gravity;
        move(xd, yd, zd);
        xd *= friction;
        yd *= friction;
        zd *= friction;
        if (onGround) {
            xd *= 0.7F;
            zd *= 0.7F;
        }
    }

    public void move(double dx, double dy, double dz) {
        Vec3 d = new Vec3(dx, dy, dz);
        if (hasPhysics && d.lengthSqr() > 0) {
            d = Entity.collideBoundingBox(null, d, new AABB(x - 0.1, y, z - 0.1, x + 0.1, y + 0.2, z + 0.1), level, List.of());
        }
        setPos(x + d.x, y + d.y, z + d.z);
        onGround = dy != d.y && dy < 0;
        if (dx != d.x) xd = 0;
        if (dz != d.z) zd = 0;
    }

    public void remove() { removed = true; }
    public boolean isAlive() { return !removed; }
    public Vec3 position() { return new Vec3(x, y, z); }
}

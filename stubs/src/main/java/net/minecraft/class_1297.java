// Stand-in for Minecraft's Entity (intermediary class_1297): an entity with an id, UUID, position and rotation.
package net.minecraft;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class class_1297 {
    private static final AtomicInteger CURRENT_ID = new AtomicInteger();
    private final int id = CURRENT_ID.incrementAndGet();
    private final UUID uuid;
    private double x;
    private double y;
    private double z;
    private float yaw;
    private float pitch;

    /**
     * The UUID is supplied by the caller, whereas the game's Entity starts with a random one.
     */
    protected class_1297(UUID uuid) {
        this.uuid = uuid;
    }

    public int getId() {
        return id;
    }

    // getUuid
    public UUID method_5667() {
        return uuid;
    }

    // getName
    public abstract class_2561 method_5477();

    // Host side: moves the entity.
    public void setPos(double newX, double newY, double newZ) {
        // Only the coordinates are stored; the game's setPos also moves the bounding box and
        // cached block position.
        this.x = newX;
        this.y = newY;
        this.z = newZ;
    }

    // Host side: turns the entity.
    public void setRotation(float newYaw, float newPitch) {
        this.yaw = newYaw;
        this.pitch = newPitch;
    }

    public double method_23317() {
        return x;
    }

    public double method_23318() {
        return y;
    }

    public double method_23321() {
        return z;
    }

    public float method_36454() {
        return yaw;
    }

    public float method_36455() {
        return pitch;
    }

    // squaredDistanceTo
    public double method_5858(class_1297 other) {
        double dx = x - other.x;
        double dy = y - other.y;
        double dz = z - other.z;
        return dx * dx + dy * dy + dz * dz;
    }
}

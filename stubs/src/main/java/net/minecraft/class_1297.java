// Stand-in for Minecraft's Entity: type, world, uuid, position, velocity and its saved data.
package net.minecraft;

import java.util.UUID;

public class class_1297 {
    private final class_1299 type;
    protected class_1937 world;
    private UUID uuid = UUID.randomUUID();
    private double x;
    private double y;
    private double z;
    private float yaw;
    private float pitch;
    private class_243 velocity = class_243.field_1353;

    public class_1297(class_1299 type, class_1937 world) {
        this.type = type;
        this.world = world;
    }

    public class_1299 method_5864() {
        return type;
    }

    public class_1937 method_37908() {
        return world;
    }

    public UUID method_5667() {
        return uuid;
    }

    public void method_5826(UUID uuid) {
        this.uuid = uuid;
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

    public void method_5814(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void method_18799(class_243 velocity) {
        this.velocity = velocity;
    }

    public class_7225.class_7874 method_56673() {
        // Fixed here, while Minecraft returns the world's registry manager.
        return class_7225.class_7874.STANDIN;
    }

    /** Position and uuid, then the subclass's own data. */
    public class_2487 method_5647(class_2487 nbt) {
        // Minecraft instead saves a Pos list and a UUID int array, along with motion and rotation.
        nbt.method_10549("X", x);
        nbt.method_10549("Y", y);
        nbt.method_10549("Z", z);
        nbt.method_10582("UUID", uuid.toString());
        writeCustomDataToNbt(nbt);
        return nbt;
    }

    public void method_5651(class_2487 nbt) {
        method_5814(nbt.method_10574("X"), nbt.method_10574("Y"), nbt.method_10574("Z"));
        uuid = UUID.fromString(nbt.method_10558("UUID"));
        readCustomDataFromNbt(nbt);
    }

    protected void writeCustomDataToNbt(class_2487 nbt) {
    }

    protected void readCustomDataFromNbt(class_2487 nbt) {
    }
}

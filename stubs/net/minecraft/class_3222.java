// Stand-in for the game server (not served): an online player. Messages sent to it are printed with its name, colour
// codes left out; a teleport moves it, maybe to another world, and is printed too.
package net.minecraft;

import java.util.Locale;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;

public class class_3222 extends class_1297 {
    private final MinecraftServer server;
    private final UUID uuid;
    private final String name;
    private class_3218 world;
    private double x, y, z;
    private int permissionLevel;

    public class_3222(MinecraftServer server, UUID uuid, String name, class_3218 world, double x, double y, double z) {
        this.server = server;
        this.uuid = uuid;
        this.name = name;
        this.world = world;
        setPos(x, y, z);
    }

    public UUID method_5667() {
        return uuid;
    }

    public class_2561 method_5477() {
        return class_2561.method_43470(name);
    }

    public void method_64398(class_2561 message) {
        server.out.println("[" + name + "] " + message.getString().replaceAll("§.", ""));
    }

    public boolean method_64475(int level) {
        return permissionLevel >= level;
    }

    /** Host: the console's op command. */
    public void setPermissionLevel(int level) {
        this.permissionLevel = level;
    }

    public class_3218 method_51469() {
        return world;
    }

    public class_243 method_73189() {
        return new class_243(x, y, z);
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
        return 0.0f;
    }

    public float method_36455() {
        return 0.0f;
    }

    public boolean method_48105(class_3218 world, double x, double y, double z, Set<?> flags, float yaw, float pitch, boolean resetCamera) {
        this.world = world;
        setPos(x, y, z);
        server.out.println("* " + name + " is now at " + where());
        return true;
    }

    /** Host: the console's move command, and the teleport. */
    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /** Host: the world and position, for the console. */
    public String where() {
        return String.format(Locale.ROOT, "%s (%.2f, %.2f, %.2f)", world.method_27983().method_29177(), x, y, z);
    }
}

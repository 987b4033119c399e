// Stand-in for Minecraft's ServerPlayer (Minecraft is not on Maven Central): a player online on
// the server, with a position, a head rotation and a permission level (2 for an operator).
package net.minecraft.server.level;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.player.Player;

import java.util.UUID;

public class ServerPlayer extends Player {
    public final ServerGamePacketListenerImpl connection = new ServerGamePacketListenerImpl(this);
    private final MinecraftServer server;
    private final String name;
    private final UUID uuid;
    private final int permissionLevel;
    private double x, y, z;
    private float yRot, xRot;

    public ServerPlayer(MinecraftServer server, String name, UUID uuid, int permissionLevel) {
        this.server = server;
        this.name = name;
        this.uuid = uuid;
        this.permissionLevel = permissionLevel;
    }

    public UUID getUUID() {
        return uuid;
    }

    public String getScoreboardName() {
        return name;
    }

    public Component getName() {
        return Component.literal(name);
    }

    public int getPermissionLevel() {
        return permissionLevel;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public void sendSystemMessage(Component message) {
        server.show(name, message.getString());
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public float getYRot() {
        return yRot;
    }

    public float getXRot() {
        return xRot;
    }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void setYRot(float yRot) {
        this.yRot = yRot;
    }
}

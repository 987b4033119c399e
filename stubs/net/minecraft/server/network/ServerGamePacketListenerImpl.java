// Stand-in for Minecraft's ServerGamePacketListenerImpl (Minecraft is not on Maven Central): a
// player's connection, which a kick closes.
package net.minecraft.server.network;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class ServerGamePacketListenerImpl {
    private final ServerPlayer player;

    public ServerGamePacketListenerImpl(ServerPlayer player) {
        this.player = player;
    }

    /** Shows the reason to the player and takes them off the server, with the log-out event. */
    public void disconnect(Component reason) {
        MinecraftServer server = player.getServer();
        server.show(player.getScoreboardName(), "disconnected: " + reason.getString());
        server.getPlayerList().remove(player);
    }
}

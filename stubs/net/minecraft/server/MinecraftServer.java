// Stand-in for Minecraft's MinecraftServer (Minecraft is not on Maven Central): the players, the
// scoreboard, where what each one is shown goes, and the event bus the server posts on.
package net.minecraft.server;

import net.minecraft.network.chat.Component;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.scores.Scoreboard;

import java.util.function.Consumer;

public abstract class MinecraftServer {
    private final PlayerList playerList = new PlayerList(this);
    private final Scoreboard scoreboard = new Scoreboard();
    private final Consumer<String> output;

    protected MinecraftServer(Consumer<String> output) {
        this.output = output;
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public Scoreboard getScoreboard() {
        return scoreboard;
    }

    /** What the console is sent. */
    public void sendSystemMessage(Component message) {
        show("console", message.getString());
    }

    /** One line of what NAME is shown: "[NAME] TEXT". */
    public void show(String name, String text) {
        output.accept("[" + name + "] " + text);
    }

    /** Calls the subscribers of the event's type. */
    public abstract void post(Object event);
}

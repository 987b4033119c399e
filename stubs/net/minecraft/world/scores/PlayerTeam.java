// Stand-in for Minecraft's PlayerTeam (Minecraft is not on Maven Central): a scoreboard team with
// a colour and a prefix; prefix and suffix are empty until set.
package net.minecraft.world.scores;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;

public class PlayerTeam {
    private final String name;
    private Component displayName;
    private ChatFormatting color = ChatFormatting.RESET;
    private Component playerPrefix = Component.literal("");
    private final Component playerSuffix = Component.literal("");

    public PlayerTeam(String name) {
        this.name = name;
        this.displayName = Component.literal(name);
    }

    public String getName() {
        return name;
    }

    public void setDisplayName(Component displayName) {
        this.displayName = displayName;
    }

    public ChatFormatting getColor() {
        return color;
    }

    public void setColor(ChatFormatting color) {
        this.color = color;
    }

    public Component getPlayerPrefix() {
        return playerPrefix;
    }

    public void setPlayerPrefix(Component prefix) {
        this.playerPrefix = prefix;
    }

    public Component getPlayerSuffix() {
        return playerSuffix;
    }
}

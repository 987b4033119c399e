// Stand-in for Minecraft's Component (Minecraft is not on Maven Central): chat text.
package net.minecraft.network.chat;

public interface Component {
    static MutableComponent literal(String text) {
        return new MutableComponent(text);
    }

    String getString();

    MutableComponent copy();
}

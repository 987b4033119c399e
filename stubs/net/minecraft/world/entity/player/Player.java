// Stand-in for Minecraft's Player (Minecraft is not on Maven Central); ServerPlayer holds what the
// mod calls.
package net.minecraft.world.entity.player;

public abstract class Player {
}

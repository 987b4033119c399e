// Stand-in for Forge's ServerStoppingEvent (Forge is not on Maven Central).
package net.minecraftforge.event.server;

public class ServerStoppingEvent {
}

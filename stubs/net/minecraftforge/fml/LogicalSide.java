// Stand-in for Forge's LogicalSide (Forge is not on Maven Central).
package net.minecraftforge.fml;

public enum LogicalSide {
    CLIENT, SERVER;

    public boolean isClient() {
        return this == CLIENT;
    }
}

// Stand-in for Forge's FMLPaths (Forge is not on Maven Central): the config folder of the game
// folder, which the server names and makes at start.
package net.minecraftforge.fml.loading;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

public enum FMLPaths {
    CONFIGDIR;

    private static Path gameDir = Path.of("").toAbsolutePath();

    public static void setup(Path gameFolder) throws IOException {
        gameDir = gameFolder.toAbsolutePath();
        Files.createDirectories(CONFIGDIR.get());
    }

    public Path get() {
        return gameDir.resolve("config");
    }
}

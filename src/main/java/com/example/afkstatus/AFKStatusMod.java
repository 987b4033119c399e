/*
 * Registers the mod under its id and, on construction, has AFKManager load its config and then the
 * saved per-player languages.
 */
package com.example.afkstatus;

import net.minecraftforge.fml.common.Mod;

@Mod(AFKStatusMod.MODID)
public class AFKStatusMod {
    public static final String MODID = "afkstatus";

    public AFKStatusMod() {
        System.out.println("[AFK Status] initialized successfully.");
        AFKManager.loadConfig();
        AFKManager.loadSavedPlayerLanguages();
    }
}

// Stand-in for Minecraft's Scoreboard (Minecraft is not on Maven Central): the teams, and the one
// team each entry (a player's name) is on.
package net.minecraft.world.scores;

import java.util.HashMap;
import java.util.Map;

public class Scoreboard {
    private final Map<String, PlayerTeam> teams = new HashMap<>();
    private final Map<String, PlayerTeam> teamsByEntry = new HashMap<>();

    public PlayerTeam getPlayerTeam(String name) {
        return teams.get(name);
    }

    public PlayerTeam getPlayersTeam(String entry) {
        return teamsByEntry.get(entry);
    }

    public PlayerTeam addPlayerTeam(String name) {
        if (teams.containsKey(name)) throw new IllegalArgumentException("A team named '" + name + "' already exists");
        PlayerTeam team = new PlayerTeam(name);
        teams.put(name, team);
        return team;
    }

    public void removePlayerTeam(PlayerTeam team) {
        teams.remove(team.getName());
        teamsByEntry.values().removeIf(t -> t == team);
    }

    /** An entry is on one team at a time, so joining a team leaves the old one. */
    public boolean addPlayerToTeam(String entry, PlayerTeam team) {
        teamsByEntry.put(entry, team);
        return true;
    }

    public void removePlayerFromTeam(String entry, PlayerTeam team) {
        if (teamsByEntry.get(entry) != team) {
            throw new IllegalStateException("'" + entry + "' is not on team '" + team.getName() + "'");
        }
        teamsByEntry.remove(entry);
    }
}

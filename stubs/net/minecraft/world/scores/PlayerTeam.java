// Stand-in for Minecraft's PlayerTeam: a named team of player names with its death message visibility.
package net.minecraft.world.scores;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

public class PlayerTeam extends Team {
    private final String name;
    private final Set<String> players = new LinkedHashSet<>();
    private Visibility deathMessageVisibility = Visibility.ALWAYS;

    public PlayerTeam(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    public Collection<String> getPlayers() {
        return players;
    }

    @Override
    public Visibility getDeathMessageVisibility() {
        return deathMessageVisibility;
    }

    public void setDeathMessageVisibility(Visibility visibility) {
        this.deathMessageVisibility = visibility;
    }
}

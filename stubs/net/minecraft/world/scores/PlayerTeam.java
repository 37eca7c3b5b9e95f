// Stand-in for Minecraft's PlayerTeam: a named team with its death message visibility.
package net.minecraft.world.scores;

public class PlayerTeam extends Team {
    private final String name;
    private Visibility deathMessageVisibility = Visibility.ALWAYS;

    public PlayerTeam(String name) {
        this.name = name;
    }

    @Override
    public Visibility getDeathMessageVisibility() {
        return deathMessageVisibility;
    }
}

// Stand-in for Minecraft's Team: a scoreboard team (see PlayerTeam).
package net.minecraft.world.scores;

public abstract class Team {
    public abstract Visibility getDeathMessageVisibility();

    public enum Visibility {
        ALWAYS("always"),
        NEVER("never"),
        HIDE_FOR_OTHER_TEAMS("hideForOtherTeams"),
        HIDE_FOR_OWN_TEAM("hideForOwnTeam");

        public final String name;

        Visibility(String name) {
            this.name = name;
        }
    }
}

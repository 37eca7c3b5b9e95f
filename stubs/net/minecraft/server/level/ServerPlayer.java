// Stand-in for Minecraft's ServerPlayer: a connected player with a game mode, a permission level and chat output to the console.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;
import java.util.Set;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.server.permissions.PermissionSet;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Relative;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraft.world.scores.Team;
import standin.Host;

public class ServerPlayer extends Player {
    // Stand-in: whether this player's client has the mod (ServerPlayNetworking.canSend reads it).
    public boolean moddedClient;
    public ServerGamePacketListenerImpl connection;
    private final MinecraftServer server;
    private int permissionLevel;
    private GameType gameMode = GameType.SURVIVAL;
    private GameType previousGameMode;
    private Entity camera = this;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, profile);
        this.server = server;
        this.connection = new ServerGamePacketListenerImpl(server, this);
        gameMode.updatePlayerAbilities(getAbilities());
    }

    @Override
    public ServerLevel level() {
        return (ServerLevel) super.level();
    }

    // ---- permissions ----

    public void setPermissionLevel(int level) {
        permissionLevel = Math.max(0, Math.min(4, level));
    }

    public PermissionSet permissions() {
        return PermissionSet.forLevel(permissionLevel);
    }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this);
    }

    // ---- game mode ----

    @Override
    public GameType gameMode() {
        return gameMode;
    }

    // Returns false when the player already is in that mode.
    public boolean setGameMode(GameType mode) {
        if (mode == gameMode) {
            return false;
        }
        previousGameMode = gameMode;
        gameMode = mode;
        mode.updatePlayerAbilities(getAbilities());
        if (mode == GameType.SPECTATOR) {
            stopRiding();
        } else {
            setCamera(this);
        }
        return true;
    }

    public void setCamera(Entity entity) {
        camera = entity == null ? this : entity;
    }

    @Override
    public void tick() {
        super.tick();
        if (!isRemoved()) {
            getFoodData().tick(this);
        }
    }

    // ---- chat ----

    public void sendSystemMessage(Component message) {
        sendSystemMessage(message, false);
    }

    // overlay = the action bar; both go to the console as "[to NAME] text".
    public void sendSystemMessage(Component message, boolean overlay) {
        Host.print("[to " + getName().getString() + "] " + message.getString());
    }

    // ---- moving ----

    // Relative parts (X, Y, Z, Y_ROT, X_ROT) are added to the current values, the rest is absolute.
    @Override
    public boolean teleportTo(ServerLevel level, double x, double y, double z, Set<Relative> relatives, float yRot, float xRot, boolean setCamera) {
        double nx = relatives.contains(Relative.X) ? getX() + x : x;
        double ny = relatives.contains(Relative.Y) ? getY() + y : y;
        double nz = relatives.contains(Relative.Z) ? getZ() + z : z;
        float nyRot = relatives.contains(Relative.Y_ROT) ? getYRot() + yRot : yRot;
        float nxRot = relatives.contains(Relative.X_ROT) ? getXRot() + xRot : xRot;
        if (setCamera) {
            setCamera(this);
        }
        return super.teleportTo(level, nx, ny, nz, Set.of(), nyRot, nxRot, setCamera);
    }

    // ---- death ----

    // The death message goes to the players (by the team's visibility rule), the inventory drops (keepInventory
    // is off), then the death itself (AFTER_DEATH). The player stays dead in its level until PlayerList.respawn.
    @Override
    public void die(DamageSource source) {
        if (isRemoved() || isDeadFlag()) {
            return;
        }
        Component message = getCombatTracker().getDeathMessage();
        PlayerList playerList = server.getPlayerList();
        PlayerTeam team = getTeam();
        Team.Visibility visibility = team == null ? Team.Visibility.ALWAYS : team.getDeathMessageVisibility();
        // The message is always sent, while Minecraft skips it when the showDeathMessages game
        // rule is off.
        switch (visibility) {
            case ALWAYS -> playerList.broadcastSystemMessage(message, false);
            case HIDE_FOR_OTHER_TEAMS -> playerList.broadcastSystemToTeam(this, message);
            case HIDE_FOR_OWN_TEAM -> playerList.broadcastSystemToAllExceptTeam(this, message);
            case NEVER -> {
            }
        }
        if (!isSpectator()) {
            getInventory().dropAll();
        }
        clearFire();
        super.die(source);
        getCombatTracker().recheckStatus();
    }
}

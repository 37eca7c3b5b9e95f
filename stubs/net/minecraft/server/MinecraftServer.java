// Stand-in for Minecraft's MinecraftServer: three flat levels, the player list and the commands, ticked on demand by the launcher.
package net.minecraft.server;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.Commands;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.SavedDataStorage;
import standin.Host;

public class MinecraftServer {
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final SavedDataStorage dataStorage;
    private final PlayerList playerList;
    private final Commands commands;
    private int tickCount;
    private boolean running;

    // Stand-in constructor: builds the levels (saved data in Host.runDir/world), the player list and the
    // command tree (Commands fires CommandRegistrationCallback), then SERVER_STARTING / SERVER_STARTED fire.
    public MinecraftServer() {
        dataStorage = new SavedDataStorage(Host.runDir.resolve("world"));
        ServerLifecycleEvents.SERVER_STARTING.invoker().onServerStarting(this);
        for (ResourceKey<Level> key : List.of(Level.OVERWORLD, Level.NETHER, Level.END)) {
            levels.put(key, new ServerLevel(this, key, dataStorage));
        }
        playerList = new PlayerList(this);
        commands = new Commands(Commands.CommandSelection.DEDICATED, CommandBuildContext.empty());
        running = true;
        ServerLifecycleEvents.SERVER_STARTED.invoker().onServerStarted(this);
    }

    public ServerLevel overworld() {
        return levels.get(Level.OVERWORLD);
    }

    public ServerLevel getLevel(ResourceKey<Level> key) {
        return levels.get(key);
    }

    public Iterable<ServerLevel> getAllLevels() {
        return levels.values();
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public Commands getCommands() {
        return commands;
    }

    public int getTickCount() {
        return tickCount;
    }

    // There is one thread: the task runs now.
    public void execute(Runnable task) {
        task.run();
    }

    // Stand-in: one server tick.
    public void tickServer() {
        tickServer(() -> true);
    }

    // One tick: START_SERVER_TICK, each level ticks (time, weather, entities), then END_SERVER_TICK.
    public void tickServer(BooleanSupplier hasTimeLeft) {
        if (!running) {
            return;
        }
        tickCount++;
        ServerTickEvents.START_SERVER_TICK.invoker().onStartTick(this);
        for (ServerLevel level : levels.values()) {
            level.tick(hasTimeLeft);
        }
        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(this);
    }

    // SERVER_STOPPING, the players disconnect, SERVER_STOPPED, and then all saved data is written
    // (after SERVER_STOPPED, so what the mod stores there is kept).
    public void stop() {
        if (!running) {
            return;
        }
        ServerLifecycleEvents.SERVER_STOPPING.invoker().onServerStopping(this);
        playerList.removeAll();
        running = false;
        ServerLifecycleEvents.SERVER_STOPPED.invoker().onServerStopped(this);
        // Minecraft saves the levels before SERVER_STOPPED fires; here saved data and blocks are
        // written after it.
        dataStorage.saveAll();
        levels.values().forEach(level -> level.saveBlocks(level.blocksFile()));
    }
}

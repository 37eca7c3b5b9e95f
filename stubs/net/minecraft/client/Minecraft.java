// Stand-in for Minecraft's client (Minecraft.getInstance() is the one client): its player mirrors the
// server's player it joined as; screens open at a fixed 960x540 GUI (a 1920x1080 window at GUI scale 2);
// tasks queued with execute() run at the next tick or console line; each client tick follows a server tick;
// a frame draws the world (no-op), the game's HUD (Gui), the HUD layers and the open screen into recording GuiGraphicsExtractors.
package net.minecraft.client;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.platform.Window;
import com.mojang.blaze3d.vertex.PoseStack;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElement;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.DeathScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.EntityRenderers;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.fog.FogData;
import net.minecraft.client.renderer.fog.FogRenderer;
import net.minecraft.client.sounds.MusicManager;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import org.lwjgl.glfw.GLFW;
import standin.Host;

public class Minecraft {
    public static final int GUI_WIDTH = 960;
    public static final int GUI_HEIGHT = 540;
    private static final int RENDER_DISTANCE_CHUNKS = 12;
    private static final Minecraft INSTANCE = new Minecraft();

    public final Font font = new Font();
    public final Options options = new Options();
    public final KeyboardHandler keyboardHandler = new KeyboardHandler(this);
    public ClientLevel level;
    public LocalPlayer player;
    public Screen screen;
    private final Window window = new Window(GUI_WIDTH, GUI_HEIGHT);
    private final Gui gui = new Gui(this);
    private final SoundManager soundManager = new SoundManager();
    private final MusicManager musicManager = new MusicManager();
    private final RenderTarget mainRenderTarget = new RenderTarget();
    private final LevelRenderer levelRenderer = new LevelRenderer();
    private final FogRenderer fogRenderer = new FogRenderer();
    private final Camera camera = new Camera();
    private final Queue<Runnable> tasks = new ArrayDeque<>();
    private final List<Integer> keysToRelease = new ArrayList<>();
    private ClientPacketListener connection;
    private Entity cameraEntity;
    private Map<EntityType<?>, EntityRenderer<?, ?>> entityRenderers;
    private PlayerModel playerModel;
    private FogData lastFog;
    private double mouseX = GUI_WIDTH / 2.0;
    private double mouseY = GUI_HEIGHT / 2.0;
    private boolean wasDead;

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    /** Queues a task for the client thread: it runs at the next client tick or after the console line. */
    public void execute(Runnable task) {
        // Always queued here, even on the client thread; the game's execute runs the task at once
        // when called on its own thread outside another task.
        tasks.add(task);
    }

    public ClientPacketListener getConnection() {
        return connection;
    }

    public RenderTarget getMainRenderTarget() {
        return mainRenderTarget;
    }

    public MusicManager getMusicManager() {
        return musicManager;
    }

    public SoundManager getSoundManager() {
        return soundManager;
    }

    public Window getWindow() {
        return window;
    }

    public void setCameraEntity(Entity entity) {
        cameraEntity = entity;
        Host.print("[client camera] " + (entity == null ? "none" : entity.getName().getString()));
    }

    public void setScreen(Screen newScreen) {
        // With no level, null stays null here, where the game opens the title screen; hardcore is
        // always false here, where the game passes the level's flag.
        if (newScreen == null && level != null && player != null && player.isDeadOrDying()) {
            newScreen = new DeathScreen(null, false, player);
        }
        Screen old = screen;
        if (old == newScreen) {
            return;
        }
        if (old != null) {
            old.removed();
        } else if (newScreen != null) {
            // the game lets the mouse go at the middle of the window when a screen opens over the world
            mouseX = GUI_WIDTH / 2.0;
            mouseY = GUI_HEIGHT / 2.0;
        }
        screen = newScreen;
        if (newScreen != null) {
            KeyMapping.releaseAll();
            Host.print("[client screen] " + newScreen.getClass().getSimpleName() + ": " + newScreen.getTitle().getString());
            newScreen.added();
            newScreen.init(this, GUI_WIDTH, GUI_HEIGHT);
        } else {
            Host.print("[client screen] closed");
        }
    }

    // ---- stand-in: the connection ----

    /** Stand-in: the client connects to the server as the named player (before the server lets it join,
     *  so payloads sent on join reach it). */
    public void connect(MinecraftServer server, String playerName) {
        connection = new ClientPacketListener(server, playerName);
        ServerPlayNetworking.clientDelivery = (target, payload) -> {
            if (connection != null && connection.serverPlayer() == target) {
                ClientPlayNetworking.deliver(payload);
            }
        };
    }

    /** Stand-in: the server has let the player in; the client makes its level and player. */
    public void joinLevel() {
        ServerPlayer self = connection.serverPlayer();
        level = new ClientLevel(connection);
        player = new LocalPlayer(level, self.getGameProfile());
        player.syncFromServer();
        cameraEntity = player;
        wasDead = false;
        if (entityRenderers == null) {
            entityRenderers = EntityRenderers.createEntityRenderers(new EntityRendererProvider.Context());
            playerModel = new PlayerModel();
        }
    }

    /** Stand-in: the client leaves the server (Fabric's DISCONNECT fires) and is back at the title screen. */
    public void disconnect() {
        if (connection == null) {
            return;
        }
        ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(connection, this);
        runTasks();
        if (screen != null) {
            screen.removed();
            screen = null;
        }
        musicManager.stopPlaying();
        soundManager.stopAll();
        releaseHeldKeys();
        ServerPlayNetworking.clientDelivery = null;
        connection = null;
        level = null;
        player = null;
        cameraEntity = null;
        // The game keeps ticking out of a world (title screen): the mod's overlays drop their state there.
        tick();
    }

    /** Stand-in: runs the queued tasks (what the game's render thread does before each tick). */
    public void runTasks() {
        Runnable task;
        while ((task = tasks.poll()) != null) {
            task.run();
        }
    }

    /** Stand-in: after a console line, the client catches up: queued tasks run and a death shows. */
    public void afterConsoleLine() {
        runTasks();
        checkDeath();
    }

    /** One client tick (after each server tick). */
    public void tick() {
        runTasks();
        if (screen != null) {
            screen.tick();
        }
        if (player != null) {
            player.syncFromServer();
            if (screen == null) {
                handleKeybinds();
            }
        }
        soundManager.tick();
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(this);
        checkDeath();
        releaseHeldKeys();
    }

    private void handleKeybinds() {
        while (options.keyInventory.consumeClick()) {
            setScreen(new InventoryScreen(player));
        }
        if (options.keySprint.isDown() && !player.isSprinting() && !player.isDeadOrDying()) {
            player.setSprinting(true);
            Host.print("[client sprint " + player.getName().getString() + "] " + (player.isSprinting() ? "on" : "blocked"));
        }
        if (options.keyJump.isDown() && !player.isDeadOrDying()) {
            double before = player.getDeltaMovement().y;
            player.jumpFromGround();
            boolean jumped = player.getDeltaMovement().y > before;
            player.setDeltaMovement(player.getDeltaMovement().x, before, player.getDeltaMovement().z);
            ServerPlayer source = player.serverPlayer();
            if (jumped && source != null) {
                source.jumpFromGround();
            }
            Host.print("[client jump " + player.getName().getString() + "] " + (jumped ? "motion y "
                    + (source == null ? "?" : String.format(java.util.Locale.ROOT, "%.2f", source.getDeltaMovement().y)) : "cancelled"));
        }
    }

    private void checkDeath() {
        if (player == null) {
            return;
        }
        boolean dead = player.isDeadOrDying();
        if (dead && !wasDead && !(screen instanceof DeathScreen)) {
            setScreen(new DeathScreen(null, false, player));
        }
        wasDead = dead;
    }

    /** Stand-in: the server has respawned this client's player; the death screen goes away. */
    public void onRespawn() {
        wasDead = false;
        if (screen instanceof DeathScreen) {
            setScreen(null);
        }
    }

    // ---- stand-in: input from the console ----

    public void moveMouse(double x, double y) {
        mouseX = x;
        mouseY = y;
    }

    /** Stand-in: a key goes down now (key handlers, the screen and GLFW polling see it) and comes up
     *  after the next client tick. */
    public void pressKey(int key) {
        if (keysToRelease.contains(key)) {
            release(key);
        }
        GLFW.setKeyHeld(key, true);
        keysToRelease.add(key);
        keyboardHandler.keyPress(window.handle(), GLFW.GLFW_PRESS, new KeyEvent(key, 0, 0));
    }

    /** Stand-in: text typed on the keyboard, one character at a time. */
    public void type(String text) {
        text.codePoints().forEach(c -> keyboardHandler.charTyped(window.handle(), new CharacterEvent(c, 0)));
    }

    private void releaseHeldKeys() {
        for (Integer key : List.copyOf(keysToRelease)) {
            release(key);
        }
    }

    private void release(int key) {
        keysToRelease.remove(Integer.valueOf(key));
        GLFW.setKeyHeld(key, false);
        keyboardHandler.keyPress(window.handle(), GLFW.GLFW_RELEASE, new KeyEvent(key, 0, 0));
    }

    // ---- stand-in: frames ----

    /** Stand-in: one frame: the world (extracted, nothing drawn), the HUD layers into hud and the open
     *  screen into screenGraphics. */
    public void renderFrame(GuiGraphicsExtractor hud, GuiGraphicsExtractor screenGraphics) {
        if (level != null && player != null) {
            renderLevel();
            if (!options.hideGui) {
                gui.extractRenderState(hud, DeltaTracker.ONE);
                // All registered elements draw after the whole vanilla HUD here; Fabric places
                // each before, after or in place of a vanilla layer.
                for (Map.Entry<Identifier, HudElement> element : HudElementRegistry.elements().entrySet()) {
                    try {
                        element.getValue().extractRenderState(hud, DeltaTracker.ONE);
                    } catch (RuntimeException e) {
                        Host.print("[client error] HUD element " + element.getKey() + ": " + e);
                    }
                }
            }
        }
        if (screen != null) {
            screen.extractRenderStateWithTooltipAndSubtitles(screenGraphics, (int) mouseX, (int) mouseY, 1.0F);
        }
    }

    /** Stand-in: a frame that is drawn but not printed. */
    public void renderFrame() {
        renderFrame(new GuiGraphicsExtractor(GUI_WIDTH, GUI_HEIGHT), new GuiGraphicsExtractor(GUI_WIDTH, GUI_HEIGHT));
    }

    private void renderLevel() {
        camera.setup(cameraEntity != null ? cameraEntity : player);
        levelRenderer.extractLevel(DeltaTracker.ONE, camera, 1.0F);
        lastFog = fogRenderer.setupFog(camera, RENDER_DISTANCE_CHUNKS, DeltaTracker.ONE, 1.0F, level);
        PoseStack poseStack = new PoseStack();
        SubmitNodeCollector collector = new SubmitNodeCollector();
        for (AbstractClientPlayer avatar : level.players()) {
            AvatarRenderState state = new AvatarRenderState();
            state.x = avatar.getX();
            state.y = avatar.getY();
            state.z = avatar.getZ();
            state.yRot = avatar.getYRot();
            state.xRot = avatar.getXRot();
            state.name = avatar.getName().getString();
            state.isSpectator = avatar.isSpectator();
            playerModel.setupAnim(state);
        }
        for (Entity entity : level.entitiesForRendering()) {
            EntityRenderer<?, ?> renderer = entityRenderers.get(entity.getType());
            if (renderer != null) {
                try {
                    submit(renderer, entity, poseStack, collector);
                } catch (RuntimeException e) {
                    Host.print("[client error] rendering " + BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType()) + ": " + e);
                }
            }
        }
    }

    @SuppressWarnings("unchecked")
    private <T extends Entity, S extends EntityRenderState> void submit(EntityRenderer<T, S> renderer, Entity entity,
            PoseStack poseStack, SubmitNodeCollector collector) {
        T typed = (T) entity;
        // The game's shouldRender culls by a Frustum; this passes a reach in blocks instead, 12
        // chunks × 16 = 192.
        if (renderer.shouldRender(typed, camera.position().x, camera.position().y, camera.position().z, RENDER_DISTANCE_CHUNKS * 16.0)) {
            S state = renderer.createRenderState(typed, 1.0F);
            renderer.submit(state, poseStack, collector, levelRenderer.levelRenderState().cameraRenderState);
        }
    }

    /** Stand-in: the level renderer (its state holds the last frame's cloud colour). */
    public LevelRenderer levelRenderer() {
        return levelRenderer;
    }

    /** Stand-in: the fog of the last frame, or null before the first. */
    public FogData lastFog() {
        return lastFog;
    }
}

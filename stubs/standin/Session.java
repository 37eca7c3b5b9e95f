// Stand-in for a running game seen from its console: one server, its players, and the verbs that play
// them (see DESIGN.md "The start"). Everything a line brings prints through Host.print as it happens.
package standin;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.fabricmc.fabric.api.event.player.UseItemCallback;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.input.MouseButtonInfo;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.fog.FogData;
import net.minecraft.client.renderer.fog.FogRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import org.lwjgl.glfw.GLFW;

public final class Session implements Console {
    public static final String ADMIN = "Admin";
    private static final String USAGE = "usage: /COMMAND | as NAME LINE | tick [N] | join NAME | leave NAME | status [NAME] | entities"
            + " | block X Y Z [BLOCK] | give ITEM [N] | tp X Y Z [YAW PITCH] | use | useblock X Y Z | useentity ID | attack ID"
            + " | break X Y Z | jump | sprint [off] | hurt N [ID] | kill | respawn"
            + " | screen | click N | click X Y | type TEXT | key NAME | close | hud | stop";

    private final MinecraftServer server;
    private boolean stopped;

    Session() {
        ServerPlayNetworking.clearSent();
        server = new MinecraftServer();
        // Admin's client (the one with the mod) connects first, so what the server sends on join reaches it
        Minecraft client = Minecraft.getInstance();
        client.connect(server, ADMIN);
        server.getPlayerList().addPlayer(ADMIN, 4, true);
        client.joinLevel();
        client.afterConsoleLine();
    }

    public MinecraftServer server() {
        return server;
    }

    /** The online player with that name, or null. */
    public ServerPlayer player(String name) {
        return server.getPlayerList().getPlayerByName(name);
    }

    /** Reads lines (each echoed as "> line") until `stop` or the end of input; stops the server at the end. */
    public void runAll(BufferedReader in) {
        try {
            String line;
            while (!stopped && (line = in.readLine()) != null) {
                if (!line.isBlank()) {
                    Host.print("> " + line.strip());
                    run(line);
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        stop();
    }

    /** Runs one console line as Admin. Returns false once the session is stopped. */
    public boolean run(String line) {
        return run(ADMIN, line);
    }

    /** Runs one console line as Admin and returns what it printed (still printed as well). */
    @Override
    public List<String> capture(String line) {
        PrintStream original = Host.out;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        Host.out = new PrintStream(new TeeStream(bytes, original), true, StandardCharsets.UTF_8);
        try {
            run(line);
        } finally {
            Host.out.flush();
            Host.out = original;
        }
        String text = bytes.toString(StandardCharsets.UTF_8);
        return text.isEmpty() ? List.of() : List.of(text.split("\\R"));
    }

    /** Runs one console line as the named player. */
    public boolean run(String actorName, String line) {
        if (stopped) {
            Host.print("[console] the server is stopped");
            return false;
        }
        String text = line.strip();
        if (text.isEmpty()) {
            return true;
        }
        try {
            dispatch(actorName, text);
            if (!stopped) {
                Minecraft.getInstance().afterConsoleLine();
            }
        } catch (Usage e) {
            Host.print("[console] " + e.getMessage());
        } catch (NumberFormatException e) {
            Host.print("[console] not a number: " + e.getMessage());
        } catch (RuntimeException e) {
            Host.print("[error] " + e);
            e.printStackTrace(System.err);
        }
        return !stopped;
    }

    /** Stops the server (SERVER_STOPPED fires, saved data is written). */
    @Override
    public void stop() {
        if (!stopped) {
            stopped = true;
            server.stop();
            Minecraft.getInstance().disconnect();
            Host.print("[console] server stopped");
        }
    }

    private void dispatch(String actorName, String text) {
        if (text.startsWith("/")) {
            server.getCommands().performPrefixedCommand(actor(actorName).createCommandSourceStack(), text);
            return;
        }
        String[] words = text.split("\\s+");
        String verb = words[0];
        switch (verb) {
            case "as" -> {
                String[] parts = text.split("\\s+", 3);
                need(parts, 3, "as NAME LINE");
                run(actor(parts[1]).getName().getString(), parts[2]);
            }
            case "tick" -> tick(words.length > 1 ? Integer.parseInt(words[1]) : 1);
            case "join" -> {
                need(words, 2, "join NAME");
                if (player(words[1]) != null) {
                    throw new Usage(words[1] + " is already online");
                }
                server.getPlayerList().addPlayer(words[1], 0, false);
            }
            case "leave" -> {
                need(words, 2, "leave NAME");
                server.getPlayerList().removePlayer(actor(words[1]));
            }
            case "status" -> status(words.length > 1 ? actor(words[1]) : actor(actorName));
            case "entities" -> entities(actor(actorName).level());
            case "block" -> block(actor(actorName), words);
            case "give" -> give(actor(actorName), words);
            case "tp" -> {
                need(words, 4, "tp X Y Z [YAW PITCH]");
                ServerPlayer player = actor(actorName);
                player.teleportTo(player.level(), Double.parseDouble(words[1]), Double.parseDouble(words[2]), Double.parseDouble(words[3]), Set.of(),
                        words.length > 5 ? Float.parseFloat(words[4]) : player.getYRot(), words.length > 5 ? Float.parseFloat(words[5]) : player.getXRot(), false);
                Host.print("[tp " + name(player) + "] " + pos(player.position()));
            }
            case "use" -> use(actor(actorName));
            case "useblock" -> useBlock(actor(actorName), blockPos(words, "useblock X Y Z"));
            case "useentity" -> useEntity(actor(actorName), words);
            case "attack" -> attack(actor(actorName), words);
            case "break" -> breakBlock(actor(actorName), blockPos(words, "break X Y Z"));
            case "jump" -> {
                ServerPlayer player = alive(actor(actorName));
                player.jumpFromGround();
                Host.print("[jump " + name(player) + "] motion " + pos(player.getDeltaMovement()));
            }
            case "sprint" -> {
                ServerPlayer player = alive(actor(actorName));
                player.setSprinting(!(words.length > 1 && words[1].equals("off")));
                Host.print("[sprint " + name(player) + "] " + (player.isSprinting() ? "on" : "off"));
            }
            case "hurt" -> hurt(actor(actorName), words);
            case "kill" -> {
                ServerPlayer player = alive(actor(actorName));
                player.kill(player.level());
                Host.print("[kill " + name(player) + "] " + (player.isDeadOrDying() ? "dead" : "alive, health " + health(player)));
            }
            case "respawn" -> {
                ServerPlayer player = actor(actorName);
                if (!player.isDeadOrDying()) {
                    throw new Usage(name(player) + " is not dead");
                }
                ServerPlayer respawned = server.getPlayerList().respawn(player, false);
                Host.print("[respawn " + name(respawned) + "] at " + pos(respawned.position()) + " in " + respawned.level().dimension().identifier());
            }
            case "screen" -> printScreen(client(actorName));
            case "click" -> click(client(actorName), words);
            case "type" -> type(client(actorName), text.substring(verb.length()).strip());
            case "key" -> key(client(actorName), words);
            case "close" -> close(client(actorName));
            case "hud" -> hud(client(actorName));
            case "stop" -> stop();
            default -> throw new Usage(USAGE);
        }
    }

    // ---- verbs ----

    /** Runs N server ticks (the mods' tick events fire in each); the client ticks and draws a frame after
     *  each. Each tick takes 50 ms of real time, so the client's clock (its animations read System.nanoTime)
     *  keeps pace with the ticks as in the game; the property standin.tickMillis=0 runs them back to back. */
    public void tick(int count) {
        long tickMillis = Long.getLong("standin.tickMillis", 50L);
        Minecraft client = Minecraft.getInstance();
        long next = System.nanoTime();
        for (int i = 0; i < count && !stopped; i++) {
            server.tickServer();
            if (client.player != null) {
                client.tick();
                client.renderFrame();
            }
            next += tickMillis * 1_000_000L;
            long wait = next - System.nanoTime();
            if (wait > 0) {
                try {
                    Thread.sleep(wait / 1_000_000L, (int) (wait % 1_000_000L));
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    break;
                }
            }
        }
        Host.print("[tick] " + count + " -> server tick " + server.getTickCount());
    }

    private void status(ServerPlayer player) {
        String who = "[status " + name(player) + "] ";
        Host.print(who + "at " + pos(player.position()) + " in " + player.level().dimension().identifier()
                + ", health " + health(player) + (player.isDeadOrDying() ? " (dead)" : "")
                + ", food " + player.getFoodData().getFoodLevel()
                + ", game mode " + player.gameMode().getName()
                + (player.isSprinting() ? ", sprinting" : "")
                + (player.isOnFire() ? ", on fire" : "")
                + (player.totalExperience > 0 ? ", experience " + player.totalExperience : ""));
        List<String> effects = new ArrayList<>();
        for (MobEffectInstance effect : player.getActiveEffects()) {
            effects.add(effect.getEffect().getRegisteredName() + (effect.getAmplifier() > 0 ? " " + (effect.getAmplifier() + 1) : "")
                    + " (" + (effect.isInfiniteDuration() ? "infinite" : (effect.getDuration() + 19) / 20 + "s") + ")");
        }
        Host.print(who + "effects: " + (effects.isEmpty() ? "none" : String.join(", ", effects)));
        Inventory inventory = player.getInventory();
        List<String> slots = new ArrayList<>();
        for (int slot = 0; slot < inventory.getContainerSize(); slot++) {
            ItemStack stack = inventory.getItem(slot);
            if (!stack.isEmpty()) {
                slots.add(slot + ": " + stack + (stack.has(DataComponents.CUSTOM_NAME) ? " \"" + stack.getHoverName().getString() + "\"" : ""));
            }
        }
        Host.print(who + "selected slot " + inventory.getSelectedSlot() + "; inventory: "
                + (slots.isEmpty() ? "empty" : String.join(", ", slots)));
    }

    private void entities(ServerLevel level) {
        List<Entity> all = level.getAllEntities();
        Host.print("[entities] " + all.size() + " in " + level.dimension().identifier());
        for (Entity entity : all) {
            StringBuilder line = new StringBuilder("[entity " + entity.getId() + "] " + BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType()));
            if (entity.hasCustomName()) {
                line.append(" \"").append(entity.getCustomName().getString()).append('"');
            }
            line.append(" at ").append(pos(entity.position()));
            if (entity instanceof LivingEntity living) {
                line.append(" health ").append(health(living));
            }
            if (entity instanceof ItemEntity item) {
                line.append(" item ").append(item.getItem());
            }
            if (entity instanceof ServerPlayer player) {
                line.append(" player ").append(name(player));
            }
            if (entity instanceof Creeper creeper && creeper.isPowered()) {
                line.append(" charged");
            }
            Host.print(line.toString());
        }
    }

    private void block(ServerPlayer player, String[] words) {
        BlockPos pos = blockPos(words, "block X Y Z [BLOCK]");
        ServerLevel level = player.level();
        if (words.length > 4) {
            Block block = BuiltInRegistries.BLOCK.getValue(Identifier.parse(words[4]));
            if (block == null) {
                throw new Usage("unknown block " + words[4]);
            }
            level.setBlockAndUpdate(pos, block.defaultBlockState());
        }
        Host.print("[block " + blockPos(pos) + "] " + level.getBlockState(pos).getBlock().getId());
    }

    private void give(ServerPlayer player, String[] words) {
        need(words, 2, "give ITEM [N]");
        Item item = BuiltInRegistries.ITEM.getValue(Identifier.parse(words[1]));
        if (item == null) {
            throw new Usage("unknown item " + words[1]);
        }
        int count = words.length > 2 ? Integer.parseInt(words[2]) : 1;
        Inventory inventory = player.getInventory();
        inventory.setItem(inventory.getSelectedSlot(), new ItemStack(item, count));
        Host.print("[give " + name(player) + "] slot " + inventory.getSelectedSlot() + ": " + inventory.getItem(inventory.getSelectedSlot()));
    }

    private void use(ServerPlayer player) {
        alive(player);
        ServerLevel level = player.level();
        ItemStack stack = player.getItemInHand(InteractionHand.MAIN_HAND);
        String who = "[use " + name(player) + "] " + (stack.isEmpty() ? "empty hand" : stack.getItem().toString()) + ": ";
        InteractionResult result = UseItemCallback.EVENT.invoker().interact(player, level, InteractionHand.MAIN_HAND);
        if (result != InteractionResult.PASS) {
            Host.print(who + "callback " + result);
            return;
        }
        // Only items with a food component do anything here, unlike the game, where many other
        // items also have a use action.
        FoodProperties food = stack.isEmpty() ? null : stack.get(DataComponents.FOOD);
        if (player.isSpectator()) {
            Host.print(who + "spectators cannot use items");
        } else if (food == null) {
            Host.print(who + "nothing happens");
        } else if (!player.getFoodData().needsFood() && !food.canAlwaysEat() && !player.isCreative()) {
            Host.print(who + "not hungry (food " + player.getFoodData().getFoodLevel() + ")");
        } else {
            // The food is eaten at once, unlike the game, where eating finishes only after the use
            // key has been held for the item's eating time.
            player.getFoodData().eat(food);
            if (!player.isCreative()) {
                stack.shrink(1);
            }
            Host.print(who + "eaten (food " + player.getFoodData().getFoodLevel() + ")");
        }
    }

    private void useBlock(ServerPlayer player, BlockPos pos) {
        alive(player);
        ServerLevel level = player.level();
        // The hit is always at the block's centre on its top face, so the console can only target
        // and place against the top of a block, unlike the game, where the clicked face counts.
        BlockHitResult hit = new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false);
        String who = "[useblock " + name(player) + "] " + blockPos(pos) + ": ";
        InteractionResult result = UseBlockCallback.EVENT.invoker().interact(player, level, InteractionHand.MAIN_HAND, hit);
        if (result != InteractionResult.PASS) {
            Host.print(who + "callback " + result);
            return;
        }
        // With a block in hand, the block is placed against the top face (when that spot is free).
        ItemStack stack = player.getItemInHand(InteractionHand.MAIN_HAND);
        BlockPos target = pos.relative(hit.getDirection());
        // Adventure mode never places a block here, unlike the game, where an item with a
        // can_place_on component may place it.
        if (player.isSpectator() || player.gameMode() == GameType.ADVENTURE) {
            Host.print(who + "nothing happens (" + player.gameMode().getName() + ")");
        } else if (stack.getItem() instanceof BlockItem blockItem && !stack.isEmpty() && level.getBlockState(target).isAir()) {
            level.setBlockAndUpdate(target, blockItem.getBlock().defaultBlockState());
            if (!player.isCreative()) {
                stack.shrink(1);
            }
            Host.print(who + "placed " + blockItem.getBlock().getId() + " at " + blockPos(target));
        } else {
            Host.print(who + "nothing happens");
        }
    }

    private void useEntity(ServerPlayer player, String[] words) {
        alive(player);
        Entity target = entity(player, words, "useentity ID");
        InteractionResult result = UseEntityCallback.EVENT.invoker().interact(player, player.level(), InteractionHand.MAIN_HAND,
                target, new EntityHitResult(target));
        Host.print("[useentity " + name(player) + "] " + describe(target) + ": "
                + (result != InteractionResult.PASS ? "callback " + result : "nothing happens"));
    }

    private void attack(ServerPlayer player, String[] words) {
        alive(player);
        Entity target = entity(player, words, "attack ID");
        String who = "[attack " + name(player) + "] " + describe(target) + ": ";
        InteractionResult result = AttackEntityCallback.EVENT.invoker().interact(player, player.level(), InteractionHand.MAIN_HAND,
                target, new EntityHitResult(target));
        if (result != InteractionResult.PASS) {
            Host.print(who + "callback " + result);
            return;
        }
        if (player.isSpectator()) {
            Host.print(who + "spectators cannot attack");
            return;
        }
        float damage = player.getAttackDamage();
        player.attack(target);
        Host.print(who + "hit for " + num(damage) + (target instanceof LivingEntity living
                ? ", health " + health(living) + (living.isDeadOrDying() ? " (dead)" : "") : "")
                + (target.isRemoved() ? ", removed" : ""));
    }

    private void breakBlock(ServerPlayer player, BlockPos pos) {
        alive(player);
        ServerLevel level = player.level();
        BlockState state = level.getBlockState(pos);
        String who = "[break " + name(player) + "] " + blockPos(pos) + " " + state.getBlock().getId() + ": ";
        if (state.isAir()) {
            Host.print(who + "nothing to break");
            return;
        }
        // Adventure mode never breaks a block here, unlike the game, where a tool with a can_break
        // component may break it.
        if (player.isSpectator() || player.gameMode() == GameType.ADVENTURE) {
            Host.print(who + "cannot break blocks in " + player.gameMode().getName());
            return;
        }
        if (state.getDestroySpeed(level, pos) < 0 && !player.isCreative()) {
            Host.print(who + "unbreakable");
            return;
        }
        BlockEntity blockEntity = level.getBlockEntity(pos);
        if (!PlayerBlockBreakEvents.BEFORE.invoker().beforeBlockBreak(level, player, pos, state, blockEntity)) {
            PlayerBlockBreakEvents.CANCELED.invoker().onBlockBreakCanceled(level, player, pos, state, blockEntity);
            Host.print(who + "cancelled");
            return;
        }
        // The block is destroyed in one step, unlike survival play in the game, where breaking
        // takes a mining time that depends on the block and the tool.
        level.destroyBlock(pos, !player.isCreative(), player);
        PlayerBlockBreakEvents.AFTER.invoker().afterBlockBreak(level, player, pos, state, blockEntity);
        Host.print(who + "broken, now " + level.getBlockState(pos).getBlock().getId());
    }

    private void hurt(ServerPlayer player, String[] words) {
        need(words, 2, "hurt N [ID]");
        alive(player);
        float amount = Float.parseFloat(words[1]);
        ServerLevel level = player.level();
        DamageSource source;
        if (words.length > 2) {
            Entity attacker = entity(player, new String[] {"hurt", words[2]}, "hurt N [ID]");
            if (!(attacker instanceof LivingEntity living)) {
                throw new Usage(describe(attacker) + " is not a living entity");
            }
            source = level.damageSources().mobAttack(living);
        } else {
            source = level.damageSources().generic();
        }
        boolean hurt = player.hurtServer(level, source, amount);
        Host.print("[hurt " + name(player) + "] " + (hurt ? "took " + num(amount) : "no damage") + ", health " + health(player)
                + (player.isDeadOrDying() ? " (dead)" : ""));
    }

    // ---- the client's verbs (Admin's client) ----

    private static Minecraft client(String actorName) {
        if (!ADMIN.equals(actorName)) {
            throw new Usage("only " + ADMIN + " has a client here");
        }
        Minecraft client = Minecraft.getInstance();
        if (client.player == null) {
            throw new Usage("the client is not in a world");
        }
        return client;
    }

    private static Screen openScreen(Minecraft client) {
        if (client.screen == null) {
            throw new Usage("no screen is open");
        }
        return client.screen;
    }

    /** Prints the open screen: title, the text and images it draws, then its numbered widgets. */
    private static void printScreen(Minecraft client) {
        if (client.screen == null) {
            Host.print("[screen] none");
            return;
        }
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor(Minecraft.GUI_WIDTH, Minecraft.GUI_HEIGHT);
        client.renderFrame(new GuiGraphicsExtractor(Minecraft.GUI_WIDTH, Minecraft.GUI_HEIGHT), graphics);
        Screen screen = openScreen(client);
        Host.print("[screen] " + screen.getClass().getSimpleName() + ": " + screen.getTitle().getString());
        printDrawn("screen", graphics);
        List<AbstractWidget> widgets = screen.widgets();
        for (int i = 0; i < widgets.size(); i++) {
            Host.print("[screen " + (i + 1) + "] " + describe(widgets.get(i)));
        }
    }

    private static void printDrawn(String prefix, GuiGraphicsExtractor graphics) {
        for (GuiGraphicsExtractor.Drawn drawn : graphics.drawn()) {
            if (drawn.widget() == null) {
                Host.print("[" + prefix + switch (drawn.kind()) {
                    case TEXT -> " text";
                    case IMAGE -> " image";
                    case ITEM -> " item";
                } + "] " + drawn.text());
            }
        }
    }

    private static String describe(AbstractWidget widget) {
        StringBuilder line = new StringBuilder();
        if (widget instanceof EditBox box) {
            line.append("edit box \"").append(box.getMessage().getString()).append("\": \"").append(box.getValue()).append('"');
            if (box.getValue().isEmpty() && box.getHint() != null) {
                line.append(" (hint ").append(box.getHint().getString()).append(')');
            }
        } else {
            line.append(widget instanceof Button ? "button" : widget.getClass().getSimpleName())
                    .append(" \"").append(widget.getMessage().getString()).append('"');
        }
        if (!widget.visible) {
            line.append(" (hidden)");
        } else if (!widget.active) {
            line.append(" (inactive)");
        }
        if (widget.isFocused()) {
            line.append(" (focused)");
        }
        if (widget.getTooltip() != null) {
            line.append(" - tooltip: ").append(widget.getTooltip().message().getString());
        }
        return line.toString();
    }

    /** A left click at the middle of widget N, or at the GUI point X Y. */
    private static void click(Minecraft client, String[] words) {
        need(words, 2, "click N | click X Y");
        client.renderFrame();
        Screen screen = openScreen(client);
        double x;
        double y;
        if (words.length > 2) {
            x = Double.parseDouble(words[1]);
            y = Double.parseDouble(words[2]);
            Host.print("[click] at " + num(x) + " " + num(y));
        } else {
            List<AbstractWidget> widgets = screen.widgets();
            int index = Integer.parseInt(words[1]);
            if (index < 1 || index > widgets.size()) {
                throw new Usage("no widget " + index + " (see `screen`)");
            }
            AbstractWidget widget = widgets.get(index - 1);
            if (!widget.visible) {
                Host.print("[click] " + describe(widget) + ": nothing to click");
                return;
            }
            x = widget.getX() + widget.getWidth() / 2.0;
            y = widget.getY() + widget.getHeight() / 2.0;
            Host.print("[click] " + describe(widget));
        }
        client.moveMouse(x, y);
        if (!screen.mouseClicked(new MouseButtonEvent(x, y, new MouseButtonInfo(0, 0)), false)) {
            Host.print("[click] nothing happens");
        }
    }

    /** Types the text into whatever has the keyboard focus (an edit box that was clicked). */
    private static void type(Minecraft client, String typed) {
        client.renderFrame();
        Screen screen = openScreen(client);
        if (!(screen.getFocused() instanceof EditBox)) {
            Host.print("[type] no edit box has the focus (click one first)");
            return;
        }
        client.type(typed);
        if (client.screen == screen && screen.getFocused() instanceof EditBox box) {
            Host.print("[type] \"" + typed + "\" -> \"" + box.getValue() + "\"");
        }
    }

    private static void key(Minecraft client, String[] words) {
        need(words, 2, "key NAME");
        int code = GLFW.keyCode(words[1]);
        if (code < 0) {
            throw new Usage("unknown key " + words[1] + " (A-Z, 0-9, SPACE, ESCAPE, ENTER, TAB, BACKSPACE, DELETE, LEFT, RIGHT, UP, DOWN, SHIFT, CONTROL)");
        }
        client.renderFrame();
        Host.print("[key] " + GLFW.keyName(code) + " down until the next tick");
        client.pressKey(code);
    }

    private static void close(Minecraft client) {
        Screen screen = openScreen(client);
        Host.print("[close] " + screen.getClass().getSimpleName());
        screen.onClose();
    }

    /** Draws one frame and prints what the HUD drew (and the sky's tint, when there is one). */
    private static void hud(Minecraft client) {
        GuiGraphicsExtractor hud = new GuiGraphicsExtractor(Minecraft.GUI_WIDTH, Minecraft.GUI_HEIGHT);
        client.renderFrame(hud, new GuiGraphicsExtractor(Minecraft.GUI_WIDTH, Minecraft.GUI_HEIGHT));
        if (hud.drawn().isEmpty() && hud.fills().isEmpty()) {
            Host.print("[hud] nothing drawn");
        }
        printDrawn("hud", hud);
        hud.fills().forEach((color, count) -> Host.print(String.format(Locale.ROOT, "[hud fill] #%08x x%d", color, count)));
        int clouds = client.levelRenderer().levelRenderState().cloudColor;
        if (clouds != LevelRenderer.VANILLA_CLOUD_COLOR) {
            Host.print(String.format(Locale.ROOT, "[hud sky] clouds #%08x", clouds));
        }
        FogData fog = client.lastFog();
        if (fog != null) {
            int color = Math.round(fog.color.w * 255) << 24 | Math.round(fog.color.x * 255) << 16
                    | Math.round(fog.color.y * 255) << 8 | Math.round(fog.color.z * 255);
            if (color != FogRenderer.VANILLA_AIR_FOG) {
                Host.print(String.format(Locale.ROOT, "[hud sky] fog #%08x", color));
            }
        }
    }

    // ---- helpers ----

    private ServerPlayer actor(String name) {
        ServerPlayer player = player(name);
        if (player == null) {
            throw new Usage(name + " is not online");
        }
        return player;
    }

    private static ServerPlayer alive(ServerPlayer player) {
        if (player.isDeadOrDying()) {
            throw new Usage(name(player) + " is dead (respawn first)");
        }
        return player;
    }

    private static Entity entity(ServerPlayer player, String[] words, String usage) {
        need(words, 2, usage);
        Entity entity = player.level().getEntity(Integer.parseInt(words[1]));
        if (entity == null) {
            throw new Usage("no entity " + words[1] + " (see `entities`)");
        }
        return entity;
    }

    private static BlockPos blockPos(String[] words, String usage) {
        need(words, 4, usage);
        return new BlockPos(Integer.parseInt(words[1]), Integer.parseInt(words[2]), Integer.parseInt(words[3]));
    }

    private static void need(String[] words, int count, String usage) {
        if (words.length < count) {
            throw new Usage("usage: " + usage);
        }
    }

    private static String name(ServerPlayer player) {
        return player.getName().getString();
    }

    private static String describe(Entity entity) {
        return BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType()) + " #" + entity.getId();
    }

    private static String health(LivingEntity entity) {
        return num(entity.getHealth()) + "/" + num(entity.getMaxHealth());
    }

    private static String pos(Vec3 v) {
        return num(v.x) + " " + num(v.y) + " " + num(v.z);
    }

    private static String blockPos(BlockPos pos) {
        return pos.getX() + " " + pos.getY() + " " + pos.getZ();
    }

    private static String num(double value) {
        String s = String.format(Locale.ROOT, "%.2f", value);
        return s.contains(".") ? s.replaceAll("0+$", "").replaceAll("\\.$", "") : s;
    }

    private static final class TeeStream extends OutputStream {
        private final OutputStream first;
        private final OutputStream second;

        TeeStream(OutputStream first, OutputStream second) {
            this.first = first;
            this.second = second;
        }

        @Override
        public void write(int b) throws IOException {
            first.write(b);
            second.write(b);
        }

        @Override
        public void write(byte[] b, int off, int len) throws IOException {
            first.write(b, off, len);
            second.write(b, off, len);
        }

        @Override
        public void flush() throws IOException {
            first.flush();
            second.flush();
        }
    }

    /** A console line that cannot run: the message is printed instead. */
    private static final class Usage extends RuntimeException {
        Usage(String message) {
            super(message);
        }
    }
}

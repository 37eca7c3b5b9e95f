// Stand-in for the Fabric launcher (Knot) and a dedicated server console: reads fabric.mod.json, calls the
// mods' entrypoints once per process, starts a server with the op player Admin and runs console lines.
// The game (stand-in and mods) runs in standin.mixin.GameClassLoader, where sponge-mixin weaves the mixins in.
package standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.loader.api.FabricLoader;
import standin.mixin.GameClassLoader;

public final class Launcher {
    private static final List<JsonObject> MODS = new ArrayList<>();
    private static boolean initialized;

    static {
        // netty's direct-memory tricks make recent JDKs print warnings; the stand-in needs none of them
        if (System.getProperty("io.netty.noUnsafe") == null) {
            System.setProperty("io.netty.noUnsafe", "true");
        }
        // the same for JOML (sun.misc.Unsafe warnings on JDK 24+)
        if (System.getProperty("joml.nounsafe") == null) {
            System.setProperty("joml.nounsafe", "true");
        }
    }

    private Launcher() {
    }

    /** `mvn -B -q exec:java`: one session reading standard input until `stop` or end of input. */
    public static void main(String[] args) throws IOException {
        if (!GameClassLoader.inGame(Launcher.class)) {
            GameClassLoader.call(Launcher.class.getName(), "main", new Class<?>[] {String[].class}, (Object) args);
            return;
        }
        Session session = (Session) start();
        session.runAll(new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8)));
    }

    /** Loads the mods (first call in this JVM only) and starts a new server with Admin online. A second
     *  start after a stop reads the saved data of the first back from Host.runDir. The game runs in the
     *  game class loader (mixins woven in); this class's copy on the launcher's class path only hands over. */
    public static synchronized Console start() {
        if (!GameClassLoader.inGame(Launcher.class)) {
            return (Console) GameClassLoader.call(Launcher.class.getName(), "start", new Class<?>[0]);
        }
        initialize();
        return new Session();
    }

    /** start() with Host.runDir set first (config and saved data live there). The mod reads its config
     *  path once per process, so keep the same folder for every start in one JVM. */
    public static synchronized Console start(java.nio.file.Path runDir) {
        Host.runDir = runDir;
        return start();
    }

    /** Reads every fabric.mod.json on the classpath and calls the "main" entrypoints, once per process. */
    public static synchronized void initialize() {
        if (!GameClassLoader.inGame(Launcher.class)) {
            GameClassLoader.call(Launcher.class.getName(), "initialize", new Class<?>[0]);
            return;
        }
        if (initialized) {
            return;
        }
        initialized = true;
        try {
            for (URL url : Collections.list(Launcher.class.getClassLoader().getResources("fabric.mod.json"))) {
                try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                    JsonObject mod = JsonParser.parseReader(reader).getAsJsonObject();
                    MODS.add(mod);
                    FabricLoader.Impl.MODS.add(mod.get("id").getAsString());
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        for (ModInitializer initializer : entrypoints("main", ModInitializer.class)) {
            initializer.onInitialize();
        }
        // Client entrypoints run in the same process as the main ones here; Fabric runs them only
        // on a physical client.
        for (ClientModInitializer initializer : entrypoints("client", ClientModInitializer.class)) {
            initializer.onInitializeClient();
        }
    }

    /** The ids of the mods found in fabric.mod.json files. */
    public static List<String> modIds() {
        return MODS.stream().map(mod -> mod.get("id").getAsString()).toList();
    }

    /** Creates the entrypoints of one kind ("main", "client", ...) of every mod, in file order. An entry is
     *  a class name (created with its no-argument constructor) or "Class::field" (a static field). */
    public static <T> List<T> entrypoints(String key, Class<T> type) {
        List<T> result = new ArrayList<>();
        for (JsonObject mod : MODS) {
            JsonObject all = mod.getAsJsonObject("entrypoints");
            if (all == null || !all.has(key)) {
                continue;
            }
            for (JsonElement entry : all.getAsJsonArray(key)) {
                // Only the value of an object entry is read: an adapter it names is ignored,
                // unlike Fabric, which hands the value to that language adapter.
                String value = entry.isJsonObject() ? entry.getAsJsonObject().get("value").getAsString() : entry.getAsString();
                result.add(type.cast(create(value)));
            }
        }
        return result;
    }

    private static Object create(String value) {
        try {
            int split = value.indexOf("::");
            Class<?> owner = Class.forName(split < 0 ? value : value.substring(0, split), true, Launcher.class.getClassLoader());
            if (split < 0) {
                var constructor = owner.getDeclaredConstructor();
                constructor.setAccessible(true);
                return constructor.newInstance();
            }
            // After "::" only a static field is looked up here; Fabric's default adapter also
            // accepts a static method there.
            Field field = owner.getDeclaredField(value.substring(split + 2));
            field.setAccessible(true);
            return field.get(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create entrypoint " + value, e);
        }
    }
}

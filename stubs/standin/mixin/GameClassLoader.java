// Stand-in for Fabric Loader's Knot class loader: loads the game (stand-in and mods) and weaves the mods' mixins into it.
package standin.mixin;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.CodeSource;
import java.security.ProtectionDomain;
import java.security.cert.Certificate;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.FabricUtil;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.Config;
import org.spongepowered.asm.service.MixinService;

/**
 * Child-first for the game's packages: each class of the stand-in and of the mods is read from the parent's
 * class path, passed through sponge-mixin's transformer and defined here. The JDK, the real libraries
 * (sponge-mixin, gson, netty, joml, slf4j, ...) and the launcher's shared part (standin.Console, standin.Host,
 * standin.mixin.*) come from the parent, so a test holding a Console and the game see the same ones.
 */
public final class GameClassLoader extends ClassLoader {
    private static final String[] GAME = {"net.minecraft.", "com.mojang.", "net.fabricmc.", "org.lwjgl.", "standin."};
    private static final String[] LIBRARY = {"java.", "javax.", "jdk.", "sun.", "com.sun.", "org.spongepowered.", "org.objectweb.asm."};
    private static final Set<String> SHARED = Set.of("standin.Console", "standin.Host");
    private static GameClassLoader instance;

    final Set<String> invalid = ConcurrentHashMap.newKeySet();
    private final Map<URL, ProtectionDomain> domains = new ConcurrentHashMap<>();

    static {
        registerAsParallelCapable();
    }

    private GameClassLoader(ClassLoader parent) {
        super("game", parent);
    }

    /** The one game loader of this JVM; the first call starts sponge-mixin with every mod's mixin configs. */
    public static synchronized GameClassLoader get() {
        if (instance == null) {
            GameClassLoader loader = new GameClassLoader(GameClassLoader.class.getClassLoader());
            StandinMixinService.loader = loader;
            startMixin(loader);
            instance = loader;
        }
        return instance;
    }

    /** True when the caller's class was loaded by the game loader (and not by the launcher's own class path). */
    public static boolean inGame(Class<?> type) {
        return type.getClassLoader() instanceof GameClassLoader;
    }

    /** Calls a public static method of the game's copy of a class (e.g. standin.Launcher). */
    public static Object call(String className, String method, Class<?>[] types, Object... args) {
        try {
            Method target = Class.forName(className, true, get()).getMethod(method, types);
            return target.invoke(null, args);
        } catch (InvocationTargetException e) {
            if (e.getCause() instanceof RuntimeException runtime) {
                throw runtime;
            }
            if (e.getCause() instanceof Error error) {
                throw error;
            }
            throw new IllegalStateException(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void startMixin(GameClassLoader loader) {
        System.setProperty("mixin.service", StandinMixinService.class.getName());
        try {
            // sponge-mixin finds its property service only through META-INF/services; the stand-in registers its own here
            MixinService.boot();
            Field instance = MixinService.class.getDeclaredField("instance");
            Field properties = MixinService.class.getDeclaredField("propertyService");
            instance.setAccessible(true);
            properties.setAccessible(true);
            properties.set(instance.get(null), new StandinMixinService.Properties());
            MixinBootstrap.init();
            // every mixin config that a fabric.mod.json names (the client ones too: this JVM plays the client)
            Map<String, String> modOfConfig = new HashMap<>();
            for (URL url : Collections.list(loader.getResources("fabric.mod.json"))) {
                try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                    JsonObject mod = JsonParser.parseReader(reader).getAsJsonObject();
                    if (mod.has("mixins")) {
                        for (JsonElement entry : mod.getAsJsonArray("mixins")) {
                            // Every entry is added whatever its "environment" key says, so
                            // server-only configs are applied too. Fabric Loader adds only the
                            // configs whose environment matches the running side.
                            String config = entry.isJsonObject() ? entry.getAsJsonObject().get("config").getAsString() : entry.getAsString();
                            modOfConfig.put(config, mod.get("id").getAsString());
                            Mixins.addConfiguration(config);
                        }
                    }
                }
            }
            for (Config config : Mixins.getConfigs()) { // as Knot: the owning mod's id (error messages) and the mixin compatibility
                if (modOfConfig.containsKey(config.getName())) {
                    config.getConfig().decorate(FabricUtil.KEY_MOD_ID, modOfConfig.get(config.getName()));
                    // Every config gets the latest compatibility here. Fabric Loader instead
                    // derives it from the loader version that the owning mod depends on.
                    config.getConfig().decorate(FabricUtil.KEY_COMPATIBILITY, FabricUtil.COMPATIBILITY_LATEST);
                }
            }
            // as Knot does once the configs are in: the INIT phase, then DEFAULT, where the game's classes load
            Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
            gotoPhase.setAccessible(true);
            gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
            gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot start the mixin subsystem", e);
        }
        if (StandinMixinService.transformer == null) {
            throw new IllegalStateException("sponge-mixin offered no transformer");
        }
    }

    private boolean isGame(String name) {
        if (SHARED.contains(name) || name.startsWith("standin.mixin.")) {
            return false;
        }
        for (String prefix : LIBRARY) {
            if (name.startsWith(prefix)) {
                return false;
            }
        }
        for (String prefix : GAME) {
            if (name.startsWith(prefix)) {
                return true;
            }
        }
        // a mod's own classes: compiled into a folder of the class path, not packed in a library's jar
        URL url = getParent().getResource(name.replace('.', '/') + ".class");
        return url != null && "file".equals(url.getProtocol());
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        if (!isGame(name)) {
            return super.loadClass(name, resolve);
        }
        synchronized (getClassLoadingLock(name)) {
            Class<?> type = findLoadedClass(name);
            if (type == null) {
                type = findClass(name);
            }
            if (resolve) {
                resolveClass(type);
            }
            return type;
        }
    }

    @Override
    protected Class<?> findClass(String name) throws ClassNotFoundException {
        if (invalid.contains(name)) {
            throw new ClassNotFoundException(name + " (invalid for mixin)");
        }
        URL url = getParent().getResource(name.replace('.', '/') + ".class");
        byte[] bytes = classBytes(name);
        if (url == null || bytes == null) {
            throw new ClassNotFoundException(name);
        }
        byte[] woven = StandinMixinService.transformer.transformClassBytes(name, name, bytes);
        return defineClass(name, woven, 0, woven.length, domain(url, name));
    }

    /** The class file of a class as the parent's class path holds it (JDK classes included), or null. */
    byte[] classBytes(String name) {
        try (InputStream in = getParent().getResourceAsStream(name.replace('.', '/') + ".class")) {
            return in == null ? null : in.readAllBytes();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    boolean isLoaded(String name) {
        return findLoadedClass(name) != null;
    }

    // the folder or jar a class came from, as its code source
    private ProtectionDomain domain(URL url, String name) {
        String text = url.toString();
        String root = text.startsWith("jar:") ? text.substring(4, text.indexOf("!/")) : text.substring(0, text.length() - name.length() - 6);
        try {
            URL location = URI.create(root).toURL();
            return domains.computeIfAbsent(location, l -> new ProtectionDomain(new CodeSource(l, (Certificate[]) null), null, this, null));
        } catch (MalformedURLException | IllegalArgumentException e) {
            return null;
        }
    }
}

// Stand-in for Minecraft's Language: the en_us translations of every assets/<namespace>/lang/en_us.json
// on the classpath. The stand-in has no vanilla lang file, so a missing vanilla item/block/entity/effect
// key ("item.minecraft.totem_of_undying") shows a name made from its id ("Totem Of Undying"),
// and gui.done / gui.cancel show "Done" / "Cancel".
package net.minecraft.locale;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.File;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TreeSet;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Concrete here and filled from every namespace on the classpath, where Minecraft's Language is
 * abstract and its default instance reads only the minecraft namespace's en_us.json.
 */
public class Language {
    private static final Pattern LANG_FILE = Pattern.compile("assets/([a-z0-9_.-]+)/lang/en_us\\.json");
    private static final Pattern VANILLA_KEY = Pattern.compile("(item|block|entity|effect)\\.minecraft\\.([a-z0-9_]+)");
    private static final Map<String, String> VANILLA_GUI = Map.of("gui.done", "Done", "gui.cancel", "Cancel");
    private static volatile Language instance;

    private final Map<String, String> entries;

    protected Language(Map<String, String> entries) {
        this.entries = entries;
    }

    /**
     * Built lazily on the first call; Minecraft's creates its default instance when the class
     * initialises and lets inject replace it.
     */
    public static Language getInstance() {
        Language l = instance;
        if (l == null) {
            synchronized (Language.class) {
                if (instance == null) instance = loadDefault();
                l = instance;
            }
        }
        return l;
    }

    /**
     * Minecraft's default Language returns the fallback as given, null included; here a null
     * fallback falls through to the gui names, a vanilla id's name, or the key.
     */
    public String getOrDefault(String key, String fallback) {
        String value = entries.get(key);
        if (value != null) return value;
        if (fallback != null) return fallback;
        if (VANILLA_GUI.containsKey(key)) return VANILLA_GUI.get(key);
        Matcher m = VANILLA_KEY.matcher(key);
        return m.matches() ? nameFromId(m.group(2)) : key;
    }

    public boolean has(String key) {
        return entries.containsKey(key);
    }

    /** "totem_of_undying" -> "Totem Of Undying". */
    public static String nameFromId(String path) {
        StringBuilder out = new StringBuilder();
        for (String word : path.split("_")) {
            if (word.isEmpty()) continue;
            if (!out.isEmpty()) out.append(' ');
            out.append(word.substring(0, 1).toUpperCase(Locale.ROOT)).append(word.substring(1));
        }
        return out.toString();
    }

    // Loading: find every namespace with an en_us.json, then read every copy of each.
    private static Language loadDefault() {
        ClassLoader loader = Language.class.getClassLoader();
        TreeSet<String> namespaces = new TreeSet<>();
        try {
            for (URL url : Collections.list(loader.getResources("assets"))) {
                scanUrl(url, namespaces);
            }
        } catch (IOException ignored) {
        }
        for (String entry : System.getProperty("java.class.path", "").split(File.pathSeparator)) {
            if (!entry.isEmpty()) scanRoot(Path.of(entry), namespaces);
        }
        Map<String, String> entries = new HashMap<>();
        for (String ns : namespaces) {
            try {
                Enumeration<URL> files = loader.getResources("assets/" + ns + "/lang/en_us.json");
                for (URL file : Collections.list(files)) {
                    try (InputStream in = file.openStream()) {
                        JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
                        for (Map.Entry<String, JsonElement> e : json.entrySet()) {
                            // Values are kept as written, without Minecraft's rewrite of %d and %f
                            // specifiers to %s.
                            if (e.getValue().isJsonPrimitive()) entries.put(e.getKey(), e.getValue().getAsString());
                        }
                    }
                }
            } catch (IOException | RuntimeException e) {
                System.err.println("Could not read the language file of " + ns + ": " + e);
            }
        }
        return new Language(entries);
    }

    private static void scanUrl(URL url, TreeSet<String> namespaces) {
        try {
            if ("file".equals(url.getProtocol())) {
                scanAssetsDir(Path.of(url.toURI()), namespaces);
            } else if ("jar".equals(url.getProtocol()) && url.openConnection() instanceof JarURLConnection jar) {
                scanJar(jar.getJarFile(), namespaces);
            }
        } catch (Exception ignored) {
        }
    }

    private static void scanRoot(Path root, TreeSet<String> namespaces) {
        if (Files.isDirectory(root)) {
            scanAssetsDir(root.resolve("assets"), namespaces);
        } else if (root.toString().endsWith(".jar") && Files.isRegularFile(root)) {
            try (JarFile jar = new JarFile(root.toFile())) {
                scanJar(jar, namespaces);
            } catch (IOException ignored) {
            }
        }
    }

    private static void scanAssetsDir(Path assets, TreeSet<String> namespaces) {
        if (!Files.isDirectory(assets)) return;
        try (var dirs = Files.list(assets)) {
            dirs.filter(d -> Files.isRegularFile(d.resolve("lang/en_us.json")))
                    .forEach(d -> namespaces.add(d.getFileName().toString()));
        } catch (IOException ignored) {
        }
    }

    private static void scanJar(JarFile jar, TreeSet<String> namespaces) {
        for (JarEntry e : Collections.list(jar.entries())) {
            Matcher m = LANG_FILE.matcher(e.getName());
            if (m.matches()) namespaces.add(m.group(1));
        }
    }
}

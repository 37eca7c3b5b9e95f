// Stand-in for Fabric Loader's FabricLoader: config folder under Host.runDir, the loaded mod ids.
package net.fabricmc.loader.api;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashSet;
import java.util.Set;

import net.fabricmc.api.EnvType;
import standin.Host;

public interface FabricLoader {
    static FabricLoader getInstance() {
        return Impl.INSTANCE;
    }

    Path getConfigDir();

    final class Impl implements FabricLoader {
        static final Impl INSTANCE = new Impl();
        /** Stand-in: mod ids the launcher found in fabric.mod.json (plus the host's own). */
        public static final Set<String> MODS = new LinkedHashSet<>(Set.of("minecraft", "java", "fabricloader", "fabric-api"));
        /** Stand-in: the console plays a client and a server in one process. */
        public static EnvType environment = EnvType.CLIENT;

        @Override
        public Path getConfigDir() {
            Path dir = Host.runDir.resolve("config");
            try {
                Files.createDirectories(dir);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            return dir;
        }
    }
}

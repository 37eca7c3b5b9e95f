// Stand-in support, not a class of the game: where the stand-in prints what happens and keeps its
// files (run/config, run/world). The launcher and the tests may point both elsewhere.
package standin;

import java.io.PrintStream;
import java.nio.file.Path;

public final class Host {
    public static PrintStream out = System.out;
    public static Path runDir = Path.of("run");

    private Host() {
    }

    public static void print(String line) {
        out.println(line);
    }
}

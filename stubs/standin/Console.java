// Stand-in support, not a class of the game: what a test holds of a running console. JDK types
// only, so that it can cross into the class loader the launcher runs the game in.
package standin;

import java.util.List;

public interface Console {
    /** Runs one console line as Admin and returns the lines it printed. */
    List<String> capture(String line);

    /** Stops the server: SERVER_STOPPED fires and the saved data is written. */
    void stop();
}

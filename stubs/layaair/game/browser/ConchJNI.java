// Stand-in for the game engine's Java-to-script bridge (LayaAir Conch runtime): there is no script
// engine here, so RunJS keeps each script it was given, in order, for a run or test to read.
package layaair.game.browser;

import java.util.ArrayList;
import java.util.List;

public class ConchJNI {
    public static final List<String> scripts = new ArrayList<String>();

    public static void RunJS(String script) {
        synchronized (scripts) {
            scripts.add(script);
        }
    }
}

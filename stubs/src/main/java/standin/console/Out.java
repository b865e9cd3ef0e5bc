// Stand-in output sink (not a host class): every line the stand-in host "shows" goes through here,
// printed to standard output and kept in memory so tests can read it back.
package standin.console;

import java.util.ArrayList;
import java.util.List;

public final class Out {
    private static final List<String> LINES = new ArrayList<>();

    private Out() {
    }

    public static synchronized void line(String s) {
        LINES.add(s);
        System.out.println(s);
    }

    public static synchronized List<String> lines() {
        return List.copyOf(LINES);
    }

    public static synchronized void clear() {
        LINES.clear();
    }
}

// Stand-in output sink (not a host class): every line the stand-in host "shows" goes through here,
// printed to the current stream and kept in memory so tests can read it back.
package standin.console;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

public final class Out {
    private static final List<String> LINES = new ArrayList<>();
    private static PrintStream stream = System.out;

    private Out() {
    }

    public static synchronized void line(String s) {
        LINES.add(s);
        stream.println(s);
    }

    public static synchronized List<String> lines() {
        return List.copyOf(LINES);
    }

    public static synchronized void clear() {
        LINES.clear();
    }

    public static synchronized void setStream(PrintStream newStream) {
        stream = newStream;
    }
}

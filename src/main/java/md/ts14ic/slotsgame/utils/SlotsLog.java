/*
 * Static logging overloads. Each variant taking a show flag forwards to its flagless counterpart
 * only when the flag is true, so individual log calls can be switched off at the call site.
 */
package md.ts14ic.slotsgame.utils;

public final class SlotsLog {
    private static final String TAG = "ts14ic";

    private SlotsLog() {
    }

    public static void log(String msg, boolean show) {
        if (show) {
            log(msg);
        }
    }

    public static void log(String msg) {
    }

    public static void log(String msg, Throwable throwable, boolean show) {
        if (show) {
            log(msg, throwable);
        }
    }

    public static void log(String msg, Throwable throwable) {
    }

    public static void log(Throwable throwable, boolean show) {
        if (show) {
            log(throwable);
        }
    }

    public static void log(Throwable throwable) {
    }
}

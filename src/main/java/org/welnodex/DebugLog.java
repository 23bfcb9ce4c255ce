/*
 * Logging entry points whose method bodies discard every argument.
 */
package org.welnodex;

public class DebugLog {

    static void log(String tag, String message) {
    }

    static void logError(String tag, Throwable tr) {
    }
}

/*
 * Checked exception for a failed game request; it keeps the underlying cause, so callers must
 * catch or declare it.
 */
package md.ts14ic.slotsgame.game.remote;

/**
 * A game request that could not be built, sent or read; RequestAsync waits and reports failure.
 */
public class RequestFailedException extends Exception {
    public RequestFailedException(String message, Throwable cause) {
        super(message, cause);
    }
}

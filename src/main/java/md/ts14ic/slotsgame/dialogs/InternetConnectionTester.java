/*
 * Lets a dialog ask its hosting context whether the device is online.
 */
package md.ts14ic.slotsgame.dialogs;

public interface InternetConnectionTester {
    boolean hasInternetConnection();
}

// Stand-in for the NativeX monetization SDK's SessionListener: reports the session's creation.
package com.nativex.monetization.listeners;

public interface SessionListener {

    void createSessionCompleted(boolean success, boolean isOfferwallEnabled, String sessionId);
}

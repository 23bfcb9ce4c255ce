// Stand-in for the NativeX monetization SDK's AdEvent: what happened to an ad.
package com.nativex.monetization.enums;

public enum AdEvent {
    FETCHED,
    EXPIRED,
    DOWNLOADING
}

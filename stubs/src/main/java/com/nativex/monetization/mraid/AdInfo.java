// Stand-in for the NativeX monetization SDK's AdInfo: the ad an event is about (the app reads
// nothing from it).
package com.nativex.monetization.mraid;

public class AdInfo {
}

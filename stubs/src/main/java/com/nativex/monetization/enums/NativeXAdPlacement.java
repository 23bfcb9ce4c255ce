// Stand-in for the NativeX monetization SDK's NativeXAdPlacement: where in the app an ad shows.
package com.nativex.monetization.enums;

public enum NativeXAdPlacement {
    Main_Menu_Screen,
    Store_Open
}

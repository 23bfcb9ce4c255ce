// Stand-in for Google Play services' GCM network manager TaskParams: the tag of the task being
// run.
package com.google.android.gms.gcm;

import android.os.Bundle;

public class TaskParams {

    private final String mTag;

    /**
     * The app's tasks carry no extras, so the bundle is not kept.
     */
    public TaskParams(String tag, Bundle extras) {
        mTag = tag;
    }

    public String getTag() {
        return mTag;
    }
}

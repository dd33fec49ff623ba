// Stand-in for the TapTap SDK's logger: debug lines go to android.util.Log.
package com.taptap.sdk.kit.internal;

import android.util.Log;

public class TapLogger {
    public static void logd(String tag, String message) {
        Log.d(tag, message);
    }
}

// Stand-in for the TapTap update SDK: no update page is shown; the player declines the update.
package com.taptap.sdk.update;

import android.app.Activity;

import com.taptap.sdk.kit.internal.TapLogger;

public class TapTapUpdate {
    private static final String TAG = "TapTapUpdate";

    public static void updateGame(Activity activity, TapTapUpdateCallback callback) {
        TapLogger.logd(TAG, "updateGame declined: onCancel");
        callback.onCancel();
    }
}

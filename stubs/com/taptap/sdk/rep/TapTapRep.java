// Stand-in for the TapTap store-page (rep) SDK: a non-empty path counts as opened, nothing is shown.
package com.taptap.sdk.rep;

import com.taptap.sdk.kit.internal.TapLogger;
import com.taptap.sdk.rep.internal.TapRepResultCallback;

public class TapTapRep {
    private static final String TAG = "TapTapRep";

    public static void open(String path, TapRepResultCallback callback) {
        if (path == null || path.isEmpty()) {
            TapLogger.logd(TAG, "open path=" + path + " failed: empty path");
            callback.onRepFail(-1, "empty path");
            return;
        }
        TapLogger.logd(TAG, "open path=" + path);
        callback.onRepSuccess();
    }
}

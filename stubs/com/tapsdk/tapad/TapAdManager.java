// Stand-in for the ad SDK's manager: hands out TapAdNative loaders.
package com.tapsdk.tapad;

import android.content.Context;

import com.taptap.sdk.kit.internal.TapLogger;

public class TapAdManager {
    private static final String TAG = "TapAdManager";
    private static final TapAdManager INSTANCE = new TapAdManager();

    private TapAdManager() {
    }

    public static TapAdManager get() {
        return INSTANCE;
    }

    public TapAdNative createAdNative(Context context) {
        TapLogger.logd(TAG, "createAdNative");
        return new TapAdNative();
    }
}

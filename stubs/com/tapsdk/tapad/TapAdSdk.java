// Stand-in for the ad SDK's entry point: keeps the configuration; ads load only after init.
package com.tapsdk.tapad;

import android.content.Context;

import com.taptap.sdk.kit.internal.TapLogger;

public class TapAdSdk {
    private static final String TAG = "TapAdSdk";

    private static volatile TapAdConfig config;

    public static void init(Context context, TapAdConfig adConfig) {
        config = adConfig;
        TapLogger.logd(TAG, "init mediaId=" + adConfig.mediaId + " mediaName=" + adConfig.mediaName
                + " mediaVersion=" + adConfig.mediaVersion + " shakeEnabled=" + adConfig.shakeEnabled
                + " gameChannel=" + adConfig.gameChannel);
    }

    static boolean isInitialized() {
        return config != null;
    }
}

// Stand-in for the ad SDK's loader: a reward video loads and caches at once (no network) once
// TapAdSdk.init has been called; otherwise, or once this loader is disposed, the load fails.
package com.tapsdk.tapad;

import com.taptap.sdk.kit.internal.TapLogger;

public class TapAdNative {
    private static final String TAG = "TapAdNative";

    private boolean disposed;

    public interface RewardVideoAdListener {
        void onError(int code, String message);

        void onRewardVideoAdLoad(TapRewardVideoAd ad);

        void onRewardVideoCached(TapRewardVideoAd ad);
    }

    TapAdNative() {
    }

    public void dispose() {
        TapLogger.logd(TAG, "dispose");
        disposed = true;
    }

    public void loadRewardVideoAd(AdRequest request, RewardVideoAdListener listener) {
        if (!TapAdSdk.isInitialized()) {
            TapLogger.logd(TAG, "loadRewardVideoAd spaceId=" + request.spaceId + " failed: TapAdSdk not initialized");
            listener.onError(-1, "TapAdSdk not initialized");
            return;
        }
        if (disposed) {
            TapLogger.logd(TAG, "loadRewardVideoAd spaceId=" + request.spaceId + " failed: disposed");
            listener.onError(-1, "TapAdNative disposed");
            return;
        }
        TapLogger.logd(TAG, "loadRewardVideoAd spaceId=" + request.spaceId + " loaded");
        TapRewardVideoAd ad = new TapRewardVideoAd(request.spaceId);
        listener.onRewardVideoAdLoad(ad);
        listener.onRewardVideoCached(ad);
    }
}

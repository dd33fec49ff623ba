// Stand-in for the ad SDK's reward video: showing it plays through at once and grants the reward,
// verified unless a test's own call says the ad server refuses it.
package com.tapsdk.tapad;

import android.app.Activity;

import com.taptap.sdk.kit.internal.TapLogger;

public class TapRewardVideoAd {
    private static final String TAG = "TapRewardVideoAd";

    /** For tests only: whether the ad server verifies the reward of the ads shown next. */
    public static boolean rewardVerified = true;

    private final int spaceId;
    private RewardAdInteractionListener listener;

    public interface RewardAdInteractionListener {
        void onAdShow(TapRewardVideoAd ad);

        void onAdValidShow(TapRewardVideoAd ad);

        void onAdClick(TapRewardVideoAd ad);

        void onAdClose(TapRewardVideoAd ad);

        void onVideoComplete(TapRewardVideoAd ad);

        void onVideoError(TapRewardVideoAd ad);

        void onSkippedVideo(TapRewardVideoAd ad);

        void onRewardVerify(TapRewardVideoAd ad, boolean rewardVerify, int rewardAmount,
                            String rewardName, int errorCode, String errorMsg);
    }

    TapRewardVideoAd(int spaceId) {
        this.spaceId = spaceId;
    }

    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        this.listener = listener;
    }

    public void showRewardVideoAd(Activity activity) {
        RewardAdInteractionListener l = listener;
        if (l == null) {
            TapLogger.logd(TAG, "showRewardVideoAd spaceId=" + spaceId + " (no listener)");
            return;
        }
        TapLogger.logd(TAG, "showRewardVideoAd spaceId=" + spaceId
                + ": onAdShow, onAdValidShow, onVideoComplete, onRewardVerify(" + rewardVerified + ", 1, reward), onAdClose");
        l.onAdShow(this);
        l.onAdValidShow(this);
        l.onVideoComplete(this);
        l.onRewardVerify(this, rewardVerified, 1, "reward", rewardVerified ? 0 : 1, rewardVerified ? null : "not verified");
        l.onAdClose(this);
    }
}

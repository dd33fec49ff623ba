package com.cocos.sdk;

import android.app.Activity;
import android.content.Context;

/**
 * TapTap隐私政策工具类
 * 提供简洁的隐私政策相关操作接口
 */
public class TapTapPrivacyUtility {

    /**
     * 检查用户是否已同意隐私政策
     */
    public static boolean hasAgreedPrivacy(Context context) {
        // Reads the same preference that the dialog's buttons write.
        return PrivacyPolicyDialog.hasAgreedPrivacy(context);
    }

    public static void showPrivacyDialog(Activity activity, PrivacyPolicyDialog.OnPrivacyAgreementListener _listener) {
        // The dialog is always built and shown on the UI thread, whichever thread calls this
        // method.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PrivacyPolicyDialog privacyDialog = new PrivacyPolicyDialog(activity, _listener);
                privacyDialog.show();
            }
        });
    }
}

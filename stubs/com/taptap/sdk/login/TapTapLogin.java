// Stand-in for the TapTap login SDK: every sign-in creates a new account with random ids and a mac
// token, synchronously, and keeps it as the current account.
package com.taptap.sdk.login;

import android.app.Activity;

import com.taptap.sdk.kit.internal.TapLogger;
import com.taptap.sdk.kit.internal.callback.TapTapCallback;

import java.util.Arrays;
import java.util.UUID;

public class TapTapLogin {
    private static final String TAG = "TapTapLogin";

    private static volatile TapTapAccount currentAccount;

    public static void loginWithScopes(Activity activity, String[] scopes, TapTapCallback<TapTapAccount> callback) {
        AccessToken token = new AccessToken(randomId(), "mac", randomId(), "hmac-sha-1");
        TapTapAccount account = new TapTapAccount(randomId(), randomId(), token);
        currentAccount = account;
        TapLogger.logd(TAG, "loginWithScopes scopes=" + Arrays.toString(scopes) + " openId=" + account.getOpenId()
                + " unionId=" + account.getUnionId() + " kid=" + token.getKid());
        callback.onSuccess(account);
    }

    public static void logout() {
        TapTapAccount account = currentAccount;
        TapLogger.logd(TAG, "logout openId=" + (account == null ? null : account.getOpenId()));
        currentAccount = null;
    }

    public static TapTapAccount getCurrentTapAccount() {
        return currentAccount;
    }

    private static String randomId() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}

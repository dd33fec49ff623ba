// Stand-in for the TapTap store-page (rep) SDK's result callback.
package com.taptap.sdk.rep.internal;

public interface TapRepResultCallback {
    void onRepSuccess();

    void onRepFail(int code, String reason);
}

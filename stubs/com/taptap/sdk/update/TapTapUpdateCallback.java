// Stand-in for the TapTap update SDK's callback.
package com.taptap.sdk.update;

public interface TapTapUpdateCallback {
    void onCancel();
}

// Stand-in for the TapTap share SDK's share request: logs the share instead of opening the store
// app; 0 when shared (title and contents present), -1 otherwise.
package com.taptap.sdk.share;

import android.app.Activity;

import com.taptap.sdk.kit.internal.TapLogger;

public class TapTapShare {
    private static final String TAG = "TapTapShare";

    private final String title;
    private final String contents;

    TapTapShare(String title, String contents) {
        this.title = title;
        this.contents = contents;
    }

    public int share(Activity activity) {
        int result = (title == null || title.isEmpty() || contents == null || contents.isEmpty()) ? -1 : 0;
        TapLogger.logd(TAG, "share title=" + title + " contents=" + contents + " result=" + result);
        return result;
    }
}

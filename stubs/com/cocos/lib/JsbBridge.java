// Stand-in for the Cocos engine's JsbBridge: the native side registers with setCallback and sends
// with sendToScript; the script side registers with setScriptCallback and sends with sendToNative.
package com.cocos.lib;

import android.util.Log;

public class JsbBridge {
    private static final String TAG = "JsbBridge";

    private static volatile ICallback callback;
    private static volatile ICallback scriptCallback;

    public interface ICallback {
        void onScript(String arg0, String arg1);
    }

    /**
     * Native side: receives what the script sends through sendToNative.
     */
    public static void setCallback(ICallback cb) {
        callback = cb;
    }

    /**
     * Script side: receives what the native side sends through sendToScript.
     */
    public static void setScriptCallback(ICallback cb) {
        scriptCallback = cb;
    }

    public static void sendToScript(String arg0, String arg1) {
        Log.d(TAG, "sendToScript " + arg0 + " " + arg1);
        ICallback cb = scriptCallback;
        if (cb != null) {
            cb.onScript(arg0, arg1);
        }
    }

    public static void sendToNative(String arg0, String arg1) {
        Log.d(TAG, "sendToNative " + arg0 + " " + arg1);
        ICallback cb = callback;
        if (cb != null) {
            cb.onScript(arg0, arg1);
        }
    }
}

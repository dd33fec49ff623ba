package com.cocos.sdk;

import android.util.Log;

public class SDKLogger {
    private static final String _logTag = "3dSdk";

    /**
     * Verbose level; the event dispatcher logs every payload through this method.
     */
    public static void log(String message) {
        Log.v(_logTag, message);
    }

    public static void debug(String message) {
        Log.d(_logTag, message);
    }

    public static void info(String message) {
        Log.i(_logTag, message);
    }

    public static void warn(String message) {
        Log.w(_logTag, message);
    }

    public static void error(String message) {
        Log.e(_logTag, message);
    }


}

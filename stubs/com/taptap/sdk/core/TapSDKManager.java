// Stand-in for the TapTap core SDK's ITapSDKManager: the package name of the app given to
// TapTapSdk.init and a device id kept in that app's SharedPreferences.
package com.taptap.sdk.core;

import android.content.Context;
import android.content.SharedPreferences;

import com.taptap.payment.protocol.ITapSDKManager;
import com.taptap.sdk.kit.internal.TapLogger;
import com.taptap.sdk.servicemanager.annotation.Service;

import java.util.UUID;

@Service
public class TapSDKManager implements ITapSDKManager {
    private static final String TAG = "TapSDKManager";
    private static final String PREFS_NAME = "tap_sdk_core";
    private static final String KEY_DEVICE_ID = "device_id";

    public TapSDKManager() {
    }

    @Override
    public String getPackageName() {
        Context context = TapTapSdk.getAppContext();
        return context == null ? null : context.getPackageName();
    }

    @Override
    public String geDeviceID() {
        Context context = TapTapSdk.getAppContext();
        if (context == null) {
            TapLogger.logd(TAG, "geDeviceID deviceId=null (TapTapSdk not initialised)");
            return null;
        }
        synchronized (TapSDKManager.class) {
            SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            String deviceId = prefs.getString(KEY_DEVICE_ID, null);
            if (deviceId == null) {
                deviceId = UUID.randomUUID().toString();
                prefs.edit().putString(KEY_DEVICE_ID, deviceId).apply();
            }
            TapLogger.logd(TAG, "geDeviceID deviceId=" + deviceId);
            return deviceId;
        }
    }
}

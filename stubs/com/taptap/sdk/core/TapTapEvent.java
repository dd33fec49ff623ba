// Stand-in for the TapTap analytics SDK: logs what it records instead of sending it.
package com.taptap.sdk.core;

import com.taptap.sdk.kit.internal.TapLogger;

import org.json.JSONObject;

public class TapTapEvent {
    private static final String TAG = "TapTapEvent";

    private static volatile String userId;

    public static void clearUser() {
        TapLogger.logd(TAG, "clearUser userId=" + userId);
        userId = null;
    }

    public static void logEvent(String name, JSONObject properties) {
        TapLogger.logd(TAG, "logEvent name=" + name + " properties=" + properties);
    }

    public static void setUserId(String id, JSONObject properties) {
        userId = id;
        TapLogger.logd(TAG, "setUserId userId=" + id + " properties=" + properties);
    }

    public static void logPurchasedEvent(TapTapPurchasedEvent event) {
        TapLogger.logd(TAG, "logPurchasedEvent orderId=" + event.orderId + " itemId=" + event.itemId
                + " amount=" + event.amount + " currency=" + event.currency
                + " paymentMethod=" + event.paymentMethod + " properties=" + event.properties);
    }
}

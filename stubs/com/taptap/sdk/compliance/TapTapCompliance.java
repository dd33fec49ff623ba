// Stand-in for the TapTap anti-addiction (compliance) SDK: every player passes (code 500), every
// payment is within the limit, and submitted payments are only logged.
package com.taptap.sdk.compliance;

import android.app.Activity;

import com.taptap.sdk.compliance.bean.CheckPaymentResult;
import com.taptap.sdk.kit.internal.TapLogger;
import com.taptap.sdk.kit.internal.callback.TapTapCallback;

import java.util.HashMap;
import java.util.Map;

import kotlinx.serialization.json.JsonElement;
import kotlinx.serialization.json.JsonElementKt;
import kotlinx.serialization.json.JsonObject;

public class TapTapCompliance {
    private static final String TAG = "TapTapCompliance";

    private static volatile TapTapComplianceCallback complianceCallback;
    private static volatile String userId;

    public static void registerComplianceCallback(TapTapComplianceCallback callback) {
        complianceCallback = callback;
    }

    public static void startup(Activity activity, String id) {
        userId = id;
        TapLogger.logd(TAG, "startup userId=" + id + " code=500");
        TapTapComplianceCallback callback = complianceCallback;
        if (callback != null) {
            callback.onComplianceResult(500, new HashMap<String, Object>());
        }
    }

    public static void exit() {
        TapLogger.logd(TAG, "exit userId=" + userId);
        userId = null;
    }

    public static void checkPaymentLimit(Activity activity, int amount, TapTapCallback<CheckPaymentResult> callback) {
        TapLogger.logd(TAG, "checkPaymentLimit amount=" + amount + " status=true");
        callback.onSuccess(new CheckPaymentResult(true));
    }

    public static void submitPayment(long amount, TapTapCallback<JsonElement> callback) {
        JsonObject result = new JsonObject(Map.of("amount", JsonElementKt.JsonPrimitive(Long.valueOf(amount))));
        TapLogger.logd(TAG, "submitPayment amount=" + amount + " result=" + result);
        callback.onSuccess(result);
    }
}

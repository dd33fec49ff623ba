// Stand-in for the TapTap core SDK's entry point: keeps the options and the app context and starts
// the IAP module.
package com.taptap.sdk.core;

import android.content.Context;

import com.taptap.payment.iap.initializers.TapIAPStarter;
import com.taptap.sdk.compliance.option.TapTapComplianceOptions;
import com.taptap.sdk.kit.internal.TapLogger;

public class TapTapSdk {
    private static final String TAG = "TapTapSdk";

    private static volatile Context appContext;
    private static volatile TapTapSdkOptions sdkOptions;
    private static volatile TapTapComplianceOptions complianceOptions;

    public static void init(Context context, TapTapSdkOptions options, TapTapComplianceOptions compliance) {
        Context app = context.getApplicationContext();
        appContext = app != null ? app : context;
        sdkOptions = options;
        complianceOptions = compliance;
        TapLogger.logd(TAG, "init clientId=" + options.clientId + " region=" + options.region
                + " enableLog=" + options.enableLog + " package=" + appContext.getPackageName());
        TapIAPStarter.INSTANCE.init(context, options.getClientId());
    }

    static Context getAppContext() {
        return appContext;
    }
}

// Stand-in for the TapTap anti-addiction (compliance) SDK's result callback.
package com.taptap.sdk.compliance;

import java.util.Map;

public interface TapTapComplianceCallback {
    void onComplianceResult(int code, Map extra);
}

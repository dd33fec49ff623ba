// Stand-in for the TapTap compliance SDK's payment-limit check result.
package com.taptap.sdk.compliance.bean;

public class CheckPaymentResult {
    private final boolean status;

    public CheckPaymentResult(boolean status) {
        this.status = status;
    }

    public boolean getStatus() {
        return status;
    }
}

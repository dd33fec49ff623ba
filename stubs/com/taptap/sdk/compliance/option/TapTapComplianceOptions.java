// Stand-in for the TapTap compliance SDK's options: two switches, kept but not acted on.
package com.taptap.sdk.compliance.option;

public class TapTapComplianceOptions {
    private final boolean option1;
    private final boolean option2;

    public TapTapComplianceOptions(boolean option1, boolean option2) {
        this.option1 = option1;
        this.option2 = option2;
    }
}

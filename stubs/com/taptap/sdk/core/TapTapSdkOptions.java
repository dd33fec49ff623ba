// Stand-in for the TapTap core SDK's options: client id, client token, region and the log switch.
package com.taptap.sdk.core;

public class TapTapSdkOptions {
    final String clientId;
    final String clientToken;
    final int region;
    boolean enableLog;

    public TapTapSdkOptions(String clientId, String clientToken, int region) {
        this.clientId = clientId;
        this.clientToken = clientToken;
        this.region = region;
    }

    public String getClientId() {
        return clientId;
    }

    public void setEnableLog(boolean enableLog) {
        this.enableLog = enableLog;
    }
}

// Stand-in for the ad SDK's custom controller: lets the app supply device data; no IMEI by default.
package com.tapsdk.tapad;

public class TapAdCustomController {
    public String getDevImei() {
        return "";
    }
}

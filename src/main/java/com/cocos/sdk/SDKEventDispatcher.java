package com.cocos.sdk;

import com.cocos.lib.JsbBridge;

import org.json.JSONObject;

/**
 * Every event reaches the script as a JSON string of the form {"code":N,"data":...}. Event names
 * must match the names the script side listens for.
 */
public class SDKEventDispatcher {
    public static final String EVENT_REWARDED_VIDEO_AD = "RewardedVideoAd";
    public static final String EVENT_INIT = "InitSdk";
    public static final String EVENT_LOGIN = "Login";
    public static final String EVENT_LOGIN_STATUS = "LoginStatus";
    public static final String EVENT_LOGOUT = "Logout";
    public static final String EVENT_UPLOAD_ROLE_INFO = "UploadRoleInfo";
    public static final String EVENT_PAYMENT = "Payment";
    public static final String EVENT_QUICK_CUSTOM_SERVICE = "QuickCustomService";
    public static final String EVENT_REPORT_EVENT = "ReportEvent";
    public static final String EVENT_REPORT_LOGIN = "ReportLogin";
    public static final String EVENT_REPORT_REGISTER = "ReportRegister";
    public static final String EVENT_REPORT_PAY = "ReportPay";
    public static final String EVENT_TAP_TAP_OPEN_LINK = "TapTapOpenLink";
    public static final String EVENT_SHARE_APP_TO_TAP_TAP = "ShareAppToTapTap";
    public static final String EVENT_SHARE_WEB_PAGE_TO_WECHAT = "ShareWebPageToWechat";
    public static final String EVENT_CHECK_FORCE_UPDATE = "checkForceUpdate";
    public static final String EVENT_QUICK_EXIT = "QuickExit";
    public static final String EVENT_SHOW_PRIVACY = "showPrivacyDialog";

    public static int ErrCodeSuccess = 0;
    public static int ErrCodeFailure = 1;

    public static void dispatchEvent(final String eventName,final int code,final JSONObject data) {
        if(data != null) {
            // A JSONObject is sent as its string form, so the script receives data as a nested
            // JSON string, not an object.
            dispatchEvent(eventName,code,data.toString());
        } else {
            dispatchEvent(eventName,code);
        }
    }

    public static void dispatchEvent(final String eventName,final int code,final String data) {
        JSONObject result = new JSONObject();
        try {
            result.put("code",code);
            result.put("data",data);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        String dataString = result.toString();
        // Every dispatched payload is logged at verbose level, data included.
        SDKLogger.log(eventName + ":"+dataString);
        JsbBridge.sendToScript(eventName, dataString);
    }

    public static void dispatchEvent(final String eventName,final int code) {
        JSONObject result = new JSONObject();
        try {
            result.put("code",code);
            // org.json removes the key when the value is null, so the payload becomes just
            // {"code":N}. A null string in the overload above gives the same result.
            result.put("data",null);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        String data = result.toString();
        SDKLogger.log(eventName + ":"+data);
        JsbBridge.sendToScript(eventName, data);
    }
}

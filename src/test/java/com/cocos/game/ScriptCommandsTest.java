package com.cocos.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.cocos.sdk.SDKEventDispatcher;
import com.tapsdk.tapad.TapRewardVideoAd;
import com.taptap.payment.iap.initializers.TapIAPStarter;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/** The script commands other than Payment, sent through JsbBridge to the started app. */
@RunWith(RobolectricTestRunner.class)
public class ScriptCommandsTest {
    /**
     * InitSdk payload with all three keys; dropping enableLog, as the InitSdk test does, turns the
     * answer into 1.
     */
    static final String INIT = "{\"clientId\":\"test-client\",\"clientToken\":\"test-token\",\"enableLog\":false}";

    private AppHarness app;

    @Before
    public void start() {
        app = new AppHarness(null);
    }

    /**
     * If no reply came, last gives null and getInt throws NullPointerException, so a missing reply
     * shows up as an error rather than an assertion failure.
     */
    private int code(String event) throws Exception {
        return app.last(event).getInt("code");
    }

    /** The stand-ins' log lines under that tag since the test began, joined. */
    static String logged(String tag) {
        StringBuilder lines = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            lines.append(item.msg).append('\n');
        }
        return lines.toString();
    }

    @Test
    public void privacyAgreeAnswersZeroAndIsKept() throws Exception {
        app.send("showPrivacyDialog", "");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // No reply exists for the command until a button is tapped.
        assertNull(app.last("showPrivacyDialog"));
        app.tap("同意");
        assertFalse(dialog.isShowing());
        assertEquals(0, code("showPrivacyDialog"));

        // Clearing events makes code read only the second answer, and the same dialog still being
        // latest shows no dialog opened again, so a kept agreement is answered at once.
        app.events.clear();
        app.send("showPrivacyDialog", "");
        assertEquals(0, code("showPrivacyDialog"));
        assertEquals(dialog, ShadowDialog.getLatestDialog());
    }

    @Test
    public void privacyDisagreeFinishesTheGame() {
        app.send("showPrivacyDialog", "");
        app.tap("不同意");
        // Disagreeing finishes the first activity and sends no reply at all.
        assertTrue(app.activities.get(0).isFinishing());
        assertTrue(app.events.isEmpty());
    }

    @Test
    public void initSdkStartsTheIapModuleAndNeedsEveryKey() throws Exception {
        app.send("InitSdk", INIT);
        assertEquals(0, code("InitSdk"));
        assertEquals("test-client", TapIAPStarter.INSTANCE.getClientId());

        app.send("InitSdk", "{\"clientId\":\"test-client\",\"clientToken\":\"test-token\"}");
        assertEquals(1, code("InitSdk"));
    }

    @Test
    public void loginStatusFollowsLoginAndLogout() throws Exception {
        app.send("Login", "");
        assertEquals(0, code("Login"));
        // The user arrives as a JSON string inside data, so it is parsed again before each key is
        // checked to be non-empty.
        JSONObject user = new JSONObject(app.last("Login").getString("data"));
        for (String key : new String[]{"openId", "tokenType", "macKey", "macAlgorithm", "kid"}) {
            assertFalse(key, user.getString(key).isEmpty());
        }
        app.send("LoginStatus", "");
        assertEquals(0, code("LoginStatus"));
        assertEquals(user.toString(), new JSONObject(app.last("LoginStatus").getString("data")).toString());

        app.send("Logout", "");
        assertEquals(0, code("Logout"));
        app.send("LoginStatus", "");
        assertEquals(1, code("LoginStatus"));
    }

    @Test
    public void rewardedVideoAdSucceedsOnlyOnAVerifiedRewardAndNeedsAdUnitId() throws Exception {
        app.send("InitSdk", INIT);
        app.send("RewardedVideoAd", "{\"adUnitId\":1001}");
        assertEquals(0, code("RewardedVideoAd"));

        app.send("RewardedVideoAd", "{}");
        assertEquals(1, code("RewardedVideoAd"));

        // rewardVerified is static and read by every later test, so the finally block restores it
        // even when the assertion fails.
        TapRewardVideoAd.rewardVerified = false;
        try {
            app.send("RewardedVideoAd", "{\"adUnitId\":1001}");
            assertEquals(1, code("RewardedVideoAd"));
        } finally {
            TapRewardVideoAd.rewardVerified = true;
        }
    }

    @Test
    public void openLinkNeedsPath() throws Exception {
        app.send("TapTapOpenLink", "{\"path\":\"/app/123\"}");
        assertEquals(0, code("TapTapOpenLink"));
        assertTrue(logged("TapTapRep").contains("/app/123"));

        app.send("TapTapOpenLink", "{}");
        assertEquals(1, code("TapTapOpenLink"));
    }

    @Test
    public void declinedForceUpdateAnswersOne() throws Exception {
        app.send("checkForceUpdate", "");
        assertEquals(1, code("checkForceUpdate"));
    }

    @Test
    public void reportsReachTheEventsStandIn() {
        // Properties travel as a JSON string inside the argument; the second report's properties
        // are not JSON, and that event must not reach the log.
        app.send("ReportEvent", "{\"eventName\":\"level_up\",\"properties\":\"{\\\"level\\\":7}\"}");
        app.send("ReportEvent", "{\"eventName\":\"broken\",\"properties\":\"level 7\"}");
        app.send("Login", "");
        app.send("ReportLogin", "player-42");
        app.send("ReportPay", "{\"orderId\":\"o-9\",\"amount\":6.5,\"currency\":\"CNY\",\"reason\":\"coin_60\",\"method\":\"wechat\"}");

        String events = logged("TapTapEvent");
        assertTrue(events, events.contains("level_up") && events.contains("{\"level\":7}"));
        assertFalse(events, events.contains("broken"));
        assertTrue(events, events.contains("player-42"));
        for (String value : new String[]{"o-9", "6.5", "CNY", "coin_60", "wechat"}) {
            assertTrue(value, events.contains(value));
        }
        // Report commands send no reply to the script.
        assertTrue(app.events.stream().noneMatch(e -> e[0].startsWith("Report")));
    }

    @Test
    public void shareNeedsDescription() throws Exception {
        app.send("ShareAppToTapTap", "{\"title\":\"露营餐车\",\"description\":\"来玩\"}");
        assertEquals(0, code("ShareAppToTapTap"));

        app.send("ShareAppToTapTap", "{\"title\":\"露营餐车\"}");
        assertEquals(1, code("ShareAppToTapTap"));
    }

    @Test
    public void dispatcherSendsDataAsItsStringFormOrLeavesItOut() throws Exception {
        // The data object is sent as its string form, hence the escaped quotes; with null data the
        // key is left out, and events hold the reply text at index 1.
        SDKEventDispatcher.dispatchEvent("Custom", 3, new JSONObject().put("level", 7));
        assertEquals("{\"code\":3,\"data\":\"{\\\"level\\\":7}\"}", app.events.get(0)[1]);

        SDKEventDispatcher.dispatchEvent("Custom", 1, (JSONObject) null);
        assertEquals("{\"code\":1}", app.events.get(1)[1]);
    }
}

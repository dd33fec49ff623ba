/*
 * Drives the Payment script command end to end through AppHarness. Before each test, a fresh
 * harness prints into screen, initializes the SDK and signs in. The tests then send Payment
 * requests and tap through the pay page, the WeChat activities and the confirm dialog. Results are
 * read from the latest Payment event's code, which is 0 for a finished order and 1 for the other
 * outcomes here. Effects are read from the IAPNet, PaymentNetExternal and TapTapCompliance logs
 * via ScriptCommandsTest.logged, and from PaymentNetExternal's trade status.
 */
package com.cocos.game;

import static com.cocos.game.ScriptCommandsTest.INIT;
import static com.cocos.game.ScriptCommandsTest.logged;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

import com.taptap.payment.checkout.page.pay.dialog.ConfirmPaymentDialog;
import com.taptap.payment.core.net.PaymentNetExternal;
import com.taptap.payment.wechat.WechatH5PayActivity;
import com.taptap.payment.wechat.WechatPayActivity;
import com.taptap.payment.wechat.WechatPayment;
import com.taptap.sdk.login.TapTapLogin;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.Dispatchers;

/** The Payment command end to end: IAP order, pay page, WeChat pay, confirm, finish. */
@RunWith(RobolectricTestRunner.class)
public class PaymentTest {
    /**
     * Collects the harness's PAGE, DIALOG, button and text lines, so tests can check what was
     * shown.
     */
    private final ByteArrayOutputStream screen = new ByteArrayOutputStream();
    private AppHarness app;

    @Before
    public void signIn() {
        // Autoflush keeps screen current after each printed line.
        app = new AppHarness(new PrintStream(screen, true, StandardCharsets.UTF_8));
        app.send("InitSdk", INIT);
        app.send("Login", "");
    }

    private void pay(String orderId) {
        // An amount of 6 is what the pay page shows as ¥6.00.
        app.send("Payment", "{\"productId\":\"coin_60\",\"orderId\":\"" + orderId + "\",\"amount\":6}");
    }

    private int paymentCode() throws Exception {
        // Reads only the latest Payment event, so tests clear events before a second payment.
        return app.last("Payment").getInt("code");
    }

    /** The id of the latest order the IAP stand-in created. */
    private static String orderId() {
        // The latest log line starting with "create " is used, and its second space-separated
        // token is the order id.
        String[] lines = logged("IAPNet").split("\n");
        for (int i = lines.length - 1; i >= 0; i--) {
            if (lines[i].startsWith("create ")) {
                return lines[i].split(" ")[1];
            }
        }
        throw new AssertionError("no order");
    }

    /** Pays with the WeChat app, which is not installed here: the confirm dialog shows. */
    private String payWithWechatApp() {
        pay("game-order");
        String shown = screen.toString(StandardCharsets.UTF_8);
        assertTrue(shown, shown.contains("60 金币") && shown.contains("¥6.00"));
        assertTrue(shown, shown.contains("[wechat_pay_app]") && shown.contains("[wechat_pay_h5]"));
        app.tap("wechat_pay_app");
        // The activity the tap started is the last one the harness added.
        Activity wechat = app.activities.get(app.activities.size() - 1);
        assertEquals(WechatPayActivity.class, wechat.getClass());
        Intent intent = wechat.getIntent();
        for (String field : new String[]{WechatPayment.WECHAT_APP_ID, WechatPayment.WECHAT_PARTNER_ID,
                WechatPayment.WECHAT_PREPAY_ID, WechatPayment.WECHAT_NONCE_STR, WechatPayment.WECHAT_TIMESTAMP,
                WechatPayment.WECHAT_PACKAGE, WechatPayment.WECHAT_SIGN}) {
            assertFalse(field, intent.getStringExtra(field).isEmpty());
        }
        // WeChat is not installed here, so WechatPayActivity reports a failure and finishes, and
        // the confirm dialog follows.
        assertTrue(wechat.isFinishing());
        assertTrue(ShadowDialog.getLatestDialog() instanceof ConfirmPaymentDialog);
        // The transaction extra is the trade id that PaymentNetExternal's status is checked
        // against.
        return intent.getStringExtra("transaction");
    }

    @Test
    public void unpaidTradeConfirmedAnswersOneAndIsCancelled() throws Exception {
        String trade = payWithWechatApp();
        app.tap("已完成支付");
        assertEquals(1, paymentCode());
        // Confirming an unpaid trade leaves it cancelled and answers code 1.
        assertEquals(PaymentNetExternal.Status.CANCELLED, PaymentNetExternal.INSTANCE.statusOf(trade));
    }

    @Test
    public void aSecondQuickTapStartsNoSecondPayment() throws Exception {
        pay("game-order");
        Button wechat = AppHarness.findButton(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "wechat_pay_app");
        // Every IO thread is held, so the first tap's payment has not begun when the second lands.
        int threads = Math.max(64, Runtime.getRuntime().availableProcessors());
        CountDownLatch busy = new CountDownLatch(threads);
        CountDownLatch release = new CountDownLatch(1);
        for (int i = 0; i < threads; i++) {
            Dispatchers.getIO().dispatch(EmptyCoroutineContext.INSTANCE, () -> {
                busy.countDown();
                try {
                    release.await();
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            });
        }
        // Waits until every blocking task is running before the two taps.
        busy.await();
        wechat.performClick();
        wechat.performClick();
        release.countDown();
        // Once released, the queued payment work runs, and settle waits for it to finish.
        app.settle();
        // Splitting with limit -1 gives one piece more than there are matches, so one createTrade
        // log line gives two pieces and a count of 1.
        assertEquals(1, logged("PaymentNetExternal").split("createTrade ", -1).length - 1);
    }

    @Test
    public void paidTradeConfirmedFinishesTheOrder() throws Exception {
        String trade = payWithWechatApp();
        // The trade is marked paid before confirming, so this run takes the finish path.
        PaymentNetExternal.INSTANCE.markPaid(trade);
        app.tap("已完成支付");
        assertEquals(0, paymentCode());
        assertTrue(logged("IAPNet").contains("finished " + orderId()));
        // A finished order also reports its amount to TapTapCompliance.
        assertTrue(logged("TapTapCompliance").contains("submitPayment amount=6"));
    }

    @Test
    public void cancelInConfirmOrClosingThePageAnswersOneAndClosesTheOrder() throws Exception {
        payWithWechatApp();
        app.tap("取消");
        assertEquals(1, paymentCode());
        assertTrue(logged("IAPNet").contains("closed " + orderId()));

        // Clearing events makes paymentCode read only the second payment's answer, and orderId now
        // finds the second order.
        app.events.clear();
        pay("game-order-2");
        // Closing the pay page without choosing a method also answers 1 and closes the order.
        app.tap("关闭");
        assertEquals(1, paymentCode());
        assertTrue(logged("IAPNet").contains("closed " + orderId()));
    }

    @Test
    public void h5ReturnGoesToConfirmAndBackCancels() throws Exception {
        pay("game-order");
        app.tap("wechat_pay_h5");
        Activity h5 = app.activities.get(app.activities.size() - 1);
        assertEquals(WechatH5PayActivity.class, h5.getClass());
        // The content view's first child is the WebView that the activity passed to
        // setContentView.
        WebView page = (WebView) ((ViewGroup) h5.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith("https://"));
        // Calling the client directly stands for the page returning to the result URL; true means
        // the URL was caught.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, WechatPayment.Companion.createResultUrl()));
        // settle lets the finished activity's report reach the confirm dialog.
        app.settle();
        assertTrue(h5.isFinishing());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        app.tap("已完成支付");
        assertEquals(1, paymentCode());

        app.events.clear();
        pay("game-order-2");
        app.tap("wechat_pay_h5");
        // Back on the H5 page reports a cancel, so the order is closed without any confirm.
        app.activities.get(app.activities.size() - 1).onBackPressed();
        app.settle();
        assertEquals(1, paymentCode());
        assertTrue(logged("IAPNet").contains("closed " + orderId()));
    }

    @Test
    public void paymentSignsInFirstWhenNobodyIs() {
        // With nobody signed in, Payment signs in first and then shows the pay page.
        app.send("Logout", "");
        pay("game-order");
        assertNotNull(TapTapLogin.getCurrentTapAccount());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(screen.toString(StandardCharsets.UTF_8).contains("DIALOG PayPageDialog"));
    }

    @Test
    public void unknownProductOrMissingAmountAnswersOne() throws Exception {
        app.send("Payment", "{\"productId\":\"no-such-product\",\"orderId\":\"o\",\"amount\":6}");
        assertEquals(1, paymentCode());

        app.events.clear();
        // A request without amount also answers 1.
        app.send("Payment", "{\"productId\":\"coin_60\",\"orderId\":\"o\"}");
        assertEquals(1, paymentCode());
    }
}

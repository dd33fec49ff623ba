/*
 * Loads the pay URL from the intent extra into a JavaScript-enabled WebView and watches each
 * navigation. The first URL that starts with the result URL is caught before it loads and reported
 * as a null result. Reporting finishes the activity. Back never navigates the page and reports a
 * cancel instead.
 */
package com.taptap.payment.wechat

import android.app.Activity
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import com.taptap.payment.protocol.error.ErrorCode
import com.taptap.payment.protocol.error.PaymentException

/**
 * Shows WeChat's H5 pay page; its return to [WechatPayment.createResultUrl] ends the payment, and
 * back is a cancel.
 */
class WechatH5PayActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val webView = WebView(this)
        webView.settings.javaScriptEnabled = true
        webView.webViewClient = object : WebViewClient() {
            @Deprecated("Deprecated in Java")
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                // Returning false lets the WebView load any other URL itself. Returning true keeps
                // the result URL from loading, because the activity is about to finish.
                if (!url.startsWith(WechatPayment.createResultUrl())) return false
                reportWechatResult(null)
                return true
            }
        }
        setContentView(webView)
        // A missing extra becomes an empty string, so loadUrl is never given null.
        webView.loadUrl(intent.getStringExtra(WechatPayment.ARG_PAY_URL_KEY) ?: "")
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        reportWechatResult(PaymentException(ErrorCode.PAYMENT_CANCEL, "user cancel"))
    }
}

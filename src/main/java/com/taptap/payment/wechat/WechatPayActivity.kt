/*
 * onCreate builds an IWXAPI for the app id extra and keeps it in api. It then reports a failure at
 * once, or sends WeChat a PayReq filled from the seven order extras. WeChat's reply comes back
 * through onNewIntent, which passes the intent to the kept api with this activity as handler. That
 * leads to onResp, which turns errCode into a null, cancel or failure result. Every outcome goes
 * through reportWechatResult, which calls the shared callback and then finishes the activity.
 */
package com.taptap.payment.wechat

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.taptap.payment.protocol.error.ErrorCode
import com.taptap.payment.protocol.error.PaymentException
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory

/**
 * Hands the WeChat order from the intent extras to WeChat and reports WeChat's answer, or that
 * WeChat could not take the order, to the WeChat result callback.
 */
class WechatPayActivity : Activity(), IWXAPIEventHandler {

    /**
     * Set in onCreate and read by onNewIntent. While it is still null, a new intent is not passed
     * on to WeChat.
     */
    private var api: IWXAPI? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val appId = intent.getStringExtra(WechatPayment.WECHAT_APP_ID)
        val api = WXAPIFactory.createWXAPI(this, appId, true)
        // Kept before the install check, so api is set even when onCreate returns early.
        this.api = api
        if (!api.isWXAppInstalled) {
            reportWechatResult(PaymentException(ErrorCode.PAYMENT_FAILED, "WeChat is not installed"))
            return
        }
        // Registration happens only after WeChat is known to be installed.
        api.registerApp(appId)
        val request = PayReq().apply {
            this.appId = appId
            partnerId = intent.getStringExtra(WechatPayment.WECHAT_PARTNER_ID)
            prepayId = intent.getStringExtra(WechatPayment.WECHAT_PREPAY_ID)
            nonceStr = intent.getStringExtra(WechatPayment.WECHAT_NONCE_STR)
            timeStamp = intent.getStringExtra(WechatPayment.WECHAT_TIMESTAMP)
            packageValue = intent.getStringExtra(WechatPayment.WECHAT_PACKAGE)
            sign = intent.getStringExtra(WechatPayment.WECHAT_SIGN)
        }
        // A true result leaves the activity open to wait for onNewIntent. A false result reports a
        // failure and finishes.
        if (!api.sendReq(request)) {
            reportWechatResult(PaymentException(ErrorCode.PAYMENT_FAILED, "WeChat did not take the order"))
        }
    }

    /** WeChat's answer comes back as a new intent. */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replacing the intent makes getIntent return WeChat's reply from now on.
        setIntent(intent)
        api?.handleIntent(intent, this)
    }

    override fun onReq(request: BaseReq?) {
        // WeChat sends no requests to a payment.
    }

    override fun onResp(response: BaseResp) {
        reportWechatResult(
            when (response.errCode) {
                BaseResp.ErrCode.ERR_OK -> null
                BaseResp.ErrCode.ERR_USER_CANCEL -> PaymentException(ErrorCode.PAYMENT_CANCEL, "user cancel")
                else -> PaymentException(ErrorCode.PAYMENT_FAILED, response.errStr ?: "WeChat pay failed ${response.errCode}")
            }
        )
    }
}

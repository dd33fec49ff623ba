package com.taptap.payment.wechat

import android.app.Activity

/** What the WeChat pay activities report to: null when paid, else why not. */
interface WechatResultInternalCallback {
    fun onResult(exception: Throwable?)
}

private var wechatResultCallback: WechatResultInternalCallback? = null

fun setWechatResultCallback(callback: WechatResultInternalCallback?) {
    wechatResultCallback = callback
}

internal fun Activity.reportWechatResult(exception: Throwable?) {
    wechatResultCallback?.onResult(exception)
    finish()
}

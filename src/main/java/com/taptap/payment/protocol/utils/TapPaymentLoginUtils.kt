package com.taptap.payment.protocol.utils

import android.app.Activity
import com.taptap.sdk.kit.internal.callback.TapTapCallback
import com.taptap.sdk.kit.internal.exception.TapTapException
import com.taptap.sdk.login.TapTapAccount
import com.taptap.sdk.login.TapTapLogin
import org.json.JSONObject

object TapPaymentLoginUtils {

    /** The open id of the signed-in TapTap account, or null when nobody is signed in. */
    val openId: String?
        get() = TapTapLogin.getCurrentTapAccount()?.openId

    /** Signs in through TapTap and answers a JSON string holding the account's "openid". */
    fun login(activity: Activity, callback: TapTapCallback<String>) {
        TapTapLogin.loginWithScopes(activity, arrayOf("public_profile"), object : TapTapCallback<TapTapAccount> {
            override fun onSuccess(result: TapTapAccount) {
                callback.onSuccess(JSONObject().put("openid", result.openId).toString())
            }

            override fun onFail(exception: TapTapException) {
                callback.onFail(exception)
            }

            override fun onCancel() {
                callback.onCancel()
            }
        })
    }
}

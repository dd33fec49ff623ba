/*
 * Opens the pay page dialog for one order and reports through CheckOutOpenCallback. The builder
 * returns null when no params were set, so callers must check the result before calling open. open
 * reports success as soon as the dialog is shown. The dialog reports the payment's outcome later
 * through onOpenCompletion.
 */
package com.taptap.payment.checkout.api

import android.app.Activity
import com.taptap.payment.checkout.api.bean.TapTapCheckOutParams
import com.taptap.payment.checkout.page.pay.PayPageDialog
import com.taptap.payment.protocol.bean.TapPaymentResponseCode
import com.taptap.payment.protocol.bean.TapPaymentResult

/** Opens the pay page for one order. */
class TapTapCheckOut private constructor(private val params: TapTapCheckOutParams) {

    class Builder {
        private var params: TapTapCheckOutParams? = null

        fun params(params: TapTapCheckOutParams) = apply { this.params = params }

        /** Null when no params were given. */
        fun build(): TapTapCheckOut? = params?.let { TapTapCheckOut(it) }
    }

    fun open(activity: Activity, callback: CheckOutOpenCallback) {
        // A finishing activity cannot host the dialog, so open fails at once and no page is shown.
        if (activity.isFinishing) {
            callback.onOpenFail(TapPaymentResult(TapPaymentResponseCode.ERROR, "activity is finishing"))
            return
        }
        PayPageDialog(activity, params, callback).show()
        callback.onOpenSuccess()
    }
}

interface CheckOutOpenCallback {
    fun onOpenSuccess()

    fun onOpenFail(error: TapPaymentResult)

    /** The pay page closed with the payment's outcome. */
    fun onOpenCompletion(result: TapPaymentResult)
}

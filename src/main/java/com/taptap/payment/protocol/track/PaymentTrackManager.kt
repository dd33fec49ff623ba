package com.taptap.payment.protocol.track

import com.taptap.sdk.kit.internal.TapLogger

object PaymentTrackManager {
    private const val TAG = "PaymentTrack"

    fun traceBusiness(params: Map<String, Any?>) {
        TapLogger.logd(TAG, params.toString())
    }
}

/** Technical tracking of the payment's duration; providers skip it when no implementation is registered. */
interface ITapPayTechTrack {
    fun setPaymentDurationEndType(type: String, reason: String)
}

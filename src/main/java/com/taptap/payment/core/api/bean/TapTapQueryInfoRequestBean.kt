/*
 * A payment method choice for one transaction. pay copies every field except stripePaymentMethod
 * into the trade request.
 */
package com.taptap.payment.core.api.bean

data class TapTapQueryInfoRequestBean(
    val transactionId: String,
    val method: String,
    val methodType: String? = null,
    val methodHash: String? = null,
    val stripePaymentMethod: String? = null
)

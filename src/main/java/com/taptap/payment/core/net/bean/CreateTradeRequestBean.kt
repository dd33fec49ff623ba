/*
 * Trade request for the server that joins the chosen method with the provider's device data and
 * return URL.
 */
package com.taptap.payment.core.net.bean

internal data class CreateTradeRequestBean(
    val transactionId: String,
    val method: String,
    val methodType: String?,
    val methodHash: String?,
    val deviceData: String,
    val returnUrl: String
)

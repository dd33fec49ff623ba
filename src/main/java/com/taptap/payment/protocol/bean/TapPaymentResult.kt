/*
 * A payment call's outcome: a response code plus an optional message that defaults to null.
 */
package com.taptap.payment.protocol.bean

enum class TapPaymentResponseCode {
    OK,
    ERROR,
    USER_CANCELED,
    DEVELOPER_ERROR,
    LOGIN_CANCEL,
    LOGIN_ERROR
}

data class TapPaymentResult(
    val responseCode: TapPaymentResponseCode,
    val message: String? = null
)

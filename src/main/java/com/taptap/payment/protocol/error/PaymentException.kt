/*
 * Error codes, and an exception carrying one code and a non-null message. to() maps PAYMENT_CANCEL
 * to USER_CANCELED and every other code to ERROR, keeping the message; the pay page reports
 * failures this way.
 */
package com.taptap.payment.protocol.error

import com.taptap.payment.protocol.bean.TapPaymentResponseCode
import com.taptap.payment.protocol.bean.TapPaymentResult

enum class ErrorCode {
    PAYMENT_FAILED,
    PAYMENT_CANCEL,
    PAYMENT_DOUBLE_CONFIRM_ERROR,
    PAYMENT_PARAMS_ERROR,
    NETWORK_ERROR
}

class PaymentException(val code: ErrorCode, override val message: String) : Exception(message) {

    fun to(): TapPaymentResult = TapPaymentResult(
        if (code == ErrorCode.PAYMENT_CANCEL) TapPaymentResponseCode.USER_CANCELED else TapPaymentResponseCode.ERROR,
        message
    )
}

class OtherException(val code: ErrorCode, override val message: String) : Exception(message)

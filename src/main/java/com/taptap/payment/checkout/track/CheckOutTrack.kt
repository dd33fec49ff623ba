/*
 * Sends checkout tracking events as maps to PaymentTrackManager. CheckOutBusinessTrack stamps each
 * event with the session id last set, so setSessionId must come before a session's events.
 * CheckOutTechnologyTrack.ConfirmPayment stamps method, provider and transaction id from its
 * setters in the same way, and SessionDuration sends an event on every assignment of its
 * properties.
 */
package com.taptap.payment.checkout.track

import com.taptap.payment.protocol.track.PaymentTrackManager

object CheckOutBusinessTrack {
    /**
     * Events sent before setSessionId carry this initial value.
     */
    private var sessionId: String = ""

    fun setSessionId(sessionId: String) {
        this.sessionId = sessionId
    }

    fun paymentToLogin(tapClientInstalled: Boolean) =
        trace("payment_to_login", "tap_client_installed" to tapClientInstalled)

    fun paymentLoginSucceedResult(openId: String) = trace("payment_login_succeed", "open_id" to openId)

    fun paymentLoginCancelResult() = trace("payment_login_cancel")

    fun paymentLoginFailedResult() = trace("payment_login_failed")

    object StatusPage {
        fun viewConfirmPaymentDialog(transactionId: String?) =
            trace("view_confirm_payment_dialog", "transaction_id" to transactionId)

        fun clickConfirmDialogSureButton(transactionId: String?) =
            trace("click_confirm_dialog_sure", "transaction_id" to transactionId)

        fun clickConfirmDialogCancelButton(transactionId: String?) =
            trace("click_confirm_dialog_cancel", "transaction_id" to transactionId)
    }

    private fun trace(action: String, vararg params: Pair<String, Any?>) {
        // Action and session id come first and the spread params follow. Because mapOf keeps the
        // last value for a repeated key, a param named action or session_id replaces them; for
        // example, trace("x", "action" to "y") sends action y.
        PaymentTrackManager.traceBusiness(mapOf("action" to action, "session_id" to sessionId, *params))
    }
}

object CheckOutTechnologyTrack {

    object SessionDuration {
        /**
         * Every assignment sends a session_method event, even one setting null or the same value.
         */
        var method: String? = null
            set(value) {
                field = value
                PaymentTrackManager.traceBusiness(mapOf("action" to "session_method", "method" to value))
            }
        var provider: String? = null
            set(value) {
                field = value
                PaymentTrackManager.traceBusiness(mapOf("action" to "session_provider", "provider" to value))
            }
    }

    object ConfirmPayment {
        /**
         * Shared by every confirm event until changed. Events sent without calling
         * setPaymentMethod and setTransactionId first carry whatever values were set last.
         */
        private var method = ""
        private var provider = ""
        private var transactionId = ""

        fun setPaymentMethod(method: String, provider: String) {
            this.method = method
            this.provider = provider
        }

        fun setTransactionId(transactionId: String) {
            this.transactionId = transactionId
        }

        fun confirmOrderStart() = trace("confirm_order_start")

        fun doubleCheckStart() = trace("double_check_start")

        fun succeed() = trace("confirm_succeed")

        fun cancel() = trace("confirm_cancel")

        fun error(retry: Boolean, message: String, code: String) =
            trace("confirm_error", "retry" to retry, "message" to message, "code" to code)

        /**
         * Same order rule as the business trace: an extra param with a stamped key overrides that
         * field.
         */
        private fun trace(action: String, vararg params: Pair<String, Any?>) {
            PaymentTrackManager.traceBusiness(
                mapOf(
                    "action" to action, "method" to method, "provider" to provider,
                    "transaction_id" to transactionId, *params
                )
            )
        }
    }
}

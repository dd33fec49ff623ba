/*
 * Runs a user-confirmed payment check: confirmPaid records tracking data, rejects an empty
 * transaction id, then opens a confirmation dialog and suspends on a CompletableDeferred. The
 * dialog's sure button confirms the transaction, and its cancel button cancels it. Failures during
 * confirmation, or a dialog that cannot be shown, go through confirmError, which cancels the
 * transaction. Every path ends by completing that one deferred, and only a successful
 * confirmTransaction completes it with success.
 */
package com.taptap.payment.checkout.impl

import android.content.Context
import android.text.TextUtils
import com.taptap.payment.checkout.page.pay.dialog.ConfirmPaymentDialog
import com.taptap.payment.checkout.track.CheckOutBusinessTrack
import com.taptap.payment.checkout.track.CheckOutTechnologyTrack
import com.taptap.payment.core.api.TapTapPayment
import com.taptap.payment.protocol.bean.PaymentMethodBean
import com.taptap.payment.protocol.error.ErrorCode
import com.taptap.payment.protocol.error.PaymentException
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * Each instance owns its own coroutine scope, and that scope is never cancelled here.
 */
class ConfirmPaymentManager {

    /**
     * All fields are nullable and are passed straight to TapTapPayment calls; only transactionId
     * is checked, in confirmPaid.
     */
    data class Params(
        val orderId: String?,
        val method: PaymentMethodBean?,
        val transactionId: String?,
        val merchantId: String?
    )

    /**
     * SupervisorJob keeps one failed launch from cancelling the scope, so later button callbacks
     * can still start coroutines; Main lets them touch UI and tracking.
     */
    private val scope = CoroutineScope(Dispatchers.Main + SupervisorJob())

    /**
     * Always completes the deferred with a failure carrying the given message. The error code
     * depends on the cancel result: a failed cancel gives PAYMENT_FAILED, and a successful cancel
     * gives PAYMENT_DOUBLE_CONFIRM_ERROR.
     */
    fun confirmError(
        params: Params,
        deferred: CompletableDeferred<Result<Any?>>,
        message: String
    ) {
        scope.launch {
            // 取消订单
            TapTapPayment.cancelTransaction(
                merchantId = params.merchantId,
                orderId = params.orderId,
                transactionId = params.transactionId
            ).apply {
                onFailure {
                    CheckOutTechnologyTrack.ConfirmPayment.error(
                        false, message, ErrorCode.PAYMENT_FAILED.toString()
                    )
                    deferred.complete(
                        Result.failure(
                            PaymentException(
                                ErrorCode.PAYMENT_FAILED,
                                message
                            )
                        )
                    )
                }
                onSuccess {
                    CheckOutTechnologyTrack.ConfirmPayment.error(
                        false, message, ErrorCode.PAYMENT_DOUBLE_CONFIRM_ERROR.toString()
                    )
                    deferred.complete(
                        Result.failure(
                            PaymentException(
                                ErrorCode.PAYMENT_DOUBLE_CONFIRM_ERROR,
                                message
                            )
                        )
                    )
                }
            }
        }
    }

    /**
     * The deferred is completed only from the dialog callbacks or the catch block, so confirmPaid
     * stays suspended until one of them runs.
     */
    private fun retryConfirmPurchase(
        context: Context,
        params: Params,
        deferred: CompletableDeferred<Result<Any?>>
    ) {
        CheckOutTechnologyTrack.ConfirmPayment.doubleCheckStart()
        try {
            ConfirmPaymentDialog(context,
                sure = { view ->
                    CheckOutBusinessTrack.StatusPage.clickConfirmDialogSureButton(params.transactionId)
                    scope.launch {
                        TapTapPayment.confirmTransaction(
                            merchantId = params.merchantId,
                            orderId = params.orderId,
                            transactionId = params.transactionId
                        ).apply {
                            // The success value from confirmTransaction is passed through
                            // unchanged as the result of confirmPaid.
                            onSuccess {
                                deferred.complete(Result.success(it))
                                CheckOutTechnologyTrack.ConfirmPayment.succeed()
                            }
                            onFailure {
                                // A confirm failure also cancels the transaction, using the
                                // server's message when there is one.
                                confirmError(
                                    params,
                                    deferred,
                                    it.message ?: "confirm order failed, confirm error"
                                )
                            }
                        }
                    }
                },
                cancel = { view ->
                    CheckOutBusinessTrack.StatusPage.clickConfirmDialogCancelButton(params.transactionId)
                    CheckOutTechnologyTrack.ConfirmPayment.cancel()
                    scope.launch {
                        // Both outcomes are failures for the caller. A successful cancel reports
                        // PAYMENT_CANCEL, and a failed cancel reports PAYMENT_FAILED.
                        TapTapPayment.cancelTransaction(
                            merchantId = params.merchantId,
                            orderId = params.orderId,
                            transactionId = params.transactionId
                        ).apply {
                            onFailure {
                                deferred.complete(
                                    Result.failure(
                                        PaymentException(
                                            ErrorCode.PAYMENT_FAILED,
                                            "cancel order failed"
                                        )
                                    )
                                )
                            }
                            onSuccess {
                                deferred.complete(
                                    Result.failure(
                                        PaymentException(
                                            ErrorCode.PAYMENT_CANCEL,
                                            "confirm order failed, user cancel"
                                        )
                                    )
                                )
                            }
                        }
                    }
                }).show()
            // This runs only if construction and show() did not throw, so a dialog that fails to
            // show is never tracked as viewed.
            CheckOutBusinessTrack.StatusPage.viewConfirmPaymentDialog(params.transactionId)
        } catch (e: Throwable) {
            // A dialog that cannot be built or shown still settles the deferred, after cancelling
            // the transaction.
            confirmError(params, deferred, "confirm order failed, dialog show error")
        }
    }

    /**
     * Suspends until the dialog flow settles the result; the only early return is an empty
     * transaction id.
     */
    suspend fun confirmPaid(
        context: Context,
        params: Params
    ): Result<Any?> {
        CheckOutTechnologyTrack.ConfirmPayment.apply {
            confirmOrderStart()
            // Null method fields and a null transaction id are tracked as empty strings.
            setPaymentMethod(params.method?.method ?: "", params.method?.provider ?: "")
            setTransactionId(params.transactionId ?: "")
        }

        val deferred = CompletableDeferred<Result<Any?>>()

        // isEmpty is true for both null and "". This path returns before any network call, so no
        // cancel is sent and the deferred is never used.
        if (TextUtils.isEmpty(params.transactionId)) {
            return Result.failure(
                PaymentException(
                    ErrorCode.PAYMENT_FAILED,
                    "confirm order failed, purchaseId is empty"
                )
            )
        }

        retryConfirmPurchase(context, params, deferred)

        // Suspends the caller until a dialog callback or confirmError calls complete.
        return deferred.await()
    }
}

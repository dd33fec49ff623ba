/*
 * Holds the state machine for one checkout payment attempt and announces every status change to
 * the page. `pay` moves the shared `savePurchaseStatus` from Init to Processing, starts
 * `TapTapPayment.pay` on the IO dispatcher and maps its listener callbacks to Succeed, Error or
 * Confirming. `confirm` asks `ConfirmPaymentManager` whether a transaction was paid and ends in
 * Succeed or Error. Each change is stored in `savePurchaseStatus` and emitted on
 * `purchaseStateChangeEvent`, while `startCountDown` separately flips `delayFinish` after a delay.
 */
package com.taptap.payment.checkout.page.pay

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.taptap.payment.checkout.api.bean.TapTapCheckOutParams
import com.taptap.payment.checkout.impl.ConfirmPaymentManager
import com.taptap.payment.checkout.net.entity.PurchaseStatusEnum
import com.taptap.payment.checkout.track.CheckOutTechnologyTrack
import com.taptap.payment.core.api.TapTapPayment
import com.taptap.payment.core.api.TapTapPaymentListener
import com.taptap.payment.core.api.bean.TapTapQueryInfoRequestBean
import com.taptap.payment.protocol.bean.PaymentMethodBean
import com.taptap.payment.protocol.bean.TapTapTransaction
import com.taptap.payment.protocol.error.ErrorCode
import com.taptap.payment.protocol.error.OtherException
import com.taptap.payment.protocol.error.PaymentException
import com.taptap.sdk.kit.internal.TapLogger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.launch

/**
 * `checkOutParams` may be null, in which case the merchant id is null and the transaction id sent
 * to `pay` is an empty string.
 */
internal class PayPageViewModel(private val checkOutParams: TapTapCheckOutParams?) : ViewModel() {

    private val confirmPaymentManager = ConfirmPaymentManager()


    /**
     * 保存本次的 purchase 状态
     *
     */
    var savePurchaseStatus: PurchaseStatusEnum = PurchaseStatusEnum.Init

    /**
     * Starts false and is set to true only by `startCountDown`; nothing here sets it back to
     * false.
     */
    var delayFinish: MutableStateFlow<Boolean> = MutableStateFlow(false)

    /**
     * With no replay, one extra buffer slot and DROP_OLDEST, `tryEmit` never fails. If two
     * statuses arrive before a slow collector resumes, the older one is dropped. Statuses emitted
     * while nobody collects are lost, so `savePurchaseStatus` is the place to read the current
     * state.
     */
    var purchaseStateChangeEvent = MutableSharedFlow<PurchaseStatusEnum>(
        extraBufferCapacity = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )

    /**
     * Any error that is not already a `PaymentException` is reported as a NETWORK_ERROR
     * `OtherException` that keeps its message, or an empty one.
     */
    private fun handelFailedStatus(e: Throwable, bean: PaymentMethodBean?) {
        val paymentException: Exception = if (e is PaymentException) {
            e
        } else {
            OtherException(ErrorCode.NETWORK_ERROR, e.message ?: "")
        }
        val purchase = PurchaseStatusEnum.PurchaseError(paymentException, bean)
        savePurchaseStatus = purchase
        purchaseStateChangeEvent.tryEmit(purchase)

    }

    private fun handelSucceedStatus(transaction: TapTapTransaction, bean: PaymentMethodBean?) {
        val purchase = PurchaseStatusEnum.PurchaseSucceed(transaction, bean)
        savePurchaseStatus = purchase
        purchaseStateChangeEvent.tryEmit(purchase)
    }

    /**
     * Unlike `pay`, this does not check `savePurchaseStatus`, so it can run from any state. A null
     * transaction fails at once without launching a coroutine.
     */
    fun confirm(context: Context, transaction: TapTapTransaction?, paymentMethod: PaymentMethodBean) {
        if (transaction == null) {
            handelFailedStatus(
                PaymentException(
                    ErrorCode.PAYMENT_FAILED,
                    "Transaction is empty"
                ),
                paymentMethod
            )
            return
        }
        viewModelScope.launch {
            val params = ConfirmPaymentManager.Params(
                transaction.referenceOrderId,
                paymentMethod,
                transaction.transactionId, checkOutParams?.merchantId
            )
            // Exactly one status is emitted: a failed Result goes through its exception, success
            // with true becomes Succeed, and success with false or null becomes PAYMENT_FAILED.
            confirmPaymentManager.confirmPaid(context, params).run {
                exceptionOrNull()?.let {
                    handelFailedStatus(it, paymentMethod)
                }
                if (isSuccess) {
                    if (getOrNull() == true) {
                        handelSucceedStatus(transaction, paymentMethod)
                    } else {
                        handelFailedStatus(
                            PaymentException(
                                ErrorCode.PAYMENT_FAILED,
                                "Confirm payment failed"
                            ), paymentMethod
                        )
                    }
                }
            }
        }
    }

    fun pay(
        activity: Activity,
        paymentMethod: PaymentMethodBean?,
    ) {
        // Only the Init state may start a payment. No code in this class sets the status back to
        // Init, so each instance makes at most one `pay` attempt, even after an error.
        if (savePurchaseStatus !is PurchaseStatusEnum.Init) {
            return
        }
        // A null or empty method reports an error without passing through Processing.
        if (paymentMethod == null || TextUtils.isEmpty(paymentMethod.method)) {
            savePurchaseStatus = PurchaseStatusEnum.PurchaseError(
                PaymentException(ErrorCode.PAYMENT_FAILED, "Payment method is empty"),
                paymentMethod
            )
            purchaseStateChangeEvent.tryEmit(savePurchaseStatus)
            return
        }
        // Processing is stored and emitted before the coroutine starts, so a second `pay` call is
        // already rejected by the guard above.
        val processing = PurchaseStatusEnum.PurchaseProcessing
        savePurchaseStatus = processing
        purchaseStateChangeEvent.tryEmit(processing)
        viewModelScope.launch(Dispatchers.IO) {
            // Records the chosen method and provider on a shared tracking object before the
            // payment starts.
            CheckOutTechnologyTrack.SessionDuration.method = paymentMethod.method
            CheckOutTechnologyTrack.SessionDuration.provider = paymentMethod.provider

            TapTapPayment.pay(
                activity,
                requestBean = TapTapQueryInfoRequestBean(
                    checkOutParams?.transactionId ?: "",
                    paymentMethod.method,
                    methodType = paymentMethod.type,
                    methodHash = paymentMethod.methodHash,
                    stripePaymentMethod = paymentMethod.stripeNewCardParams,
                ),
                object : TapTapPaymentListener {
                    override fun onCreated(transaction: TapTapTransaction) {
                        TapLogger.logd("PayPageViewModel", "onCreated: $transaction")
                    }

                    override fun onFailure(
                        transaction: TapTapTransaction?,
                        e: PaymentException
                    ) {
                        // Only a user cancel ends in Error here. Every other failure becomes
                        // Confirming with the possibly null transaction, and `confirm` turns a
                        // null transaction straight into PAYMENT_FAILED.
                        val pse = when {
                            // 用户取消
                            e.code == ErrorCode.PAYMENT_CANCEL -> {
                                PurchaseStatusEnum.PurchaseError(e, paymentMethod)
                            }
                            else -> {
                                PurchaseStatusEnum.PurchaseConfirming(transaction, paymentMethod)
                            }
                        }
                        savePurchaseStatus = pse
                        purchaseStateChangeEvent.tryEmit(savePurchaseStatus)
                    }

                    override fun onProcess(transaction: TapTapTransaction) {
                        TapLogger.logd("PayPageViewModel", "onProcess: $transaction")
                    }
                    override fun onSuccess(transaction: TapTapTransaction) {
                        handelSucceedStatus(transaction, paymentMethod)
                    }
                })

        }
    }

    /**
     * `count` is in milliseconds. Each call launches its own timer, and all of them are cancelled
     * when `viewModelScope` is cleared.
     */
    fun startCountDown(count: Long) {
        viewModelScope.launch(Dispatchers.Main) {
            delay(count)
            delayFinish.value = true
        }
    }

    class Factory(
        private val checkOutParams: TapTapCheckOutParams?
    ) :
        ViewModelProvider.NewInstanceFactory() {
        /**
         * `modelClass` is ignored: the factory always builds a `PayPageViewModel` with the stored
         * params and casts it unchecked to `T`.
         */
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            return PayPageViewModel(checkOutParams) as T
        }
    }
}

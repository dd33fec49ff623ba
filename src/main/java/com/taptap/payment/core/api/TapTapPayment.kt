/*
 * Drives one payment. It looks up the provider registered under IPayment, has the payment server
 * create a trade, lets the provider process it, then asks the server to authorize it, reporting
 * each step to a TapTapPaymentListener. Every failure reaches the listener as a PaymentException.
 * Confirm and cancel send the transaction id to the server. getPaymentConfig keeps only the
 * PaymentMethodBean items of the server's list.
 */
package com.taptap.payment.core.api

import android.app.Activity
import com.taptap.payment.core.api.bean.TapTapQueryInfoRequestBean
import com.taptap.payment.core.net.IPaymentNetExternal
import com.taptap.payment.core.net.PaymentNetExternal
import com.taptap.payment.core.net.bean.CreateTradeRequestBean
import com.taptap.payment.core.net.bean.CreateTradeResponseBean
import com.taptap.payment.protocol.IPayment
import com.taptap.payment.protocol.bean.PaymentMethodBean
import com.taptap.payment.protocol.bean.ProcessPaymentParamsBean
import com.taptap.payment.protocol.bean.TapTapTransaction
import com.taptap.payment.protocol.error.ErrorCode
import com.taptap.payment.protocol.error.PaymentException
import com.taptap.sdk.servicemanager.ServiceManager
import java.util.UUID

/**
 * Runs a payment with the provider registered as [IPayment], and confirms or cancels
 * transactions, all through the payment server.
 */
object TapTapPayment {

    private val net: IPaymentNetExternal = PaymentNetExternal

    /**
     * Looked up on every access, so a provider registered later is still found; the value is null
     * when none is registered.
     */
    private val payment: IPayment?
        get() = ServiceManager.getService(IPayment::class.java)

    suspend fun pay(activity: Activity, requestBean: TapTapQueryInfoRequestBean, listener: TapTapPaymentListener) {
        // Returning the listener call ends pay here, so no trade is created without a provider.
        val payment = payment
            ?: return listener.onFailure(null, PaymentException(ErrorCode.PAYMENT_PARAMS_ERROR, "no payment provider"))
        // register and preparePayment run before the trade params are read, because providers
        // reset their per-payment state in preparePayment.
        payment.register(activity)
        payment.preparePayment()
        val tradeParams = payment.getTradeCreationParams()
        val trade = net.createTrade(
            CreateTradeRequestBean(
                requestBean.transactionId, requestBean.method, requestBean.methodType,
                requestBean.methodHash, tradeParams.deviceData, tradeParams.returnUrl
            )
        ).mapCatching { it as CreateTradeResponseBean }
            .getOrElse { return listener.onFailure(null, it.toPaymentException()) }
        val transaction = trade.transaction
        // onCreated and onProcess both fire before the provider runs. From here on, failures carry
        // the transaction.
        listener.onCreated(transaction)
        listener.onProcess(transaction)
        // A provider success counts only after the server authorizes it. A failed authorize throws
        // inside mapCatching and turns the result into a failure, so onSuccess runs only when both
        // steps pass.
        payment.processPayment(transaction, ProcessPaymentParamsBean(requestBean.method, trade.providerParams))
            .mapCatching { net.authorize(it.transactionId, payment.getProvider()).getOrThrow(); it }
            .onSuccess { listener.onSuccess(it) }
            .onFailure { listener.onFailure(transaction, it.toPaymentException()) }
    }

    /** Success holds true once the server has the transaction paid. */
    suspend fun confirmTransaction(merchantId: String?, orderId: String?, transactionId: String?): Result<Boolean> {
        // One key is used for every retry of this confirm, so the server sees repeats as the same
        // request.
        val idempotencyKey = UUID.randomUUID().toString()
        // Retries on NETWORK_ERROR. A null transaction or order id is sent as an empty string.
        return net.retry(ErrorCode.NETWORK_ERROR) {
            net.confirmPaid(transactionId ?: "", idempotencyKey, orderId ?: "")
        }.map { true }
    }

    /**
     * Sends the provider name with a fixed reason, or an empty string as the provider when none is
     * registered.
     */
    suspend fun cancelTransaction(merchantId: String?, orderId: String?, transactionId: String?): Result<Unit> =
        net.cancel(transactionId ?: "", payment?.getProvider() ?: "", "user cancel")

    /** The payment methods the pay page offers. */
    suspend fun getPaymentConfig(): Result<List<PaymentMethodBean>> =
        net.getPaymentConfig().mapCatching { (it as List<*>).filterIsInstance<PaymentMethodBean>() }

    /**
     * A PaymentException passes through unchanged. Anything else becomes PAYMENT_FAILED with its
     * message, or an empty message when it has none; a ClassCastException, for example, becomes
     * PAYMENT_FAILED.
     */
    private fun Throwable.toPaymentException() =
        this as? PaymentException ?: PaymentException(ErrorCode.PAYMENT_FAILED, message ?: "")
}

/**
 * pay calls onCreated, then onProcess once a trade exists, then onSuccess or onFailure. onFailure
 * gets a null transaction when the failure happened before the trade existed.
 */
interface TapTapPaymentListener {
    fun onCreated(transaction: TapTapTransaction)

    fun onFailure(transaction: TapTapTransaction?, e: PaymentException)

    fun onProcess(transaction: TapTapTransaction)

    fun onSuccess(transaction: TapTapTransaction)
}

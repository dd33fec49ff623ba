/*
 * Stand-in for the payment server: trades kept in memory. A trade is opened by the IAP server
 * stand-in when it creates an order, and stays unpaid: only a test's own call to markPaid pays it.
 */
package com.taptap.payment.core.net

import com.taptap.payment.core.api.bean.TapTapQueryInfoRequestBean
import com.taptap.payment.core.net.bean.CreateTradeRequestBean
import com.taptap.payment.core.net.bean.CreateTradeResponseBean
import com.taptap.payment.protocol.bean.PaymentMethodBean
import com.taptap.payment.protocol.bean.ProviderParamsBean
import com.taptap.payment.protocol.bean.TapTapTransaction
import com.taptap.payment.protocol.error.ErrorCode
import com.taptap.payment.protocol.error.PaymentException
import com.taptap.payment.wechat.WechatPayment
import com.taptap.sdk.kit.internal.TapLogger
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.encodeToJsonElement
import java.security.MessageDigest
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

internal object PaymentNetExternal : IPaymentNetExternal {
    private const val TAG = "PaymentNetExternal"
    private const val MERCHANT_APP_ID = "wx0000000000000000"
    private const val MERCHANT_PARTNER_ID = "1900000000"

    enum class Status { OPEN, PAID, AUTHORIZED, CANCELLED, REFUNDED }

    private class Trade(val referenceOrderId: String, var status: Status = Status.OPEN)

    /**
     * Trades live only in this in-process map and change state only through these calls and
     * markPaid. Unlike the TapTap payment server this stands in for, nothing here is sent over the
     * network, so paying through WeChat itself never marks a trade paid.
     */
    private val trades = ConcurrentHashMap<String, Trade>()

    /** Called by the IAP server stand-in for each order it creates. */
    fun openTrade(tradeNo: String, referenceOrderId: String) {
        trades[tradeNo] = Trade(referenceOrderId)
    }

    /** For tests only: the player paid this trade with the provider. */
    fun markPaid(tradeNo: String) {
        trades[tradeNo]?.status = Status.PAID
    }

    fun statusOf(tradeNo: String): Status? = trades[tradeNo]?.status

    fun isPaid(tradeNo: String) = statusOf(tradeNo).let { it == Status.PAID || it == Status.AUTHORIZED }

    private fun trade(tradeNo: String): Result<Trade> = trades[tradeNo]?.let { Result.success(it) }
        ?: Result.failure(PaymentException(ErrorCode.PAYMENT_PARAMS_ERROR, "unknown trade $tradeNo"))

    private fun paid(tradeNo: String): Result<Trade> = trade(tradeNo).mapCatching {
        if (!isPaid(tradeNo)) throw PaymentException(ErrorCode.PAYMENT_FAILED, "trade $tradeNo is not paid")
        it
    }

    override suspend fun createTrade(request: CreateTradeRequestBean): Result<Any> = trade(request.transactionId).mapCatching {
        if (it.status != Status.OPEN) throw PaymentException(ErrorCode.PAYMENT_FAILED, "trade is ${it.status}")
        val params = when (request.method) {
            WechatPayment.WECHAT_PAY_APP -> {
                val nonce = UUID.randomUUID().toString().replace("-", "")
                val timestamp = (System.currentTimeMillis() / 1000).toString()
                val prepayId = "wx" + request.transactionId.replace("-", "")
                val sign = MessageDigest.getInstance("SHA-256")
                    .digest("$MERCHANT_APP_ID&$MERCHANT_PARTNER_ID&$prepayId&$nonce&$timestamp".toByteArray())
                    .joinToString("") { b -> "%02X".format(b) }
                Json.encodeToJsonElement(
                    ProviderParamsBean.WechatApp(
                        appId = MERCHANT_APP_ID, partnerId = MERCHANT_PARTNER_ID, prepayId = prepayId,
                        nonceStr = nonce, timestamp = timestamp, packageValue = "Sign=WXPay", sign = sign
                    )
                )
            }
            WechatPayment.WECHAT_PAY_H5 -> Json.encodeToJsonElement(
                ProviderParamsBean.WechatH5(
                    normalUrl = "https://payment.example/wechat/h5?trade=${request.transactionId}" +
                        "&redirect_url=" + java.net.URLEncoder.encode(request.returnUrl, "UTF-8")
                )
            )
            else -> throw PaymentException(ErrorCode.PAYMENT_PARAMS_ERROR, "unknown method ${request.method}")
        }
        TapLogger.logd(TAG, "createTrade ${request.transactionId} ${request.method}")
        CreateTradeResponseBean(TapTapTransaction(it.referenceOrderId, request.transactionId), params)
    }

    override suspend fun authorize(tradeNo: String, type: String): Result<Unit> = paid(tradeNo).map {
        it.status = Status.AUTHORIZED
        TapLogger.logd(TAG, "authorize $tradeNo $type")
    }

    override suspend fun confirmPaid(tradeNo: String, idempotencyKey: String, receipt: String, timeoutMs: Long): Result<Unit> =
        paid(tradeNo).map { TapLogger.logd(TAG, "confirmPaid $tradeNo") }

    override suspend fun queryPayInfo(request: TapTapQueryInfoRequestBean): Result<Any> =
        paid(request.transactionId).map { TapTapTransaction(it.referenceOrderId, request.transactionId) }

    override suspend fun getProviderParams(): Result<Any> = Result.success(listOf(WechatPayment.PROVIDER))

    override suspend fun getPaymentConfig(): Result<Any> = Result.success(
        listOf(
            PaymentMethodBean(WechatPayment.WECHAT_PAY_APP, WechatPayment.PROVIDER, "app"),
            PaymentMethodBean(WechatPayment.WECHAT_PAY_H5, WechatPayment.PROVIDER, "h5")
        )
    )

    override suspend fun cancel(tradeNo: String, provider: String, reason: String): Result<Unit> =
        trade(tradeNo).mapCatching {
            if (isPaid(tradeNo)) throw PaymentException(ErrorCode.PAYMENT_FAILED, "trade $tradeNo is paid")
            it.status = Status.CANCELLED
            TapLogger.logd(TAG, "cancel $tradeNo $provider $reason")
        }

    override suspend fun refund(tradeNo: String, type: String, reason: String): Result<Unit> = paid(tradeNo).map {
        it.status = Status.REFUNDED
        TapLogger.logd(TAG, "refund $tradeNo $type $reason")
    }
}

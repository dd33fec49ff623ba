package com.taptap.payment.core.net

import com.taptap.payment.core.api.bean.TapTapQueryInfoRequestBean
import com.taptap.payment.core.net.bean.CreateTradeRequestBean
import com.taptap.payment.protocol.error.ErrorCode
import com.taptap.payment.protocol.error.PaymentException
import kotlinx.coroutines.delay
import org.json.JSONException
import java.io.IOException

internal interface IPaymentNetExternal {
    /**
     * Create transaction.
     */
    @Throws(JSONException::class)
    suspend fun createTrade(request: CreateTradeRequestBean): Result<Any>

    /**
     * Authorize payment result.
     */
    suspend fun authorize(tradeNo: String, type: String): Result<Unit>

    /**
     * Confirm payment.
     */
    suspend fun confirmPaid(tradeNo: String, idempotencyKey: String, receipt: String, timeoutMs: Long = 10_000): Result<Unit>

    /**
     * Query payment success info for restore purchase.
     */
    suspend fun queryPayInfo(request: TapTapQueryInfoRequestBean): Result<Any>

    /**
     * Exponential backoff retry: up to 4 attempts, delay starting at 1s and doubling, capped at 2s.
     * Only failures with [errorCode] and I/O errors are retried.
     */
    suspend fun <T> retry(
        errorCode: ErrorCode? = null,
        block: suspend () -> Result<T>
    ): Result<T> {
        // Non-retryable failures return at once; retryable ones end with the last failure once
        // attempts run out.
        val maxAttempts = 4
        val maxDelay = 2000L
        val factor = 2.0
        var delayTime = 1000L
        var lastResult: Result<T>? = null
        repeat(maxAttempts) {
            val result = block()
            val error = result.exceptionOrNull()
            if (error != null) {
                // I/O errors always retry. A PaymentException retries only when its code equals
                // the given errorCode, so a null errorCode retries I/O errors alone.
                val shouldRetry =
                    (errorCode != null && error is PaymentException && error.code == errorCode) ||
                        error is IOException
                if (!shouldRetry) return result
                delay(delayTime)
                // Waits grow 1000 to 2000 ms, then stay capped: 1s, 2s, 2s.
                delayTime = (delayTime * factor).toLong().coerceAtMost(maxDelay)
            }
            // Kept so that using up all attempts returns the real last failure, not the generic
            // network error.
            lastResult = result
            if (result.isSuccess) return result
        }
        return lastResult ?: Result.failure(PaymentException(ErrorCode.NETWORK_ERROR, "Network error"))
    }

    /**
     * Get provider config
     */
    suspend fun getProviderParams(): Result<Any>

    /**
     * Get payment channel configuration for the app
     */
    suspend fun getPaymentConfig(): Result<Any>

    /**
     * Cancel payment transaction
     * @param tradeNo Trade number of the transaction
     * @param provider Payment provider identifier
     * @param reason Cancellation reason
     */
    suspend fun cancel(tradeNo: String, provider: String, reason: String): Result<Unit>

    /**
     * Refund payment transaction
     * @param tradeNo Trade number of the transaction
     * @param type Payment provider identifier
     * @param reason Refund reason
     */
    @Throws(JSONException::class)
    suspend fun refund(tradeNo: String, type: String, reason: String): Result<Unit>
}

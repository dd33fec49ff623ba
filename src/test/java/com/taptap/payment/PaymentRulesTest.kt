/*
 * Each test calls one piece directly, with no script or harness in between:
 * PaymentNetExternal.retry, the IAP client with incomplete requests, the WeChat provider found
 * through ServiceManager, and ConfirmPaymentManager. Failures are read back as PaymentException
 * codes or TapPaymentResult response codes.
 */
package com.taptap.payment

import com.taptap.payment.checkout.impl.ConfirmPaymentManager
import com.taptap.payment.core.net.PaymentNetExternal
import com.taptap.payment.iap.api.FinishPurchaseParams
import com.taptap.payment.iap.api.QueryProductDetailsParams
import com.taptap.payment.iap.impl.TapTapIAPImpl
import com.taptap.payment.protocol.IPayment
import com.taptap.payment.protocol.bean.ProcessPaymentParamsBean
import com.taptap.payment.protocol.bean.ProviderParamsBean
import com.taptap.payment.protocol.bean.TapPaymentResponseCode
import com.taptap.payment.protocol.bean.TapPaymentResult
import com.taptap.payment.protocol.bean.TapTapTransaction
import com.taptap.payment.protocol.error.ErrorCode
import com.taptap.payment.protocol.error.PaymentException
import com.taptap.sdk.servicemanager.ServiceManager
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.runTest
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.encodeToJsonElement
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.IOException

/** The rules the Payment job rests on: retries, request checks and provider errors. */
@RunWith(RobolectricTestRunner::class)
class PaymentRulesTest {

    @Test
    fun retryRepeatsOnlyRetryableFailuresUpToFourTimes() = runTest {
        var attempts = 0
        // Without an error code, an IOException is retried: four attempts in all, and the last
        // failure, down 4, is what comes back.
        val io = PaymentNetExternal.retry<Unit> { attempts++; Result.failure(IOException("down $attempts")) }
        assertEquals(4, attempts)
        assertEquals("down 4", io.exceptionOrNull()?.message)

        attempts = 0
        // Given NETWORK_ERROR, a PaymentException with another code ends the retry after the first
        // attempt.
        PaymentNetExternal.retry<Unit>(ErrorCode.NETWORK_ERROR) {
            attempts++; Result.failure(PaymentException(ErrorCode.PAYMENT_FAILED, "refused"))
        }
        assertEquals(1, attempts)

        attempts = 0
        // Two NETWORK_ERROR failures are retried, and the third attempt's success value, 3, is
        // returned.
        val later = PaymentNetExternal.retry(ErrorCode.NETWORK_ERROR) {
            attempts++
            if (attempts < 3) Result.failure(PaymentException(ErrorCode.NETWORK_ERROR, "busy")) else Result.success(attempts)
        }
        assertEquals(3, later.getOrNull())
    }

    @Test
    fun iapRejectsIncompleteRequestsWithoutCallingTheServer() {
        val results = mutableListOf<TapPaymentResult>()
        val iap = TapTapIAPImpl()
        // The expected codes follow the call order: finish with an id but no purchase token, query
        // with an empty product list, then launchBillingFlow with no activity and then with no
        // params. That order holds only because both callbacks ran before launchBillingFlow was
        // called.
        iap.finishPurchaseAsync(FinishPurchaseParams.newBuilder().setId("order").build()) { r, _ -> results += r }
        iap.queryProductDetailsAsync(QueryProductDetailsParams.newBuilder().setProductList(emptyList()).build(), "c") { r, _, _ ->
            results += r
        }
        results += iap.launchBillingFlow(null, null, null)
        results += iap.launchBillingFlow(activity(), null, null)
        assertEquals(
            listOf(TapPaymentResponseCode.ERROR, TapPaymentResponseCode.ERROR, TapPaymentResponseCode.DEVELOPER_ERROR, TapPaymentResponseCode.DEVELOPER_ERROR),
            results.map { it.responseCode }
        )
    }

    private fun activity() = Robolectric.buildActivity(android.app.Activity::class.java).setup().get()

    @Test
    fun wechatRejectsUnknownMethodsAndUnusableProviderParams() = runBlocking {
        val wechat = ServiceManager.getService(IPayment::class.java)!!
        // The provider is registered with an activity before any payment; the !! fails the test if
        // ServiceManager has no IPayment.
        wechat.register(activity())
        val transaction = TapTapTransaction("order", "trade")
        // Returns the code and message of the failure; a success would make the cast throw and
        // error the test.
        suspend fun code(method: String, params: ProviderParamsBean.WechatH5?) = (wechat.processPayment(
            transaction, ProcessPaymentParamsBean(method, params?.let { Json.encodeToJsonElement(it) })
        ).exceptionOrNull() as PaymentException).let { it.code to it.message }

        assertEquals(ErrorCode.PAYMENT_PARAMS_ERROR, code("card", null).first)
        assertEquals(ErrorCode.PAYMENT_PARAMS_ERROR, code("wechat_pay_app", null).first)
        // Provider params that carry an error give PAYMENT_FAILED with the message unknown, not
        // the error text.
        assertEquals(ErrorCode.PAYMENT_FAILED to "unknown", code("wechat_pay_h5", ProviderParamsBean.WechatH5(error = "expired")))
        assertEquals(ErrorCode.PAYMENT_PARAMS_ERROR, code("wechat_pay_h5", ProviderParamsBean.WechatH5()).first)
    }

    @Test
    fun confirmWithoutTransactionFailsAtOnce() = runBlocking {
        val result = ConfirmPaymentManager().confirmPaid(
            RuntimeEnvironment.getApplication(), ConfirmPaymentManager.Params("order", null, "", null)
        )
        assertEquals(ErrorCode.PAYMENT_FAILED, (result.exceptionOrNull() as PaymentException).code)
    }
}

/*
 * Provides the WeChat payment provider: it supplies trade-creation data, launches a WeChat payment
 * screen, then suspends until a result callback reports the outcome. register stores the host
 * activity weakly. getTradeCreationParams sends device JSON and a result URL. processPayment picks
 * the app or H5 path by payment method; each path validates the provider params, starts an
 * activity on the main thread and awaits asyncResult on IO. asyncResult is shared between the init
 * callback and the waiting coroutine, so preparePayment must run before each processPayment;
 * otherwise an already-completed deferred returns the previous outcome at once.
 */
package com.taptap.payment.wechat

import android.app.Activity
import android.content.Intent

import com.taptap.payment.protocol.IPayment
import com.taptap.payment.protocol.ITapSDKManager
import com.taptap.payment.protocol.bean.ProcessPaymentParamsBean
import com.taptap.payment.protocol.bean.ProviderParamsBean
import com.taptap.payment.protocol.bean.ProviderParamsListBean
import com.taptap.payment.protocol.bean.TapTapTransaction
import com.taptap.payment.protocol.bean.TradeCreationParams
import com.taptap.payment.protocol.error.ErrorCode
import com.taptap.payment.protocol.error.PaymentException
import com.taptap.payment.protocol.track.ITapPayTechTrack
import com.taptap.payment.protocol.utils.TapDeviceUtils
import com.taptap.payment.protocol.utils.TapJsonUtils
import com.taptap.sdk.servicemanager.annotation.Service
import com.taptap.sdk.servicemanager.ServiceManager

import java.lang.ref.WeakReference
import java.util.concurrent.CancellationException
import java.util.TimeZone

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

@Service
class WechatPayment : IPayment {

    /**
     * Held weakly so this provider does not keep the activity alive; it is empty until register is
     * called, and both payment paths check it before launching anything.
     */
    private var context: WeakReference<Activity> = WeakReference(null)

    // Completed by the WeChat result callback; a null value means the payment succeeded.
    private var asyncResult = CompletableDeferred<Throwable?>()

    /**
     * Looked up lazily and may be null, so every tracking call goes through a safe call and is
     * skipped when no tracking service exists.
     */
    private val techTrack: ITapPayTechTrack? by lazy {
        ServiceManager.getService(ITapPayTechTrack::class.java)
    }

    init {
        // The callback reads the asyncResult property when it fires, so it completes whichever
        // deferred preparePayment installed most recently. complete on an already-completed
        // deferred is ignored, so only the first result per payment counts.
        setWechatResultCallback(object : WechatResultInternalCallback {
            override fun onResult(exception: Throwable?) {
                asyncResult.complete(exception)
            }
        })
    }

    companion object {
        const val PROVIDER_ERROR_END_TYPE = "provider_error"
        const val PROVIDER = "wechat_pay"
        const val WECHAT_PAY_APP = "wechat_pay_app"
        const val WECHAT_PAY_H5 = "wechat_pay_h5"

        internal const val ARG_ERROR_KEY = "error"
        internal const val ARG_PAY_URL_KEY = "url"
        internal const val ARG_METHOD_KEY = "method"
        internal const val ARG_TRANSACTION_KEY = "transaction"

        const val WECHAT_APP_ID = "wechat_app_id"
        const val WECHAT_PARTNER_ID = "wechat_partner_id"
        const val WECHAT_PREPAY_ID = "wechat_prepay_id"
        const val WECHAT_NONCE_STR = "wechat_nonce_str"
        const val WECHAT_TIMESTAMP = "wechat_timestamp"
        const val WECHAT_PACKAGE = "wechat_package"
        const val WECHAT_SIGN = "wechat_sign"

        const val TAG = "WechatPayment"
        /**
         * Lazily resolved and nullable; it supplies the package name for the result URL and the
         * device ID for deviceData.
         */
        private val tapSDKManager: ITapSDKManager? by lazy {
            ServiceManager.getService(ITapSDKManager::class.java)
        }

        /**
         * Builds a custom-scheme URL whose host is the app package name and whose path is
         * wechat_pay/result, sent along with the trade creation params.
         */
        fun createResultUrl(): String {
            return "com.taptap.payment://${tapSDKManager?.packageName}/wechat_pay/result"
        }
    }

    override fun register(activity: Activity) {
        this.context = WeakReference(activity)
    }

    override fun getProvider(): String {
        return PROVIDER
    }

    /**
     * Pairs the JSON device description from deviceData with the result URL built by
     * createResultUrl.
     */
    override suspend fun getTradeCreationParams(): TradeCreationParams {
        return TradeCreationParams(deviceData(), createResultUrl())
    }

    override fun preparePayment() {
        super.preparePayment()
        // Cancelling the old deferred first makes any coroutine still awaiting it resume with a
        // CancellationException, which the payment paths map to PAYMENT_CANCEL. The fresh deferred
        // then waits for this payment's own callback.
        asyncResult.cancel()
        asyncResult = CompletableDeferred()
    }

    override suspend fun processPayment(
        transaction: TapTapTransaction, processPaymentParams: ProcessPaymentParamsBean
    ): Result<TapTapTransaction> {
        // The method string must match exactly. Anything else fails with PAYMENT_PARAMS_ERROR and,
        // unlike the other failures, records no tracking end type.
        return if (processPaymentParams.paymentMethod == WECHAT_PAY_APP) {
            processAppPayment(transaction, processPaymentParams)
        } else if (processPaymentParams.paymentMethod == WECHAT_PAY_H5) {
            processH5Payment(transaction, processPaymentParams)
        } else {
            Result.failure(
                PaymentException(
                    code = ErrorCode.PAYMENT_PARAMS_ERROR, message = "unknown payment method"
                )
            )
        }
    }

    private suspend fun processAppPayment(
        transaction: TapTapTransaction, processPaymentParams: ProcessPaymentParamsBean
    ): Result<TapTapTransaction> {
        val content =
            TapJsonUtils.parse<ProviderParamsBean.WechatApp>(processPaymentParams.providerParams)
        // A null parse result means the provider params could not be read as WeChat app data.
        if (content == null) {
            techTrack?.setPaymentDurationEndType(
                PROVIDER_ERROR_END_TYPE, "WECHAT CONTENT is null"
            )
            return Result.failure(
                PaymentException(
                    code = ErrorCode.PAYMENT_PARAMS_ERROR, message = "WECHAT CONTENT is null"
                )
            )
        }
        // When the server sent an error, that text is used for both the tracking end type and the
        // exception message. Otherwise the fixed "data not available" text is used.
        if (content.error != null || content.dataAvailable() == false) {
            techTrack?.setPaymentDurationEndType(
                PROVIDER_ERROR_END_TYPE, content.error ?: "WechatApp data not available"
            )
            return Result.failure(
                PaymentException(
                    code = ErrorCode.PAYMENT_FAILED, message = content.error
                        ?: "WechatApp data not available"
                )
            )
        }
        if (this.context.get() == null) {
            techTrack?.setPaymentDurationEndType(
                PROVIDER_ERROR_END_TYPE, "WECHAT context is null"
            )
            return Result.failure(
                PaymentException(
                    code = ErrorCode.PAYMENT_FAILED, message = "WECHAT context is null"
                )
            )
        } else {
            // The activity is started on the main thread. The weak reference is read again here
            // and the activity only starts if it is still alive.
            withContext(Dispatchers.Main) {
                val intent = Intent(this@WechatPayment.context.get(), WechatPayActivity::class.java)
                this@WechatPayment.context.get()?.let {
                    // The transaction ID, the payment method and the seven WeChat signing fields
                    // are passed as string extras under the companion keys.
                    intent.putExtra(ARG_TRANSACTION_KEY, transaction.transactionId)
                    intent.putExtra(ARG_METHOD_KEY, processPaymentParams.paymentMethod)
                    intent.putExtra(WECHAT_APP_ID, content.appId)
                    intent.putExtra(WECHAT_PARTNER_ID, content.partnerId)
                    intent.putExtra(WECHAT_PREPAY_ID, content.prepayId)
                    intent.putExtra(WECHAT_NONCE_STR, content.nonceStr)
                    intent.putExtra(WECHAT_TIMESTAMP, content.timestamp)
                    intent.putExtra(WECHAT_PACKAGE, content.packageValue)
                    intent.putExtra(WECHAT_SIGN, content.sign)

                    it.startActivity(intent)
                }
            }
            // await suspends until the callback completes the deferred. Null yields success with
            // the transaction unchanged. A non-null error is thrown and mapped: a PaymentException
            // passes through, a CancellationException (for example from preparePayment) becomes
            // PAYMENT_CANCEL, and anything else becomes PAYMENT_FAILED with its message or an
            // empty string.
            return withContext(Dispatchers.IO) {
                try {
                    val e = asyncResult.await()
                    if (e != null) {
                        throw e
                    }
                    Result.success(transaction)
                } catch (e: Throwable) {
                    Result.failure(
                        when (e) {
                            is PaymentException -> {
                                e
                            }

                            is CancellationException -> {
                                PaymentException(
                                    code = ErrorCode.PAYMENT_CANCEL, message = "WechatPayment CancellationException"
                                )
                            }

                            else -> {
                                PaymentException(
                                    code = ErrorCode.PAYMENT_FAILED, message = e.message ?: ""
                                )
                            }
                        }
                    )
                }
            }
        }
    }

    /**
     * Follows the app path with three differences: there is no dataAvailable check, a server error
     * is reported to the caller only as "unknown", and a redirect URL is required instead of
     * signing fields.
     */
    private suspend fun processH5Payment(
        transaction: TapTapTransaction, processPaymentParams: ProcessPaymentParamsBean
    ): Result<TapTapTransaction> {
        val content = TapJsonUtils.parse<ProviderParamsBean.WechatH5>(processPaymentParams.providerParams)
        if (content == null) {
            techTrack?.setPaymentDurationEndType(
                PROVIDER_ERROR_END_TYPE, "WECHAT CONTENT is null"
            )
            return Result.failure(
                PaymentException(
                    code = ErrorCode.PAYMENT_PARAMS_ERROR, message = "WECHAT CONTENT is null"
                )
            )
        }
        if (content.error != null) {
            techTrack?.setPaymentDurationEndType(
                PROVIDER_ERROR_END_TYPE, content.error ?: ""
            )
            return Result.failure(
                PaymentException(
                    code = ErrorCode.PAYMENT_FAILED, message = "unknown"
                )
            )
        }
        if (this.context.get() == null) {
            techTrack?.setPaymentDurationEndType(
                PROVIDER_ERROR_END_TYPE, "WECHAT context is null"
            )
            return Result.failure(
                PaymentException(
                    code = ErrorCode.PAYMENT_FAILED, message = "WECHAT context is null"
                )
            )
        } else {
            val normalUrl = content.normalUrl
            // The URL is checked only after the activity check passes, so a missing activity is
            // reported ahead of a missing URL.
            if (normalUrl == null) {
                techTrack?.setPaymentDurationEndType(
                    PROVIDER_ERROR_END_TYPE, "WECHAT H5 url is null"
                )
                return Result.failure(
                    PaymentException(
                        code = ErrorCode.PAYMENT_PARAMS_ERROR, message = "WECHAT H5 url is null"
                    )
                )
            }
            withContext(Dispatchers.Main) {
                // Only the H5 URL is passed to the screen. The transaction and method are not sent
                // on this path.
                val intent = Intent(this@WechatPayment.context.get(), WechatH5PayActivity::class.java)
                this@WechatPayment.context.get()?.let {
                    intent.putExtra(ARG_PAY_URL_KEY, normalUrl)

                    it.startActivity(intent)
                }
            }
            // Uses the same await-and-map logic as the app path, so the outcomes and error codes
            // match.
            return withContext(Dispatchers.IO) {
                try {
                    val e = asyncResult.await()
                    if (e != null) {
                        throw e
                    }
                    Result.success(transaction)
                } catch (e: Throwable) {
                    Result.failure(
                        when (e) {
                            is PaymentException -> {
                                e
                            }

                            is CancellationException -> {
                                PaymentException(
                                    code = ErrorCode.PAYMENT_CANCEL, message = "WechatPayment CancellationException"
                                )
                            }

                            else -> {
                                PaymentException(
                                    code = ErrorCode.PAYMENT_FAILED, message = e.message ?: ""
                                )
                            }
                        }
                    )
                }
            }
        }
    }

    /**
     * Builds a flat string map and encodes it as one JSON object. Because it is a HashMap, key
     * order in the output is not fixed.
     */
    private fun deviceData(): String {
        val deviceInfoMap = HashMap<String, String>()
        deviceInfoMap["osType"] = "ANDROID"
        // Falls back to an empty string when the SDK manager is unavailable, so the key is always
        // present.
        deviceInfoMap["deviceTokenId"] = tapSDKManager?.geDeviceID() ?: ""
        deviceInfoMap["timeZone"] = TimeZone.getDefault().id
        deviceInfoMap["deviceBrand"] = TapDeviceUtils.getDeviceBrand()
        deviceInfoMap["deviceModel"] = TapDeviceUtils.getDeviceModel()
        // Screen size is added only while the activity is alive. Index 0 is stored as height and
        // index 1 as width, so without an activity the JSON has five keys instead of seven.
        context.get()?.let {
            deviceInfoMap["screenHeight"] = TapDeviceUtils.getDeviceSize(it)[0].toString()
            deviceInfoMap["screenWidth"] = TapDeviceUtils.getDeviceSize(it)[1].toString()
        }
        return Json.encodeToString(deviceInfoMap)
    }

    /**
     * Adds nothing of its own and only delegates to the interface's default implementation.
     */
    override fun setParams(params: ProviderParamsListBean.ProviderParamsBean.Params) {
        super.setParams(params)
    }
}

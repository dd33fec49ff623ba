/*
 * Shared payment value types. Only PaymentMethodBean, TapTapTransaction and the two WeChat
 * provider param classes are Serializable, so only they can be decoded with kotlinx.serialization,
 * for example through TapJsonUtils.parse.
 */
package com.taptap.payment.protocol.bean

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

enum class PaymentBusinessType {
    /**
     * IAP is the only business type.
     */
    IAP
}

/**
 * The amount is kept as text, next to formatPrice, the display string the pay page shows.
 */
data class TapTapPriceBean(
    val formatPrice: String,
    val currency: String,
    val amount: String
)

data class TapTapGoodsDetail(
    val name: String?,
    val description: String?,
    val price: TapTapPriceBean,
    val icon: String?
)

/**
 * An order as the IAP server keeps it; status is one of created, finished or closed.
 */
data class PurchaseInternalBean(
    val id: String,
    val transactionId: String,
    val purchaseToken: String,
    val productId: String,
    val price: TapTapPriceBean,
    val status: String
)

@Serializable
data class PaymentMethodBean(
    val method: String,
    val provider: String,
    val type: String? = null,
    val methodHash: String? = null,
    val stripeNewCardParams: String? = null
)

/**
 * referenceOrderId defaults to null, so JSON without it still decodes; transactionId is required.
 */
@Serializable
data class TapTapTransaction(
    val referenceOrderId: String? = null,
    val transactionId: String
)

/**
 * providerParams carries the raw JSON from trade creation and is passed to the provider unchanged.
 */
data class ProcessPaymentParamsBean(
    val paymentMethod: String,
    val providerParams: JsonElement?
)

data class TradeCreationParams(
    val deviceData: String,
    val returnUrl: String
)

object ProviderParamsBean {

    @Serializable
    data class WechatApp(
        val error: String? = null,
        val appId: String? = null,
        val partnerId: String? = null,
        val prepayId: String? = null,
        val nonceStr: String? = null,
        val timestamp: String? = null,
        val packageValue: String? = null,
        val sign: String? = null
    ) {
        /**
         * True only when all seven fields besides error are non-null and non-empty; an empty sign,
         * for example, gives false.
         */
        fun dataAvailable(): Boolean = listOf(appId, partnerId, prepayId, nonceStr, timestamp, packageValue, sign)
            .none { it.isNullOrEmpty() }
    }

    /**
     * Both fields default to null, so an object missing them still decodes.
     */
    @Serializable
    data class WechatH5(
        val error: String? = null,
        val normalUrl: String? = null
    )
}

object ProviderParamsListBean {
    object ProviderParamsBean {
        data class Params(val appId: String? = null)
    }
}

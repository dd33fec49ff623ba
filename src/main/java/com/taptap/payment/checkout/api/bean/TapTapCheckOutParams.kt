/*
 * Holds one order's data. The pay page shows goodsDetail's name and price's formatPrice, and
 * passes the whole object to its view model factory.
 */
package com.taptap.payment.checkout.api.bean

import com.taptap.payment.protocol.bean.PaymentBusinessType
import com.taptap.payment.protocol.bean.TapTapGoodsDetail
import com.taptap.payment.protocol.bean.TapTapPriceBean

data class TapTapCheckOutParams(
    val referenceOrderId: String,
    val businessType: PaymentBusinessType,
    val merchantId: String,
    val goodsDetail: TapTapGoodsDetail,
    val accountId: String,
    val description: String,
    val price: TapTapPriceBean,
    val transactionId: String
)

/*
 * API-facing records. ProductDetails adds an icon URL, and Purchase keeps its status as plain
 * text.
 */
package com.taptap.payment.iap.api.bean

import com.taptap.payment.protocol.bean.TapTapPriceBean

data class ProductDetails(
    val productId: String?,
    val name: String?,
    val description: String?,
    val price: TapTapPriceBean,
    val icon: String?
)

data class Purchase(
    val orderId: String,
    val purchaseToken: String,
    val productId: String,
    val status: String
)

/*
 * Server-side product and purchase shapes and their conversion to API beans. toApiBean takes the
 * product's icon URL as an argument, since ProductBean has no icon field. A purchase's id becomes
 * the API purchase's orderId, and its transactionId and price are dropped.
 */
package com.taptap.payment.iap.entity

import com.taptap.payment.iap.api.bean.ProductDetails
import com.taptap.payment.iap.api.bean.Purchase
import com.taptap.payment.protocol.bean.PurchaseInternalBean
import com.taptap.payment.protocol.bean.TapTapPriceBean

/** A product as the IAP server lists it. */
data class ProductBean(
    val productId: String,
    val name: String,
    val description: String?,
    val price: TapTapPriceBean
)

data class IconBean(val url: String?)

data class AppInfoBean(val icon: IconBean?)

data class ProductListBean(
    val list: List<ProductBean>?,
    val appInfo: AppInfoBean?,
    val unavailableProductIds: List<String>?
)

data class UnfinishedPurchaseListBean(val unfinishedPurchaseList: List<PurchaseInternalBean>?)

fun ProductBean.toApiBean(iconUrl: String?) = ProductDetails(productId, name, description, price, iconUrl)

fun PurchaseInternalBean.toApiBean() = Purchase(id, purchaseToken, productId, status)

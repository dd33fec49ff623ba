/*
 * Stand-in for the IAP billing server: a small product catalogue and the orders kept in memory.
 * Each order opens a trade on the payment server stand-in; an order can be finished only once
 * that trade is paid.
 */
package com.taptap.payment.iap.net

import com.taptap.payment.checkout.net.bean.CreateOrderRequestBean
import com.taptap.payment.core.net.PaymentNetExternal
import com.taptap.payment.iap.entity.AppInfoBean
import com.taptap.payment.iap.entity.IconBean
import com.taptap.payment.iap.entity.ProductBean
import com.taptap.payment.iap.entity.ProductListBean
import com.taptap.payment.iap.entity.UnfinishedPurchaseListBean
import com.taptap.payment.iap.initializers.TapIAPStarter
import com.taptap.payment.protocol.bean.PurchaseInternalBean
import com.taptap.payment.protocol.bean.TapTapPriceBean
import com.taptap.payment.protocol.error.ErrorCode
import com.taptap.payment.protocol.error.PaymentException
import com.taptap.payment.protocol.utils.TapPaymentLoginUtils
import com.taptap.sdk.kit.internal.TapLogger
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

object IAPNet {
    private const val TAG = "IAPNet"

    /**
     * Only these two products exist here, whereas the TapTap billing server answers with the
     * products set up for the game.
     */
    private val catalogue = listOf(
        ProductBean("coin_60", "60 金币", "60 枚金币", TapTapPriceBean("¥6.00", "CNY", "6.00")),
        ProductBean("coin_300", "300 金币", "300 枚金币", TapTapPriceBean("¥30.00", "CNY", "30.00"))
    )

    private fun failure(message: String) = Result.failure<Nothing>(PaymentException(ErrorCode.PAYMENT_PARAMS_ERROR, message))

    object Products {
        fun query(ids: Array<String>, clientId: String?): Result<ProductListBean> {
            if (clientId.isNullOrEmpty()) return failure("clientId is empty")
            val found = catalogue.filter { it.productId in ids }
            return Result.success(
                ProductListBean(found, AppInfoBean(IconBean(null)), ids.filter { id -> found.none { it.productId == id } })
            )
        }
    }

    object Orders {
        private class Order(var bean: PurchaseInternalBean, val clientId: String, val openId: String?)

        private val orders = ConcurrentHashMap<String, Order>()

        fun create(request: CreateOrderRequestBean): Result<PurchaseInternalBean> {
            val product = catalogue.firstOrNull { it.productId == request.productId }
                ?: return failure("unknown product ${request.productId}")
            val bean = PurchaseInternalBean(
                UUID.randomUUID().toString(), UUID.randomUUID().toString(), UUID.randomUUID().toString(),
                product.productId, product.price, "created"
            )
            orders[bean.id] = Order(bean, TapIAPStarter.clientId, TapPaymentLoginUtils.openId)
            PaymentNetExternal.openTrade(bean.transactionId, bean.id)
            TapLogger.logd(TAG, "create ${bean.id} ${bean.productId} for ${request.obfuscatedAccountId}")
            return Result.success(bean)
        }

        fun get(id: String): Result<PurchaseInternalBean> =
            orders[id]?.let { Result.success(it.bean) } ?: failure("unknown order $id")

        fun finish(id: String, purchaseToken: String): Result<PurchaseInternalBean> {
            val order = orders[id] ?: return failure("unknown order $id")
            if (order.bean.purchaseToken != purchaseToken) return failure("wrong purchase token")
            if (!PaymentNetExternal.isPaid(order.bean.transactionId)) return failure("order $id is not paid")
            return Result.success(setStatus(order, "finished"))
        }

        fun close(id: String): Result<PurchaseInternalBean> {
            val order = orders[id] ?: return failure("unknown order $id")
            return Result.success(setStatus(order, "closed"))
        }

        /** Paid orders of this player and game that are not finished yet. */
        fun queryUnfinished(clientId: String, openId: String): Result<UnfinishedPurchaseListBean> =
            Result.success(UnfinishedPurchaseListBean(orders.values.filter {
                it.clientId == clientId && it.openId == openId && it.bean.status == "created" &&
                    PaymentNetExternal.isPaid(it.bean.transactionId)
            }.map { it.bean }))

        private fun setStatus(order: Order, status: String): PurchaseInternalBean {
            order.bean = order.bean.copy(status = status)
            TapLogger.logd(TAG, "$status ${order.bean.id}")
            return order.bean
        }
    }
}

/*
 * Declares the in-app purchase operations and their single-method listeners. Queries and finishing
 * answer through listeners, each receiving a TapPaymentResult alongside its data.
 * launchBillingFlow returns a TapPaymentResult directly and takes a listener for purchase updates.
 */
package com.taptap.payment.iap.api

import android.app.Activity
import com.taptap.payment.iap.api.bean.ProductDetails
import com.taptap.payment.iap.api.bean.Purchase
import com.taptap.payment.protocol.bean.TapPaymentResult

interface ITapIAP {
    fun queryProductDetailsAsync(
        params: QueryProductDetailsParams?,
        clientId: String?,
        listener: ProductDetailsResponseListener?
    )

    /**
     * Every parameter is nullable, so implementations must handle null params, ids and listeners.
     */
    fun queryUnfinishedPurchaseAsync(clientId: String?, listener: PurchasesResponseListener?)

    fun finishPurchaseAsync(params: FinishPurchaseParams?, listener: FinishPurchaseResponseListener?)

    fun launchBillingFlow(
        activity: Activity?,
        params: BillingFlowParams?,
        listener: PurchaseUpdatedListener?
    ): TapPaymentResult
}

/**
 * As fun interfaces, these listeners can be passed as Kotlin lambdas.
 */
fun interface ProductDetailsResponseListener {
    fun onProductDetailsResponse(
        result: TapPaymentResult,
        productDetails: List<ProductDetails>?,
        unavailableProductIds: List<String>?
    )
}

fun interface PurchaseUpdatedListener {
    fun onPurchaseUpdated(result: TapPaymentResult, purchase: Purchase?)
}

fun interface PurchasesResponseListener {
    fun onQueryPurchasesResponse(result: TapPaymentResult, purchases: List<Purchase>?)
}

fun interface FinishPurchaseResponseListener {
    fun onFinishPurchaseResponse(result: TapPaymentResult, purchase: Purchase?)
}

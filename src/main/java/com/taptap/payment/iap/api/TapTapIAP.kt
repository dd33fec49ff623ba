/*
 * Each instance wraps its own TapTapIAPImpl behind a builder that takes no settings. Only
 * queryProductDetailsAsync adds TapIAPStarter.clientId, read at the moment of the call, so a query
 * passes whatever value it holds then. launchBillingFlow and finishPurchaseAsync pass their
 * arguments on unchanged.
 */
package com.taptap.payment.iap.api

import android.app.Activity
import com.taptap.payment.iap.impl.TapTapIAPImpl
import com.taptap.payment.iap.initializers.TapIAPStarter
import com.taptap.payment.protocol.bean.TapPaymentResult

/**
 * The IAP entry for the game: each call is handed on to [TapTapIAPImpl] with the client id the
 * module was started with.
 */
class TapTapIAP private constructor() {

    /**
     * Created with the instance, so each TapTapIAP holds a separate implementation object.
     */
    private val iap: ITapIAP = TapTapIAPImpl()

    companion object {
        @JvmStatic
        fun newBuilder(): Builder = Builder()
    }

    class Builder {
        fun build(): TapTapIAP = TapTapIAP()
    }

    fun queryProductDetailsAsync(
        params: QueryProductDetailsParams?,
        listener: ProductDetailsResponseListener?
    ) {
        iap.queryProductDetailsAsync(params, TapIAPStarter.clientId, listener)
    }

    fun launchBillingFlow(
        activity: Activity?,
        params: BillingFlowParams?,
        listener: PurchaseUpdatedListener?
    ): TapPaymentResult = iap.launchBillingFlow(activity, params, listener)

    fun finishPurchaseAsync(
        params: FinishPurchaseParams?,
        listener: FinishPurchaseResponseListener?
    ) {
        iap.finishPurchaseAsync(params, listener)
    }
}

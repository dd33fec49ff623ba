package com.taptap.payment.protocol

import android.app.Activity
import com.taptap.payment.protocol.bean.ProcessPaymentParamsBean
import com.taptap.payment.protocol.bean.ProviderParamsListBean
import com.taptap.payment.protocol.bean.TapTapTransaction
import com.taptap.payment.protocol.bean.TradeCreationParams

/**
 * A payment provider, found through ServiceManager.
 */
interface IPayment {
    fun register(activity: Activity)

    fun getProvider(): String

    suspend fun getTradeCreationParams(): TradeCreationParams

    /** Called before each payment; providers reset their per-payment state here. */
    fun preparePayment() {}

    suspend fun processPayment(
        transaction: TapTapTransaction, processPaymentParams: ProcessPaymentParamsBean
    ): Result<TapTapTransaction>

    fun setParams(params: ProviderParamsListBean.ProviderParamsBean.Params) {}
}

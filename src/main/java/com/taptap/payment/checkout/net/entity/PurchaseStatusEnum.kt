/*
 * States of one purchase as the pay page handles them. PurchaseConfirming triggers a confirm only
 * when its bean is present. PurchaseSucceed and PurchaseError both start the countdown that closes
 * the page.
 */
package com.taptap.payment.checkout.net.entity

import com.taptap.payment.protocol.bean.PaymentMethodBean
import com.taptap.payment.protocol.bean.TapTapTransaction

sealed class PurchaseStatusEnum {
    object Init : PurchaseStatusEnum()

    object PurchaseProcessing : PurchaseStatusEnum()

    data class PurchaseConfirming(val transaction: TapTapTransaction?, val bean: PaymentMethodBean?) :
        PurchaseStatusEnum()

    data class PurchaseError(val exception: Exception, val bean: PaymentMethodBean?) : PurchaseStatusEnum()

    data class PurchaseSucceed(val transaction: TapTapTransaction, val bean: PaymentMethodBean?) :
        PurchaseStatusEnum()
}

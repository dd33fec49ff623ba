/*
 * Request body that pairs a product id with an optional account id.
 */
package com.taptap.payment.checkout.net.bean

data class CreateOrderRequestBean(
    val productId: String,
    val obfuscatedAccountId: String?
)

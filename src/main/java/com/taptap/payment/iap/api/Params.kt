/*
 * Builders for the IAP calls' parameters. Private constructors mean instances come only from
 * newBuilder().build(). No builder checks anything, so build always succeeds and an unset field
 * stays null. BillingFlowParams nests ProductDetailsParams and QueryProductDetailsParams nests
 * Product, each with its own builder.
 */
package com.taptap.payment.iap.api

import com.taptap.payment.iap.api.bean.ProductDetails

class BillingFlowParams private constructor(
    val productDetailsParams: ProductDetailsParams?,
    val obfuscatedAccountId: String?
) {
    companion object {
        /**
         * JvmStatic lets Java call BillingFlowParams.newBuilder() without going through Companion.
         */
        @JvmStatic
        fun newBuilder(): Builder = Builder()
    }

    class Builder {
        private var productDetailsParams: ProductDetailsParams? = null
        private var obfuscatedAccountId: String? = null

        /**
         * apply returns the builder itself, so setters chain.
         */
        fun setProductDetailsParams(productDetailsParams: ProductDetailsParams?) =
            apply { this.productDetailsParams = productDetailsParams }

        fun setObfuscatedAccountId(obfuscatedAccountId: String?) =
            apply { this.obfuscatedAccountId = obfuscatedAccountId }

        fun build() = BillingFlowParams(productDetailsParams, obfuscatedAccountId)
    }

    class ProductDetailsParams private constructor(val productDetails: ProductDetails?) {
        companion object {
            @JvmStatic
            fun newBuilder(): Builder = Builder()
        }

        class Builder {
            private var productDetails: ProductDetails? = null

            fun setProductDetails(productDetails: ProductDetails?) = apply { this.productDetails = productDetails }

            fun build() = ProductDetailsParams(productDetails)
        }
    }
}

class FinishPurchaseParams private constructor(val id: String?, val purchaseToken: String?) {
    companion object {
        @JvmStatic
        fun newBuilder(): Builder = Builder()
    }

    class Builder {
        private var id: String? = null
        private var purchaseToken: String? = null

        fun setId(id: String?) = apply { this.id = id }

        fun setPurchaseToken(purchaseToken: String?) = apply { this.purchaseToken = purchaseToken }

        fun build() = FinishPurchaseParams(id, purchaseToken)
    }
}

class QueryProductDetailsParams private constructor(val productList: List<Product>?) {
    companion object {
        @JvmStatic
        fun newBuilder(): Builder = Builder()
    }

    class Builder {
        private var productList: List<Product>? = null

        /**
         * The list reference is stored as given, so later changes to that list show in the built
         * params.
         */
        fun setProductList(productList: List<Product>?) = apply { this.productList = productList }

        fun build() = QueryProductDetailsParams(productList)
    }

    /**
     * Describes one product to query. productType is plain text that nothing here checks.
     */
    class Product private constructor(val productId: String?, val productType: String?) {
        companion object {
            @JvmStatic
            fun newBuilder(): Builder = Builder()
        }

        class Builder {
            private var productId: String? = null
            private var productType: String? = null

            fun setProductId(productId: String?) = apply { this.productId = productId }

            fun setProductType(productType: String?) = apply { this.productType = productType }

            fun build() = Product(productId, productType)
        }
    }
}

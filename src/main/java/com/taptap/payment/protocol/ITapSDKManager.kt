package com.taptap.payment.protocol

/**
 * Provided by the core SDK and found through ServiceManager.
 */
interface ITapSDKManager {
    val packageName: String?

    fun geDeviceID(): String?
}

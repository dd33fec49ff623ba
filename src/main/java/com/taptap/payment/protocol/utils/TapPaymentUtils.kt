package com.taptap.payment.protocol.utils

import android.app.Activity
import android.os.Build
import com.taptap.payment.protocol.track.PaymentTrackManager
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.decodeFromJsonElement

/** Tracks a failure of the payment modules. */
fun Throwable.report() {
    PaymentTrackManager.traceBusiness(mapOf("action" to "error", "error" to toString()))
}

object TapDeviceUtils {
    fun getDeviceBrand(): String = Build.BRAND ?: ""

    fun getDeviceModel(): String = Build.MODEL ?: ""

    /** [height, width] of the activity's display in pixels. */
    fun getDeviceSize(activity: Activity): IntArray {
        val metrics = activity.resources.displayMetrics
        return intArrayOf(metrics.heightPixels, metrics.widthPixels)
    }
}

object TapJsonUtils {
    val json = Json { ignoreUnknownKeys = true }

    /** Null when the element is absent or does not read as T. */
    inline fun <reified T> parse(element: JsonElement?): T? {
        if (element == null) return null
        return try {
            json.decodeFromJsonElement<T>(element)
        } catch (e: Exception) {
            null
        }
    }
}

/*
 * Keeps process-wide payment setup: init traces every call, but only the first stores the context
 * and client id; later calls just log.
 */
package com.taptap.payment.iap.initializers

import android.content.Context

import com.taptap.payment.protocol.track.PaymentTrackManager
import com.taptap.sdk.kit.internal.TapLogger

import java.lang.ref.WeakReference

object TapIAPStarter {

    @Volatile
    private var hasInited: Boolean = false

    const val TAG = "TapIAPInternal"

    /**
     * Empty until init; get() may return null once the context is collected.
     */
    var context: WeakReference<Context?> = WeakReference(null) // weak referencing

    /**
     * Stays empty before init; only init can set it.
     */
    var clientId: String = ""
        private set

    fun hasInited(): Boolean = hasInited

    fun init(context: Context, clientId: String) {

        PaymentTrackManager.traceBusiness(mapOf("action" to "init"))

        // Only the first call stores the context and client id
        if (hasInited) {
            TapLogger.logd(TAG, "TapPaymentInternal has been inited")
            return
        }
        hasInited = true

        this.context = WeakReference(context)
        this.clientId = clientId
    }
}

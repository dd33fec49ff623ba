/*
 * Shows the pay page and drives one payment through PayPageViewModel, whose lifetime is tied to a
 * ViewModelStore owned by this dialog. Three coroutines in the view model's scope do the work: one
 * adds a button per method from the payment config, one reacts to purchase state changes, and one
 * waits for the countdown flag to close the page. complete is the only exit, reached from either
 * the close button or the countdown, and its flag limits the callback to a single report.
 */
package com.taptap.payment.checkout.page.pay

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.os.Bundle
import android.view.Window
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.viewModelScope
import com.taptap.payment.checkout.api.CheckOutOpenCallback
import com.taptap.payment.checkout.api.bean.TapTapCheckOutParams
import com.taptap.payment.checkout.net.entity.PurchaseStatusEnum
import com.taptap.payment.core.api.TapTapPayment
import com.taptap.payment.protocol.bean.TapPaymentResponseCode
import com.taptap.payment.protocol.bean.TapPaymentResult
import com.taptap.payment.protocol.error.PaymentException
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/**
 * The pay page: the goods, the price and one button per payment method of the payment config.
 * It closes once the payment has ended, or when the player closes it, and reports the outcome.
 */
internal class PayPageDialog(
    private val activity: Activity,
    private val params: TapTapCheckOutParams,
    private val callback: CheckOutOpenCallback
) : Dialog(activity) {

    /**
     * The store lets the view model live only as long as this dialog. Clearing it in complete
     * cancels viewModelScope and with it all three coroutines.
     */
    private val store = ViewModelStore()
    /**
     * The factory hands the order params to the view model when it is created.
     */
    private val viewModel = ViewModelProvider(store, PayPageViewModel.Factory(params))[PayPageViewModel::class.java]
    /**
     * Guards complete so the dialog is dismissed and the callback told only once, even if both the
     * close button and the countdown fire.
     */
    private var completed = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        // Back presses and outside taps do not close the page, so every close goes through
        // complete and reports a result.
        setCancelable(false)
        val layout = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(Color.WHITE)
            setPadding(48, 48, 48, 48)
        }
        // A null goods name shows as an empty line.
        layout.addView(text(params.goodsDetail.name ?: ""))
        layout.addView(text(params.price.formatPrice))
        // The status line stays empty until a purchase state arrives.
        val status = text("")
        layout.addView(status)
        val methods = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
        layout.addView(methods)
        layout.addView(Button(context).apply {
            text = "关闭"
            // Closing by hand reports USER_CANCELED whatever state the purchase is in.
            setOnClickListener { complete(TapPaymentResult(TapPaymentResponseCode.USER_CANCELED, "pay page closed")) }
        })
        setContentView(layout)

        // If the config fetch fails, getOrNull yields null and no method buttons are added,
        // leaving only the close button.
        viewModel.viewModelScope.launch {
            TapTapPayment.getPaymentConfig().getOrNull()?.forEach { method ->
                methods.addView(Button(context).apply {
                    text = method.method
                    // Each button starts a payment with its own method bean.
                    setOnClickListener { viewModel.pay(activity, method) }
                })
            }
        }
        viewModel.viewModelScope.launch {
            viewModel.purchaseStateChangeEvent.collect {
                // Init and any other state change nothing. A Confirming state without a method
                // bean is skipped, so no confirm runs for it.
                when (it) {
                    is PurchaseStatusEnum.PurchaseProcessing -> status.text = "支付中…"
                    is PurchaseStatusEnum.PurchaseConfirming ->
                        it.bean?.let { bean -> viewModel.confirm(activity, it.transaction, bean) }
                    is PurchaseStatusEnum.PurchaseSucceed -> {
                        status.text = "支付成功"
                        // Starts the view model's countdown. The third coroutine closes the page
                        // once delayFinish turns true.
                        viewModel.startCountDown(COUNT_DOWN_MS)
                    }
                    is PurchaseStatusEnum.PurchaseError -> {
                        status.text = "支付失败"
                        viewModel.startCountDown(COUNT_DOWN_MS)
                    }
                    else -> {}
                }
            }
        }
        viewModel.viewModelScope.launch {
            // Suspends until the first true value of delayFinish, then maps the saved state to a
            // result. Success gives OK. A PaymentException gives its own to() result, so
            // PAYMENT_CANCEL becomes USER_CANCELED. Any other exception gives ERROR with its
            // message, and any other state gives ERROR alone.
            viewModel.delayFinish.first { it }
            complete(
                when (val purchase = viewModel.savePurchaseStatus) {
                    is PurchaseStatusEnum.PurchaseSucceed -> TapPaymentResult(TapPaymentResponseCode.OK)
                    is PurchaseStatusEnum.PurchaseError -> (purchase.exception as? PaymentException)?.to()
                        ?: TapPaymentResult(TapPaymentResponseCode.ERROR, purchase.exception.message)
                    else -> TapPaymentResult(TapPaymentResponseCode.ERROR)
                }
            )
        }
    }

    /**
     * Black text, so it reads on the page's white background.
     */
    private fun text(value: String) = TextView(context).apply {
        text = value
        setTextColor(Color.BLACK)
    }

    /** Closes the page and reports once; the view model's work ends with it. */
    private fun complete(result: TapPaymentResult) {
        if (completed) return
        completed = true
        // Dismissing before the callback means the page is gone when the caller gets the result.
        // Clearing the store last cancels the coroutines, including one that may be running this
        // call.
        dismiss()
        callback.onOpenCompletion(result)
        store.clear()
    }

    companion object {
        /**
         * 1500 ms pass between the final status and the close.
         */
        private const val COUNT_DOWN_MS = 1500L
    }
}

/*
 * Builds a dialog asking the player to confirm the payment, with a done button and a cancel
 * button. Each button dismisses the dialog first and then calls its lambda with the clicked view,
 * so the dialog is already closed when the lambda runs.
 */
package com.taptap.payment.checkout.page.pay.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

/** Asks whether the payment was made; each button closes the dialog and calls its lambda. */
class ConfirmPaymentDialog(
    context: Context,
    private val sure: (View) -> Unit,
    private val cancel: (View) -> Unit
) : Dialog(context) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        // With back and outside dismissal off, the dialog closes only through its two buttons,
        // unless the caller dismisses it.
        setCancelable(false)
        val layout = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(Color.WHITE)
            setPadding(48, 48, 48, 48)
        }
        layout.addView(TextView(context).apply {
            text = "请确认您是否已完成支付"
            setTextColor(Color.BLACK)
        })
        layout.addView(button("已完成支付", sure))
        layout.addView(button("取消", cancel))
        setContentView(layout)
    }

    private fun button(label: String, action: (View) -> Unit) = Button(context).apply {
        text = label
        setOnClickListener {
            // Dismissing before the action means the dialog is closed even if the lambda throws.
            dismiss()
            action(it)
        }
    }
}

// Stand-in for the TapTap analytics purchase event: the values logPurchasedEvent records.
package com.taptap.sdk.core;

import org.json.JSONObject;

public class TapTapPurchasedEvent {
    final String orderId;
    final String itemId;
    final double amount;
    final String currency;
    final String paymentMethod;
    final JSONObject properties;

    public TapTapPurchasedEvent(String orderId, String itemId, double amount, String currency,
                                String paymentMethod, JSONObject properties) {
        this.orderId = orderId;
        this.itemId = itemId;
        this.amount = amount;
        this.currency = currency;
        this.paymentMethod = paymentMethod;
        this.properties = properties;
    }
}

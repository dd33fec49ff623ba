/*
 * Holds a decoded trade-creation response: the transaction, plus provider parameters kept as
 * untyped JSON.
 */
package com.taptap.payment.core.net.bean

import com.taptap.payment.protocol.bean.TapTapTransaction
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/**
 * Because providerParams defaults to null, decoding still succeeds when the response has no
 * "params" key.
 */
@Serializable
internal data class CreateTradeResponseBean(
    @SerialName("transaction")
    val transaction: TapTapTransaction,

    @SerialName("params")
    val providerParams: JsonElement? = null
)

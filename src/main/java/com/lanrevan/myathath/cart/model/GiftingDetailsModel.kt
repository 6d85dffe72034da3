/*
 * Holds gift options and receiver contact details; the isGift and hideInvoice flags are nullable
 * strings, not booleans.
 */
package com.lanrevan.myathath.cart.model

import java.io.Serializable

data class GiftingDetailsModel(
    val isGift: String? = null,
    val hideInvoice: String? = null,
    val receiverName: String? = null,
    val receiverPhone: String? = null,
    val message: String? = null
):Serializable

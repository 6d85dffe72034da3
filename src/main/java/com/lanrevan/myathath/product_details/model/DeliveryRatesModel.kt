/*
 * Pairs a numeric delivery charge with a text delivery rate; both are nullable and default to
 * null.
 */
package com.lanrevan.myathath.product_details.model

data class DeliveryRatesModel(
    val deliveryCharges: Double? = null,
    val deliveryRates: String? = null
)

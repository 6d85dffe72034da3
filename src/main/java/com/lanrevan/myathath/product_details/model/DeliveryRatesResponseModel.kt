/*
 * Holds a delivery rates reply as a status code, a message and a DeliveryRatesModel payload.
 */
package com.lanrevan.myathath.product_details.model

/**
 * Each field defaults to null, so an instance can be built with no arguments and any part may be
 * absent.
 */
data class DeliveryRatesResponseModel(
    val status: Int? = null,
    val message: String? = null,
    val data: DeliveryRatesModel? = null
)

/*
 * Wraps an order's detail data with a message and a status, each nullable and defaulting to null.
 */
package com.lanrevan.myathath.orders.model

data class OrderDetailsResponseModel(
    val data: OrderDetailDataModel? = null,
    val message: String? = null,
    val status: Int? = null
)

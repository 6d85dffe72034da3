/*
 * Serializable delivery option record; every field is nullable and defaults to null.
 */
package com.lanrevan.myathath.cart.model

import java.io.Serializable

data class CheckItemStockDeliveryOptionModel(
    val id: Int?=null,
    val name: String?=null,
    val price: Double?=null,
    val priceKw: Double?=null,
    val days: String?=null
):Serializable

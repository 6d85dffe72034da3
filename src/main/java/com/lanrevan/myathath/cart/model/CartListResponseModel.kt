/*
 * Wraps a status code, message and cart data, each nullable and null by default.
 */
package com.lanrevan.myathath.cart.model

data class CartListResponseModel(
    val status: Int?=null,
    val message: String?=null,
    val data: CartListDataModel?=null
)

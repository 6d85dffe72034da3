/*
 * Stock-check request where every value is required, and products and quantity are passed as
 * strings.
 */
package com.lanrevan.myathath.cart.model

data class CheckItemStockRequestModel(
	val userId: String,
	val orderId: Int,
	val products: String,
	val quantity: String,
	val shippingAddressId: String
)

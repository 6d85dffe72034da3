/*
 * Bundles order ID, user ID, products and quantity, each kept as a non-null String.
 */
package com.lanrevan.myathath.cart.model

data class UpdateCartRequestModel(val orderId: String, val userId: String,val products: String, val  quantity: String)

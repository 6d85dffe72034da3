/*
 * Request to delete cart items, where order, user and products are all required strings.
 */
package com.lanrevan.myathath.cart.model

data class DeleteCartItemRequestModel(
    val orderId: String,
    val userId: String,
    val products: String,
)

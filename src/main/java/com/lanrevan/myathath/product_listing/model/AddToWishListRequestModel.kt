/*
 * Request body pairing an integer product id with a string user id.
 */
package com.lanrevan.myathath.product_listing.model

data class AddToWishListRequestModel(
    val productId: Int,
    val userId: String
)

/*
 * Pairs a nullable id with a nullable image string, and both default to null.
 */
package com.lanrevan.myathath.my_wishlist.model

data class WishlistProductImageModel(
    val id: Int? = null,
    val image : String? = null
)

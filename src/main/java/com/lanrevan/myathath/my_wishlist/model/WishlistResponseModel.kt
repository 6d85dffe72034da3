/*
 * Wraps a status, a message and a nullable list of WishlistDataModel entries.
 */
package com.lanrevan.myathath.my_wishlist.model

data class WishlistResponseModel(
    val status: Int? = null,
    val message : String? = null,
    val data : ArrayList<WishlistDataModel>? = null
)

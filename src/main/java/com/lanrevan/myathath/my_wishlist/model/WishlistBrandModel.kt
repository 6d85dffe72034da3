/*
 * Holds a nullable id and name, and every field defaults to null.
 */
package com.lanrevan.myathath.my_wishlist.model

data class WishlistBrandModel(

    val id: Int? = null,
    val name : String? = null
)

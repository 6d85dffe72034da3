/*
 * Holds a nullable id and name, the same shape as WishlistBrandModel.
 */
package com.lanrevan.myathath.my_wishlist.model

data class WishlistShopModel(
    val id: Int? = null,
    val name : String? = null
)

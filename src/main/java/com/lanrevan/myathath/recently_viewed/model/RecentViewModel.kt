/*
 * Holds one recently viewed product; every field may be null, and only itemInWishlist can change
 * after creation.
 */
package com.lanrevan.myathath.recently_viewed.model

data class RecentViewModel(
    val id: Int? = null,
    val title: String? = null,
    val brand: String? = null,
    val final_price: String? = null,
    val regular_price: String? = null,
    val image: String? = null,
    var itemInWishlist: Int? = null
)

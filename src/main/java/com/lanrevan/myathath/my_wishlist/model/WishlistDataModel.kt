/*
 * Describes one wishlist product entry as a data class with nullable fields that all default to
 * null, and it nests a brand object and a shop object.
 */
package com.lanrevan.myathath.my_wishlist.model

/**
 * Prices are kept as strings, and customMade and the is-prefixed fields are typed Int rather than
 * Boolean.
 */
data class WishlistDataModel(

    val id: Int? = null,
    val name : String? = null,
    val regularPrice : String? = null,
    val finalPrice : String? = null,
    val shortDescription : String? = null,
    val description : String? = null,
    val remainingQuantity : Int? = null,
    val productImages : ArrayList<String>? = null,
    val productDefaultImage : String? = null,
    val overallRatings : Int? = null,
    val totalReviews : Int? = null,
    val avgRatingPoint : Double? = null,
    val itemInWishlist : Int? = null,
    val brand : WishlistBrandModel? = null,
    val shop : WishlistShopModel? = null,
    val wishListId : Int? = null,
    val isSaleable: Int? = null,
    val isNotify: Int? = null,
    val customMade: Int? = null,
    val isNew: Int? = null

)

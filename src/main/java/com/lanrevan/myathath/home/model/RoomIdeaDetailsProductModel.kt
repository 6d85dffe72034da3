/*
 * Holds one product shown in a room idea, with prices, stock, installation and delivery costs,
 * options, brand and shop.
 */
package com.lanrevan.myathath.home.model

/**
 * All fields default to null. Only itemInWishlist is var, so it can change on an existing
 * instance. Prices are strings, while installation and delivery costs are Int. startDate and
 * endDate are typed Any.
 */
data class RoomIdeaDetailsProductModel(
    val id: Int? = null,
    val name: String? = null,
    val shortDescription: String? = null,
    val description: String? = null,
    val views: Int? = null,
    val productImages: List<String>? = null,
    val productDefaultImage: String? = null,
    val remainingQuantity: Int? = null,
    val startDate: Any? = null,
    val endDate: Any? = null,
    val sku: String? = null,
    val regularPrice: String? = null,
    val finalPrice: String? = null,
    val type: String? = null,
    val installationRequired: Int? = null,
    val installationPrice: Int? = null,
    val deliveryCharges: Int?=null,
    var itemInWishlist: Int? = null,
    val productCategories: List<Any>? = null,
    val configurableOption: List<RoomIdeaDetailsConfigurableOptionModel>? = null,
    val brand: RoomIdeaDetailsBrandModel? = null,
    val shop: RoomIdeaDetailsShopModel? = null,
)

/*
 * Holds one order item's product, price, quantity and installation details as an immutable value,
 * with nested shop, brand, category and attribute models.
 */
package com.lanrevan.myathath.orders.model

/**
 * Every property defaults to null, so any subset can be given; prices are split between String and
 * Double, and the dates are Any?.
 */
data class ItemsDataModel(
    val remainingQuantity: Int? = null,
    val deliveryCharges: Double? = null,
    val shop: ShopDataModel? = null,
    val quantity: Int? = null,
    val endDate: Any? = null,
    val installationRequired: Int? = null,
    val orderItemId: Int? = null,
    val regularPrice: String? = null,
    val configurableOption: List<ProductAttribute>? = null,
    val description: String? = null,
    val finalPrice: String? = null,
    val shortDescription: String? = null,
    val type: String? = null,
    val productCategories: List<ProductCategoriesDataModel>? = null,
    val productImages: List<String>? = null,
    val name: String? = null,
    val productDefaultImage: String? = null,
    val id: Int? = null,
    val sku: String? = null,
    val installationPrice: Double? = null,
    val brand: BrandDataModel? = null,
    val views: Int? = null,
    val startDate: Any? = null
)

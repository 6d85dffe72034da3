/*
 * Holds one order item's details. Every property is nullable and defaults to null, so an instance
 * can be built from any subset of arguments.
 */
package com.lanrevan.myathath.orders.model

/**
 * finalPrice and regularPrice are Strings, while deliveryCharges and installationPrice are
 * Doubles. The last five properties are var, so they can change after construction.
 */
data class OrderDetailItemModel(
    val brand: Brand? = null,
    val deliveryCharges: Double? = null,
    val description: String? = null,
    val endDate: String? = null,
    val finalPrice: String? = null,
    val id: Int? = null,
    val installationPrice: Double? = null,
    val installationRequired: Int? = null,
    val name: String? = null,
    val orderItemId: Int? = null,
    val configurableOption: List<ProductAttribute>? = null,
    val productCategories: List<ProductCategory>? = null,
    val productImages: List<String>? = null,
    val quantity: Int? = null,
    val productDefaultImage: String? = null,
    val regularPrice: String? = null,
    val remainingQuantity: Int? = null,
    val shop: Shop? = null,
    val shortDescription: String? = null,
    val sku: String? = null,
    val startDate: String? = null,
    val type: String? = null,
    val views: Int? = null,
    var isRunningMeter: Int? = null,
    var fixedWidth: Int? = null,
    var width: String?= null,
    var purchasedBy: String?= null,
    var length: String?= null,
)

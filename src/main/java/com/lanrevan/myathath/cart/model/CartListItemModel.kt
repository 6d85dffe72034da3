/*
 * Holds one cart entry; every property is nullable and defaults to null, so an instance can be
 * built from any subset of fields.
 */
package com.lanrevan.myathath.cart.model

/**
 * Prices stay strings, while installationPrice and deliveryCharges are doubles; only the last four
 * properties are var and can change after construction.
 */
data class CartListItemModel(
    val id: Int?=null,
    val name: String?=null,
    val shortDescription: String?=null,
    val description: String?=null,
    val sku: String?=null,
    val regularPrice: String?=null,
    val finalPrice: String?=null,
    val finalPriceKWD: String?=null,
    val baseCurrencyId: Int?=null,
    val currencyCode: String?=null,
    val remainingQuantity: Int?=null,
    val quantity: Int?=null,
    val isFeatured: Int?=null,
    val productDefaultImage: String?=null,
    val productType: String?=null,
    val isSaleable: Int?=null,
    val brand: CartListBrandModel?=null,
    val shop: CartListShopModel?=null,
    val regularPriceKw: String?=null,
    val finalPriceKw: String?=null,
    val configurableOption: ArrayList<CartProductAttributeValueModel>?=null,
    val installationRequired: Int?=null,
    val installationPrice: Double?=null,
    val deliveryCharges: Double?=null,
    var isRunningMeter: Int?=null,
    var fixedWidth: Int?=null,
    var width: String?=null,
    var length: String?=null
)

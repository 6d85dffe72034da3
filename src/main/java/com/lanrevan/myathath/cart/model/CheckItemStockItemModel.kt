/*
 * Holds a cart item's product, price, stock, brand, shop, option and installation data as one
 * Serializable value, so it can go through Java serialization. Every field defaults to null except
 * quantity, which defaults to 1. Any non-null brand, shop or option value must also be
 * Serializable, or writing the item fails.
 */
package com.lanrevan.myathath.cart.model

import java.io.Serializable

/**
 * Only the last four fields are var. Because equals and hashCode include them, changing one after
 * the item is stored in a hash set or used as a map key changes its hash.
 */
data class CheckItemStockItemModel(
    val id: Int? = null,
    val name: String? = null,
    val shortDescription: String? = null,
    val description: String? = null,
    val sku: String? = null,
    val parentId: Int? = null,
    val regularPrice: String? = null,
    val finalPrice: String? = null,
    val finalPriceKWD: String? = null,
    val baseCurrencyId: Int? = null,
    val currencyCode: String? = null,
    val remainingQuantity: Int? = null,
    val quantity: Int? = 1,
    val isFeatured: Int? = null,
    val productDefaultImage: String? = null,
    val productType: String? = null,
    val isSaleable: Int? = null,
    val brand: CheckItemStockBrandModel? = null,
    val shop: CheckItemStockShopModel? = null,
    val regularPriceKw: String? = null,
    val finalPriceKw: String? = null,
    val configurableOption: List<CheckItemStockProductAttributeModel>? = null,
    val installationRequired: Int? = null,
    val deliveryCharges: Double? = null,
    val installationPrice: Double? = null,

    var isRunningMeter: Int? = null,
    var fixedWidth: Int? = null,
    var width: String? = null,
    var length: String? = null
)  : Serializable

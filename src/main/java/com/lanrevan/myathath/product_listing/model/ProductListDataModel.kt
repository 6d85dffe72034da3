/*
 * Holds one product's catalogue, pricing, stock and flag fields as a value object that Java
 * serialization can write whole.
 */
package com.lanrevan.myathath.product_listing.model

import java.io.Serializable

/**
 * Every property is nullable and defaults to null, so any subset may be left out; itemInWishlist
 * is the only var, so wishlist state can change in place. Serializing writes the nested brand,
 * shop, options and the Any-typed dates too, so each must be Serializable when set.
 */
data class ProductListDataModel(
	val id: Int? = null,
	val name: String? = null,
	val shortDescription: String? = null,
	val description: String? = null,
	val views: Int? = null,
	val productImages: ArrayList<String>? = null,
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
	val deliveryCharges: Int? = null,
	var itemInWishlist: Int? = null,
	val productCategories: List<Any?>? = null,
	val avgRatingPoint: Double? = null,
	val isSaleable: Int? = null,
	val isNotify: Int? = null,
	val isNew: Int? = null,
	val customMade: Int? = null,
	val configurableOption: List<ConfigurableOption>? = null,
	val brand: BrandDataModel? = null,
	val shop: Shop? = null
) : Serializable

/*
 * Bundles a page of products with totals, filters and maximum price as a Serializable value.
 */
package com.lanrevan.myathath.product_listing.model

import java.io.Serializable

/**
 * Every field defaults to null, so an empty instance is valid.
 */
data class ProductListModel(
	val products: ArrayList<ProductListDataModel>? = null,
	val totalProducts: Int? = null,
	val totalPages: Int? = null,
	val filter: List<ProductListingAllFilterModel>? = null,
	val maxProductPrice: String? = null,
	val background: String? = null
) : Serializable

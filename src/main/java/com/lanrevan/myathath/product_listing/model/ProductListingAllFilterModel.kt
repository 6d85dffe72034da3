/*
 * Serializable filter entry with name, type, attribute id and option list; isSelected, filterValue
 * and the sale/stock flags are mutable selection state.
 */
package com.lanrevan.myathath.product_listing.model

import java.io.Serializable

data class ProductListingAllFilterModel(
    val filterName: String? = null,
    val filterType: String? = null,
    val attribute_id: String? = null,
    var isSelected: Boolean = false,
    var filterValue: String? = null,
    var inSaleChecked: Boolean? = false,
    var inStockChecked: Boolean? = false,
    val filterValues: List<ProductListingOptionsModel>? = null,
) : Serializable

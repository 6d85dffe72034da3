/*
 * Filter option: only isSelected is mutable; id, name and value stay fixed.
 */
package com.lanrevan.myathath.product_listing.model

import java.io.Serializable

data class ProductListingOptionsModel(
    val id: Int? = null,
    val name: String? = null,
    var isSelected: Boolean = false,
    val value: String? = null
) : Serializable

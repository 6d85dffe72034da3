/*
 * Groups the choosable values of one configurable attribute, named by type, code and id, as a list
 * of ProductDetailOptionModel entries.
 */
package com.lanrevan.myathath.product_details.model

import java.io.Serializable

/**
 * Java serialization of this class also writes out each list element, which works because
 * ProductDetailOptionModel is Serializable too.
 */
data class ProductDetailConfigurableOptionModel(
    val type: String? = null,
    val attributeCode: String? = null,
    val attributeId: String? = null,
    val attributes: ArrayList<ProductDetailOptionModel>? = null
): Serializable

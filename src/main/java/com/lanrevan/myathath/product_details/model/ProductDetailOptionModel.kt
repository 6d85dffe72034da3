/*
 * Holds one choosable option as a display value, a numeric option id and a color code.
 */
package com.lanrevan.myathath.product_details.model

import java.io.Serializable

/**
 * Only value is a var, so it can be changed on an existing instance while optionId and colorCode
 * stay fixed.
 */
data class ProductDetailOptionModel(
    var  value: String? = null,
    val optionId: Int? = null,
    val colorCode: String? = null
): Serializable

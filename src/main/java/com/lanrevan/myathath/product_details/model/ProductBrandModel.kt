/*
 * Describes a brand by id, name and image, each a nullable string.
 */
package com.lanrevan.myathath.product_details.model

import java.io.Serializable

data class ProductBrandModel(
    val id: String? = null,
    val name: String? = null,
    val image: String? = null
): Serializable

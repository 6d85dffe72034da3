/*
 * Describes a shop by id, name, image and background, each a nullable string.
 */
package com.lanrevan.myathath.product_details.model

import java.io.Serializable

data class ProductShopModel(
    val id: String? = null,
    val name: String? = null,
    val image: String? = null,
    val background: String? = null
): Serializable

/*
 * Identifies a review author by numeric id, name and image.
 */
package com.lanrevan.myathath.product_details.model

import java.io.Serializable

data class ProductUserModel(
    val id: Int? = null,
    val name: String? = null,
    val image: String? = null
): Serializable

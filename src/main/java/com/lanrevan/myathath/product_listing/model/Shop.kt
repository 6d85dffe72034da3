/*
 * Serializable shop with id, name and image, each null by default.
 */
package com.lanrevan.myathath.product_listing.model

import java.io.Serializable

data class Shop(
    val id: Int? = null,
    val name: String? = null,
    val image: String? = null
) : Serializable

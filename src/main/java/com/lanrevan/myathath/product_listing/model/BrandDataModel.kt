/*
 * Serializable id, name and image, each nullable and null by default.
 */
package com.lanrevan.myathath.product_listing.model

import java.io.Serializable

data class BrandDataModel(
    val id: Int?=null,
    val name: String?=null,
    val image: String?=null
) : Serializable

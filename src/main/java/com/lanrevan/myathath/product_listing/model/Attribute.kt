/*
 * Serializable option value whose enabled, present and selected flags are mutable, while all other
 * fields are fixed once built.
 */
package com.lanrevan.myathath.product_listing.model

import java.io.Serializable

data class Attribute(
    val optionId: Int?=null,
    val optionProductId: Int?=null,
    val value: String?=null,

    var isEnabled: Boolean = true,
    var isPresent: Boolean = true,
    val code: String?=null,
    val colorCode: String?=null,
    val image: String?=null,
    var isSelected: Boolean = false
) : Serializable

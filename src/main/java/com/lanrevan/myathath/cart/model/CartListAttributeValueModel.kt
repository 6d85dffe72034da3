/*
 * One attribute option for a cart item; colorCode has no default, so callers must pass it.
 */
package com.lanrevan.myathath.cart.model

data class CartListAttributeValueModel(
    val optionId: Int? = null,
    val value: String? = null,
    val colorCode: String?
)

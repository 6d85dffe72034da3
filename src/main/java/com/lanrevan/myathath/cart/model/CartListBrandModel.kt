/*
 * Brand id, name and image for a cart listing, all nullable with null defaults.
 */
package com.lanrevan.myathath.cart.model

data class CartListBrandModel(
    val id: Int? = null,
    val name: String? = null,
    val image: String? = null
)

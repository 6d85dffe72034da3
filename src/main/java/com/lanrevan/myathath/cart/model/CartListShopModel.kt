/*
 * Holds a shop's id, name and image, all nullable and null by default.
 */
package com.lanrevan.myathath.cart.model

data class CartListShopModel(
    val id: Int?=null,
    val name: String?=null,
    val image: String?=null
)

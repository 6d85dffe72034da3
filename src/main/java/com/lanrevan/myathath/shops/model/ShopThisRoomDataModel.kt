/*
 * Describes one product entry; the id and both prices are strings, so prices need parsing before
 * any arithmetic, and every field defaults to null.
 */
package com.lanrevan.myathath.shops.model

data class ShopThisRoomDataModel(
    val id: String? = null,
    val name: String? = null,
    val brand: String? = null,
    val final_price: String? = null,
    val regular_price: String? = null,
    val label: String? = null,
    val image: String? = null
)

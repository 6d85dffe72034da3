/*
 * Holds a shop's id, name and image, each defaulting to null.
 */
package com.lanrevan.myathath.cart.model

import java.io.Serializable

data class CheckItemStockShopModel(
	val id: Int? = null,
	val name: String? = null,
	val image: String? = null
):Serializable

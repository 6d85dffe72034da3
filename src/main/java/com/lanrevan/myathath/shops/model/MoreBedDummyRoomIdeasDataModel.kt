/*
 * Holds a name, brands text and an Int image, all defaulting to null.
 */
package com.lanrevan.myathath.shops.model

data class MoreBedDummyRoomIdeasDataModel(
	val name: String? = null,
	val brands: String? = null,
	val image: Int? = null
)

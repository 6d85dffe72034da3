/*
 * Describes one room idea: id, category, name, image, width, height and tags, all nullable; unlike
 * the brand entries, it is not Serializable.
 */
package com.lanrevan.myathath.shops.model

import java.util.ArrayList

data class RoomIdeasDataModel(
	val id: Int? = null,
	val categoryId: Int? = null,
	val categoryName: String? = null,
	val name: String? = null,
	val image: String? = null,
	val width: Int? = null,
	val height: Int? = null,
	val tags: ArrayList<RoomIdeasTagModel>? = null
)

/*
 * Serializable pair of coordinate strings that defaults to empty.
 */
package com.lanrevan.myathath.shops.model

import java.io.Serializable

data class PointModel(
	val data_coord_x: String? = "",
	val data_coord_y: String? = ""
) : Serializable
{
	// Replaces the generated text so it prints hyphenated names, not the underscored property
	// names.
	override fun toString(): String
	{
		return "PointModel(data-coord-x=$data_coord_x, data-coord-y=$data_coord_y)"
	}
}

/*
 * Describes a shop by numeric id, image string and name, all nullable.
 */
package com.lanrevan.myathath.orders.model

data class Shop (

	val id : Int? = null,
	val image : String? = null,
	val name : String? = null
)

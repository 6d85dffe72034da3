/*
 * Pairs a category's numeric id with its name; either may be null, and equality compares both.
 */
package com.lanrevan.myathath.orders.model

data class ProductCategory (

	val id : Int? = null,
	val name : String? = null
)

/*
 * Holds a product category's name and numeric id, both nullable and null by default.
 */
package com.lanrevan.myathath.orders.model

data class ProductCategoriesDataModel (

	val name : String? = null,
	val id : Int? = null
)

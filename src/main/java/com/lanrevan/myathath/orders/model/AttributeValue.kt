/*
 * Attribute option holding an id, colour code and display value, each nullable and defaulting to
 * null.
 */
package com.lanrevan.myathath.orders.model

data class AttributeValue(

	val optionId: Int? = null,

	val colorCode: String? = null,

	val value: String? = null
)

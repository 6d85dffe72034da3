/*
 * Describes one product attribute in a stock-check result, with its nullable list of attribute
 * values.
 */
package com.lanrevan.myathath.cart.model

import java.io.Serializable

data class CheckItemStockProductAttributeModel(
	val type: String? = null,
	val attributeId: Int? = null,
	val attributeCode: String? = null,
	val attributes: List<CheckItemStockAttributeValueModel?>? = null
):Serializable

/*
 * Describes one product attribute and its list of values, with every field nullable.
 */
package com.lanrevan.myathath.orders.model

data class ProductAttribute(

    val attributeId: Int? = null,
    val attributes: List<AttributeValue>? = null,
    val type: String? = null,
    val attributeCode: String? = null
)

/*
 * Has the same fields as ProductAttribute, but its value list holds AttributeValuesDataModel
 * rather than AttributeValue.
 */
package com.lanrevan.myathath.orders.model

data class ProductAttributesDataModel(
    val attributeId: Int? = null,
    val type: String? = null,
    val attributeCode: String? = null,
    val attributes: List<AttributeValuesDataModel>? = null
)

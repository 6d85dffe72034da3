/*
 * Groups an attribute's type, id and code with its option values; attributes may be null rather
 * than empty.
 */
package com.lanrevan.myathath.home.model

data class RoomIdeaDetailsConfigurableOptionModel(
    val type: String? = null,
    val attributeId: Int? = null,
    val attributeCode: String? = null,
    val attributes: List<RoomIdeaDetailsAttributeModel>? = null
)

/*
 * Describes one option value with its product id and color code.
 */
package com.lanrevan.myathath.home.model

data class RoomIdeaDetailsAttributeModel(
    val optionId: Int? = null,
    val optionProductId: Int? = null,
    val value: String? = null,
    val colorCode: String? = null
)

/*
 * Holds a brand's id, name and image, each nullable and null by default.
 */
package com.lanrevan.myathath.home.model

data class RoomIdeaDetailsBrandModel(
    val id: Int? = null,
    val name: String? = null,
    val image: String? = null
)

/*
 * Describes one shop by id, name, image and background, every field nullable and null by default.
 */
package com.lanrevan.myathath.home.model

data class RoomIdeaDetailsShopModel(
    val id: Int? = null,
    val name: String? = null,
    val image: String? = null,
    val background: String? = null,
)

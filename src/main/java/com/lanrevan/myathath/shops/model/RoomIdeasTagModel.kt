/*
 * Places one product on a room idea at a point given by float X and Y values; every field is
 * nullable.
 */
package com.lanrevan.myathath.shops.model

data class RoomIdeasTagModel(
    val id: Int? = null,
    val roomIdeaId: Int? = null,
    val productId: Int? = null,
    val productName: String? = null,
    val pointX: Float? = null,
    val pointY: Float? = null,
)

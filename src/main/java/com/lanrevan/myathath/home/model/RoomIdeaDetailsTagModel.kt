/*
 * Holds one product tag on a room idea, linked by roomIdeaId and productId, placed at Float pointX
 * and pointY, with both prices kept as Strings.
 */
package com.lanrevan.myathath.home.model

data class RoomIdeaDetailsTagModel(
    val id: Int? = null,
    val roomIdeaId: Int? = null,
    val productId: Int? = null,
    val productName: String? = null,
    val pointX: Float? = null,
    val pointY: Float? = null,
    val regularPrice: String? = null,
    val finalPrice: String? = null
)

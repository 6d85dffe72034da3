/*
 * Wraps a room idea details response: an Int status, a message and a RoomIdeaDetailsDataModel
 * payload, each null unless given.
 */
package com.lanrevan.myathath.home.model

data class RoomIdeaDetailsResponseModel(
    val status: Int? = null,
    val message: String? = null,
    val data: RoomIdeaDetailsDataModel? = null,
)

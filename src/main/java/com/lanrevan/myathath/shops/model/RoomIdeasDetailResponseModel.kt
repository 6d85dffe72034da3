/*
 * Wraps a nullable list of detail entries with an optional message and status code.
 */
package com.lanrevan.myathath.shops.model

data class RoomIdeasDetailResponseModel(
    val data: ArrayList<RoomIdeasDetailDataModel>? = null,
    val message: String? = null,
    val status: Int? = null
)

/*
 * Carries a status, a message and a nullable RoomIdeasDataModel list, all null by default.
 */
package com.lanrevan.myathath.shops.model

data class RoomIdeasResponseModel(
    val status: Int? = null,
    val message: String? = null,
    val data: ArrayList<RoomIdeasDataModel>? = null,
)

/*
 * Groups two nullable lists, ShopThisRoomDataModel items and more bedroom ideas, both null by
 * default.
 */
package com.lanrevan.myathath.shops.model

data class RoomIdeasDetailDataModel(
    val shop_this_room: ArrayList<ShopThisRoomDataModel>? = null,
    val more_bedroom_idea: ArrayList<MoreBedDummyRoomIdeasDataModel>? = null
)

/*
 * Callbacks for a room's shop action and its more-ideas action.
 */
package com.lanrevan.myathath.shops.interfaces

interface RoomDetailInterfaces {

    fun onShopThisRoomClick(type: String, positions: Int)

    fun onMoreBedroomIdeasClick(positions: Int)
}

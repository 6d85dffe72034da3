/*
 * Callback for a room idea click carrying a type and position.
 */
package com.lanrevan.myathath.shops.interfaces

interface RoomIdeasInterfaces {

    fun onRoomIdeasClickEvent(type: String, positions: Int)
}

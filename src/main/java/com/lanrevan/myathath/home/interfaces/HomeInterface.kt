/*
 * Declares three click callbacks; each passes a type string, then either integer positions or
 * several string values.
 */
package com.lanrevan.myathath.home.interfaces

/**
 * Every string argument must be non-null.
 */
interface HomeInterface {
    fun onClickEvent(type: String, positions: Int)
    fun onRoomIdeasClickEvent(type: String, positions: Int, tagPosition: Int)
    fun onHomeClick(type: String, title: String, id: String, externalUrl: String, navImg: String, bgImg: String)
}

/*
 * Click callback passing a type string and a position index.
 */
package com.lanrevan.myathath.shops.interfaces

interface ShopInterface {

    fun onClickEvent(type: String, positions: Int)
}

/*
 * Callback for cart item clicks, passing action type, list position and quantity text.
 */
package com.lanrevan.myathath.cart.interfaces

interface CartInterface {
    fun onCartClickEvent(type:String?,position:Int,strQnty:String)
}

/*
 * Single callback that hands implementers a type string and an integer position.
 */
package com.lanrevan.myathath.my_wishlist.interfaces

interface WishlistInterface  {
    fun onWishlistClickEvent(type:String,positions:Int)
}

/*
 * Holds two Int ids that are set once through the constructor and never change.
 */
package com.lanrevan.myathath.my_wishlist.model

class DeleteFromWishlistRequestModel (userId:Int,productId:Int){
    val userId = userId
    val productId = productId
}

/*
 * Two-outcome callback: onSuccess gets a possibly null WishlistResponseModel, onFail gets nothing.
 */
package com.lanrevan.myathath.my_wishlist.interfaces

import com.lanrevan.myathath.my_wishlist.model.WishlistResponseModel

interface AddRemoveInterface {
    fun  onSuccess(wishlistResponseModel:WishlistResponseModel?)
    fun onFail()
}

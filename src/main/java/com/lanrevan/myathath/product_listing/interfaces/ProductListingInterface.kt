/*
 * Click callback that identifies the event by a type string and a position.
 */
package com.lanrevan.myathath.product_listing.interfaces

interface ProductListingInterface {
    fun onClickEvent(type : String, positions : Int)
}

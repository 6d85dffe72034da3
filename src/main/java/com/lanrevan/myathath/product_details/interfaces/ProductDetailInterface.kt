/*
 * Callback that reports a click as a type, a subtype and an item position.
 */
package com.lanrevan.myathath.product_details.interfaces

interface ProductDetailInterface {
    fun onClickEvent(type: String, subType: String, position: Int)
}

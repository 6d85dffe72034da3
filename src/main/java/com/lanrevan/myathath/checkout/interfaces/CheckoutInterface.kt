package com.lanrevan.myathath.checkout.interfaces

/**
 * Row events of the checkout lists; type names the event, e.g. "paymentSelection", and positions
 * is the row position.
 */
interface CheckoutInterface {
    fun onClickEvent(type: String, positions: Int)
}

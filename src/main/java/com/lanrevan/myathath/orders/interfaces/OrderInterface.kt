/*
 * A click callback whose implementers receive a type string and an integer position.
 */
package com.lanrevan.myathath.orders.interfaces

interface OrderInterface {

    fun onOrderClickEvent(type: String, positions: Int)
}

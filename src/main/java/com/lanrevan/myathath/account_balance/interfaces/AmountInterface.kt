/*
 * Declares a single callback that passes a clicked item's position to whatever implements it.
 */
package com.lanrevan.myathath.account_balance.interfaces

interface AmountInterface {
    fun onAmountClick(position: Int)
}

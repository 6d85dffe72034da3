/*
 * Callback contract that passes a type string and position for item clicks and for started
 * countdown timers.
 */
package com.lanrevan.myathath.sale.interfaces

import android.os.CountDownTimer

interface SaleInterface {
    fun onItemClick(type:String,position:Int)
    fun onCounterStart(type:String,position:Int,counter:CountDownTimer)
}

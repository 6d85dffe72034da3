package com.lanrevan.myathath.helper.interfaces

/**
 * Done on a wheel sheet; position is 1-based.
 */
interface WheelViewEvent {
    fun onDoneClicked(position: Int)
}

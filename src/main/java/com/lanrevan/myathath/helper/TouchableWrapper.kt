package com.lanrevan.myathath.helper

import android.content.Context
import android.view.MotionEvent
import android.widget.FrameLayout

/**
 * Wraps the map view and tells the hosting activity when a touch starts (true) and ends (false).
 */
class TouchableWrapper(context: Context) : FrameLayout(context) {

    interface UpdateMapAfterUserInterection {
        fun onUpdateMapAfterUserInterection(isMapTouched: Boolean)
    }

    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        val listener = context as? UpdateMapAfterUserInterection
        when (event.action) {
            MotionEvent.ACTION_DOWN -> listener?.onUpdateMapAfterUserInterection(true)
            MotionEvent.ACTION_UP -> listener?.onUpdateMapAfterUserInterection(false)
        }
        return super.dispatchTouchEvent(event)
    }
}

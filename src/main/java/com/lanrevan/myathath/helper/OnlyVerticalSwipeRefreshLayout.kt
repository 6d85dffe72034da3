/*
 * Records where each gesture starts. Once a drag moves sideways further than the touch slop and
 * further than it moves vertically, the layout stops intercepting for the rest of that gesture.
 */
package com.lanrevan.myathath.helper

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewConfiguration
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import kotlin.math.abs

/**
 * Pull-to-refresh that leaves mostly horizontal drags to its children.
 */
class OnlyVerticalSwipeRefreshLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    SwipeRefreshLayout(context, attrs) {

    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private var downX = 0f
    private var downY = 0f
    private var declined = false

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = ev.x
                downY = ev.y
                declined = false
            }
            MotionEvent.ACTION_MOVE -> {
                // With a slop of 8, a move of 12 across and 5 down declines; 12 across and 20 down
                // does not.
                if (abs(ev.x - downX) > touchSlop && abs(ev.x - downX) > abs(ev.y - downY)) declined = true
            }
        }
        // Once declined, the parent's intercept logic is skipped, so the refresh drag cannot
        // start.
        return !declined && super.onInterceptTouchEvent(ev)
    }
}

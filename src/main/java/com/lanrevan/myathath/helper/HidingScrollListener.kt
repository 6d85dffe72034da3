/*
 * Adds up vertical scrolling in the direction that would flip the controls, fires the matching
 * callback once the sum passes the threshold, and then counts again from zero.
 */
package com.lanrevan.myathath.helper

import androidx.recyclerview.widget.RecyclerView

/**
 * Calls onHide after a downward scroll and onShow after an upward one, each once per change.
 */
abstract class HidingScrollListener : RecyclerView.OnScrollListener() {
    private var scrolledDistance = 0
    private var controlsVisible = true

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)
        if (scrolledDistance > HIDE_THRESHOLD && controlsVisible) {
            onHide()
            controlsVisible = false
            scrolledDistance = 0
        } else if (scrolledDistance < -HIDE_THRESHOLD && !controlsVisible) {
            onShow()
            controlsVisible = true
            scrolledDistance = 0
        }
        // The sum is checked before this dy is added, so with dy 15 and then 10 the total of 25
        // triggers onHide only on the next scroll event.
        if ((controlsVisible && dy > 0) || (!controlsVisible && dy < 0)) scrolledDistance += dy
    }

    abstract fun onHide()
    abstract fun onShow()

    private companion object {
        const val HIDE_THRESHOLD = 20
    }
}

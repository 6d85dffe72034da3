/*
 * Lays out the secondary child against the drag edge and reveals it by shifting the main child
 * with translationX. onInterceptTouchEvent takes over a gesture once it is clearly horizontal.
 * onTouchEvent then moves the main view within the open offset, and on release moveTo snaps it
 * open or shut. moveTo keeps isOpened current and fires onStateChanged only when the state
 * actually changes.
 */
package com.lanrevan.myathath.helper.swipereveal

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.FrameLayout
import kotlin.math.abs

/**
 * Row with two children: the first (secondary) holds the actions at the drag edge, the second
 * (main) covers it and slides aside when dragged horizontally. The main view needs its own
 * background to hide the actions while closed.
 */
class SwipeRevealLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    companion object {
        const val DRAG_EDGE_LEFT = 1
        const val DRAG_EDGE_RIGHT = 2
    }

    private var dragEdge = DRAG_EDGE_RIGHT
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private var downX = 0f
    private var downY = 0f
    /**
     * Translation at finger down, so dragging an opened row continues from its open position.
     */
    private var startTranslation = 0f
    private var dragging = false

    var isOpened = false
        private set

    /** Told of every open / close; used by ViewBinderHelper. */
    internal var onStateChanged: ((Boolean) -> Unit)? = null

    /**
     * Children are read by index each time, giving null if fewer are present.
     */
    private val mainView: View? get() = getChildAt(1)
    private val secondaryView: View? get() = getChildAt(0)

    /** Right-to-left rows drag from the left edge (DRAG_EDGE_LEFT). */
    fun setDragEdge(edge: Int) {
        dragEdge = edge
        requestLayout()
    }

    private fun openOffset(): Float {
        val width = (secondaryView?.width ?: 0).toFloat()
        // Example: a 160 px secondary view gives -160 on the right edge and +160 on the left; the
        // offset is 0 before layout.
        return if (dragEdge == DRAG_EDGE_LEFT) width else -width
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        val secondary = secondaryView ?: return
        // Places the secondary view horizontally at the edge, keeping the vertical bounds
        // FrameLayout gave it.
        val x = if (dragEdge == DRAG_EDGE_LEFT) paddingLeft else width - paddingRight - secondary.measuredWidth
        secondary.layout(x, secondary.top, x + secondary.measuredWidth, secondary.bottom)
        // Reapplied because the open offset follows the secondary width, which may change on
        // layout.
        mainView?.translationX = if (isOpened) openOffset() else 0f
    }

    fun open(animation: Boolean) = moveTo(true, animation)

    fun close(animation: Boolean) = moveTo(false, animation)

    private fun moveTo(open: Boolean, animation: Boolean) {
        // Compared before isOpened is updated.
        val changed = open != isOpened
        isOpened = open
        val target = if (open) openOffset() else 0f
        val main = mainView
        if (main != null) {
            // Stops a running animation so it cannot overwrite the new target.
            main.animate().cancel()
            if (animation) main.animate().translationX(target).setDuration(200).start() else main.translationX = target
        }
        if (changed) onStateChanged?.invoke(open)
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = ev.x
                downY = ev.y
                startTranslation = mainView?.translationX ?: 0f
                dragging = false
            }
            MotionEvent.ACTION_MOVE -> {
                val dx = abs(ev.x - downX)
                // Only moves past the touch slop that are more horizontal than vertical count;
                // vertical ones stay with the scrolling parent.
                if (dx > touchSlop && dx > abs(ev.y - downY)) {
                    dragging = true
                    parent?.requestDisallowInterceptTouchEvent(true)
                }
            }
        }
        // True hands the rest of the gesture to onTouchEvent.
        return dragging
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val main = mainView ?: return false
        val limit = openOffset()
        when (event.actionMasked) {
            // Claims a down that no child took, so later moves arrive here.
            MotionEvent.ACTION_DOWN -> return true
            MotionEvent.ACTION_MOVE -> {
                val x = startTranslation + event.x - downX
                // Example: limit -160 and a 200 px drag to the left give -200, which is clamped to
                // -160.
                main.translationX = if (limit < 0) x.coerceIn(limit, 0f) else x.coerceIn(0f, limit)
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                // Opens when moved past half the offset, e.g. -90 against -160; a zero offset
                // always closes.
                moveTo(limit != 0f && abs(main.translationX) > abs(limit) / 2, true)
                dragging = false
            }
        }
        return true
    }
}

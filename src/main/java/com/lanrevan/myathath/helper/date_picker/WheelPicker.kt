/*
 * Draws a list as centred text rows, one per itemHeight, around currentPosition, shifted by the
 * distance of the current drag. Touch moves add to dragOffset and redraw. On release the offset
 * becomes whole rows and goes to setCurrentPosition, which clamps, clears the offset and notifies
 * the listener. Replacing dataList clamps the position without notifying and remeasures, since the
 * width follows the widest item text.
 */
package com.lanrevan.myathath.helper.date_picker

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.util.AttributeSet
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import java.text.Format
import kotlin.math.abs
import kotlin.math.roundToInt

/**
 * Wheel of items drawn as text, five rows visible, the middle row selected. A drag moves the
 * wheel; on release it snaps to a row and reports it through onWheelChangeListener.
 */
open class WheelPicker<T> @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    View(context, attrs, defStyleAttr) {

    interface OnWheelChangeListener<T> {
        fun onWheelSelected(item: T, position: Int)
    }

    /**
     * Sets both the measured height and how many rows onDraw paints.
     */
    private val visibleRows = 5
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        textAlign = Paint.Align.CENTER
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18f, resources.displayMetrics)
    }
    /**
     * Row height of 36 dp in pixels, the unit for dragging and layout.
     */
    private val itemHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 36f, resources.displayMetrics).toInt()
    /**
     * Measured along with the items, so a width can be reserved for text that is not in the list.
     */
    private var itemMaximumWidthText = ""
    /**
     * Pixels the finger has moved since the last snap; positive when dragging down.
     */
    private var dragOffset = 0f
    private var lastY = 0f

    var selectedTextColor = Color.BLACK
    var textColor = Color.GRAY

    /** Applied to items that are numbers. */
    var dataFormat: Format? = null

    var dataList: List<T> = emptyList()
        set(value) {
            field = value
            // Example: position 30 with a new list of 28 items becomes 27; an empty list gives 0.
            currentPosition = currentPosition.coerceIn(0, maxOf(0, value.size - 1))
            requestLayout()
            invalidate()
        }

    var onWheelChangeListener: OnWheelChangeListener<T>? = null

    var currentPosition = 0
        private set

    /**
     * Null while the list is empty.
     */
    val currentItem: T?
        get() = dataList.getOrNull(currentPosition)

    fun setItemMaximumWidthText(text: String) {
        itemMaximumWidthText = text
        requestLayout()
    }

    fun setTextSize(px: Float) {
        paint.textSize = px
        // The width depends on text width, so layout is redone.
        requestLayout()
        invalidate()
    }

    fun setTypeface(typeface: Typeface?) {
        paint.typeface = typeface
        invalidate()
    }

    /** Positions outside the list are clamped; the smooth flag is accepted but the wheel jumps. */
    fun setCurrentPosition(position: Int, smoothScroll: Boolean) {
        if (dataList.isEmpty()) return
        currentPosition = position.coerceIn(0, dataList.size - 1)
        dragOffset = 0f
        invalidate()
        // The listener fires even when the position is unchanged, which callers use to resync.
        onWheelChangeListener?.onWheelSelected(dataList[currentPosition], currentPosition)
    }

    private fun text(item: T): String {
        val format = dataFormat
        // Only Number items go through dataFormat; anything else uses toString().
        return if (item is Number && format != null) format.format(item) else item.toString()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val widest = (dataList.map { paint.measureText(text(it)) } + paint.measureText(itemMaximumWidthText)).maxOrNull() ?: 0f
        // One extra row height is added as side margin; resolveSize keeps the result within the
        // parent's limits.
        val width = resolveSize(widest.toInt() + paddingLeft + paddingRight + itemHeight, widthMeasureSpec)
        val height = resolveSize(itemHeight * visibleRows + paddingTop + paddingBottom, heightMeasureSpec)
        setMeasuredDimension(width, height)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val centerY = height / 2f
        // Half of ascent plus descent, subtracted from y, centres the text on the row line.
        val baseline = (paint.descent() + paint.ascent()) / 2
        // Three rows each way, one more than the two visible, so a row sliding in is already
        // drawn.
        val half = visibleRows / 2 + 1
        for (i in -half..half) {
            val position = currentPosition + i
            if (position < 0 || position >= dataList.size) continue
            val y = centerY + i * itemHeight + dragOffset
            // Example with 36 px rows and a 20 px drag: row 0 sits 20 px from centre, not under
            // 18, so it is grey; row -1 sits 16 px away and is black.
            paint.color = if (abs(y - centerY) < itemHeight / 2f) selectedTextColor else textColor
            canvas.drawText(text(dataList[position]), width / 2f, y - baseline, paint)
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Returning false with no items lets the parent handle the touch.
        if (dataList.isEmpty()) return false
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                lastY = event.y
                // Keeps a scrolling parent from taking over the drag.
                parent?.requestDisallowInterceptTouchEvent(true)
            }
            MotionEvent.ACTION_MOVE -> {
                dragOffset += event.y - lastY
                lastY = event.y
                invalidate()
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                // Dragging down shows earlier items, so the rows are subtracted; 80 px over 36 px
                // rows rounds to 2, moving position 10 to 8.
                val rows = (dragOffset / itemHeight).roundToInt()
                setCurrentPosition(currentPosition - rows, true)
                parent?.requestDisallowInterceptTouchEvent(false)
            }
        }
        return true
    }
}

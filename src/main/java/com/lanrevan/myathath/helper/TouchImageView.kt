/*
 * Zooms and pans by changing the view's own scale and translation, not the image matrix. Each
 * touch goes first to a pinch detector and a double-tap detector. One-finger moves then pan the
 * view within limits set by the current scale.
 */
package com.lanrevan.myathath.helper

import android.content.Context
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import androidx.appcompat.widget.AppCompatImageView

/**
 * Image that zooms with a pinch (1x-4x), pans while zoomed and resets on a double tap.
 */
class TouchImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatImageView(context, attrs) {

    private var lastX = 0f
    private var lastY = 0f

    private val scaleDetector = ScaleGestureDetector(context, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScale(detector: ScaleGestureDetector): Boolean {
            // The new scale multiplies the current one, so 3.5 times a factor of 1.5 gives 5.25,
            // which is clamped to 4.
            val scale = (scaleX * detector.scaleFactor).coerceIn(1f, 4f)
            scaleX = scale
            scaleY = scale
            if (scale == 1f) resetPan()
            return true
        }
    })

    private val tapDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onDoubleTap(e: MotionEvent): Boolean {
            scaleX = 1f
            scaleY = 1f
            resetPan()
            return true
        }
    })

    private fun resetPan() {
        translationX = 0f
        translationY = 0f
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        scaleDetector.onTouchEvent(event)
        tapDetector.onTouchEvent(event)
        // Read after the detectors run, so it includes any scaling from this event.
        val zoomed = scaleX > 1f
        // While zoomed the pager must not take the drag.
        parent?.requestDisallowInterceptTouchEvent(zoomed || event.pointerCount > 1)
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                // Raw screen coordinates are used because the view itself moves as it pans, which
                // would shift view-local coordinates under the finger.
                lastX = event.rawX
                lastY = event.rawY
            }
            MotionEvent.ACTION_MOVE -> if (zoomed && !scaleDetector.isInProgress) {
                // With the centre pivot, each edge overhangs by half the extra size, so a
                // 1000-pixel width at 2x allows 500 pixels of pan either way.
                val maxX = width * (scaleX - 1) / 2
                val maxY = height * (scaleY - 1) / 2
                translationX = (translationX + event.rawX - lastX).coerceIn(-maxX, maxX)
                translationY = (translationY + event.rawY - lastY).coerceIn(-maxY, maxY)
                lastX = event.rawX
                lastY = event.rawY
            }
        }
        return true
    }
}

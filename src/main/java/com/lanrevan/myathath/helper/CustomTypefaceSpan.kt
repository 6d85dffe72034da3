/*
 * Span that swaps in a given Typeface both when text is measured and when it is drawn. It fakes
 * bold or italic where the previous typeface had those styles and the new one lacks them.
 */
package com.lanrevan.myathath.helper

import android.graphics.Paint
import android.graphics.Typeface
import android.text.TextPaint
import android.text.style.TypefaceSpan

/**
 * Style a {@link android.text.Spannable} with a custom {@link android.graphics.Typeface}.
 */
class CustomTypefaceSpan(
    family: String,
    private val newType: Typeface
) :
    TypefaceSpan(family) {

    override fun updateDrawState(ds: TextPaint) {
        applyCustomTypeFace(ds, newType)
    }

    override fun updateMeasureState(paint: TextPaint) {
        applyCustomTypeFace(paint, newType)
    }

    /**
     * fake holds the style bits that the old typeface had and tf lacks. An old BOLD_ITALIC (3)
     * with a NORMAL tf (0) gives 3, so both bold and slant are faked. An old BOLD (1) with a BOLD
     * tf gives 0, so nothing is faked. A null old typeface counts as 0.
     */
    private fun applyCustomTypeFace(paint: Paint, tf: Typeface) {
        val oldStyle = paint.typeface?.style ?: 0
        val fake = oldStyle and tf.style.inv()
        if ((fake and Typeface.BOLD) != 0) {
            paint.isFakeBoldText = true
        }

        if ((fake and Typeface.ITALIC) != 0) {
            paint.textSkewX = -0.25f
        }
        paint.typeface = tf

    }

}

/*
 * PickerStyle holds the look settings, PickerBuilder's chained setters write them, and PickerPopup
 * applies them to a bottom pop-up with three wheels and two buttons. Callers take the wheels in
 * layout order, fill them, set onConfirm, then call show(). Cancel always dismisses. Confirm
 * dismisses only when onConfirm returns true, which is also the default.
 */
package com.lanrevan.myathath.helper.date_picker

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView
import com.lanrevan.myathath.R
import com.lanrevan.myathath.helper.Global
import java.util.Locale

/** Look of the date and time pop-ups, set through their Builders. */
internal class PickerStyle {
    /**
     * Empty texts leave the layout's own button labels in place.
     */
    var textConfirm = ""
    var textCancel = ""
    /**
     * Doubled before it goes to Global.getDimension for the wheels.
     */
    var viewTextSize = 16
    var viewTypeface: Typeface? = null
    var btnTextSize = 14
    var btnTypeface: Typeface? = null
    var colorCancel = Color.BLACK
    var colorConfirm = Color.BLACK
}

/** The look setters of the date and time pop-ups' Builders. */
abstract class PickerBuilder<B : PickerBuilder<B>> {
    internal val style = PickerStyle()

    /**
     * B is the concrete builder, such as DatePickerPopWin.Builder, so this cast lets each setter
     * return it for chaining.
     */
    @Suppress("UNCHECKED_CAST")
    private fun set(change: PickerStyle.() -> Unit): B = apply { style.change() } as B

    fun textConfirm(text: String) = set { textConfirm = text }
    fun textCancel(text: String) = set { textCancel = text }
    fun viewTextSize(size: Int) = set { viewTextSize = size }
    fun viewTypeFace(typeface: Typeface?) = set { viewTypeface = typeface }
    fun btnTextSize(size: Int) = set { btnTextSize = size }
    fun btnTypeface(typeface: Typeface?) = set { btnTypeface = typeface }
    fun colorCancel(color: Int) = set { colorCancel = color }
    fun colorConfirm(color: Int) = set { colorConfirm = color }
}

/**
 * Bottom pop-up with three wheels and Cancel / Confirm, shared by DatePickerPopWin and
 * TimePickerPopWin. onConfirm returns false to keep the pop-up open.
 */
internal class PickerPopup(context: Context, private val parent: View, style: PickerStyle) {
    private val view: View = LayoutInflater.from(context).inflate(R.layout.layout_picker_pop, null)
    /**
     * Callers destructure the wheels in this order: first, second, third.
     */
    val wheels: List<WheelPicker<String>> =
        listOf(R.id.wheelFirst, R.id.wheelSecond, R.id.wheelThird).map { view.findViewById(it) }
    private val popupWindow = PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
    var onConfirm: () -> Boolean = { true }

    init {
        for (wheel in wheels) {
            // Overrides each wheel's default text size.
            wheel.setTextSize(Global.getDimension(context, style.viewTextSize * 2).toFloat())
            wheel.setTypeface(style.viewTypeface)
        }
        val txtCancel = view.findViewById<TextView>(R.id.txtCancel)
        val txtConfirm = view.findViewById<TextView>(R.id.txtConfirm)
        for ((button, text, color) in listOf(Triple(txtCancel, style.textCancel, style.colorCancel),
                Triple(txtConfirm, style.textConfirm, style.colorConfirm))) {
            // Only a non-empty text replaces the label; colour, size and typeface are always
            // applied.
            if (text.isNotEmpty()) button.text = text
            button.setTextColor(color)
            button.setTextSize(TypedValue.COMPLEX_UNIT_SP, style.btnTextSize.toFloat())
            button.typeface = style.btnTypeface
        }
        txtCancel.setOnClickListener { popupWindow.dismiss() }
        txtConfirm.setOnClickListener { if (onConfirm()) popupWindow.dismiss() }
    }

    fun show() = popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0)
}

/**
 * Inclusive range padded to two digits, e.g. twoDigits(1, 3) gives "01", "02", "03". The English
 * locale keeps the digits ASCII, and a from larger than to gives an empty list.
 */
internal fun twoDigits(from: Int, to: Int): List<String> = (from..to).map { String.format(Locale.ENGLISH, "%02d", it) }

/*
 * Dialog that lets the user pick a date on year, month and day wheels and hands back the three
 * wheel values as strings. setSelectedDate and the listener must be set before the view is
 * created, since onCreateView reads them once. updateDays rebuilds the day wheel whenever the year
 * or month wheel reports a change, and the local day variable carries the chosen day across those
 * rebuilds. Done calls the listener, if any, then dismisses.
 */
package com.lanrevan.myathath.helper.date_picker

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.lanrevan.myathath.R
import com.lanrevan.myathath.helper.Global
import java.util.Calendar

/**
 * Year, month-name and day wheels. Done reports year ("yyyy"), the month name as the month wheel
 * shows it, and the day number.
 */
class DatePickerDialogFragment : DialogFragment() {

    interface OnDateChooseListener {
        fun onDateChoose(year: String?, month: String?, day: String?)
    }

    private var selectedYear = ""
    private var selectedMonth = ""
    private var selectedDay = ""
    private var onDateChooseListener: OnDateChooseListener? = null

    /** Empty values mean today. */
    fun setSelectedDate(year: String, month: String, day: String) {
        selectedYear = year
        selectedMonth = month
        selectedDay = day
    }

    fun setOnDateChooseListener(listener: OnDateChooseListener) {
        onDateChooseListener = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.dialog_date_picker, container, false)
        val yearPicker = view.findViewById<YearPicker>(R.id.yearPicker)
        val monthPicker = view.findViewById<MonthPicker>(R.id.monthPicker)
        val dayPicker = view.findViewById<WheelPicker<String>>(R.id.dayPicker)
        if (selectedYear.isNotEmpty()) yearPicker.setSelectedYear(selectedYear, false)
        if (selectedMonth.isNotEmpty()) monthPicker.setSelectedMonth(selectedMonth, false)

        val today = Calendar.getInstance()
        // A day that does not parse as a number falls back to today's.
        var day = selectedDay.toIntOrNull() ?: today[Calendar.DAY_OF_MONTH]
        // Fires on every setCurrentPosition, including the ones made by updateDays, so day always
        // matches the wheel.
        dayPicker.onWheelChangeListener = object : WheelPicker.OnWheelChangeListener<String> {
            override fun onWheelSelected(item: String, position: Int) {
                day = position + 1
            }
        }
        // The day wheel follows the length of the chosen month.
        fun updateDays() {
            val calendar = Calendar.getInstance()
            // Cleared so fields left over from the current time cannot push the month over when
            // its length is read.
            calendar.clear()
            // An unparsable year uses the current year.
            calendar.set(Calendar.YEAR, yearPicker.selectedYear?.toIntOrNull() ?: today[Calendar.YEAR])
            // The month number from Global.getMonthNumber minus one, never below 0, becomes the
            // Calendar month.
            calendar.set(Calendar.MONTH, maxOf(0, Global.getMonthNumber(requireContext(), monthPicker.selectedMonth ?: "") - 1))
            val days = calendar.getActualMaximum(Calendar.DAY_OF_MONTH)
            val keep = day
            dayPicker.dataList = (1..days).map { it.toString() }
            // Example: day 31 and a 28-day February give position min(31, 28) - 1 = 27, so the
            // wheel shows "28" and day becomes 28.
            dayPicker.setCurrentPosition(minOf(keep, days) - 1, false)
        }
        // Runs once before the year and month listeners are attached.
        updateDays()
        yearPicker.setOnYearSelectedListener(object : YearPicker.OnYearSelectedListener {
            override fun onYearSelected(year: String) = updateDays()
        })
        monthPicker.setOnMonthSelectedListener(object : MonthPicker.OnMonthSelectedListener {
            override fun onMonthSelected(month: String) = updateDays()
        })

        val txtDone = view.findViewById<TextView>(R.id.txtDone)
        val txtCancel = view.findViewById<TextView>(R.id.txtCancel)
        txtDone.typeface = Global.fontButton
        txtCancel.typeface = Global.fontButton
        txtCancel.setOnClickListener { dismiss() }
        txtDone.setOnClickListener {
            // The day is sent without zero padding, such as "7".
            onDateChooseListener?.onDateChoose(yearPicker.selectedYear, monthPicker.selectedMonth, dayPicker.currentItem)
            dismiss()
        }
        return view
    }
}

/*
 * Builder gathers the year range, the future-only flag and the look from PickerBuilder. showPopWin
 * turns them into a PickerPopup whose wheels are day, month and year, in that order. The year is
 * minYear plus the year wheel position, months are positions 0-11 as in Calendar, and days are the
 * position plus one. Month and year changes rebuild the day list, and confirm either reports the
 * date or resets the wheels to today and stays open.
 */
package com.lanrevan.myathath.helper.date_picker

import android.app.Activity
import android.content.Context
import android.view.View
import java.util.Calendar
import java.util.Locale

/**
 * Bottom pop-up with day, month (1-12) and year wheels. With futureDates(true) a date before
 * today is not accepted: the wheels go back to today.
 */
class DatePickerPopWin private constructor(private val builder: Builder) {

    interface OnDatePickedListener {
        fun onDatePickCompleted(year: Int, month: Int, day: Int, dateDesc: String)
    }

    class Builder(internal val context: Context, internal val parent: View, internal val listener: OnDatePickedListener) :
        PickerBuilder<Builder>() {
        internal var minYear = 1900
        internal var maxYear = Calendar.getInstance()[Calendar.YEAR] + 50
        internal var futureDates = false

        fun minYear(year: Int) = apply { minYear = year }
        fun maxYear(year: Int) = apply { maxYear = year }
        fun futureDates(future: Boolean) = apply { futureDates = future }
        fun build() = DatePickerPopWin(this)
    }

    fun showPopWin(activity: Activity) {
        val popup = PickerPopup(activity, builder.parent, builder.style)
        val (dayWheel, monthWheel, yearWheel) = popup.wheels
        monthWheel.dataList = twoDigits(1, 12)
        // maxOf keeps at least one year when maxYear is below minYear.
        yearWheel.dataList = (builder.minYear..maxOf(builder.minYear, builder.maxYear)).map { it.toString() }
        fun year() = builder.minYear + yearWheel.currentPosition
        fun updateDays() {
            val calendar = Calendar.getInstance()
            calendar.clear()
            // Day 1 is set so getActualMaximum reads the length of exactly this month.
            calendar.set(year(), monthWheel.currentPosition, 1)
            val keep = dayWheel.currentPosition
            dayWheel.dataList = twoDigits(1, calendar.getActualMaximum(Calendar.DAY_OF_MONTH))
            // setCurrentPosition clamps; for example, position 30 (the 31st of January) becomes 27
            // ("28") for February of a non-leap year.
            dayWheel.setCurrentPosition(keep, false)
        }
        fun showDate(calendar: Calendar) {
            yearWheel.setCurrentPosition(calendar[Calendar.YEAR] - builder.minYear, false)
            monthWheel.setCurrentPosition(calendar[Calendar.MONTH], false)
            // The day list is rebuilt after year and month are set, so the day position is clamped
            // to the right month length.
            updateDays()
            dayWheel.setCurrentPosition(calendar[Calendar.DAY_OF_MONTH] - 1, false)
        }
        showDate(Calendar.getInstance())
        val dayUpdater = object : WheelPicker.OnWheelChangeListener<String> {
            override fun onWheelSelected(item: String, position: Int) = updateDays()
        }
        monthWheel.onWheelChangeListener = dayUpdater
        yearWheel.onWheelChangeListener = dayUpdater

        // Today is cut to midnight and picked is built from a cleared calendar, so choosing today
        // itself does not count as before today.
        popup.onConfirm = {
            val picked = Calendar.getInstance()
            picked.clear()
            picked.set(year(), monthWheel.currentPosition, dayWheel.currentPosition + 1)
            val today = Calendar.getInstance()
            today.set(Calendar.HOUR_OF_DAY, 0); today.set(Calendar.MINUTE, 0)
            today.set(Calendar.SECOND, 0); today.set(Calendar.MILLISECOND, 0)
            if (builder.futureDates && picked.before(today)) {
                showDate(today)
                // False keeps the pop-up open.
                false
            } else {
                val month = monthWheel.currentPosition + 1
                val day = dayWheel.currentPosition + 1
                // The month is reported 1-based, and the text pads year, month and day to four,
                // two and two digits.
                builder.listener.onDatePickCompleted(year(), month, day,
                    String.format(Locale.ENGLISH, "%04d-%02d-%02d", year(), month, day))
                true
            }
        }
        popup.show()
    }
}

/*
 * Builder collects the future-only flag, the date the time belongs to and the look. showPopWin
 * fills the hour, minute and AM/PM wheels of a PickerPopup and starts them at the current time. On
 * confirm the choice is turned into minutes since midnight and compared with now, but only when
 * the flag is set and the date is today. Otherwise the listener receives a 12-hour hour, the
 * minute and "AM" or "PM".
 */
package com.lanrevan.myathath.helper.time_picker

import android.app.Activity
import android.content.Context
import android.view.View
import com.lanrevan.myathath.helper.date_picker.PickerBuilder
import com.lanrevan.myathath.helper.date_picker.PickerPopup
import com.lanrevan.myathath.helper.date_picker.twoDigits
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * Bottom pop-up with hour (1-12), minute and AM/PM wheels. With isFuture(true) and a selected
 * date of today, a time before now is not accepted: the wheels go to the current time.
 */
class TimePickerPopWin private constructor(private val builder: Builder) {

    interface OnTimePickedListener {
        fun onTimePickCompleted(hour: Int, minute: Int, ampm: String?)
    }

    class Builder(internal val context: Context, internal val parent: View, internal val listener: OnTimePickedListener) :
        PickerBuilder<Builder>() {
        internal var future = false
        /**
         * Compared as text with today's date; an empty value never matches.
         */
        internal var selectedDate = ""

        fun isFuture(isFuture: Boolean) = apply { future = isFuture }

        /** "dd-MM-yyyy" of the day the time belongs to. */
        fun setSelectedDate(date: String) = apply { selectedDate = date }
        fun build() = TimePickerPopWin(this)
    }

    fun showPopWin(activity: Activity) {
        val popup = PickerPopup(activity, builder.parent, builder.style)
        val (hourWheel, minuteWheel, ampmWheel) = popup.wheels
        hourWheel.dataList = twoDigits(1, 12)
        minuteWheel.dataList = twoDigits(0, 59)
        ampmWheel.dataList = listOf("AM", "PM")
        fun showTime(calendar: Calendar) {
            // Calendar.HOUR is 0-11 with 0 for 12, so 0 goes to position 11 ("12") and 3 goes to
            // position 2 ("03").
            hourWheel.setCurrentPosition((calendar[Calendar.HOUR] + 11) % 12, false)
            minuteWheel.setCurrentPosition(calendar[Calendar.MINUTE], false)
            // AM_PM values 0 and 1 match the list order.
            ampmWheel.setCurrentPosition(calendar[Calendar.AM_PM], false)
        }
        showTime(Calendar.getInstance())

        // 12 AM maps to hour 0 and 12 PM to 12, so 3:05 PM is 15 * 60 + 5 = 905 minutes.
        popup.onConfirm = {
            val hour = hourWheel.currentPosition + 1
            val minute = minuteWheel.currentPosition
            val ampm = ampmWheel.currentItem ?: "AM"
            val now = Calendar.getInstance()
            val isToday = builder.selectedDate == SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH).format(now.time)
            val hourOfDay = hour % 12 + if (ampm == "PM") 12 else 0
            if (builder.future && isToday && hourOfDay * 60 + minute < now[Calendar.HOUR_OF_DAY] * 60 + now[Calendar.MINUTE]) {
                // The wheels jump to the present time and the pop-up stays open.
                showTime(now)
                false
            } else {
                builder.listener.onTimePickCompleted(hour, minute, ampm)
                true
            }
        }
        popup.show()
    }
}

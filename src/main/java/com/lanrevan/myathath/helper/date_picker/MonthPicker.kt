/*
 * A wheel picker that shows the twelve localized month names and starts on the current month. The
 * init block loads the names into the wheel through updateMonth, moves the wheel to the current
 * calendar month without animation, and then installs a wheel-change callback. That callback
 * stores the chosen name and passes it to any registered OnMonthSelectedListener. The selection is
 * kept as a display string, and setSelectedMonth turns a string back into a wheel index by
 * matching it against the same resources.
 */
package com.lanrevan.myathath.helper.date_picker

import android.content.Context
import android.util.AttributeSet
import com.lanrevan.myathath.R
import java.text.NumberFormat
import java.util.Calendar

class MonthPicker @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    WheelPicker<String>(context, attrs, defStyleAttr) {

    /**
     * Holds the month's display name, not a number. It starts as the current month and is
     * overwritten by the wheel callback.
     */
    private var mSelectedMonth: String? = null

    /**
     * Optional; while null, wheel selections only update mSelectedMonth.
     */
    private var mOnMonthSelectedListener: OnMonthSelectedListener? = null

    init {

        setItemMaximumWidthText("00")

        // Pads integers to at least two digits, so 7 formats as "07".
        val format = NumberFormat.getNumberInstance()
        format.minimumIntegerDigits = 2
        dataFormat = format

        val c = Calendar.getInstance()
        c.clear()

        val months: Array<String> = arrayOf(
            resources.getString(R.string.january),
            resources.getString(R.string.february),
            resources.getString(R.string.march),
            resources.getString(R.string.april),
            resources.getString(R.string.may),
            resources.getString(R.string.june),
            resources.getString(R.string.july),
            resources.getString(R.string.august),
            resources.getString(R.string.september),
            resources.getString(R.string.october),
            resources.getString(R.string.november),
            resources.getString(R.string.december),
        )

        // Calendar.MONTH is zero-based (January is 0), so it indexes the array directly. In March
        // it is 2, which selects the march string.
        val month: Int = Calendar.getInstance()[Calendar.MONTH]
        mSelectedMonth = months[month]

        updateMonth()

        // The !! cannot fail because mSelectedMonth was just assigned. Passing false jumps to the
        // month instead of scrolling to it.
        setSelectedMonth(mSelectedMonth!!, false)

        onWheelChangeListener = object : OnWheelChangeListener<String> {
            override fun onWheelSelected(item: String, position: Int) {

                // The stored selection is updated before the listener runs, so a listener that
                // reads selectedMonth sees the new item.
                mSelectedMonth = item

                mOnMonthSelectedListener?.let {
                    mOnMonthSelectedListener?.onMonthSelected(item)
                }
            }
        }
    }

    /**
     * Builds the list in January to December order, so list index i holds month i + 1. This is the
     * offset that setSelectedMonth undoes with pos - 1.
     */
    private fun updateMonth() {
        val monthList: MutableList<String> = mutableListOf()
        monthList.add(resources.getString(R.string.january))
        monthList.add(resources.getString(R.string.february))
        monthList.add(resources.getString(R.string.march))
        monthList.add(resources.getString(R.string.april))
        monthList.add(resources.getString(R.string.may))
        monthList.add(resources.getString(R.string.june))
        monthList.add(resources.getString(R.string.july))
        monthList.add(resources.getString(R.string.august))
        monthList.add(resources.getString(R.string.september))
        monthList.add(resources.getString(R.string.october))
        monthList.add(resources.getString(R.string.november))
        monthList.add(resources.getString(R.string.december))

        dataList = monthList
    }

    var selectedMonth: String?
        get() = mSelectedMonth
        set(selectedMonth) {
            // Unlike setSelectedMonth, the setter scrolls smoothly. mSelectedMonth itself is only
            // reassigned by the wheel callback.
            setSelectedMonth(selectedMonth!!, true)
        }

    /**
     * Compares the name case-insensitively with each month resource to get a 1-based month number,
     * then converts it to a wheel index. For example, "MARCH" gives 3, and 3 - 1 gives index 2.
     */
    fun setSelectedMonth(month: String, smoothScroll: Boolean) {
        val pos: Int = when {
            month.equals(resources.getString(R.string.january), ignoreCase = true) -> 1
            month.equals(resources.getString(R.string.february), ignoreCase = true) -> 2
            month.equals(resources.getString(R.string.march), ignoreCase = true) -> 3
            month.equals(resources.getString(R.string.april), ignoreCase = true) -> 4
            month.equals(resources.getString(R.string.may), ignoreCase = true) -> 5
            month.equals(resources.getString(R.string.june), ignoreCase = true) -> 6
            month.equals(resources.getString(R.string.july), ignoreCase = true) -> 7
            month.equals(resources.getString(R.string.august), ignoreCase = true) -> 8
            month.equals(resources.getString(R.string.september), ignoreCase = true) -> 9
            month.equals(resources.getString(R.string.october), ignoreCase = true) -> 10
            month.equals(resources.getString(R.string.november), ignoreCase = true) -> 11
            month.equals(resources.getString(R.string.december), ignoreCase = true) -> 12
            else -> 0
        }
        setCurrentPosition(pos - 1, smoothScroll)
    }

    /**
     * Holds one listener, so each call replaces the previous one.
     */
    fun setOnMonthSelectedListener(onMonthSelectedListener: OnMonthSelectedListener) {
        mOnMonthSelectedListener = onMonthSelectedListener
    }

    /** 月选定事件  */
    interface OnMonthSelectedListener {

        /**
         * 月选定
         *
         * @param month 月份
         */
        fun onMonthSelected(month: String)
    }
}

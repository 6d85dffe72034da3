/*
 * A wheel picker that lists every year in an inclusive range as strings. The range defaults to
 * 1900 through the current year unless the yp_startYear or yp_endYear attributes set other values.
 * The init block reads the attributes and the current year, fills the wheel, moves it to the
 * current year without animation, and installs a callback that records each selection and notifies
 * the listener. A wheel index always equals the year minus the start year.
 */
package com.lanrevan.myathath.helper.date_picker

import android.content.Context
import android.util.AttributeSet
import com.lanrevan.myathath.R
import java.util.Calendar

class YearPicker @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    WheelPicker<String>(context, attrs, defStyleAttr) {

    private var mStartYear: String? = null
    private var mEndYear: String? = null
    private var mSelectedYear: String? = null

    private var mOnYearSelectedListener: OnYearSelectedListener? = null

    init {
        // Must run before updateYear, because it sets the fields that updateYear parses with !!.
        initAttrs(context, attrs)

        setItemMaximumWidthText("0000")

        updateYear()

        setSelectedYear(mSelectedYear, false)

        onWheelChangeListener = object : OnWheelChangeListener<String> {
            override fun onWheelSelected(item: String, position: Int) {

                mSelectedYear = item

                mOnYearSelectedListener?.let {
                    mOnYearSelectedListener?.onYearSelected(item)
                }
            }
        }
    }

    private fun initAttrs(context: Context, attrs: AttributeSet?) {
        mSelectedYear = Calendar.getInstance()[Calendar.YEAR].toString()

        // A null AttributeSet yields the default values below
        val a = context.obtainStyledAttributes(attrs, R.styleable.YearPicker)
        mStartYear =
            a.getInteger(R.styleable.YearPicker_yp_startYear, 1900)
                .toString()
        mEndYear =
            a.getInteger(R.styleable.YearPicker_yp_endYear, Calendar.getInstance()[Calendar.YEAR])
                .toString()
        a.recycle()
    }

    private fun updateYear() {

        val yearList: MutableList<String> = mutableListOf()
        var startYear = Integer.parseInt(mStartYear!!)
        val endYear = Integer.parseInt(mEndYear!!)
        // The range is inclusive: 2000 to 2003 gives four items. If the start is after the end,
        // the list is empty.
        if (startYear <= endYear) {
            do {
                yearList.add(startYear.toString())
                startYear++
            } while (startYear != endYear + 1)
        }

        dataList = yearList
    }

    /**
     * Both strings must be integer text, since updateYear parses them. Only the list is rebuilt;
     * the selection is not moved.
     */
    fun setYear(startYear: String, endYear: String) {
        mStartYear = startYear
        mEndYear = endYear

        updateYear()
    }

    var selectedYear: String?
        get() = mSelectedYear
        set(selectedYear) {
            setSelectedYear(selectedYear, true)
        }

    fun setSelectedYear(selectedYear: String?, smoothScroll: Boolean) {
        // Computes the index as the selected year minus the start year. For example, 2024 with a
        // start of 1900 gives index 124.
        setCurrentPosition(Integer.parseInt(selectedYear!!) - Integer.parseInt(mStartYear!!), smoothScroll)
    }

    /**
     * Holds one listener, so each call replaces the previous one.
     */
    fun setOnYearSelectedListener(onYearSelectedListener: OnYearSelectedListener) {
        mOnYearSelectedListener = onYearSelectedListener
    }

    /** 年选定事件  */
    interface OnYearSelectedListener {

        /**
         * 年选定
         *
         * @param year 年份
         */
        fun onYearSelected(year: String)
    }
}

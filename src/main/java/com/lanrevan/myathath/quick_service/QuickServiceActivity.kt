/*
 * Builds a read-only quick service screen: onCreate inflates the layout, then sets the toolbar
 * title, fills the working hours and address text from Global according to the app language,
 * applies the Global fonts and makes the back arrow act as Back.
 */
package com.lanrevan.myathath.quick_service

import android.os.Bundle
import android.view.View
import com.lanrevan.myathath.R
import com.lanrevan.myathath.helper.BaseActivity
import com.lanrevan.myathath.helper.Global
import kotlinx.android.synthetic.main.activity_quick_service.*

class QuickServiceActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_quick_service)

        initializeToolbar()
        initializeFields()
        setFonts()
        onClickListeners()
    }

    private fun initializeToolbar() {
        txtToolbarHeader.text = resources.getString(R.string.quick_service)
        txtToolbarHeader.visibility = View.VISIBLE

        Global.setBackArrowColor(this, ivArrow, linBackArrow)
    }

    private fun initializeFields() {
        // Cleared here, and nothing else in this screen sets it again.
        txtClosed.text = ""

        // Only English is checked, so any other language gets the Arabic working times and
        // address.
        if (Global.isEnglishLanguage(this)) {
            txtTiming.text = Global.setHtmlTexview(Global.workingTimesEn)
            txtOpenOrCloseLabel.text = Global.addressEn
        } else {
            txtTiming.text = Global.setHtmlTexview(Global.workingTimesAr)
            txtOpenOrCloseLabel.text = Global.addressAr
        }
    }

    private fun setFonts() {
        txtToolbarHeader.typeface = Global.fontNavBar
        txtHoursOfOperation.typeface = Global.fontMedium

        txtClosed.typeface = Global.fontRegular
        txtTimingLabel.typeface = Global.fontRegular
        txtTiming.typeface = Global.fontRegular
        txtShoppingAssistance.typeface = Global.fontRegular
        txtOpenOrCloseLabel.typeface = Global.fontRegular
    }

    private fun onClickListeners() {
        // The back arrow does the same as the system Back key.
        linBackArrow.setOnClickListener { view ->
            onBackPressed()
        }
    }

}

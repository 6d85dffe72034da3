/*
 * Shows a payment failure message in the shared no-data layout with its image hidden. The toolbar
 * arrow, the system back action and the bottom button all close the screen with RESULT_OK and an
 * empty Intent, so the caller gets the same result whichever way the user leaves.
 */
package com.lanrevan.myathath.checkout.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View

import com.lanrevan.myathath.R
import com.lanrevan.myathath.helper.BaseActivity
import com.lanrevan.myathath.helper.Global

import kotlinx.android.synthetic.main.activity_payment_error.*

class PaymentErrorActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_payment_error)
        initializeToolbar()
        initializeFields()
        setFonts()
        onClickListener()
    }

    private fun initializeToolbar() {
        Global.setBackArrowColor(this@PaymentErrorActivity, ivArrow, linBackArrow)
        txtToolbarHeader.visibility = View.VISIBLE
        txtToolbarHeader.text = getString(R.string.payment_error)
    }

    private fun initializeFields() {
        linNoData.visibility = View.VISIBLE
        // Hides the no-data image so only the title, message and button show.
        imgNoData.visibility = View.GONE
        txtNoDataTitle.text = getString(R.string.payment_error_title)
        txtNoDataSubtitle.text = getString(R.string.payment_error_msg)
        txtGotoButton.text = getString(R.string.payment_error_button)
    }

    private fun setFonts() {
        txtToolbarHeader.typeface = Global.fontNavBar
        txtNoDataTitle.typeface = Global.fontBold
        txtNoDataSubtitle.typeface = Global.fontRegular
        txtGotoButton.typeface = Global.fontButton

    }

    override fun onBackPressed() {
        // Set before super.onBackPressed so the result is in place when the activity finishes.
        setResult(Activity.RESULT_OK, Intent())
        super.onBackPressed()
        finish()
    }

    private fun onClickListener() {
        linBackArrow.setOnClickListener {
            onBackPressed()
        }
        txtGotoButton.setOnClickListener {
            val intent = Intent()
            // Same result code as back, so the caller cannot tell the two exits apart by result.
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
    }
}

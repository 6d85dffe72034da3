/*
 * Shows the help center screen: a toolbar with a back arrow and four rows that open other screens.
 * Three rows open CmsActivity, each with a title string and a different "value" extra, and the FAQ
 * row opens FaqActivity with no extras. onCreate sets the layout, then configures the toolbar, the
 * arrow direction, the fonts and the click handlers in that order. The views are reached through
 * synthetic properties, so every step must run after setContentView.
 */
package com.lanrevan.myathath.help_center

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import com.lanrevan.myathath.R
import com.lanrevan.myathath.cms.activity.CmsActivity
import com.lanrevan.myathath.faq.activity.FaqActivity
import com.lanrevan.myathath.helper.BaseActivity
import com.lanrevan.myathath.helper.Global
import kotlinx.android.synthetic.main.activity_help_center.*

class HelpCenterActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The synthetic view properties used by the methods below resolve against this layout, so
        // it must be inflated first.
        setContentView(R.layout.activity_help_center)

        initializeToolbar()

        initializeFields()

        setFonts()

        onClickListeners()

    }

    /**** Initialize Toolbar *****/
    private fun initializeToolbar() {
        txtToolbarHeader.text = resources.getString(R.string.help_center)
        txtToolbarHeader.visibility = View.VISIBLE
        // The synthetic properties are cast to the types that Global.setBackArrowColor takes.
        val arrow = ivArrow as ImageView
        val linearLayout = linBackArrow as LinearLayout
        Global.setBackArrowColor(this,arrow,linearLayout)
    }

    private fun initializeFields() {
        // When the language is not English, each row arrow is turned 180 degrees so it points the
        // opposite way.
        if (!Global.isEnglishLanguage(this)) {
            ivArrowShippingPolicy.rotation =180f
            ivArrowReturnProcedure.rotation =180f
            ivArrowFaq.rotation =180f
            ivArrowReturnsExchange.rotation =180f
        }

    }

    /**** Set Fonts for each layout object *****/
    private fun setFonts() {
        txtToolbarHeader.typeface = Global.fontNavBar
        txtShippingPolicy.typeface = Global.fontRegular
        txtReturnProcedure.typeface = Global.fontRegular
        txtFaq.typeface = Global.fontRegular
        txtReturnsExchange.typeface = Global.fontRegular
    }

    /***** OnClick Listener*****/
    private fun onClickListeners() {
        linBackArrow.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The toolbar back arrow acts the same as the system back button.
                onBackPressed()
            }
        })
        relShippingPolicy.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                val intent = Intent(this@HelpCenterActivity, CmsActivity::class.java)
                intent.putExtra("strTitle", resources.getString(R.string.shipping_policy))
                // "value" is passed as a string; together with "strTitle" it tells CmsActivity
                // which content to show for this row.
                intent.putExtra("value", "4")
                startActivity(intent)
            }
        })
        relReturnProcedure.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                val intent = Intent(this@HelpCenterActivity, CmsActivity ::class.java)
                intent.putExtra("strTitle", resources.getString(R.string.return_procedure))
                intent.putExtra("value", "5")
                startActivity(intent)
            }
        })
        relFaq.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                val intent = Intent(this@HelpCenterActivity, FaqActivity::class.java)
                startActivity(intent)
            }
        })
        relReturnsExchange.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                val intent = Intent(this@HelpCenterActivity, CmsActivity::class.java)
                intent.putExtra("strTitle", resources.getString(R.string.returns_exchange))
                intent.putExtra("value", "6")
                startActivity(intent)
            }
        })
    }

}

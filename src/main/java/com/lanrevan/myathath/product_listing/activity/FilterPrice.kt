/*
 * onCreate fills both fields from the incoming extras and shows the ceiling as a currency price.
 * applyPrice parses the fields with Global.stringToDouble and builds the result intent.
 * strOriginalMaxPrice is kept from onCreate so the result hands back the same string it received.
 * The ceiling is only shown: a typed maximum above it is returned as typed.
 */
package com.lanrevan.myathath.product_listing.activity

import android.content.Intent
import android.os.Bundle
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.lanrevan.myathath.R
import com.lanrevan.myathath.helper.BaseActivity
import com.lanrevan.myathath.helper.Global

/**
 * Price range for the filter screen: a minimum and a maximum up to originalMaxPrice. Apply returns
 * priceRange ("min-max"), minPrice, maxPrice and originalMaxPrice; back returns nothing.
 */
class FilterPrice : BaseActivity() {

    private var strOriginalMaxPrice = "0.0"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_filter_price)

        findViewById<TextView>(R.id.txtToolbarHeader).text = resources.getString(R.string.price_range)
        findViewById<TextView>(R.id.txtToolbarHeader).typeface = Global.fontNavBar
        Global.setBackArrowColor(this, findViewById(R.id.ivArrow), findViewById(R.id.linBackArrow))

        // A missing extra falls back to "0.0", which then becomes the ceiling that is shown and
        // returned.
        strOriginalMaxPrice = intent.getStringExtra("originalMaxPrice") ?: "0.0"
        findViewById<TextView>(R.id.txtMaxPriceNote).text =
            getString(R.string.price_up_to, Global.setPriceWithCurrency(this, strOriginalMaxPrice))
        findViewById<EditText>(R.id.edtMinPrice).setText(intent.getStringExtra("minPrice") ?: "")
        findViewById<EditText>(R.id.edtMaxPrice).setText(intent.getStringExtra("maxPrice") ?: "")

        findViewById<LinearLayout>(R.id.linBackArrow).setOnClickListener { onBackPressed() }
        findViewById<TextView>(R.id.txtApply).setOnClickListener { applyPrice() }
    }

    // An empty maximum means the highest price; the two values are swapped when given in reverse.
    private fun applyPrice() {
        val originalMax = Global.stringToDouble(strOriginalMaxPrice)
        var min = Global.stringToDouble(findViewById<EditText>(R.id.edtMinPrice).text.toString())
        val strMax = findViewById<EditText>(R.id.edtMaxPrice).text.toString()
        // isBlank treats a field of only spaces as empty too, so it also takes originalMax.
        var max = if (strMax.isBlank()) originalMax else Global.stringToDouble(strMax)
        // Swap idiom: min.also { min = max } yields the old min, assigns max to min, then stores
        // the old min in max. For min "80" and max "20" the result is 20.0 and 80.0.
        if (min > max) max = min.also { min = max }

        val returnIntent = Intent()
        // Doubles print with a decimal point, so typed 20 and 80 come back as "20.0-80.0", and as
        // "20.0" and "80.0" in the two extras below.
        returnIntent.putExtra("priceRange", "$min-$max")
        returnIntent.putExtra("minPrice", min.toString())
        returnIntent.putExtra("maxPrice", max.toString())
        returnIntent.putExtra("originalMaxPrice", strOriginalMaxPrice)
        setResult(RESULT_OK, returnIntent)
        finish()
    }
}

/*
 * Shows the values of one filter group, taken from a filter list passed in the launching intent,
 * lets them be cleared, and returns the whole list to the caller. onCreate reads the extras in
 * initializeFields before setData runs, because setData indexes the list with the position read
 * there. FilterDetailsAdapter is given this same list reference and the group index. The
 * show-results button and back navigation both put the list under "filterData", but with different
 * result codes: 400 versus RESULT_OK.
 */
package com.lanrevan.myathath.product_listing.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.lanrevan.myathath.R
import com.lanrevan.myathath.helper.BaseActivity
import com.lanrevan.myathath.helper.Global
import com.lanrevan.myathath.product_listing.adapter.FilterDetailsAdapter
import com.lanrevan.myathath.product_listing.interfaces.UpdateClearTextEvent
import com.lanrevan.myathath.product_listing.model.ProductListingAllFilterModel

class FilterDetailActivity : BaseActivity() {

    /**
     * Result code for the show-results button; back press sends RESULT_OK instead, so the two
     * exits have different codes.
     */
    private val APPLY_FILTER : Int = 400
    /**
     * Index of the group being edited in the filter list; stays -1 when the "selectedPosition"
     * extra is absent.
     */
    private var selectedFilterPosition = -1
    private var arrListFilterDataApi: ArrayList<ProductListingAllFilterModel>? = ArrayList()
    private var adapterFilterDetail: FilterDetailsAdapter? = null
    private var isFrom = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_filter_detail)

        initializeToolbar()
        initializeFields()
        setFonts()
        onClickListeners()
        setData()
    }

    private fun initializeToolbar() {
        findViewById<TextView>(R.id.txtToolbarHeader).text =
            this.resources.getString(R.string.filter)
        findViewById<TextView>(R.id.txtToolbarHeader).visibility = View.VISIBLE
        Global.setBackArrowColor(this, findViewById(R.id.ivArrow), findViewById(R.id.linBackArrow))

        if (intent.hasExtra("strTitle")) {
            findViewById<TextView>(R.id.txtToolbarHeader).text =
                intent.getStringExtra("strTitle")
        }

        if (intent.hasExtra("isFrom")) {
            // If getString returns null, toString gives the text "null" rather than an empty
            // string.
            isFrom = intent.extras?.getString("isFrom").toString()
        }
        findViewById<TextView>(R.id.txtToolbarHeader).visibility = View.VISIBLE
        // For non-English layouts the back arrow is turned to point the other way.
        if (!Global.isEnglishLanguage(this)) {
            findViewById<ImageView>(R.id.ivArrow).rotation = 180f
        }
    }

    private fun initializeFields() {
        if (intent.hasExtra("selectedPosition")) {
            // The position arrives as a String and is parsed, so "2" gives index 2; a null or
            // non-numeric value makes toInt throw NumberFormatException.
            selectedFilterPosition =
                intent.extras?.getString("selectedPosition").toString().toInt()
        }

        // as? yields null when the extra is missing or of another type, which is why later code
        // reaches the list through ?.
        arrListFilterDataApi =
            intent.getSerializableExtra("filterData") as? ArrayList<ProductListingAllFilterModel>
        findViewById<RecyclerView>(R.id.rvFilterDataList).layoutManager =
            LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
    }

    private fun setFonts() {
        findViewById<TextView>(R.id.txtToolbarHeader).typeface = Global.getFontNavBar()
        findViewById<TextView>(R.id.txtClear).typeface = Global.getFontMedium()
        findViewById<TextView>(R.id.txtShowAllResults).typeface = Global.getFontButton()
    }

    private fun onClickListeners() {
        findViewById<LinearLayout>(R.id.linBackArrow).setOnClickListener {
            onBackPressed()
        }
        findViewById<TextView>(R.id.txtClear).setOnClickListener {
            // Only the current group's values are unselected; with a null list or values the range
            // is 0 until 0 and the loop does nothing.
            for (j in 0 until (arrListFilterDataApi?.get(selectedFilterPosition)?.filterValues?.size ?: 0)){
               arrListFilterDataApi?.get(selectedFilterPosition)?.filterValues?.get(j)?.isSelected = false
            }
            // Redraws the rows so the cleared flags show.
            adapterFilterDetail?.notifyDataSetChanged()
        }
        findViewById<TextView>(R.id.txtShowAllResults).setOnClickListener {
            val intent = Intent()
            // Returns the possibly edited list under the same key it was received with.
            intent.putExtra("filterData", arrListFilterDataApi)
            setResult(APPLY_FILTER, intent)
            finish()
        }
    }

    private fun setData(){
        // An adapter is created only when the group has at least one value; otherwise the
        // RecyclerView has no adapter and shows nothing.
        if (arrListFilterDataApi?.get(selectedFilterPosition)?.filterValues != null &&
            arrListFilterDataApi?.get(selectedFilterPosition)?.filterValues!!.size > 0
        ) {
            adapterFilterDetail = FilterDetailsAdapter(this, selectedFilterPosition, onFilterItemClicked,
                true,
                arrListFilterDataApi!!
            )
            findViewById<RecyclerView>(R.id.rvFilterDataList).adapter = adapterFilterDetail
        }
    }

    // Item clicks are not acted on here
    private val onFilterItemClicked: UpdateClearTextEvent = object : UpdateClearTextEvent {

        override fun onFilterItemClicked(increaseQty: String?, increaseTextQty: Boolean) {
        }

    }

    /**
     * Uses the primary colour for Clear when any value in the current group is selected, else the
     * secondary colour; the loop stops at the first selected value.
     */
    private fun setClearTextColor(){
        var isAnySelected = false
        for (j in 0 until (arrListFilterDataApi?.get(selectedFilterPosition)?.filterValues?.size ?: 0)){
            if (arrListFilterDataApi?.get(selectedFilterPosition)?.filterValues?.get(j)?.isSelected == true){
                isAnySelected = true
                break
            }
        }
        if (isAnySelected){
            findViewById<TextView>(R.id.txtClear).setTextColor(resources.getColor(R.color.primary_text_color))
        } else {
            findViewById<TextView>(R.id.txtClear).setTextColor(resources.getColor(R.color.secondary_text_color))
        }
    }

    override fun onBackPressed() {
        val intent = Intent()
        intent.putExtra("filterData", arrListFilterDataApi)
        // Back press also hands the list back, so edits made here reach the caller on either exit.
        setResult(Activity.RESULT_OK, intent)
        finish()
    }
}

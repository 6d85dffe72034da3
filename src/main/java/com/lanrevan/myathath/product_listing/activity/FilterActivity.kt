/*
 * Shows the product filter groups passed in by the calling screen and returns the user's choices
 * as an activity result. The groups live in one list that is both shown by FilterListAdapter and
 * edited in place by the click handlers. Each edit is followed by notifyDataSetChanged. Price,
 * category and brand choices are made on separate screens (FilterPrice and FilterDetailActivity),
 * and their results are merged back in onActivityResult. Nothing reaches the caller until
 * applyFilter runs: it counts the active filters, packs the list and the price strings into the
 * result intent, and finishes.
 */
package com.lanrevan.myathath.product_listing.activity

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.lanrevan.myathath.R
import com.lanrevan.myathath.helper.BaseActivity
import com.lanrevan.myathath.helper.Global
import com.lanrevan.myathath.product_listing.adapter.FilterDetailsAdapter
import com.lanrevan.myathath.product_listing.adapter.FilterListAdapter
import com.lanrevan.myathath.product_listing.interfaces.FilterInterface
import com.lanrevan.myathath.product_listing.interfaces.UpdateClearTextEvent
import com.lanrevan.myathath.product_listing.model.FilterResponseModel
import com.lanrevan.myathath.product_listing.model.ProductListingAllFilterModel
import java.util.Locale
import net.cachapa.expandablelayout.ExpandableLayout

/**
 * Implements FilterInterface so that it can be handed to FilterListAdapter as a listener;
 * onClickFilterItem is where the group-level toggles and screen launches happen.
 */
class FilterActivity : BaseActivity(), FilterInterface {
    /**
     * Result code that FilterDetailActivity may send back to mean "apply now" rather than just
     * "update the list"; compared against resultCode, not requestCode.
     */
    private val APPLY_FILTER = 400
    /**
     * Single list shared with FilterListAdapter and sent out whole in every intent, so it must
     * stay the same object for the adapter to see edits.
     */
    private var arrListFilterDataApi: ArrayList<ProductListingAllFilterModel?> = ArrayList()
    private lateinit var filterListingAdapter: FilterListAdapter
    /**
     * Running total of active filters; only applyFilter adds to it before it is sent back as
     * "noFilterApplied".
     */
    private var noOfFilteredApplied = 0
    /**
     * Despite its name, this is passed to setResult as the result code, so the caller must check
     * for 7 rather than RESULT_OK.
     */
    private val requestCodeFilter = 7
    /**
     * Price range text chosen on the price screen; an empty value means no price filter, and
     * applyFilter counts a non-empty one as one filter.
     */
    private var strPriceRange: String = ""
    private var maxPrice: String = ""
    private var minPrice: String = ""
    /**
     * Upper bound of the price range, passed through to the price screen untouched by Clear; "0.0"
     * is what the price screen gets if the caller sent no "originalMaxPrice".
     */
    private var strOriginalMaxPrice: String = "0.0"
    private var isHideBrandFilter = false
    /**
     * Passed unchanged to FilterListAdapter and FilterDetailActivity so that they know which
     * screen opened the filter.
     */
    private var isFrom: String = ""

    /**
     * initializeFields must run before onClickListeners because the Clear handler and
     * onActivityResult use filterListingAdapter, a lateinit field that is assigned there.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_filter)

        initializeToolbar()
        initializeFields()
        setFonts()
        onClickListeners()
    }

    private fun initializeToolbar() {
        findViewById<TextView>(R.id.txtToolbarHeader).text =
            resources.getString(R.string.filter)
        findViewById<TextView>(R.id.txtToolbarHeader).visibility = View.VISIBLE
        Global.setBackArrowColor(
            this,
            findViewById(R.id.ivArrow),
            findViewById(R.id.linBackArrow)
        )
    }

    private fun initializeFields() {
        // The caller's filter list arrives as a Serializable extra and is cast without a check; if
        // the extra is absent the list stays empty and the adapter shows no rows.
        if (intent.hasExtra("filterData")) {
            arrListFilterDataApi =
                getIntent().getSerializableExtra("filterData") as ArrayList<ProductListingAllFilterModel?>
        }
        val hasStrPriceRange = intent.hasExtra("strPriceRange")
        if (hasStrPriceRange) {
            strPriceRange = intent.extras?.getString("strPriceRange").toString()
        }

        if (intent.hasExtra("originalMaxPrice")) {
            strOriginalMaxPrice = intent.extras?.getString("originalMaxPrice").toString()
        }
        if (intent.hasExtra("maxPrice")) {
            maxPrice = intent.extras?.getString("maxPrice").toString()
        }
        if (intent.hasExtra("minPrice")) {
            minPrice = intent.extras?.getString("minPrice").toString()
        }
        if (intent.hasExtra("isFrom")) {
            isFrom = intent.extras?.getString("isFrom").toString()
        }

        if (intent.hasExtra("hideBrandFilter")) {
            isHideBrandFilter = true
        }

        // Clears only the group-level isSelected flag, which onClickFilterItem toggles, so no
        // group starts out marked; option selections inside filterValues keep the state the caller
        // sent.
        for(item in arrListFilterDataApi){
            item?.isSelected = false
        }
        val manager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        findViewById<RecyclerView>(R.id.rvFilter).layoutManager = manager
        // The adapter is built over arrListFilterDataApi itself, which is why later code edits
        // that list in place and then calls notifyDataSetChanged instead of building a new
        // adapter.
        filterListingAdapter = FilterListAdapter(this, arrListFilterDataApi, isFrom, this)
        findViewById<RecyclerView>(R.id.rvFilter).adapter =
            filterListingAdapter

        // For non-English layouts the collapsed arrow is turned 180° to point the other way; the
        // expand handlers restore 180° rather than 0° on collapse for the same reason.
        if (!Global.isEnglishLanguage(this)) {
            findViewById<ImageView>(R.id.imgArrowSpecialOffer).rotation = 180f
        }
        if (!Global.isEnglishLanguage(this)) {
            findViewById<ImageView>(R.id.imgArrowShippingCharge).rotation = 180f
        }
        setData()
    }

    private fun setData() {
    }

    private fun setFonts() {
        findViewById<TextView>(R.id.txtToolbarHeader).typeface = Global.fontNavBar
        findViewById<TextView>(R.id.txtClear).typeface = Global.fontMedium
        findViewById<TextView>(R.id.txtSpecialOffer).typeface = Global.fontRegular
        findViewById<TextView>(R.id.txtShippingCharge).typeface = Global.fontRegular
        findViewById<TextView>(R.id.txtDone).typeface = Global.fontButton
        findViewById<TextView>(R.id.txtSale).typeface = Global.fontRegular
        findViewById<TextView>(R.id.txtNewArrival).typeface = Global.fontRegular
        findViewById<TextView>(R.id.txtCloseout).typeface = Global.fontRegular
        findViewById<TextView>(R.id.txt1or2DaysShipping).typeface = Global.fontRegular
        findViewById<TextInputLayout>(R.id.ilZipCode).typeface = Global.fontRegular
        findViewById<TextInputEditText>(R.id.edtZipCode).typeface = Global.fontRegular
        findViewById<TextView>(R.id.txtUpdate).typeface = Global.fontButton
    }

    private fun onClickListeners() {
       findViewById<LinearLayout>(R.id.linBackArrow).setOnClickListener{
           onBackPressed()
       }

        findViewById<TextView>(R.id.txtDone).setOnClickListener{
            applyFilter()
        }
        // Toggles the special-offer section: expanding turns the arrow to 90°, and collapsing
        // returns it to 0° or 180° depending on language, matching the initial rotation set in
        // initializeFields.
        findViewById<RelativeLayout>(R.id.relSpecialOffer).setOnClickListener{
            if (!findViewById<ExpandableLayout>(R.id.elSpecialOffer).isExpanded) {
                findViewById<ExpandableLayout>(R.id.elSpecialOffer).expand()
                findViewById<ImageView>(R.id.imgArrowSpecialOffer).rotation = 90f
            } else {
                findViewById<ExpandableLayout>(R.id.elSpecialOffer).collapse()
                if (Global.isEnglishLanguage(this)) {
                    findViewById<ImageView>(R.id.imgArrowSpecialOffer).rotation = 0f
                } else {
                    findViewById<ImageView>(R.id.imgArrowSpecialOffer).rotation = 180f
                }
            }
        }

        // Same expand and collapse logic as the special-offer section, for the shipping-charge
        // section and its own arrow.
        findViewById<RelativeLayout>(R.id.relShippingCharge).setOnClickListener{
            if (!findViewById<ExpandableLayout>(R.id.elShippingCharge).isExpanded) {
                findViewById<ExpandableLayout>(R.id.elShippingCharge).expand()
                findViewById<ImageView>(R.id.imgArrowShippingCharge).rotation = 90f
            } else {
                findViewById<ExpandableLayout>(R.id.elShippingCharge).collapse()
                if (Global.isEnglishLanguage(this)) {
                    findViewById<ImageView>(R.id.imgArrowShippingCharge).rotation = 0f
                } else {
                    findViewById<ImageView>(R.id.imgArrowShippingCharge).rotation = 180f
                }
            }
        }

        // Resets every group in place: each option's isSelected, any text filterValue such as the
        // price label, and both sale and stock switches.
        findViewById<TextView>(R.id.txtClear).setOnClickListener{
            for (i in 0 until arrListFilterDataApi.size) {
                val optionSize = arrListFilterDataApi[i]?.filterValues?.size ?: 0
                for (j in 0 until optionSize) {
                    arrListFilterDataApi[i]?.filterValues?.get(j)?.isSelected = false
                }
                if (!arrListFilterDataApi[i]?.filterValue.isNullOrEmpty()) {
                    arrListFilterDataApi[i]?.filterValue = ""
                }
                arrListFilterDataApi[i]?.inSaleChecked = false
                arrListFilterDataApi[i]?.inStockChecked = false
            }
            // strOriginalMaxPrice is deliberately left alone, so the price screen still gets its
            // upper bound after a clear.
            strPriceRange = ""
            minPrice = ""
            maxPrice = ""

            // Clearing only changes the list on screen; the caller sees the cleared state only if
            // Done (applyFilter) is pressed afterwards.
            filterListingAdapter.notifyDataSetChanged()
        }

        // The zip hint is shown in upper case whenever the field has focus or holds text, and in
        // its normal case only when it is unfocused and empty; the divider line switches between
        // the selected and unselected colours to match.
        findViewById<TextInputEditText>(R.id.edtZipCode).setOnFocusChangeListener { view, hasFocus ->
            if (!hasFocus) {
                if (!findViewById<TextInputEditText>(R.id.edtZipCode).text.isNullOrEmpty()) {
                    findViewById<TextInputLayout>(R.id.ilZipCode).hint =
                        resources.getString(R.string.zip_code).uppercase(Locale.getDefault())
                } else {
                    findViewById<TextInputLayout>(R.id.ilZipCode).hint =
                        resources.getString(R.string.zip_code)
                }
                findViewById<View>(R.id.viewDivLineZipCode)
                    .setBackgroundColor(resources.getColor(R.color.edit_text_unselected_line))
            } else {
                findViewById<TextInputLayout>(R.id.ilZipCode).hint =
                    resources.getString(R.string.zip_code).uppercase(Locale.getDefault())
                findViewById<View>(R.id.viewDivLineZipCode)
                    .setBackgroundColor(resources.getColor(R.color.edit_text_selected_line))
            }
        }
    }

    private val onFilterItemClicked: UpdateClearTextEvent = object : UpdateClearTextEvent {
        override fun onFilterItemClicked(type: String?, checked: Boolean?) {
        }
    }

    private fun setFilterData() {
        if (arrListFilterDataApi.isNotEmpty())
        {
            findViewById<LinearLayout>(R.id.linFilterLayout).removeAllViews()
            for (i in 0 until arrListFilterDataApi.size) {
                val vi = LayoutInflater.from(this)
                val v: View = vi.inflate(R.layout.lv_item_filter_listing, null)
                val txtFilterTitle = v.findViewById<TextView>(R.id.txtFilterTitle)
                val txtFilterValues = v.findViewById<TextView>(R.id.txtFilterValues)
                val linHeader = v.findViewById<LinearLayout>(R.id.linHeader)
                val imgArrow = v.findViewById<ImageView>(R.id.imgArrow)
                val elFilter = v.findViewById<ExpandableLayout>(R.id.elFilter)
                val rvBrandandCategoryList = v.findViewById<RecyclerView>(R.id.rvBrandandCategory)
                val strFilterType: String? = arrListFilterDataApi[i]?.filterType
                txtFilterValues.visibility = View.VISIBLE
                if (!Global.isEnglishLanguage(this)) {
                    imgArrow.rotation = 180f
                }
                txtFilterValues.typeface = Global.fontRegular
                txtFilterTitle.typeface = Global.fontRegular
                txtFilterTitle.text =
                    if (arrListFilterDataApi[i]?.filterName != null) arrListFilterDataApi[i]?.filterName else ""

                if (!arrListFilterDataApi[i]?.filterValues.isNullOrEmpty()) {
                    val adapterFilterDetails = FilterDetailsAdapter(
                        this, i,
                        onFilterItemClicked, false,
                        arrListFilterDataApi
                    )
                    rvBrandandCategoryList!!.layoutManager =
                        LinearLayoutManager(this, RecyclerView.VERTICAL, false)
                    rvBrandandCategoryList!!.adapter = adapterFilterDetails
                }

                // Categories and brands open a separate detail screen; other filters expand in place
                linHeader.setOnClickListener{
                    if (strFilterType.toString().lowercase(
                            Locale.getDefault()
                        ) == "categories" || strFilterType.toString().lowercase(
                            Locale.getDefault()
                        ) == "brands"
                    ) {
                        val i1 = Intent(
                            this,
                            FilterDetailActivity::class.java
                        )
                        val strTitle =
                            if (arrListFilterDataApi.get(i)?.filterName != null) arrListFilterDataApi.get(
                                i
                            )?.filterName else ""
                        i1.putExtra("strTitle", strTitle)
                        i1.putExtra("selectedPosition", i.toString())
                        i1.putExtra("filterData", arrListFilterDataApi)
                        i1.putExtra("isFrom", isFrom)
                        startActivityForResult(i1, 100)
                    } else {
                        if (!elFilter.isExpanded) {
                            imgArrow.rotation = 90f
                            elFilter.expand()
                        } else {
                            elFilter.collapse()
                            if (Global.isEnglishLanguage(this)) {
                                imgArrow.rotation = 0f
                            } else {
                                imgArrow.rotation = 180f
                            }
                        }
                    }
                }
                findViewById<LinearLayout>(R.id.linFilterLayout).addView(v)
            }
        }
    }

    private fun setSelectedFilterValues() {
        if (arrListFilterDataApi.isNotEmpty()
        ) {
            noOfFilteredApplied = 0
            for (i in 0 until arrListFilterDataApi.size) {
                val vi = LayoutInflater.from(this)
                val v: View = vi.inflate(R.layout.lv_item_filter_listing, null)
                val txtFilterValues = v.findViewById<TextView>(R.id.txtFilterValues)
                var isSelectedValue = false
                var strSelectedFilterValue = ""
                val optionSize = arrListFilterDataApi[i]?.filterValues?.size ?: 0
                for (k in 0 until optionSize) {
                    if (arrListFilterDataApi[i]?.filterValues?.get(k)?.isSelected == true
                    ) {

                        strSelectedFilterValue += (", "
                                + arrListFilterDataApi[i]?.filterValues?.get(k)?.name)
                        noOfFilteredApplied++
                        isSelectedValue = true
                    }
                }
                try {
                    txtFilterValues.text = strSelectedFilterValue
                } catch (e: Exception) {
                    println("Error in filter values:" + e.localizedMessage)
                }
                if (!isSelectedValue) {
                    txtFilterValues.text = resources.getString(R.string.all)
                }
            }
        }
    }

    fun applyFilter() {
        // noOfFilteredApplied is not reset here. It counts selected option values plus any checked
        // sale or stock switches, and a chosen price range once.
        for (i in 0 until arrListFilterDataApi.size) {
            // A null group or a null filterValues gives an option count of 0, so such groups add
            // nothing to the count.
            val optionSize = arrListFilterDataApi[i]?.filterValues?.size ?: 0
            for (k in 0 until optionSize) {
                if (arrListFilterDataApi[i]?.filterValues?.get(k)?.isSelected == true
                ) {
                    noOfFilteredApplied++
                }
            }
            // Sale and stock switches each add one when checked. Example: two selected brand
            // options, sale checked and priceRange "10-50" adds 2 + 1 + 1 = 4.
            if (arrListFilterDataApi[i]?.inSaleChecked == true) {
                noOfFilteredApplied += 1
            }
            if (arrListFilterDataApi[i]?.inStockChecked == true) {
                noOfFilteredApplied += 1
            }
        }
        if (strPriceRange.isNotEmpty()) {
            noOfFilteredApplied++
        }

        // "applyFilter" = "yes" marks this as an apply result; the full list is returned so that
        // the caller can read each option's isSelected and each switch state.
        val returnIntent = Intent()
        returnIntent.putExtra("applyFilter", "yes")
        returnIntent.putExtra("noFilterApplied", noOfFilteredApplied)
        returnIntent.putExtra("filterData", arrListFilterDataApi)
        returnIntent.putExtra("minPrice", minPrice)
        returnIntent.putExtra("maxPrice", maxPrice)
        returnIntent.putExtra("priceRange", strPriceRange)
        returnIntent.putExtra("originalMaxPrice", strOriginalMaxPrice)
        // The result is set before finish so that it is delivered to the caller's onActivityResult
        // along with result code 7.
        setResult(requestCodeFilter, returnIntent)
        finish()
    }

    /**
     * Handles three returns: the detail screen with RESULT_OK (refresh the list), the detail
     * screen with APPLY_FILTER (refresh and apply at once), and the price screen (store the
     * range).
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 100 && resultCode == RESULT_OK && data != null) {
            // Contents are swapped with clear and addAll instead of reassigning the field, so
            // FilterListAdapter keeps pointing at the same list; the returned "filterData" must be
            // present or the !! throws.
            arrListFilterDataApi.clear()
            val receivedData: ArrayList<ProductListingAllFilterModel?>? =
                data.getSerializableExtra("filterData") as ArrayList<ProductListingAllFilterModel?>?
            arrListFilterDataApi.addAll(receivedData!!)
            filterListingAdapter.notifyDataSetChanged()
        }
        // Here the detail screen asked to apply directly, so after the copy applyFilter sets the
        // result and closes this screen as well, without the user pressing Done.
        if (requestCode == 100 && resultCode == APPLY_FILTER && data != null) {
            arrListFilterDataApi.clear()
            val receivedData: ArrayList<ProductListingAllFilterModel?>? =
                data.getSerializableExtra("filterData") as ArrayList<ProductListingAllFilterModel?>?
            arrListFilterDataApi.addAll(receivedData!!)
            applyFilter()
        }
        // Only the request code is checked, so any returned intent from the price screen is
        // accepted; all four strings must be in its extras, since each read uses !!.
        if (requestCode == PRICE_VALUE_REQUEST_CODE && data != null) {
            strPriceRange = data.extras?.getString("priceRange")!!
            maxPrice = data.extras?.getString("maxPrice")!!
            minPrice = data.extras?.getString("minPrice")!!
            strOriginalMaxPrice = data.extras?.getString("originalMaxPrice")!!
            // The price label is written only into the last group, and only when that group's
            // filterType is exactly "price"; in any other order the range is kept in the fields
            // but not shown on a row.
            if (arrListFilterDataApi[arrListFilterDataApi.size - 1]?.filterType == "price") {
                arrListFilterDataApi[arrListFilterDataApi.size - 1]?.filterValue = strPriceRange
            }
            filterListingAdapter.notifyDataSetChanged()
        }
    }

    /**
     * Request code for the price screen, kept distinct from 100, which marks the category and
     * brand detail screen in onActivityResult.
     */
    private val PRICE_VALUE_REQUEST_CODE = 200
    /**
     * Checks run in a fixed order: a "price" group always opens the price screen, categories and
     * brands (any letter case) always open the detail screen, and only after that is type ==
     * "switchClick" checked.
     */
    override fun onClickFilterItem(type: String, position: Int) {
        if (arrListFilterDataApi[position]?.filterType == "price") {
            val startIntent = Intent(this, FilterPrice::class.java)
            startIntent.putExtra(
                "originalMaxPrice",
                strOriginalMaxPrice
            )
            startIntent.putExtra("maxPrice", maxPrice)
            startIntent.putExtra("minPrice", minPrice)
            startIntent.putExtra("priceRange", strPriceRange)
            startActivityForResult(startIntent, PRICE_VALUE_REQUEST_CODE)
        } else if (arrListFilterDataApi[position]?.filterType.toString().lowercase(Locale.getDefault()) in listOf("categories", "brands")) {
            // Categories and brands open their own detail screen, as the rows of setFilterData do.
            val i1 = Intent(this, FilterDetailActivity::class.java)
            i1.putExtra("strTitle", arrListFilterDataApi[position]?.filterName ?: "")
            i1.putExtra("selectedPosition", position.toString())
            i1.putExtra("filterData", arrListFilterDataApi)
            i1.putExtra("isFrom", isFrom)
            startActivityForResult(i1, 100)
        } else if (type == "switchClick") {
            // filterType is matched exactly against "sale" and "stock" here; a switch click on any
            // other group type changes nothing and does not refresh.
            if (arrListFilterDataApi[position]?.filterType == "sale") {
                arrListFilterDataApi[position]?.inSaleChecked =
                    !arrListFilterDataApi[position]?.inSaleChecked!!
                filterListingAdapter.notifyDataSetChanged()
            } else if (arrListFilterDataApi[position]?.filterType == "stock") {
                arrListFilterDataApi[position]?.inStockChecked = !arrListFilterDataApi[position]?.inStockChecked!!
                filterListingAdapter.notifyDataSetChanged()
            }
        } else {
            // Any other click flips the group-level isSelected flag; it needs a non-null current
            // value because of the !!.
            arrListFilterDataApi[position]?.isSelected = !arrListFilterDataApi[position]?.isSelected!!
            filterListingAdapter.notifyDataSetChanged()
        }
    }

    override fun onClickEvent(position: Int, item: FilterResponseModel) {

    }
}

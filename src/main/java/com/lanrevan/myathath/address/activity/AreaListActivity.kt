/*
 * Lets the user pick one area of a state and hands the choice back to the calling activity.
 * onCreate reads the state and preselected area ids from the intent, wires the toolbar and search
 * box, then requests the area list once. The success callback fills arrListAllGov, marks the
 * preselected area and calls setData, which sorts the list and builds the adapter, the sticky
 * headers and a clickable letter index. Typing filters into arrListSearchGov and rebuilds the
 * index from it, while clearing the search restores the full list. Tapping an area returns its
 * name, id and hasBlock flag as the result and finishes.
 */
package com.lanrevan.myathath.address.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.Window
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.havrylyuk.alphabetrecyclerview.StickyHeadersBuilder
import com.havrylyuk.alphabetrecyclerview.StickyHeadersItemDecoration
import com.lanrevan.myathath.R
import com.lanrevan.myathath.address.adapter.AreaAdapter
import com.lanrevan.myathath.address.interfaces.CountryInterface
import com.lanrevan.myathath.address.model.AreaDataModel
import com.lanrevan.myathath.helper.BaseActivity
import com.lanrevan.myathath.helper.Global
import com.lanrevan.myathath.helper.NetworkUtil

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.ArrayList
import java.util.Locale
import java.util.TreeSet

/**
 * Lint's check-result warning is suppressed for the whole class; the Rx subscription is still kept
 * in disposable so onDestroy can cancel it.
 */
@SuppressLint("CheckResult")
class AreaListActivity : BaseActivity() {

    /**
     * A new dialog is created on each showProgressDialog call; hideProgressDialog and onDestroy
     * dismiss whichever one is current.
     */
    private var progressDialog: Dialog? = null
    /**
     * Null until the first successful response reaches setData; calls made through ?. before then
     * do nothing.
     */
    private var adapterGov: AreaAdapter? = null
    /**
     * Full list from the server, sorted by setData; index taps scan it by position, so its order
     * must match what the adapter shows when no filter is active.
     */
    private var arrListAllGov: ArrayList<AreaDataModel> = ArrayList(0)
    /**
     * Subset of arrListAllGov that matches the search text. It is emptied on every text change and
     * refilled by searchCountry.
     */
    private var arrListSearchGov: ArrayList<AreaDataModel> = ArrayList(0)
    private var disposable: Disposable? = null
    /**
     * Sent as stateId in the request path; stays 0 when the intent has no govID extra.
     */
    private var intGovID: Int = 0
    /**
     * Id of the area to show as selected; each loaded item whose id equals it gets isSelected set.
     */
    private var areaID: Int = 0

    /**
     * Passed to setResult as the result code, so the caller sees 302 as resultCode.
     */
    private val requestAreaCode = 302
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_gov_list)

        initializeToolbar()
        initializeFields()
        setFonts()
        onClickListeners()
        searchListeners()
        // Runs last so that intGovID and areaID have already been read from the intent when the
        // request path is built.
        dataListApi()
    }

    private fun initializeToolbar() {
        findViewById<TextView>(R.id.txtToolbarHeader)
            .text = resources.getString(R.string.select_area)

        findViewById<TextView>(R.id.txtToolbarHeader)
            .visibility = View.VISIBLE

        findViewById<RelativeLayout>(R.id.relSearch)
            .visibility = View.VISIBLE

        Global.setBackArrowColor(
            this,
            findViewById(R.id.ivArrow),
            findViewById(R.id.linBackArrow)
        )
    }

    private fun initializeFields() {
        val layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)

        findViewById<RecyclerView>(R.id.rvCountry)
            .layoutManager = layoutManager

        // Each extra is read only when present; otherwise the field keeps its default of 0.
        if (intent.hasExtra("govID")) {
            intGovID = intent.getIntExtra("govID", 0)
        }

        if (intent.hasExtra("areaID")) {
            areaID = intent.getIntExtra("areaID", 0)
        }
    }

    private fun setFonts() {
        findViewById<TextView>(R.id.txtToolbarHeader)
            .typeface = Global.fontNavBar

        findViewById<EditText>(R.id.edtSearchs)
            .typeface = Global.fontRegular
    }

    private fun onClickListeners() {
        findViewById<LinearLayout>(R.id.linBackArrow).setOnClickListener {
            onBackPressed()
        }
    }

    private fun searchListeners() {
        findViewById<EditText>(R.id.edtSearchs).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

            // Each edit starts from an empty filtered list and an empty index column.
            // searchCountry then rebuilds both, or clearSearch restores the full list when the box
            // is empty. Typing "ab" and then "abc" filters the full list twice and never filters
            // the previous result.
            override fun afterTextChanged(s: Editable?) {
                arrListSearchGov.clear()
                findViewById<LinearLayout>(R.id.linIndex)
                    .removeAllViews()

                adapterGov?.notifyDataSetChanged()

                val searchField = s.toString()
                if (searchField.isNotEmpty()) {
                    searchCountry(searchField)
                } else {
                    clearSearch()
                }
            }
        })

        findViewById<TextView>(R.id.txtCancelSearch).setOnClickListener {
            findViewById<EditText>(R.id.edtSearchs)
                .setText("")
            clearSearch()
        }

        // The cancel label is visible only while the search box has focus; clearSearch removes the
        // focus and hides the label.
        findViewById<EditText>(R.id.edtSearchs)
            .setOnFocusChangeListener { _, hasFocus ->
                if (hasFocus) {
                    findViewById<TextView>(R.id.txtCancelSearch)
                        .visibility = View.VISIBLE
                } else {
                    findViewById<TextView>(R.id.txtCancelSearch)
                        .visibility = View.GONE
                }
            }
    }

    /**
     * Restores the unfiltered view: hides the keyboard, drops focus, hands the full list back to
     * the adapter and rebuilds the letter column from the adapter's headersLetters.
     */
    private fun clearSearch() {
        Global.hideKeyboardView(this, findViewById<EditText>(R.id.edtSearchs))
        findViewById<TextView>(R.id.txtCancelSearch)
            .visibility = View.GONE

        findViewById<EditText>(R.id.edtSearchs)
            .clearFocus()

        adapterGov?.setData(arrListAllGov)
        adapterGov?.notifyDataSetChanged()

        findViewById<LinearLayout>(R.id.linIndex)
            .removeAllViews()

        // The index is rebuilt only once adapterGov exists, which setData creates after the
        // first successful response.
        val adapter = adapterGov ?: return
        // headersLetters is cast to TreeSet, so the letters come out in ascending order. A tap
        // scans the full list and scrolls to the first item whose name starts with exactly that
        // character. A null name yields an empty string, which never equals a Char, so such items
        // are skipped.
        for (headersLetter in adapter.headersLetters as TreeSet<Char>) {
            val linLayoutItem = View.inflate(
                applicationContext, R.layout.lv_item_index_list, null
            )

            val txtIndex = linLayoutItem.findViewById<TextView>(R.id.txtCountryIndex)
            txtIndex.setText("" + headersLetter)
            txtIndex.setTypeface(Global.fontMedium)
            txtIndex.setOnClickListener {
                for (i in arrListAllGov.indices) {
                    if (arrListAllGov.get(i)?.name?.get(0) ?: "" == txtIndex.getText()
                            .toString()[0]
                    ) {
                        findViewById<RecyclerView>(R.id.rvCountry)
                            .layoutManager?.scrollToPosition(i)
                        break
                    }
                }
            }

            findViewById<LinearLayout>(R.id.linIndex).addView(linLayoutItem)
        }
    }

    /**
     * Case-insensitive substring match on each name in the default locale, so "ma" matches both
     * "Alma" and "Manor". Matches keep the order they have in arrListAllGov.
     */
    private fun searchCountry(searchField: String) {
        for (i1 in arrListAllGov.indices) {
            if (arrListAllGov.get(
                    i1
                )?.name.toString().lowercase(Locale.getDefault())
                    .contains(searchField.lowercase(Locale.getDefault()))
            ) {
                arrListSearchGov.add(arrListAllGov.get(i1))
            }
        }

        // When nothing matches, the adapter gets no new data and the index column stays empty,
        // because afterTextChanged already cleared it. arrListAllGov is empty until a successful
        // response, so this branch runs only after setData has created adapterGov, which the !!
        // below relies on.
        if (arrListSearchGov.isNotEmpty()) {

            adapterGov?.setData(arrListSearchGov)

            adapterGov?.notifyDataSetChanged()

            findViewById<LinearLayout>(R.id.linIndex).removeAllViews()

            for (headersLetter in adapterGov!!.headersLetters as TreeSet<Char>) {
                val linLayoutItem = View.inflate(
                    applicationContext, R.layout.lv_item_index_list, null
                )
                val txtIndex = linLayoutItem.findViewById<TextView>(R.id.txtCountryIndex)
                txtIndex.setText("" + headersLetter)
                txtIndex.setTypeface(Global.fontMedium)
                txtIndex.setOnClickListener {
                    // Scrolls by position within the filtered list, which matches the data the
                    // adapter was just given.
                    for (i in arrListSearchGov.indices) {
                        if (arrListSearchGov.get(i)?.name?.get(0) ?: "" == txtIndex.getText()
                                .toString()[0]
                        ) {
                            findViewById<RecyclerView>(R.id.rvCountry)
                                .layoutManager?.scrollToPosition(i)
                            break
                        }
                    }
                }
                findViewById<LinearLayout>(R.id.linIndex).addView(linLayoutItem)
            }
        }
    }

    /**
     * Handed to the AreaAdapter built in setData. Only the areaClick type carrying an
     * AreaDataModel is acted on; any other call is ignored.
     */
    private val countryInterface = object : CountryInterface {
        override fun onCountryClick(
            type: String,
            dataModel: Any?
        ) {
            if (type == "areaClick" && dataModel is AreaDataModel) {
                val intent = Intent()
                // A null name is returned as an empty string and a null id as 0.
                intent.putExtra("areaName", dataModel.name ?: "")
                intent.putExtra("areaID", dataModel.id ?: 0)
                intent.putExtra("hasBlock", dataModel.hasBlock)
                setResult(requestAreaCode, intent)
                finish()
            }
        }
    }

    private fun dataListApi() {
        // When getConnectivityStatus returns 0, no request is made and no message is shown, so the
        // list stays empty.
        if (NetworkUtil.getConnectivityStatus(this) != 0) {
            showProgressDialog(this)

            disposable =
                Global.getApiService().areaList(
                    "get-areas?lang=" + Global.getLanguage(this) + "&stateId=" + intGovID
                )
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ response ->
                        hideProgressDialog()
                        response?.let {
                            when (it.status) {
                                // Status 1 counts as success. Any other status shows the server's
                                // message, or empty snackbar text when that message is null.
                                1 -> {
                                    arrListAllGov.clear()

                                    // With null or empty data the index scroller is hidden, but
                                    // setData still runs and produces an empty adapter.
                                    if (!it.data.isNullOrEmpty()) {
                                        findViewById<ScrollView>(R.id.scrollIndex).visibility =
                                            View.VISIBLE
                                        arrListAllGov.addAll(it.data)
                                        for (i in arrListAllGov.indices) {
                                            if (arrListAllGov.get(i)?.id == areaID) {
                                                arrListAllGov.get(i)?.isSelected = true
                                            }
                                        }
                                    } else {
                                        findViewById<ScrollView>(R.id.scrollIndex).visibility =
                                            View.GONE
                                    }
                                    setData()
                                }

                                else -> Global.showSnackBar(
                                    this, it.message ?: "",
                                    findViewById(R.id.linMainHolder)
                                )
                            }
                        } ?: run {
                            // A null response is treated as a failure and shows the generic error
                            // string.
                            Global.showSnackBar(
                                this, resources.getString(R.string.error),
                                findViewById(R.id.linMainHolder)
                            )
                        }
                    }, { _ ->
                        hideProgressDialog()
                        // Any stream error, such as a failed request, dismisses the dialog and
                        // shows the generic error.
                        Global.showSnackBar(
                            this, resources.getString(R.string.error),
                            findViewById(R.id.linMainHolder)
                        )
                    })

        }
    }

    /**
     * Sorting happens before the adapter is built so that the positions used by index taps line up
     * with the adapter's order. For example, "alpha" sorts before "Beta", and null names compare
     * as empty strings, so they sort first.
     */
    @SuppressLint("NotifyDataSetChanged")
    private fun setData() {
        // Alphabetical by name, case-insensitive
        arrListAllGov.sortWith { first, second ->
            (first?.name ?: "").compareTo(second?.name ?: "", ignoreCase = true)
        }

        adapterGov = AreaAdapter(arrListAllGov, this, countryInterface)
        adapterGov!!.setData(arrListAllGov)

        // The sticky header decoration is built from adapterGov, so it must come after the adapter
        // exists.
        val decoration: StickyHeadersItemDecoration =
            StickyHeadersBuilder().setAdapter(adapterGov!!)
                .setRecyclerView(findViewById(R.id.rvCountry)).build()

        findViewById<RecyclerView>(R.id.rvCountry).addItemDecoration(decoration)

        findViewById<LinearLayout>(R.id.linIndex).removeAllViews()

        // Same index building as in clearSearch, over the full list.
        for (headersLetter in adapterGov!!.headersLetters as TreeSet<Char>) {
            val linLayoutItem = View.inflate(
                applicationContext, R.layout.lv_item_index_list, null
            )
            val txtIndex = linLayoutItem.findViewById<TextView>(R.id.txtCountryIndex)
            txtIndex.setText("" + headersLetter)
            txtIndex.setTypeface(Global.fontMedium)
            txtIndex.setOnClickListener {
                for (i in arrListAllGov.indices) {
                    if (arrListAllGov.get(i)?.name?.get(0) ?: "" == txtIndex.getText()
                            .toString()[0]
                    ) {
                        findViewById<RecyclerView>(R.id.rvCountry)
                            .layoutManager?.scrollToPosition(i)
                        break
                    }
                }
            }

            findViewById<LinearLayout>(R.id.linIndex).addView(linLayoutItem)
        }

        // The list and the index column are made visible here, once the data has been set.
        findViewById<RecyclerView>(R.id.rvCountry).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.linIndex).visibility = View.VISIBLE
    }

    /**
     * Builds a full-screen loading dialog with no title and a transparent background. It is shown
     * only if not already showing, and it ignores back presses and outside taps, so only
     * hideProgressDialog closes it.
     */
    private fun showProgressDialog(activity: Activity) {
        val li = activity.layoutInflater
        val mView = li.inflate(R.layout.dialog_loading, null)
        progressDialog = Dialog(activity, R.style.MyTheme)
        progressDialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        progressDialog!!.setContentView(mView)
        progressDialog!!.window?.setBackgroundDrawable(ColorDrawable(0))
        if (progressDialog != null && !progressDialog!!.isShowing) {
            progressDialog!!.show()
            progressDialog!!.setCancelable(false)
            progressDialog!!.setCanceledOnTouchOutside(false)
        }
    }

    /**
     * Does nothing when no dialog was created or the dialog is already hidden.
     */
    private fun hideProgressDialog() {
        if (progressDialog != null && progressDialog!!.isShowing) {
            progressDialog!!.dismiss()
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        // Cancels a pending request so its callbacks do not touch the views of a destroyed
        // activity. The dialog is then dismissed so it is not left attached to this activity's
        // window.
        if (disposable != null && !disposable!!.isDisposed) {
            disposable!!.dispose()
        }
        hideProgressDialog()
    }

}

/*
 * Lists the governorates of the country passed in the launching intent, sorted by name with sticky
 * letter headers and a tappable letter index, and returns the tapped one to the caller. onCreate
 * reads the countryID and govID extras and then calls dataListApi, which fetches on an IO thread
 * and handles the reply on the main thread. A successful reply fills arrListAllGov and hands it to
 * setData, which builds the adapter, headers and index. A row tap reaches countryInterface, which
 * puts the chosen item into a result intent and finishes.
 */
package com.lanrevan.myathath.address.activity

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.havrylyuk.alphabetrecyclerview.StickyHeadersBuilder
import com.lanrevan.myathath.R
import com.lanrevan.myathath.address.adapter.GovAdapter
import com.lanrevan.myathath.address.interfaces.CountryInterface
import com.lanrevan.myathath.address.model.GovDataModel
import com.lanrevan.myathath.helper.BaseActivity
import com.lanrevan.myathath.helper.Global
import com.lanrevan.myathath.helper.NetworkUtil

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.Collections

import kotlinx.android.synthetic.main.activity_gov_list.*

class GovListActivity : BaseActivity() {
    // Shared by the adapter and the index click handlers, so positions scrolled to by the index
    // are positions in this list after setData sorts it in place.
    private var arrListAllGov = ArrayList<GovDataModel>()
    private var arrListSearchGov = ArrayList<GovDataModel>()
    // Stays 0 when the launching intent has no countryID extra, and is then sent as countryId=0.
    private var intCountryID: Int = 0
    // Id of the previously chosen governorate; any fetched item with this id gets isSelected set.
    private var govID: Int = 0
    private var adapterGov: GovAdapter? = null
    private var disposable: Disposable? = null
    private var progressDialog: Dialog? = null
    // Passed to setResult as the result code instead of RESULT_OK, so the caller must compare
    // against 301.
    private val requestGovCode = 301

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_gov_list)

        initializeToolbar()
        initializeFields()
        setFonts()
        onClickListeners()
        dataListApi()
    }

    private fun initializeToolbar() {
        txtToolbarHeader!!.text = resources.getString(R.string.select_gov)
        txtToolbarHeader.visibility = View.VISIBLE
        Global.setBackArrowColor(this, ivArrow, linBackArrow)
    }

    private fun initializeFields() {
        val linearLayoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        rvCountry.layoutManager = linearLayoutManager

        if (intent.hasExtra("countryID")) {
            intCountryID = intent.getIntExtra("countryID", 0)
        }

        if (intent.hasExtra("govID")) {
            govID = intent.getIntExtra("govID", 0)
        }
    }

    private fun setFonts() {
        txtToolbarHeader.typeface = Global.fontNavBar
    }

    private fun onClickListeners() {
        linBackArrow!!.setOnClickListener {
            onBackPressed()
        }
    }

    // Loads the governorates of the selected country and marks the previously selected one.
    private fun dataListApi() {
        // When getConnectivityStatus returns 0, nothing is requested and no dialog or message is
        // shown.
        if (NetworkUtil.getConnectivityStatus(this) != 0) {
            showProgressDialog(this)

            // The query is built by concatenation, so countryId 5 yields a path ending in
            // "&countryId=5". The subscription is kept so onDestroy can dispose it.
            disposable = Global.getApiService()!!.govList("get-states?lang=" + Global.getLanguage(this) + "&countryId=" + intCountryID)!!
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ response ->
                    hideProgressDialog()

                    if (response != null) {
                        if (response.status != null && response.status == 1) {
                            // Cleared before refilling so that a repeated load does not duplicate
                            // entries. Only status 1 counts as success; any other status shows the
                            // response message.
                            arrListAllGov.clear()
                            if (response.data != null && !response.data!!.isEmpty()) {
                                scrollIndex.visibility = View.VISIBLE
                                arrListAllGov.addAll(response.data!!)

                                // Marks every item whose non-null id equals govID. With govID 0,
                                // an item whose id is 0 would also be marked.
                                for (i in arrListAllGov.indices) {
                                    if (arrListAllGov[i] != null && arrListAllGov[i]!!.id != null && arrListAllGov[i]!!.id == govID) {
                                        arrListAllGov[i]!!.isSelected = true
                                    }
                                }
                            } else {
                                // An empty reply still reaches setData, which then builds an empty
                                // adapter and adds no index letters.
                                scrollIndex.visibility = View.GONE
                            }

                            setData()
                        } else {
                            Global.showSnackBar(this@GovListActivity, if (response.message == null) "" else response!!.message!!, linMainHolder)
                        }
                    } else {
                        Global.showSnackBar(this@GovListActivity, resources.getString(R.string.error), linMainHolder)
                    }
                }, { error ->
                    hideProgressDialog()
                    Global.showSnackBar(this@GovListActivity, resources.getString(R.string.error), linMainHolder)
                })
        }
    }

    private fun setData() {

        // Sorts case-insensitively, and null names compare as the empty string, so they come
        // first. For example, "beta" and "Alpha" end up as "Alpha", "beta".
        Collections.sort(arrListAllGov) { item1, item2 ->
            (item1?.name ?: "").compareTo(item2?.name ?: "", ignoreCase = true)
        }

        // A new adapter is made on each call, and it receives the same list instance that the
        // index handlers read.
        adapterGov = GovAdapter(arrListAllGov, this@GovListActivity, countryInterface)
        adapterGov!!.setData(arrListAllGov)

        val stickyHeadersItemDecoration = StickyHeadersBuilder()
            .setAdapter(adapterGov!!)
            .setRecyclerView(rvCountry)
            .build()

        rvCountry!!.addItemDecoration(stickyHeadersItemDecoration)

        // Create And Set Index View To Scrollable Linear Layout.
        linIndex.removeAllViews()
        // Adds one index view for each letter the adapter reports as a header.
        for (letter in adapterGov!!.headersLetters) {
            val view = View.inflate(applicationContext, R.layout.lv_item_index_list, null)
            val txtCountryIndex = view.findViewById<TextView>(R.id.txtCountryIndex)
            txtCountryIndex.text = letter.toString()
            txtCountryIndex.typeface = Global.fontMedium

            view.findViewById<TextView>(R.id.txtCountryIndex).setOnClickListener {
                for (j in arrListAllGov.indices) {
                    // Scrolls to the first item whose name starts with exactly the tapped
                    // character. Because the list is sorted, this is the top of that letter's
                    // block. Items with a null name never match.
                    if ((if (arrListAllGov[j] != null && arrListAllGov[j]!!.name != null) arrListAllGov[j]!!.name!![0] else "") == txtCountryIndex.text.toString().get(0)) {
                        if (rvCountry.layoutManager != null) {
                            rvCountry.layoutManager!!.scrollToPosition(j)
                        }
                        break
                    }
                }
            }

            linIndex.addView(view)
        }

        rvCountry.visibility = View.VISIBLE
        linIndex.visibility = View.VISIBLE
    }

    // Builds a fresh dialog on each call. It is made non-cancelable so the user cannot dismiss it
    // while the request runs.
    private fun showProgressDialog(activity: Activity) {
        val inflater = activity.layoutInflater
        val dialogView = inflater.inflate(R.layout.dialog_loading, null)

        progressDialog = Dialog(activity, R.style.MyTheme)
        progressDialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        progressDialog!!.setContentView(dialogView)
        progressDialog!!.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        if (progressDialog != null && !progressDialog!!.isShowing) {
            progressDialog!!.show()
            progressDialog!!.setCancelable(false)
            progressDialog!!.setCanceledOnTouchOutside(false)
        }
    }

    // Can be called even if the dialog was never created or is already hidden.
    private fun hideProgressDialog() {
        if (progressDialog != null && progressDialog!!.isShowing) {
            progressDialog!!.dismiss()
        }
    }

    // Interface for Set Click Event of Any View Through Holder
    private val countryInterface: CountryInterface = object : CountryInterface {
        // Only the "govClick" event carrying a GovDataModel is handled; every other event is
        // ignored.
        override fun onCountryClick(eventType: String, `object`: Any?) {

            if (eventType == "govClick") {
                if (`object` != null && `object` is GovDataModel) {

                    val returnIntent = Intent()
                    // A null name is returned as "" and a null id as 0, so the caller always
                    // receives both extras.
                    returnIntent.putExtra("govName", if (`object`.name == null) "" else `object`.name)
                    returnIntent.putExtra("govID", `object`.id ?: 0)
                    returnIntent.putExtra("hasArea", `object`.hasArea)
                    setResult(requestGovCode, returnIntent)
                    finish()
                }
            }
        }
    }

    override fun onDestroy() {
        // Dismissed before the activity goes away so that the dialog's window is not left attached
        // to a destroyed activity.
        hideProgressDialog()
        super.onDestroy()
        // Disposing stops a late reply from calling back into views of a destroyed activity.
        if (disposable != null && !disposable!!.isDisposed) {
            disposable!!.dispose()
        }
    }
}

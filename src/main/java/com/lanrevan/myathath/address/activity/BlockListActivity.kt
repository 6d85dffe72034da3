/*
 * Loads the blocks of one area from the API, marks the one whose id arrived in the intent as
 * selected, sorts them by name and shows them in a list with sticky letter headers and a tappable
 * letter index. onCreate runs setup in a fixed order, reading the areaID and blockID extras before
 * the request is sent. A successful response fills arrListAllGov, then setData builds the adapter,
 * headers and index from it. When the adapter reports a "blockClick", the chosen name and id go
 * back to the caller and the screen closes. onDestroy disposes the request and dismisses the
 * loading dialog.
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

import com.havrylyuk.alphabetrecyclerview.StickyHeadersBuilder
import com.lanrevan.myathath.R
import com.lanrevan.myathath.address.adapter.BlockAdapter
import com.lanrevan.myathath.address.interfaces.CountryInterface
import com.lanrevan.myathath.address.model.BlockDataModel
import com.lanrevan.myathath.helper.BaseActivity
import com.lanrevan.myathath.helper.Global
import com.lanrevan.myathath.helper.NetworkUtil

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_gov_list.*

import java.util.ArrayList
import java.util.Comparator
import java.util.TreeSet

// Lets the user pick a block of the given area and returns it as the activity result
class BlockListActivity : BaseActivity() {

    private var adapterGov : BlockAdapter?= null
    /**
     * Stays 0 when the "areaID" extra is absent, and is then sent as areaId=0.
     */
    private var intAreaID: Int = 0
    /**
     * Id of the block to show as selected; stays 0 when the extra is absent.
     */
    private var blockID: Int = 0
    private var disposable: Disposable? = null
    /**
     * Holds every block from the last successful response, sorted in place by setData; the adapter
     * is given this same list.
     */
    private var arrListAllGov: ArrayList<BlockDataModel> = ArrayList()
    private var arrListSearchGov: ArrayList<BlockDataModel> = ArrayList()
    /**
     * Passed to setResult as the result code, not RESULT_OK, so the caller must compare against
     * 303.
     */
    private val requestBlockCode = 303
    /**
     * Replaced by a new Dialog on each showProgressDialog call; hideProgressDialog only reaches
     * the latest one.
     */
    private var progressDialog: Dialog? = null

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
        txtToolbarHeader.text = resources.getString(R.string.select_block)
        txtToolbarHeader.visibility = View.VISIBLE
        Global.setBackArrowColor(this, ivArrow, linBackArrow)
    }

    private fun initializeFields() {
        val layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL,false)
        rvCountry!!.layoutManager = layoutManager
        if (intent.hasExtra("areaID")){
            intAreaID = intent.getIntExtra("areaID", 0)
        }
        if (intent.hasExtra("blockID")){
            blockID = intent.getIntExtra("blockID", 0)
        }
    }

    private fun setFonts() {
        txtToolbarHeader.typeface = Global.fontNavBar
    }

    private fun onClickListeners() {
        linBackArrow.setOnClickListener {
            onBackPressed()
        }
    }

    private fun dataListApi() {
        val boolIsInternetAvailable = NetworkUtil.getConnectivityStatus(this)
        // When the status is 0 no request is sent and no message is shown.
        if(boolIsInternetAvailable != 0){
            showProgressDialog(this)
            // The query is built by hand, for example get-block?lang=en&areaId=5; results are
            // observed on the main thread because the callbacks touch views.
            disposable = Global.getApiService().blockList("get-block?lang=" +
                    Global.getLanguage(this@BlockListActivity) + "&areaId=" +  intAreaID)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ response ->
                        hideProgressDialog()
                        if (response != null) {
                            // Only status 1 counts as success; any other status shows the server
                            // message, or an empty text when it is null.
                            if(response.status != null && response.status == 1){
                                // Cleared first so a repeated response does not append duplicates.
                                arrListAllGov.clear()
                                if(response.data != null && response.data.isNotEmpty()){
                                    scrollIndex.visibility = View.VISIBLE
                                    arrListAllGov.addAll(response.data)
                                    for(i in 0 until arrListAllGov.size){
                                        // An entry with a null id never equals blockID, so it is
                                        // never marked, even when blockID is 0.
                                        if (arrListAllGov[i]?.id == blockID){
                                            arrListAllGov[i]?.setSelected(true)
                                        }
                                    }
                                } else{
                                    scrollIndex.visibility = View.GONE
                                }
                                // Also runs when data is empty, leaving a visible list with no
                                // rows and the scroll index hidden.
                                setData()
                            } else{
                                Global.showSnackBar(this, response.message ?: "", linMainHolder)
                            }
                        } else {
                            Global.showSnackBar(this, resources.getString(R.string.error), linMainHolder)
                        }
                    },
                            { _ ->
                                hideProgressDialog()
                                // Any error from the request or its handling lands here with a
                                // generic message.
                                Global.showSnackBar(this, resources.getString(R.string.error), linMainHolder)
                            })
        }
    }

    private fun setData() {
        // Sorted in place by name, ignoring case; missing names count as empty
        arrListAllGov.sortWith(Comparator { model1, model2 ->
            (model1?.name ?: "").compareTo(model2?.name ?: "", true)
        })
        adapterGov = BlockAdapter(arrListAllGov, this@BlockListActivity, countryInterface)
        adapterGov!!.setData(arrListAllGov)
        val itemDecoration= StickyHeadersBuilder().setAdapter(adapterGov!!)
                .setRecyclerView(rvCountry!!).build()
        // Adds one more header decoration on every call, so it relies on setData running once.
        rvCountry!!.addItemDecoration(itemDecoration)
        linIndex.removeAllViews()
        // Cast to TreeSet so the index letters come out in ascending order.
        for (letter in adapterGov!!.headersLetters as TreeSet<Char>) {
            val row = View.inflate(applicationContext, R.layout.lv_item_index_list, null)
            val txtCountryIndex = row.findViewById<TextView>(R.id.txtCountryIndex)
            txtCountryIndex.text = letter.toString()
            txtCountryIndex.typeface = Global.fontMedium
            txtCountryIndex.setOnClickListener {
                for(i in 0 until arrListAllGov.size){
                    // A null name yields "", which never equals the Char s, so such entries are
                    // skipped.
                    val c = arrListAllGov[i]?.name?.get(0) ?: ""
                    val s = txtCountryIndex.text.toString()[0]
                    // Case-sensitive: header 'B' does not match a name starting with 'b'; the
                    // first match wins because the list is sorted.
                    if(c == s){
                        val layoutManager = rvCountry!!.layoutManager
                        // Scrolls just far enough to bring the item into view, not necessarily to
                        // the top.
                        layoutManager?.scrollToPosition(i)
                        break
                    }
                }
            }
            linIndex.addView(row)
        }
        rvCountry!!.visibility = View.VISIBLE
        linIndex.visibility = View.VISIBLE
    }

    /**
     * Created with the activity, so it already exists when setData passes it to the adapter.
     */
    private val countryInterface = object : CountryInterface{
        override fun onCountryClick(type: String, dataModel: Any?) {
            if(type == "blockClick"){
                if(dataModel is BlockDataModel){
                    val intent = Intent()
                    intent.putExtra("blockName", dataModel.name ?: "")
                    // A missing id is returned as 0 and a missing name as an empty string.
                    intent.putExtra("blockID", dataModel.id ?: 0)
                    setResult(requestBlockCode, intent)
                    finish()
                }
            }
        }
    }

    private fun showProgressDialog(activity: Activity) {
        val layoutInflaterAndroid = activity.layoutInflater
        val promptView = layoutInflaterAndroid.inflate(R.layout.dialog_loading, null)
        progressDialog = Dialog(activity, R.style.MyTheme)
        progressDialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        progressDialog!!.setContentView(promptView)
        progressDialog!!.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // The dialog was just created, so it is not yet showing and this check passes.
        if (progressDialog != null && progressDialog!!.isShowing.not()) {
            progressDialog?.show()
            // Not cancelable, so the back key cannot close it while the request runs.
            progressDialog!!.setCancelable(false)
            progressDialog!!.setCanceledOnTouchOutside(false)
        }
    }

    private fun hideProgressDialog() {
        if (progressDialog != null && progressDialog!!.isShowing) {
            progressDialog?.dismiss()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposing stops a late response from touching views of the destroyed activity.
        if (disposable != null && disposable!!.isDisposed.not()) {
            disposable!!.dispose()
        }
        // Called after disposal so a dialog still showing does not outlive the activity.
        hideProgressDialog()
    }
}

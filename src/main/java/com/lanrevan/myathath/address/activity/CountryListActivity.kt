/*
 * Shows a country picker. On create it fetches the country list from the API, marks the entry
 * whose id matches the "countryID" extra, sorts the list by name and shows it in a RecyclerView
 * with sticky letter headers and a clickable letter sidebar. Tapping a country returns its name,
 * id and hasState to the caller and finishes. The calls in onCreate depend on their order:
 * countryId must be read before the API response compares ids against it. The subscription and the
 * progress dialog are released in onDestroy.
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
import com.lanrevan.myathath.address.adapter.CountryAdapter
import com.lanrevan.myathath.address.interfaces.CountryInterface
import com.lanrevan.myathath.address.model.CountryDataModel
import com.lanrevan.myathath.helper.BaseActivity
import com.lanrevan.myathath.helper.Global
import com.lanrevan.myathath.helper.NetworkUtil
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_country_list.*
import java.io.Serializable

class CountryListActivity : BaseActivity() {
    private var progressDialog: Dialog? = null
    private var disposable: Disposable? = null
    private var countryId: Int? = 0
    private var adapterCountry: CountryAdapter? = null
    private var arrListAllCountry: ArrayList<CountryDataModel?> = arrayListOf()
    private var arrListSearchCountry: ArrayList<CountryDataModel?> = arrayListOf()


    /**
     * Passed to setResult as the result code, so the caller receives 300 rather than RESULT_OK.
     */
    private val requestCountryCode = 300

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_country_list)
        initializeToolbar()
        initializeFields()
        setFonts()
        onClickListeners()
        // Runs last so the layout, the list's layout manager and countryId are all ready before
        // the response arrives.
        countryListApi()
    }

    /**
     * method for init Toolbar
     */
    private fun initializeToolbar() {
        with(this) {
            txtToolbarHeader.text = resources.getString(R.string.select_country)
            txtToolbarHeader.visibility = View.VISIBLE
            Global.setBackArrowColor(this, ivArrow, linBackArrow)
        }
    }

    /**
     * Initialing Fields
     */
    private fun initializeFields() {
        with(this) {
            val layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
            rvCountry.layoutManager = layoutManager

            // Without this extra, countryId keeps its initial 0; if extras are null it becomes
            // null.
            if (intent.hasExtra("countryID")) {
                val bundle = this.intent.extras
                countryId = bundle?.getInt("countryID")
            }
        }
    }

    /**
     * Set the font
     */
    private fun setFonts() {
        with(this) {
            txtToolbarHeader.typeface = Global.fontNavBar
        }
    }

    /**
     * on Click Listeners
     */
    private fun onClickListeners() {
        with(this) {
            linBackArrow.setOnClickListener {
                onBackPressed()
            }
        }
    }

    /**
     * @see :: function for calling countryListApi
     */
    private fun countryListApi() {
        with(this) {
            // On a status of 0 no request is made and no message is shown, so the screen stays
            // empty.
            if (NetworkUtil.getConnectivityStatus(this) != 0) {
                showProgressDialog(this)

                // The path is "get-countries?lang=" plus the current language. The work runs on
                // the io scheduler and results arrive on the main thread, so the callbacks below
                // may touch views directly.
                disposable = Global.apiService.countryList(
                    "get-countries" + "?lang=" + Global.getLanguage(this)
                )
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                        { dataModel ->
                            hideProgressDialog()
                            if (dataModel != null) {
                                // Only status 1 counts as success; any other status shows the
                                // server's message, or an empty string if the message is null.
                                if (dataModel.status != null && dataModel.status == 1) {
                                    arrListAllCountry.clear()
                                    if (dataModel.data != null && dataModel.data!!.isNotEmpty()) {
                                        scrollIndex.visibility = View.VISIBLE
                                        arrListAllCountry.addAll(dataModel.data!!)

                                        // Every entry whose id equals countryId is flagged, so
                                        // duplicate ids would all appear selected.
                                        for (i in 0 until arrListAllCountry.size) {
                                            if (arrListAllCountry[i]?.id == countryId) {
                                                arrListAllCountry[i]?.isSelected = true
                                            }
                                        }
                                    } else {
                                        // An empty or null data list still reaches setData, which
                                        // then builds an empty adapter and sidebar.
                                        scrollIndex.visibility = View.GONE
                                    }
                                    setData()
                                } else {
                                    Global.showSnackBar(
                                        this,
                                        dataModel.message ?: "",
                                        linMainHolder
                                    )
                                }
                            } else {
                                Global.showSnackBar(
                                    this,
                                    resources.getString(R.string.error),
                                    linMainHolder
                                )
                            }
                        },
                        { throwable ->
                            hideProgressDialog()
                            Global.showSnackBar(
                                this,
                                resources.getString(R.string.error),
                                linMainHolder
                            )
                        })
            }
        }
    }

    /**
     * set data to views
     */
    private fun setData() {
        with(this) {
            // The sort is case-insensitive and treats null names as "", so they come first;
            // "algeria" sorts before "Bahrain". It must run before the adapter is built, because
            // the sidebar taps scroll to indices in this same list.
            arrListAllCountry.sortWith { o1, o2 ->
                (o1?.name ?: "").compareTo(
                    o2?.name ?: "",
                    ignoreCase = true
                )
            }
            adapterCountry = CountryAdapter(arrListAllCountry, this, countryInterface)
            adapterCountry!!.setData(arrListAllCountry)

            val headersDecoration = StickyHeadersBuilder()
                .setAdapter(adapterCountry!!)
                .setRecyclerView(rvCountry)
                .build()
            rvCountry.addItemDecoration(headersDecoration)

            //Added sidebar letters
            linIndex.removeAllViews()
            // Each header letter the adapter derives becomes one tappable sidebar entry.
            for (letter in adapterCountry!!.headersLetters) {
                val view = View.inflate(
                    applicationContext,
                    R.layout.lv_item_index_list,
                    null
                )
                val txtCountryIndex = view.findViewById<TextView>(R.id.txtCountryIndex)
                txtCountryIndex.text = letter.toString()
                txtCountryIndex.typeface = Global.fontMedium
                txtCountryIndex.setOnClickListener {
                    for (i in 0 until arrListAllCountry.size) {
                        // Scans the sorted list for the first name whose first character exactly
                        // matches the letter (case-sensitive) and scrolls there. For example,
                        // tapping "C" jumps to the first name starting with "C". Entries with null
                        // names are skipped, and with no match nothing scrolls.
                        if (arrListAllCountry[i]?.name?.get(0) == txtCountryIndex.text.toString()[0]) {
                            rvCountry.layoutManager?.scrollToPosition(i)
                            break
                        }
                    }
                }
                linIndex.addView(view)
            }

            rvCountry.visibility = View.VISIBLE
            linIndex.visibility = View.VISIBLE
        }
    }

    /**
     * country interface
     */
    private val countryInterface: CountryInterface =
        object : CountryInterface {
            override fun onCountryClick(type: String, dataModel: Any?) {
                with(this@CountryListActivity) {
                    when {
                        // Only the "countryClick" type is handled; any other type is ignored.
                        type.equals("countryClick") -> {
                            if (dataModel != null && dataModel is CountryDataModel) {
                                val returnIntent = Intent()
                                returnIntent.putExtra("countryName", dataModel.name ?: "")
                                returnIntent.putExtra("countryID", dataModel.id ?: 0)
                                // The cast selects the Serializable overload of putExtra, so a
                                // null hasState is still put as an extra.
                                returnIntent.putExtra("hasGov", dataModel.hasState as Serializable?)
                                setResult(requestCountryCode, returnIntent)
                                // Closes the picker so the caller receives the result right away.
                                finish()
                            }
                        }
                    }
                }
            }
        }


    /**
     * @see :: function for show progress
     */
    private fun showProgressDialog(activity: Activity) {
        val view: View = activity.layoutInflater.inflate(R.layout.dialog_loading, null)
        // A new dialog is built on each call from the loading layout, with no title and a
        // transparent window so only the layout shows.
        progressDialog =
            Dialog(activity, R.style.MyTheme)
        progressDialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        progressDialog?.setContentView(view)
        progressDialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        if (progressDialog != null && !(progressDialog)!!.isShowing) {
            with(progressDialog!!) {
                show()
                // Back presses and outside touches cannot dismiss it; it closes only through
                // hideProgressDialog.
                setCancelable(false)
                setCanceledOnTouchOutside(false)
            }
        }
    }

    /**
     * @see : Function for stop progress
     */
    private fun hideProgressDialog() {
        // Does nothing if no dialog was ever created or it is already hidden, so both the
        // callbacks and onDestroy can call it.
        progressDialog?.let { dialog ->
            if (dialog.isShowing)
                dialog.dismiss()
        }
    }


    override fun onDestroy() {
        super.onDestroy()
        // Disposing stops a late response from running its callbacks against views of a destroyed
        // activity.
        if (disposable != null && !disposable!!.isDisposed) {
            disposable!!.dispose()
        }
        hideProgressDialog()
    }
}

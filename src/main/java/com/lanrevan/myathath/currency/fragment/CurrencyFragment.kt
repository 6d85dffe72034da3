/*
 * Lists stores fetched from the API, lets the user pick one, and on confirmation saves that
 * store's currency to shared preferences, clears some local tables and restarts HomeActivity.
 * onViewCreated gives arrListCurrency to the adapter. Each time the fragment is unhidden,
 * getStores refills that list and marks the row whose iso matches the saved store code. Row taps
 * arrive through changeCountryInterface and move selectedCountryPosition, which
 * showAlertForCurrency then reads. initializeFields must run first, because every later method
 * relies on mActivity and productsDBHelper.
 */
package com.lanrevan.myathath.currency.fragment

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager

import com.lanrevan.myathath.R
import com.lanrevan.myathath.change_country.interfaces.ChangeCountryInterface
import com.lanrevan.myathath.change_country.model.ChangeCountryDataModel
import com.lanrevan.myathath.currency.adapter.CurrencyAdapter
import com.lanrevan.myathath.db.DBHelper
import com.lanrevan.myathath.helper.Constants
import com.lanrevan.myathath.helper.Global
import com.lanrevan.myathath.helper.NetworkUtil
import com.lanrevan.myathath.home.activity.HomeActivity

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.alert_dialog_custom.view.*
import kotlinx.android.synthetic.main.fragment_currency.*

import java.util.ArrayList

/**
 * Must be hosted by HomeActivity, because initializeFields casts the host activity to that type.
 */
class CurrencyFragment : Fragment() {

    /**
     * Entries may be null, so every read goes through ?. and falls back to an empty string.
     */
    private var arrListCurrency = ArrayList<ChangeCountryDataModel?>()
    private var adapterCurrency: CurrencyAdapter? = null
    /**
     * Holds only the latest getStores subscription, so onDestroy can dispose the request that may
     * still be running.
     */
    private var disposable: Disposable? = null
    /**
     * Set in initializeFields. Any method that runs before it throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mActivity: HomeActivity
    /**
     * Index into arrListCurrency that the confirmation dialog reads: the row checked on loading,
     * then the row the user taps.
     */
    private var selectedCountryPosition: Int = 0
    private lateinit var productsDBHelper: DBHelper
    /**
     * Non-null only while a loading dialog exists. hideProgressDialog clears it so that the next
     * showProgressDialog builds a fresh one.
     */
    private var progressDialog: Dialog? = null

    /**
     * Callback handed to the adapter. Only the "currencyClick" type is handled and every other
     * type is ignored.
     */
    private val changeCountryInterface = object : ChangeCountryInterface {
        override fun onCountryClick(type: String, position: Int) {
            if (type == "currencyClick") {
                // Keeps a single selection: the tapped index becomes true and every other row
                // false. With 3 rows and position 1 the flags become false, true, false and
                // selectedCountryPosition becomes 1. An out-of-range position unselects every row
                // and leaves selectedCountryPosition unchanged.
                for (i in 0 until arrListCurrency.size) {
                    if (i == position) {
                        arrListCurrency[i]?.isSelected = true
                        selectedCountryPosition = i
                    } else {
                        arrListCurrency[i]?.isSelected = false
                    }
                }

                // The whole list is refreshed because both the old and the new selected row
                // change.
                adapterCurrency?.notifyDataSetChanged()
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initializeFields must come first because it sets mActivity and the adapter that later
        // calls use.
        initializeFields()
        setFonts()
        onClickListeners()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_currency, container, false)
    }

    private fun onClickListeners() {

    }

    private fun setFonts() {

    }

    /**
     * The rvCurrency synthetic lookup needs the inflated view, which is why this runs from
     * onViewCreated and not earlier.
     */
    private fun initializeFields() {
        mActivity = activity as HomeActivity
        productsDBHelper = DBHelper(mActivity)

        val mLayoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        rvCurrency.layoutManager = mLayoutManager
        adapterCurrency = CurrencyAdapter(arrListCurrency, changeCountryInterface)
        rvCurrency.adapter = adapterCurrency
    }


    private fun getStores() {
        // A status of 0 counts as offline. In that case no request is sent and no dialog is shown,
        // so linMainHolder stays as it was.
        if (NetworkUtil.getConnectivityStatus(mActivity) != 0) {
            showProgressDialog(mActivity)

            // The language is appended as a query parameter. The request runs on the io scheduler
            // and the callbacks run on the main thread, which lets them touch views.
            disposable = Global.apiService.getStores("get-stores?lang=${Global.getLanguage(mActivity)}")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { response ->
                        hideProgressDialog()

                        if (response != null) {
                            val resCodeMain = response.status

                            if (resCodeMain != null && resCodeMain.toInt() == 1) {
                                // The list is cleared before refilling so that repeated visits
                                // don't duplicate rows.
                                arrListCurrency.clear()

                                if (!response.data.isNullOrEmpty()) {
                                    // Mark the store that matches the saved currency store code
                                    for (i in 0 until response.data.size) {
                                        // If several rows match the saved code, the last one wins.
                                        // If none match, selectedCountryPosition keeps its
                                        // previous value.
                                        val code = Global.getStringFromSharedPref(
                                            mActivity,
                                            Constants.PREFS_CURRENCY_STORE_CODE
                                        )
                                        if (code == (response.data[i]?.iso ?: "")) {
                                            // The flag is set on the response object before
                                            // addAll, so the adapter draws the saved store as
                                            // checked.
                                            response.data[i]?.isSelected = true
                                            selectedCountryPosition = i
                                        }
                                    }

                                    arrListCurrency.addAll(response.data)
                                    rvCurrency.visibility = View.VISIBLE
                                } else {
                                    rvCurrency.visibility = View.GONE
                                }

                                if (adapterCurrency != null) {
                                    adapterCurrency?.notifyDataSetChanged()
                                }

                                // The holder is revealed only when status is 1, whether the data
                                // was empty or not.
                                linMainHolder.visibility = View.VISIBLE
                            } else {
                                // On any other status the list is left untouched and the server's
                                // message is shown instead.
                                Global.showSnackBar(
                                    mActivity,
                                    response.message ?: "",
                                    linMainHolder
                                )
                            }
                        } else {
                            Global.showSnackBar(
                                mActivity,
                                mActivity.resources.getString(R.string.error),
                                linMainHolder
                            )
                        }
                    },
                    { throwable ->
                        hideProgressDialog()
                        // Transport and parsing errors show the generic error string, and the list
                        // stays hidden.
                        Global.showSnackBar(
                            mActivity,
                            mActivity.resources.getString(R.string.error),
                            linMainHolder
                        )
                    })
        }
    }

    /**
     * Reads arrListCurrency at selectedCountryPosition, so the list must already hold that index
     * or the call throws IndexOutOfBoundsException.
     */
    fun showAlertForCurrency() {
        val view = LayoutInflater.from(mActivity)
            .inflate(R.layout.alert_dialog_custom, null)

        // show() returns the AlertDialog itself, so builder holds the dialog, not a Builder.
        val builder = android.app.AlertDialog.Builder(mActivity)
            .setView(view)
            .show()

        // Because the dialog can't be cancelled, only the two buttons close it.
        builder.setCancelable(false)
        builder.setCanceledOnTouchOutside(false)

        builder.show()

        view.txtAlertTitle.text = resources.getString(R.string.change_currency)
        view.txtAlertMessage.text = resources.getString(
            R.string.change_currency_msg,
            arrListCurrency[selectedCountryPosition]?.currencyName ?: ""
        )
        view.txtPositive.text = getResources().getString(R.string.yes)
        view.txtNegative.text = getResources().getString(R.string.no)

        view.txtAlertMessage.visibility = View.VISIBLE
        view.txtNegative.visibility = View.VISIBLE
        view.viewVerticalDivLine.visibility = View.VISIBLE
        view.txtAlertTitle.visibility = View.VISIBLE

        view.linButtons.weightSum = 2f

        view.txtAlertTitle.typeface = Global.fontBold
        view.txtAlertMessage.typeface = Global.fontRegular
        view.txtNegative.typeface = Global.fontButton
        view.txtPositive.typeface = Global.fontButton

        // The window is non-null once the dialog is shown. Width comes from Global.getDimension
        // with 230 and height wraps the content.
        builder.window!!.setLayout(
            Global.getDimension(mActivity, 230),
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        builder.window!!.setBackgroundDrawable(getResources().getDrawable(R.color.fully_transparent))

        view.findViewById<TextView>(R.id.txtPositive).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                builder.dismiss()

                // The four values are taken from the selected row, and any null field is stored as
                // an empty string.
                Global.saveStringInSharedPref(
                    mActivity,
                    Constants.PREFS_CURRENCY_EN,
                    arrListCurrency[selectedCountryPosition]?.currency?.nameEn ?: ""
                )
                Global.saveStringInSharedPref(
                    mActivity,
                    Constants.PREFS_CURRENCY_AR,
                    arrListCurrency[selectedCountryPosition]?.currency?.nameAr ?: ""
                )
                Global.saveStringInSharedPref(
                    mActivity,
                    Constants.PREFS_CURRENCY_STORE_CODE,
                    arrListCurrency[selectedCountryPosition]?.iso ?: ""
                )
                Global.saveStringInSharedPref(
                    mActivity,
                    Constants.PREFS_CURRENCY_FLAG,
                    arrListCurrency[selectedCountryPosition]?.flag ?: ""
                )

                // The cart table is cleared only for guests, so logged-in users keep their cart.
                if (!Global.isUserLoggedIn(mActivity)) {
                    productsDBHelper.deleteTable("table_cart")
                }

                // Recently viewed items and the wishlist are cleared for every user.
                productsDBHelper.deleteTable("table_recently_viewed_items")
                productsDBHelper.deleteTable("table_wishlist")

                // Restart the home screen so the new currency applies everywhere
                val intent = Intent(mActivity, HomeActivity::class.java)
                // CLEAR_TASK with NEW_TASK removes the existing task's activities, so the new
                // HomeActivity is the only one left in the task.
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                startActivity(intent)
                mActivity.finish()
            }
        })

        view.findViewById<TextView>(R.id.txtNegative).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                builder.dismiss()
            }
        })
    }

    /**
     * Builds and shows a dialog only when none exists, so repeated calls while one is up do
     * nothing.
     */
    private fun showProgressDialog(activity: Activity) {
        if (progressDialog == null) {
            @SuppressLint("InflateParams") val progressView =
                activity.layoutInflater.inflate(R.layout.dialog_loading, null)
            progressDialog = Dialog(activity, R.style.MyTheme)

            progressDialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
            progressDialog?.setContentView(progressView)

            progressDialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            if (progressDialog != null && !progressDialog!!.isShowing) {
                progressDialog?.show()
                progressDialog?.setCancelable(false)
                progressDialog?.setCanceledOnTouchOutside(false)
            }
        }
    }

    /**
     * Dismisses and forgets the dialog only while it is showing.
     */
    private fun hideProgressDialog() {
        if (progressDialog != null && progressDialog!!.isShowing) {
            progressDialog?.dismiss()
            progressDialog = null
        }
    }

    /**
     * Each time the fragment becomes visible it hides the holder and refetches, so the previous
     * list isn't shown until a successful response arrives.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            linMainHolder.visibility = View.GONE
            getStores()
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        // Disposing stops the callbacks from touching views after the fragment is destroyed.
        if (disposable != null && !disposable!!.isDisposed) {
            disposable!!.dispose()
        }
        hideProgressDialog()
    }
}

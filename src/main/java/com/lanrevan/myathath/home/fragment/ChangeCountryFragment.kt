/*
 * Loads a list of countries from the API into a RecyclerView, tracks which row is selected, and on
 * confirmation stores the chosen country, clears local tables and restarts HomeActivity. A request
 * starts only from onHiddenChanged when the fragment becomes visible; its response rebuilds
 * arrListCountry in place and marks the country whose id is already stored. Row taps reach
 * changeCountryInterface, which moves the selection. showAlertForCountry then reads arrListCountry
 * and selectedCountryPosition, the state shared by all three steps. onViewCreated must run first,
 * because every later step uses mActivity and the adapter.
 */
package com.lanrevan.myathath.home.fragment

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lanrevan.myathath.R
import com.lanrevan.myathath.change_country.adapter.ChangeCountryAdapter
import com.lanrevan.myathath.change_country.interfaces.ChangeCountryInterface
import com.lanrevan.myathath.change_country.model.ChangeCountryDataModel
import com.lanrevan.myathath.db.DBHelper
import com.lanrevan.myathath.helper.Constants
import com.lanrevan.myathath.helper.Global
import com.lanrevan.myathath.helper.NetworkUtil
import com.lanrevan.myathath.home.activity.HomeActivity
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.alert_dialog_custom.view.*
import kotlinx.android.synthetic.main.fragment_change_country.*

class ChangeCountryFragment : Fragment() {
    // Lateinit and set in initializeFields, so reading it before onViewCreated throws
    // UninitializedPropertyAccessException.
    private lateinit var mActivity: HomeActivity
    // Holds the pending getStores subscription: it is replaced on each request and disposed in
    // onDestroy.
    private var disposable: Disposable? = null
    // Non-null only while a loading dialog exists; hideProgressDialog resets it to null so the
    // next request builds a fresh one.
    private var progressDialog: Dialog? = null
    private lateinit var productsDBHelper: DBHelper
    private var changeCountryAdapter: ChangeCountryAdapter? = null
    // The adapter keeps this same list instance, so it is changed only in place with clear and
    // addAll followed by a notify; assigning a new list would leave the adapter showing the old
    // one.
    private var arrListCountry = ArrayList<ChangeCountryDataModel?>(0)
    // Index into arrListCountry, or -1 when the loaded list has no row matching the stored country
    // id.
    private var selectedCountryPosition = 0

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_change_country, container, false)
    }

    // initializeFields runs first because the RecyclerView setup needs mActivity.
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initializeFields()
        setFonts()
        onClickListeners()
    }

    // The cast throws ClassCastException if the host is not a HomeActivity. changeCountryInterface
    // is a property initializer, so it is already set when the adapter receives it here.
    private fun initializeFields() {
        mActivity = activity as HomeActivity
        productsDBHelper = DBHelper(mActivity)
        val linearLayoutManager = LinearLayoutManager(mActivity, RecyclerView.VERTICAL, false)
        rvCountry.layoutManager = linearLayoutManager
        changeCountryAdapter = ChangeCountryAdapter(arrListCountry, changeCountryInterface)
        rvCountry.adapter = changeCountryAdapter
    }

    private fun setFonts() {

    }

    private fun onClickListeners() {

    }

    // When the connectivity status is 0, nothing happens: no dialog and no request. Any earlier
    // subscription is disposed, so only the newest response writes the list. The network call runs
    // on the io scheduler and the consumers run on the main thread, so they can touch views.
    private fun getStores() {
        if (NetworkUtil.getConnectivityStatus(mActivity) != 0) {
            showProgressDialog(mActivity)
            disposable?.dispose()
            disposable = Global.getApiService()
                .getStores("get-stores?lang=${Global.getLanguage(mActivity)}")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    Consumer { changeCountryResponseModel ->
                        hideProgressDialog()
                        // A null response and a status other than 1 both show a snackbar and leave
                        // the list and linMainHolder as they were.
                        if (changeCountryResponseModel != null) {
                            if (changeCountryResponseModel.status == 1) {
                                linMainHolder.visibility = View.VISIBLE
                                arrListCountry.clear()
                                // Reset before the scan so a stale index cannot survive a new
                                // list. If several rows match, the last one wins; for example,
                                // stored id "5" with row ids 3, 5, 7 gives position 1.
                                selectedCountryPosition = -1
                                if (!changeCountryResponseModel.data.isNullOrEmpty()) {
                                    for (i in changeCountryResponseModel.data!!.indices) {
                                        if (Global.getStringFromSharedPref(mActivity, Constants.PREFS_COUNTRY_ID) == Global.intToString(changeCountryResponseModel.data!![i]?.id)) {
                                            changeCountryResponseModel.data!![i]?.isSelected = true
                                            selectedCountryPosition = i
                                        }
                                    }
                                    // Rows are flagged before being added, so they arrive already
                                    // marked as selected.
                                    arrListCountry.addAll(changeCountryResponseModel.data!!)
                                    rvCountry.visibility = View.VISIBLE
                                } else {
                                    rvCountry.visibility = View.GONE
                                }
                                if (changeCountryAdapter != null) {
                                    changeCountryAdapter?.notifyDataSetChanged()
                                }
                            } else {
                                Global.showSnackBar(
                                    mActivity,
                                    changeCountryResponseModel.message ?: "",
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
                    Consumer { throwable ->
                        hideProgressDialog()
                        Global.showSnackBar(
                            mActivity,
                            mActivity.resources.getString(R.string.error),
                            linMainHolder
                        )
                    }
                )
        }
    }

    // Only the "countryClick" type is handled; other type strings are ignored. Exactly the tapped
    // row ends selected and every other row is cleared. A position that matches no index clears
    // every row and leaves selectedCountryPosition unchanged.
    private val changeCountryInterface = object : ChangeCountryInterface {
        override fun onCountryClick(type: String, position: Int) {
            when (type) {
                "countryClick" -> {
                    for (i in arrListCountry.indices) {
                        if (i == position) {
                            arrListCountry[i]?.isSelected = true
                            selectedCountryPosition = i
                        } else {
                            arrListCountry[i]?.isSelected = false
                        }
                    }
                    changeCountryAdapter?.notifyDataSetChanged()
                }
            }
        }
    }

    // Confirmation dialog for switching country; the positive button commits the current selection
    // and the negative button only closes the dialog.
    fun showAlertForCountry() {
        val view = LayoutInflater.from(mActivity)
            .inflate(R.layout.alert_dialog_custom, null)

        val dialog = AlertDialog.Builder(mActivity)
            .setView(view)
            .show()

        // With both flags off, the back key and touches outside the dialog do not close it, so
        // only the two buttons do.
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        dialog.show()

        view.txtAlertTitle.text = resources.getString(R.string.are_you_sure)
        view.txtAlertMessage.text =  resources.getString(R.string.will_clear_shopping_bag)
        view.txtPositive.text = resources.getString(R.string.proceed)
        view.txtNegative.text = resources.getString(R.string.cancel)

        view.txtAlertMessage.visibility = View.VISIBLE
        view.txtNegative.visibility = View.VISIBLE
        view.viewVerticalDivLine.visibility = View.VISIBLE
        view.txtAlertTitle.visibility = View.VISIBLE
        view.linButtons.weightSum = 2f

        view.txtAlertTitle.typeface = Global.fontBold
        view.txtAlertMessage.typeface = Global.fontRegular
        view.txtNegative.typeface = Global.fontButton
        view.txtPositive.typeface = Global.fontButton

        dialog.window!!.setLayout(
            Global.getDimension(mActivity, 230),
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        // A transparent window background leaves only the inflated layout visible.
        dialog.window!!.setBackgroundDrawable(resources.getDrawable(R.color.fully_transparent))

        view.txtPositive.setOnClickListener {
            dialog.dismiss()
            // If the list is empty or nothing matched (-1), the dialog still closes, but nothing
            // is saved and there is no restart.
            if (selectedCountryPosition !in arrListCountry.indices) return@setOnClickListener

            // These values come from selectedCountryPosition: the stored country's row, or the
            // row the user tapped.
            Global.saveStringInSharedPref(mActivity, Constants.PREFS_COUNTRY_ID, Global.intToString(arrListCountry[selectedCountryPosition]?.id))
            // Null fields are stored as empty strings.
            Global.saveStringInSharedPref(mActivity, Constants.PREFS_COUNTRY_NAME_EN, arrListCountry[selectedCountryPosition]?.nameEn ?: "")
            Global.saveStringInSharedPref(mActivity, Constants.PREFS_COUNTRY_NAME_AR, arrListCountry[selectedCountryPosition]?.nameAr ?: "")
            Global.saveStringInSharedPref(mActivity, Constants.PREFS_COUNTRY_CODE, arrListCountry[selectedCountryPosition]?.iso ?: "")
            Global.saveStringInSharedPref(mActivity, Constants.PREFS_COUNTRY_FLAG, arrListCountry[selectedCountryPosition]?.flag ?: "")
            Global.saveStringInSharedPref(mActivity, Constants.PREFS_CURRENCY_EN, arrListCountry[selectedCountryPosition]?.currency?.nameEn ?: "")
            Global.saveStringInSharedPref(mActivity, Constants.PREFS_CURRENCY_AR, arrListCountry[selectedCountryPosition]?.currency?.nameAr ?: "")
            // The store code and currency flag reuse the country's iso and flag values.
            Global.saveStringInSharedPref(mActivity, Constants.PREFS_CURRENCY_STORE_CODE, arrListCountry[selectedCountryPosition]?.iso ?: "")
            Global.saveStringInSharedPref(mActivity, Constants.PREFS_CURRENCY_FLAG, arrListCountry[selectedCountryPosition]?.flag ?: "")

            // Guests keep their cart only for the current country
            if (!Global.isUserLoggedIn(mActivity)) {
                // Logged-in users keep this table. The recently viewed and wishlist tables below
                // are cleared for every user.
                productsDBHelper.deleteTable("table_cart")
            }
            productsDBHelper.deleteTable("table_recently_viewed_items")
            productsDBHelper.deleteTable("table_wishlist")


            val intent = Intent(mActivity, HomeActivity::class.java)
            // CLEAR_TASK together with NEW_TASK starts HomeActivity as the new root of a fresh
            // task, so every screen reloads with the saved preferences. Finishing mActivity closes
            // the old instance.
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(intent)
            mActivity.finish()
        }

        view.txtNegative.setOnClickListener { dialog.dismiss() }
    }

    // Builds and shows a dialog only when none exists, so repeated calls during a load do not
    // stack dialogs. ColorDrawable(0) is fully transparent.
    private fun showProgressDialog(context: Activity) {
        if (progressDialog == null) {
            val progressView = context.layoutInflater.inflate(R.layout.dialog_loading, null)
            progressDialog = Dialog(context, R.style.MyTheme)
            progressDialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
            progressDialog?.setContentView(progressView)
            progressDialog?.window?.setBackgroundDrawable(ColorDrawable(0))
            if (progressDialog != null && !progressDialog!!.isShowing) {
                progressDialog?.show()
                progressDialog?.setCancelable(false)
                progressDialog?.setCanceledOnTouchOutside(false)
            }
        }
    }

    // Acts only on a dialog that is showing, then drops the reference.
    private fun hideProgressDialog() {
        if (progressDialog != null && progressDialog!!.isShowing) {
            progressDialog?.dismiss()
            progressDialog = null
        }
    }

    // This is the only place data is requested. Each time the fragment becomes visible, the
    // content is hidden until the new response arrives.
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)

        if (!hidden) {
            linMainHolder.visibility = View.GONE
            getStores()
        }
    }

    // Dismisses the loading dialog and stops the subscription, so no response consumer runs
    // against a destroyed fragment's views.
    override fun onDestroy() {
        super.onDestroy()
        hideProgressDialog()
        if (disposable != null) {
            if (!disposable!!.isDisposed) {
                disposable?.dispose()
            }
        }
    }

}

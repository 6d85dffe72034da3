/*
 * Shows the signed-in user's saved addresses, loaded from the server into a RecyclerView, with
 * pull-to-refresh. The user can edit an address, set it as default, delete it, or pick one to send
 * back to the calling screen. onCreate builds the screen and then fetches the list. The adapter
 * holds the same arrListAddress instance, so each successful response clears and refills that list
 * and then calls notifyDataSetChanged. Row taps come back through the UpdateAddressItemEvent
 * callback, keyed by a type string. The isFromRefresh flag decides whether loading is shown by the
 * swipe spinner or by a modal dialog, and every request subscription is collected for disposal in
 * onDestroy.
 */
package com.lanrevan.myathath.address.activity

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.lanrevan.myathath.R
import com.lanrevan.myathath.address.adapter.AddressListingAdapter
import com.lanrevan.myathath.address.interfaces.UpdateAddressItemEvent
import com.lanrevan.myathath.address.model.AddressListingDataModel
import com.lanrevan.myathath.address.model.AddressListingResponseModel
import com.lanrevan.myathath.address.model.SetDefaultAndDeleteAddressRequestModel
import com.lanrevan.myathath.helper.BaseActivity
import com.lanrevan.myathath.helper.Constants
import com.lanrevan.myathath.helper.Global
import com.lanrevan.myathath.helper.NetworkUtil
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_address_listing.*
import kotlinx.android.synthetic.main.alert_dialog_custom.view.*
import java.io.Serializable

class AddressListingActivity : BaseActivity() {

    /**
     * The adapter is given this exact instance, so it must only be cleared and refilled, never
     * reassigned; a new list object would leave the adapter drawing the old one.
     */
    private var arrListAddress : ArrayList<AddressListingDataModel> = ArrayList(0)

    /**
     * Becomes true only when the extra "isFromCheckout" is exactly "yes". It is read once when the
     * adapter is built, so it must be set before that point.
     */
    private var isFromCheckout = false
    /**
     * True from the start of a pull-to-refresh until hideProgressDialog stops the spinner. While
     * it is true, showProgressDialog skips the modal dialog.
     */
    private var isFromRefresh = false

    private var addressListingAdapter : AddressListingAdapter? = null

    /**
     * Holds only the most recent request; each call overwrites it, and every subscription is also
     * kept in compositeDisposable so onDestroy disposes all of them.
     */
    private var disposable: Disposable? = null
    /**
     * onDestroy disposes this container, which ends every request still in flight so no callback
     * reaches views of a destroyed activity.
     */
    private val compositeDisposable = CompositeDisposable()
    /**
     * Replaced by a new Dialog on each showProgressDialog call, so only the most recent instance
     * can be dismissed through this field.
     */
    private var progressDialog: Dialog? = null

    private var isFromAccountBalance = false


    /**
     * Shared by the add entries and the edit action; onActivityResult reloads the list when a
     * result with this code comes back as RESULT_OK.
     */
    private val ADD_ADDRESS_REQUEST = 100
    private val ADD_ADDRESS_RESULT = 110
    private val requestCodeAddress = 1000

    /**
     * setContentView must run before any synthetic view reference is used. initializeFields must
     * run before getAddressList so the adapter is bound before data arrives.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_address_listing)
        initializeToolbar()
        initializeFields()
        setFonts()
        onClickListeners()
        getAddressList()
    }


    private fun initializeToolbar() {
        txtToolbarHeader.text = getString(R.string.address_book)
        txtToolbarHeader.visibility = View.VISIBLE
        Global.setBackArrowColor(this@AddressListingActivity, ivArrow, linBackArrow)
    }


    private fun initializeFields() {
        // getStringExtra may return null, and a null or any value other than "yes" leaves the flag
        // false.
        if (intent.hasExtra("isFromCheckout") && intent.getStringExtra("isFromCheckout").equals("yes")) {
            isFromCheckout = true
        }
        if (intent.hasExtra("isFromAccountBalance") && intent.getStringExtra("isFromAccountBalance").equals("yes")) {
            isFromAccountBalance = true
        }

        // The flag is set before getAddressList so the request uses the swipe spinner instead of
        // opening a modal dialog on top of it.
        swipeRefreshLayout.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener{
            override fun onRefresh() {
                isFromRefresh = true
                swipeRefreshLayout.isRefreshing = true
                getAddressList()
            }
        })

        txtNoDataTitle.text = getString(R.string.empty_title_address)
        txtNoDataSubtitle.text = getString(R.string.empty_subtitle_address)
        txtGotoButton.text = getString(R.string.add_address)
        val linearLayoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        rvAddressListing.layoutManager = linearLayoutManager
        // The Boolean flags are copied into the adapter here, so changing them later would not
        // reach it. The callback object is already initialised because property initializers run
        // at construction, before onCreate.
        addressListingAdapter = AddressListingAdapter(this, arrListAddress, onAddressUpdateClicked, isFromCheckout, isFromAccountBalance)
        rvAddressListing.adapter = addressListingAdapter

    }


    private fun setFonts() {
        txtToolbarHeader.typeface = Global.fontNavBar
        txtNoDataTitle.typeface = Global.fontSemiBold
        txtNoDataSubtitle.typeface = Global.fontRegular
        txtGotoButton.typeface = Global.fontButton
        txtAddNewAddress.typeface = Global.fontMedium

    }


    private fun onClickListeners() {
        linBackArrow.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                onBackPressed()
            }
        })


        // Opened with startActivity rather than for a result, so returning from this screen does
        // not reload the list.
        ivSearch.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val intent = Intent(this@AddressListingActivity, MapLocationActivity::class.java)
                startActivity(intent)
            }
        })


        // Requests ADD_ADDRESS_REQUEST so that adding an address and returning RESULT_OK triggers
        // a reload.
        txtGotoButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                val intent = Intent(this@AddressListingActivity, MapLocationActivity::class.java)
                startActivityForResult(intent, ADD_ADDRESS_REQUEST)
            }
        })

        cvAddNewAddress.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                val intent = Intent(this@AddressListingActivity, MapLocationActivity::class.java)
                startActivityForResult(intent, ADD_ADDRESS_REQUEST)
            }
        })
    }

    /**
     * Fetches the full list for the stored user id and language. A status of 0 from NetworkUtil
     * skips the request, and in that case only an ongoing refresh is wound down, because no dialog
     * was opened.
     */
    private fun getAddressList() {

        if(NetworkUtil.getConnectivityStatus(this@AddressListingActivity)!=0) {
            showProgressDialog(this@AddressListingActivity)
            // The path is built by concatenation; with language "en" and user id "42" it becomes
            // "list-address?lang=en&userId=42". Work runs on the io scheduler and results are
            // observed on the main thread so the callbacks can touch views.
            disposable = Global.apiService.getAddressList("list-address?lang=" + Global.getLanguage(this@AddressListingActivity) + "&userId=" + Global.getStringFromSharedPref(this@AddressListingActivity, Constants.PREFS_USER_ID))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer<AddressListingResponseModel> ({ addressListingResponseModel ->
                    hideProgressDialog()
                    // Only status 1 counts as success. A non-empty list shows the rows, while a
                    // null or empty list switches to the empty-state view and leaves the previous
                    // rows in arrListAddress hidden.
                    if (addressListingResponseModel != null) {
                        if (addressListingResponseModel.status != null && addressListingResponseModel.status == 1) {
                            if (addressListingResponseModel.data != null && addressListingResponseModel.data.isNotEmpty()) {
                                arrListAddress.clear()
                                arrListAddress.addAll(addressListingResponseModel.data as ArrayList<AddressListingDataModel>)

                                if (addressListingAdapter != null) {
                                    addressListingAdapter?.notifyDataSetChanged()
                                }

                                linNoData.visibility = View.GONE
                                rvAddressListing.visibility = View.VISIBLE
                                cvAddNewAddress.visibility = View.VISIBLE

                            } else {
                                rvAddressListing.visibility = View.GONE
                                cvAddNewAddress.visibility = View.GONE
                                linNoData.visibility = View.VISIBLE

                            }


                        } else {
                            // A null server message becomes an empty snackbar text.
                            Global.showSnackBar(this@AddressListingActivity, addressListingResponseModel.message ?: "", relMainHolder)

                        }
                    } else {
                        Global.showSnackBar(this@AddressListingActivity, resources.getString(R.string.error), relMainHolder)

                    }

                }), Consumer<Throwable>({ e ->
                    hideProgressDialog()
                    Global.showSnackBar(this@AddressListingActivity, resources.getString(R.string.error), relMainHolder)

                }))
                // Adding the subscription to the container lets onDestroy dispose it along with
                // the others.
                disposable?.let { compositeDisposable.add(it) }

        } else if (isFromRefresh) {
            hideProgressDialog()
        }
    }

    /**
     * The server replies with the updated full list, which replaces arrListAddress directly
     * without a second fetch. Unlike getAddressList, a null or empty reply does not switch to the
     * empty state, and when offline nothing is shown.
     */
    private fun setAsDefaultAddress(addressId : String) {

        if(NetworkUtil.getConnectivityStatus(this@AddressListingActivity)!=0) {
            showProgressDialog(this@AddressListingActivity)
            var setDefaultAndDeleteAddressRequestModel = SetDefaultAndDeleteAddressRequestModel(Global.getLanguage(this@AddressListingActivity), Global.getUserID(this@AddressListingActivity), addressId)
            disposable = Global.apiService.setAsDefault("set-default-address", setDefaultAndDeleteAddressRequestModel)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer<AddressListingResponseModel> ({ addressListingResponseModel ->
                    hideProgressDialog()
                    if (addressListingResponseModel != null) {
                        if (addressListingResponseModel.status != null && addressListingResponseModel.status == 1) {
                            if (addressListingResponseModel.data != null) {

                                arrListAddress.clear()
                                arrListAddress.addAll(addressListingResponseModel.data as ArrayList<AddressListingDataModel>)

                                if (addressListingAdapter != null) {
                                    addressListingAdapter?.notifyDataSetChanged()
                                }
                            }
                        } else {
                            Global.showSnackBar(this@AddressListingActivity, addressListingResponseModel.message ?: "", relMainHolder)
                        }
                    } else {
                        Global.showSnackBar(this@AddressListingActivity, resources.getString(R.string.error), relMainHolder)
                    }
                }), Consumer<Throwable>({ e ->
                    hideProgressDialog()
                    Global.showSnackBar(this@AddressListingActivity, resources.getString(R.string.error), relMainHolder)
                }))
            disposable?.let { compositeDisposable.add(it) }
        }
    }

    /**
     * The reply's list is not used. On success with non-null data the message is shown and
     * getAddressList reloads the rows, opening its own progress dialog. A status 1 reply with null
     * data leaves the screen unchanged.
     */
    private fun deleteAddress(addressId: String) {
        if(NetworkUtil.getConnectivityStatus(this@AddressListingActivity)!=0) {
            showProgressDialog(this@AddressListingActivity)
            val setDefaultAndDeleteAddressRequestModel = SetDefaultAndDeleteAddressRequestModel(Global.getLanguage(this@AddressListingActivity), Global.getUserID(this@AddressListingActivity), addressId)
            disposable = Global.apiService.deleteAddress("delete-address", setDefaultAndDeleteAddressRequestModel)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer<AddressListingResponseModel> ({ addressListingResponseModel ->
                    hideProgressDialog()
                    if (addressListingResponseModel != null) {
                        if (addressListingResponseModel.status != null && addressListingResponseModel.status == 1) {
                            if (addressListingResponseModel.data != null) {
                                Global.showSnackBar(this@AddressListingActivity, addressListingResponseModel.message ?: "", relMainHolder)
                                getAddressList()
                            }
                        } else {
                            Global.showSnackBar(this@AddressListingActivity, addressListingResponseModel.message ?: "", relMainHolder)
                        }
                    } else {
                        Global.showSnackBar(this@AddressListingActivity, resources.getString(R.string.error), relMainHolder)
                    }
                }), Consumer<Throwable>({ e ->
                    hideProgressDialog()
                    Global.showSnackBar(this@AddressListingActivity, resources.getString(R.string.error), relMainHolder)
                }))
            disposable?.let { compositeDisposable.add(it) }
        }
    }

    /**
     * Receives the adapter's row actions; the position it gets indexes arrListAddress, which
     * matches the adapter because both share the same list.
     */
    private val onAddressUpdateClicked = object : UpdateAddressItemEvent {
        // This callback does nothing here; every action the screen handles goes through
        // onAddressClickEvent.
        override fun onAddressUpdateClicked(addressListingDataModel: AddressListingDataModel?, id: String, type: String) {

        }

        // A type string that matches none of the branches is ignored.
        override fun onAddressClickEvent(type: String?, position: Int) {

            when (type) {
                "editAddress" -> {
                    val intent = Intent(this@AddressListingActivity, AddAddressActivity::class.java)
                    intent.putExtra("isFromEditAddress", "yes")
                    // The row model is passed as a Serializable extra; an edit saved with
                    // RESULT_OK comes back through onActivityResult and reloads the list.
                    intent.putExtra("editAddressData", arrListAddress.get(position) as Serializable)
                    startActivityForResult(intent, ADD_ADDRESS_REQUEST)
                }

                "defaultAddress" -> {
                    setAsDefaultAddress(arrListAddress.get(position).id.toString())
                }


                "deleteAddress" -> {

                    // Deletion waits for confirmation in a dialog instead of calling the server
                    // right away.
                    deleteAddressAlert(position)
                }


                "shipToThisAddress" -> {
                    // Hands the chosen address back to the caller as a string id plus the full
                    // model, then finishes so the caller's onActivityResult receives it.
                    val intent = Intent()
                    intent.putExtra("addressID", Global.intToString(arrListAddress[position].id))
                    intent.putExtra("addressModel", arrListAddress[position] as Serializable)
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                }



            }
        }

    }

    /**
     * Cancelled or failed returns leave the list as it is; only ADD_ADDRESS_REQUEST with RESULT_OK
     * refetches.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == ADD_ADDRESS_REQUEST && resultCode == Activity.RESULT_OK) {
            getAddressList()
        }
    }


    /**
     * Builds a two-button confirmation from a custom layout; only the positive button starts the
     * delete, and the dialog cannot be dismissed by back or an outside touch.
     */
    private fun deleteAddressAlert(position : Int) {
        val alertLayout = LayoutInflater.from(this@AddressListingActivity).inflate(R.layout.alert_dialog_custom, null)

        val alertDialog = AlertDialog.Builder(this@AddressListingActivity)
            .setView(alertLayout)
            .show()
        alertDialog.setCancelable(false)
        alertDialog.setCanceledOnTouchOutside(false)
        alertDialog.show()

        alertLayout.txtAlertTitle.text = resources.getString(R.string.alert)
        alertLayout.txtAlertMessage.text = resources.getString(R.string.delete_address_message)
        alertLayout.txtPositive.text = resources.getString(R.string.yes)
        alertLayout.txtNegative.text = resources.getString(R.string.no)

        alertLayout.txtAlertMessage.setVisibility(View.VISIBLE)
        alertLayout.txtNegative.setVisibility(View.VISIBLE)
        alertLayout.viewVerticalDivLine.setVisibility(View.VISIBLE)
        alertLayout.txtAlertTitle.setVisibility(View.VISIBLE)
        // A weight sum of 2 makes the positive and negative buttons split the row once the
        // negative button is made visible.
        alertLayout.linButtons.setWeightSum(2f)


        alertLayout.txtAlertTitle.setTypeface(Global.fontBold)
        alertLayout.txtAlertMessage.setTypeface(Global.fontRegular)
        alertLayout.txtNegative.setTypeface(Global.fontButton)
        alertLayout.txtPositive.setTypeface(Global.fontButton)

        // The width comes from Global.getDimension and the height wraps the content. The
        // transparent background lets the custom layout's own background show instead of the
        // default frame.
        alertDialog.window!!.setLayout(Global.getDimension(this@AddressListingActivity, 230), ViewGroup.LayoutParams.WRAP_CONTENT)
        alertDialog.window!!.setBackgroundDrawable(resources.getDrawable(R.color.fully_transparent))

        alertLayout.txtPositive.setOnClickListener(View.OnClickListener {
            alertDialog.dismiss()
            // The position is captured when the dialog opens, and the id is read from
            // arrListAddress at the moment of the click.
            deleteAddress(arrListAddress[position].id.toString())
        })

        alertLayout.txtNegative.setOnClickListener(View.OnClickListener {
            alertDialog.dismiss()
        })

    }


    /**
     * During a refresh the swipe spinner already shows progress, so no dialog is built. Otherwise
     * the dialog is non-cancelable, so the user cannot dismiss it while the request runs.
     */
    private fun showProgressDialog(activity: Activity) {
        if (!isFromRefresh) {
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
    }

    private fun hideProgressDialog() {
        /**
         * If the load was started by a pull to refresh:
         * 1. Stop the progress of swipeRefreshLayout
         * 2. Reset isFromRefresh to false
         * Otherwise dismiss the progress dialog.
         */
        if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing && isFromRefresh) {
            // Clearing the flag here is what lets the next non-refresh load show the modal dialog
            // again.
            swipeRefreshLayout.isRefreshing = false
            isFromRefresh = false
        } else {
            if (null != progressDialog && progressDialog!!.isShowing) {
                progressDialog!!.dismiss()
            }
        }
    }



    /**
     * The dialog is dismissed here so no window stays attached to the destroyed activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        // This disposable is also held by compositeDisposable; dispose is idempotent, so disposing
        // it through both paths is harmless.
        if (disposable != null && !disposable!!.isDisposed) {
            disposable!!.dispose()
        }
        compositeDisposable.dispose()
        progressDialog?.dismiss()
    }
}

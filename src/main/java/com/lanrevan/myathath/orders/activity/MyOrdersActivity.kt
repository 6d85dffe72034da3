/*
 * Shows the signed-in user's orders in a list that can be refreshed by swiping. onCreate binds the
 * toolbar, empty-state texts, fonts and click handlers, then fetches orders from the API on a
 * background thread and handles the reply on the main thread. A successful reply refills the
 * shared order list and redraws the adapter; an empty reply shows the no-data panel instead. The
 * isFromRefresh flag decides whether a blocking loading dialog or the swipe spinner marks the
 * request in flight. Tapping an order opens its detail screen with the order id.
 */
package com.lanrevan.myathath.orders.activity

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.view.Window
import androidx.recyclerview.widget.LinearLayoutManager
import com.lanrevan.myathath.R
import com.lanrevan.myathath.helper.BaseActivity
import com.lanrevan.myathath.helper.Global
import com.lanrevan.myathath.helper.NetworkUtil
import com.lanrevan.myathath.orders.adapter.MyOrdersAdapter
import com.lanrevan.myathath.orders.interfaces.OrderInterface
import com.lanrevan.myathath.orders.model.OrderListDataModel
import com.lanrevan.myathath.orders.model.OrderListResponseModel
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_my_orders.*

class MyOrdersActivity : BaseActivity() {
    // The adapter is built with this same instance, and replies change its contents in place
    // rather than replacing it.
    private var arrListMyOrders = ArrayList<OrderListDataModel>()
    private var adapterMyOrders: MyOrdersAdapter? = null
    // True only while a pull-to-refresh request is running. The refresh listener sets it and
    // hideProgressDialog clears it.
    private var isFromRefresh = false
    private var progressDialog: Dialog? = null
    // Holds the latest order request so onDestroy can cancel it.
    private var disposable: Disposable? = null

    private fun initializeToolbar() {
        txtToolbarHeader.text = resources.getString(R.string.my_orders)
        txtToolbarHeader.visibility = View.VISIBLE
        Global.setBackArrowColor(this@MyOrdersActivity, ivArrow, linBackArrow)
    }

    private fun initializeFields() {
        // A swipe sets the flag before fetching, so showProgressDialog skips the dialog and the
        // spinner stays the only indicator.
        swipeRefreshLayout.setOnRefreshListener {
            isFromRefresh = true
            swipeRefreshLayout.isRefreshing = true
            getOrderList()
        }
        txtNoDataTitle.text = resources.getString(R.string.empty_title_order)
        txtNoDataSubtitle.text = resources.getString(R.string.empty_subtitle_order)
        // This button simply finishes the screen; see onClickListeners.
        txtGotoButton.text = resources.getString(R.string.go_back)

        val layoutManager = LinearLayoutManager(this@MyOrdersActivity)
        rvOrderListing.layoutManager = layoutManager
        // orderInterface is a property initialised when the activity is constructed, so it already
        // exists when onCreate reaches this line.
        adapterMyOrders = MyOrdersAdapter(arrListMyOrders, orderInterface)
        rvOrderListing.adapter = adapterMyOrders
    }

    private fun setFonts() {
        txtToolbarHeader.typeface = Global.fontNavBar
        txtNoDataTitle.typeface = Global.fontSemiBold
        txtNoDataSubtitle.typeface = Global.fontRegular
        txtGotoButton.typeface = Global.fontButton

    }

    private fun onClickListeners() {
        linBackArrow.setOnClickListener { onBackPressed() }
        txtGotoButton.setOnClickListener { finish() }
    }

    private fun getOrderList() {
        // The request is sent only when the connectivity status is nonzero. Otherwise
        // hideProgressDialog stops a swipe spinner that may already be turning.
        if (NetworkUtil.getConnectivityStatus(this@MyOrdersActivity) != 0) {
            showProgressDialog(this@MyOrdersActivity)
            // The query carries lang and userId, and the currency suffix from Global is appended
            // exactly as returned.
            disposable = Global.getApiService()?.orderListing(
                "get-orders?" + "lang=" + Global.getLanguage(this@MyOrdersActivity) + "&userId=" + Global.getUserID(
                    this@MyOrdersActivity
                ) + Global.getCountryCurrencyForUrl(this@MyOrdersActivity)
            )
                ?.subscribeOn(Schedulers.io())
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribe({ orderListResponseModel: OrderListResponseModel?->
                    hideProgressDialog()
                    // Only status 1 counts as success. A non-null reply with any other status
                    // shows its message, or an empty string when the message is null, while a null
                    // reply shows the generic error.
                    if (orderListResponseModel != null && orderListResponseModel.status != null && orderListResponseModel.status == 1) {
                        // A null or empty data list shows the no-data panel and leaves any
                        // previously loaded orders in arrListMyOrders.
                        if (orderListResponseModel.data != null && !orderListResponseModel.data?.isEmpty()!!) {
                            // The list is cleared before it is filled, so a refresh replaces old
                            // orders instead of appending duplicates.
                            arrListMyOrders.clear()
                            arrListMyOrders.addAll(orderListResponseModel.data!!)
                            adapterMyOrders?.notifyDataSetChanged()
                            linNoData.visibility = View.GONE
                            rvOrderListing.visibility = View.VISIBLE

                        } else {
                            rvOrderListing.visibility = View.GONE
                            linNoData.visibility = View.VISIBLE
                        }
                    } else if (orderListResponseModel != null) Global.showSnackBar(
                        this@MyOrdersActivity,
                        if (orderListResponseModel.message != null) orderListResponseModel.message!! else "",
                        relMainHolder
                    ) else Global.showSnackBar(
                        this@MyOrdersActivity,
                        resources.getString(R.string.error),
                        relMainHolder
                    )
                }, { throwable: Throwable? ->
                    hideProgressDialog()
                    // Any network or parsing failure shows the generic error text; the throwable
                    // itself is not shown.
                    Global.showSnackBar(
                        this@MyOrdersActivity,
                        resources.getString(R.string.error),
                        relMainHolder
                    )
                })

        } else {
            hideProgressDialog()
        }
    }

    private val orderInterface: OrderInterface = object : OrderInterface {
        override fun onOrderClickEvent(type: String, positions: Int) {
            // Only the "orderDetails" event is handled. positions indexes arrListMyOrders, and its
            // orderId is passed as the "orderID" string extra.
            if (type == "orderDetails") {
                val orderDetails = Intent(this@MyOrdersActivity, OrderDetailActivity::class.java)
                orderDetails.putExtra(
                    "orderID",
                    Global.intToString(arrListMyOrders[positions].orderId)
                )
                startActivity(orderDetails)
            }
        }
    }

    private fun showProgressDialog(activity: Activity) {
        // During a refresh no dialog is built, because the swipe spinner already shows progress.
        if (!isFromRefresh) {
            val v = activity.layoutInflater.inflate(R.layout.dialog_loading, null)
            progressDialog = Dialog(activity, R.style.MyTheme)
            progressDialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
            progressDialog?.setContentView(v)
            progressDialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            if (progressDialog != null && !progressDialog?.isShowing!!) {
                progressDialog?.show()
                // The dialog cannot be dismissed by back or an outside tap; only
                // hideProgressDialog or onDestroy closes it.
                progressDialog?.setCancelable(false)
                progressDialog?.setCanceledOnTouchOutside(false)
            }
        }
    }

    private fun hideProgressDialog() {
        // Example: after a swipe, isRefreshing and the flag are both true, so the spinner stops
        // and the flag resets. The next normal load then shows the dialog again.
        if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing && isFromRefresh) {
            swipeRefreshLayout.isRefreshing = false
            isFromRefresh = false
        } else {
            if (progressDialog != null && progressDialog?.isShowing!!) progressDialog?.dismiss()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set first because every init method below touches its views.
        // getOrderList runs last, once the adapter exists.
        setContentView(R.layout.activity_my_orders)
        initializeToolbar()
        initializeFields()
        setFonts()
        onClickListeners()
        getOrderList()
    }

    override fun onDestroy() {
        // The dialog is dismissed so it does not outlive its window.
        progressDialog?.dismiss()
        super.onDestroy()
        // Disposing stops a pending reply from updating views after the activity is destroyed.
        if (disposable != null && !disposable?.isDisposed!!) {
            disposable?.dispose()
        }
    }
}

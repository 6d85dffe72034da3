/*
 * Shows the user's order list inside HomeActivity, loading it from the server with RxJava into a
 * RecyclerView, or showing an empty-state panel instead. onViewCreated sets up the views and
 * adapter and then starts the first load; a swipe refresh or the fragment being shown again starts
 * another. Each load disposes the previous request and refills the shared arrListMyOrders list in
 * place. Every load ends in hideProgressDialog, on success, failure or skipped request.
 * isFromRefresh chooses between the swipe indicator and a blocking loading dialog.
 */
package com.lanrevan.myathath.orders.fragment

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.lanrevan.myathath.R
import com.lanrevan.myathath.api_manager.RestClient
import com.lanrevan.myathath.helper.Global
import com.lanrevan.myathath.helper.NetworkUtil
import com.lanrevan.myathath.home.activity.HomeActivity
import com.lanrevan.myathath.orders.activity.OrderDetailActivity
import com.lanrevan.myathath.orders.adapter.MyOrdersAdapter
import com.lanrevan.myathath.orders.interfaces.OrderInterface
import com.lanrevan.myathath.orders.model.OrderListDataModel
import com.lanrevan.myathath.orders.model.OrderListResponseModel
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class MyOrdersFragment : Fragment() {

    private lateinit var mActivity: HomeActivity
    private var adapterMyOrders: MyOrdersAdapter? = null
    /**
     * The adapter holds this same list instance, so loads clear and refill it rather than
     * assigning a new list.
     */
    private var arrListMyOrders: ArrayList<OrderListDataModel> = ArrayList()
    /**
     * Non-null only while a loading dialog exists; showProgressDialog checks it so dialogs never
     * stack.
     */
    private var progressDialog: Dialog? = null
    /**
     * Holds the in-flight order request so it can be cancelled by a newer load or by onDestroy.
     */
    private var disposable: Disposable? = null
    /**
     * True from a swipe gesture until hideProgressDialog ends that refresh; while true, no loading
     * dialog is shown.
     */
    private var isFromRefresh: Boolean = false

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_my_orders, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // initializeFields must run first because it sets mActivity and the adapter, which
        // getOrderList and the listeners use.
        initializeFields()
        setFonts()
        onClickListeners()
        getOrderList()
    }

    private fun setFonts() {
        requireView().findViewById<TextView>(R.id.txtNoDataTitle).typeface =
            Global.fontSemiBold
        requireView().findViewById<TextView>(R.id.txtNoDataSubtitle).typeface =
            Global.fontRegular
        requireView().findViewById<TextView>(R.id.txtGotoButton).typeface =
            Global.fontButton
    }

    private fun initializeFields() {
        // The cast throws ClassCastException if the fragment is hosted by any other activity.
        mActivity = activity as HomeActivity

        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
            .setOnRefreshListener {
                isFromRefresh = true
                requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing =
                    true
                getOrderList()
            }

        requireView().findViewById<TextView>(R.id.txtNoDataTitle).text =
            resources.getString(R.string.empty_title_order)
        requireView().findViewById<TextView>(R.id.txtNoDataSubtitle).text =
            resources.getString(R.string.empty_subtitle_order)
        requireView().findViewById<TextView>(R.id.txtGotoButton).text =
            resources.getString(R.string.go_back)

        val mLayoutManager: RecyclerView.LayoutManager = LinearLayoutManager(mActivity)
        requireView().findViewById<RecyclerView>(R.id.rvOrderListing).layoutManager =
            mLayoutManager

        // orderInterface is a property initialised when the fragment is constructed, so it already
        // exists here.
        adapterMyOrders = MyOrdersAdapter(arrListMyOrders, orderInterface)
        requireView().findViewById<RecyclerView>(R.id.rvOrderListing).adapter = adapterMyOrders
    }

    private fun onClickListeners() {
        requireView().findViewById<TextView>(R.id.txtGotoButton).setOnClickListener {
            mActivity.clickHomeTab()
        }
    }

    private val orderInterface: OrderInterface = object : OrderInterface {
        override fun onOrderClickEvent(type: String, positions: Int) {
            // Only the "orderDetails" type opens anything; positions indexes arrListMyOrders, so
            // tapping the third row reads element 2 of the current list.
            if (type == "orderDetails") {
                val intent = Intent(mActivity, OrderDetailActivity::class.java)
                intent.putExtra(
                    "orderID",
                    Global.intToString(arrListMyOrders[positions].orderId)
                )
                startActivity(intent)
            }
        }
    }

    private fun getOrderList() {
        // Any connectivity status other than 0 starts a request; 0 skips it and only clears the
        // loading state.
        if (NetworkUtil.getConnectivityStatus(mActivity) != 0) {
            showProgressDialog(mActivity)
            val apiService: RestClient = Global.apiService
            // Cancelling the previous subscription keeps a swipe during a pending load, or
            // repeated tab switches, from delivering two results.
            disposable?.dispose()
            // The country and currency part is appended right after the userId value, with no
            // separator added here.
            disposable = apiService.orderListing(
                "get-orders?lang=" +
                        Global.getLanguage(mActivity) +
                        "&userId=" +
                        Global.getUserID(mActivity) +
                        Global.getCountryCurrencyForUrl(mActivity)
            ).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ model: OrderListResponseModel? ->
                    hideProgressDialog()
                    // Only status 1 counts as success; a null model or any other status goes to
                    // the snackbar branch.
                    if (model != null && model.status != null && model.status!! == 1) {
                        requireView().findViewById<RelativeLayout>(R.id.relMainHolder).visibility =
                            View.VISIBLE

                        // A null or empty list hides the RecyclerView but leaves the earlier
                        // entries in arrListMyOrders.
                        if (model.data != null && model.data!!.isNotEmpty()) {
                            arrListMyOrders.clear()
                            arrListMyOrders.addAll(model.data as ArrayList<OrderListDataModel>)
                            adapterMyOrders?.notifyDataSetChanged()

                            requireView().findViewById<LinearLayout>(R.id.linNoData).visibility =
                                View.GONE
                            requireView().findViewById<RecyclerView>(R.id.rvOrderListing).visibility =
                                View.VISIBLE
                        } else {
                            requireView().findViewById<RecyclerView>(R.id.rvOrderListing).visibility =
                                View.GONE
                            requireView().findViewById<LinearLayout>(R.id.linNoData).visibility =
                                View.VISIBLE
                        }
                    } else {
                        // A failed response shows the server's message, or empty text if message
                        // is null; only a null model shows the generic error string.
                        Global.showSnackBar(
                            mActivity,
                            if (model != null) model.message ?: ""
                            else mActivity.resources.getString(R.string.error),
                            requireView().findViewById<RelativeLayout>(R.id.relMainHolder)
                        )
                    }
                }, { _ ->
                    hideProgressDialog()
                    // Request or parsing errors all map to the same generic error snackbar.
                    Global.showSnackBar(
                        mActivity,
                        mActivity.resources.getString(R.string.error),
                        requireView().findViewById<RelativeLayout>(R.id.relMainHolder)
                    )
                })
        } else {
            // Without this, a swipe made while no request can start would leave the refresh
            // indicator spinning.
            hideProgressDialog()
        }
    }

    private fun showProgressDialog(activity: Activity) {
        // Skipped for swipe refreshes, which use their own indicator, and when a dialog already
        // exists.
        if (!isFromRefresh && progressDialog == null) {
            val inflater = activity.layoutInflater
            val dialogView = inflater.inflate(R.layout.dialog_loading, null)

            progressDialog = Dialog(activity, R.style.MyTheme)
            progressDialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
            progressDialog!!.setContentView(dialogView)

            // Colour 0 is fully transparent, so only the dialog_loading layout is visible.
            progressDialog!!.window?.setBackgroundDrawable(ColorDrawable(0))

            if (progressDialog != null && !progressDialog!!.isShowing) {
                progressDialog!!.show()
                // Not cancelable, so back presses and outside taps cannot close it; only
                // hideProgressDialog or onDestroy can.
                progressDialog!!.setCancelable(false)
                progressDialog!!.setCanceledOnTouchOutside(false)
            }
        }
    }

    private fun hideProgressDialog() {
        // Restores the content that onHiddenChanged hides before a load.
        requireView().findViewById<RelativeLayout>(R.id.relMainHolder).visibility = View.VISIBLE
        // A pull-to-refresh load only stops the refresh indicator
        if (requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout) != null) {
            // The early return is correct for refreshes because showProgressDialog created no
            // dialog while isFromRefresh was true.
            if (requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing
                && isFromRefresh
            ) {
                requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing =
                    false
                isFromRefresh = false
                return
            }
        }
        if (progressDialog != null && progressDialog!!.isShowing) {
            progressDialog!!.dismiss()
            // Resetting to null lets the next showProgressDialog build a new dialog.
            progressDialog = null
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Every time the fragment becomes visible again, for example on returning to its tab, the
        // list is fetched again.
        if (!hidden) {
            // The content stays hidden until the load ends.
            requireView().findViewById<RelativeLayout>(R.id.relMainHolder).visibility = View.GONE
            getOrderList()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling here stops a pending result from running its callbacks, which call
        // requireView, after the fragment is gone.
        if (disposable != null && !disposable!!.isDisposed) {
            disposable!!.dispose()
        }
        // Closes a loading dialog that is still open so its window does not outlive the fragment.
        progressDialog?.dismiss()
        progressDialog = null
    }
}

/*
 * Shows a wishlist as a two-column grid in a fragment hosted by HomeActivity, fetching it from the
 * API and letting the user open or remove items. The list is fetched on pull-to-refresh, when the
 * fragment is un-hidden and when the product request returns. Removals go through
 * Global.addOrRemoveWishlist, and its response replaces the list. Both paths feed updateWishlist,
 * which refills arrListWishlist in place and toggles the empty-state view. The isFromRefresh flag
 * picks the swipe spinner or a modal dialog as the loading indicator, and each showProgressDialog
 * is paired with a hideProgressDialog that clears that state.
 */
package com.lanrevan.myathath.home.fragment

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
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.lanrevan.myathath.R
import com.lanrevan.myathath.helper.AlertDialogInterface
import com.lanrevan.myathath.helper.Global
import com.lanrevan.myathath.helper.NetworkUtil
import com.lanrevan.myathath.home.activity.HomeActivity
import com.lanrevan.myathath.my_wishlist.adapter.WishlistAdapter
import com.lanrevan.myathath.my_wishlist.interfaces.AddRemoveInterface
import com.lanrevan.myathath.my_wishlist.interfaces.WishlistInterface
import com.lanrevan.myathath.my_wishlist.model.WishlistDataModel
import com.lanrevan.myathath.my_wishlist.model.WishlistResponseModel
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

class MyWishlistFragment : Fragment() {

    lateinit var mActivity: HomeActivity

    /**
     * Request code checked in onActivityResult; any result with this code reloads the list,
     * whatever the result code.
     */
    private val OPEN_PRODUCT_REQUEST = 100

    /**
     * Holds the in-flight wishlist fetch so that a new fetch or onDestroy can dispose it.
     */
    private var disposable: Disposable? = null
    /**
     * Non-null only while a loading dialog exists; showProgressDialog builds one only when this is
     * null, and hideProgressDialog nulls it after dismissing.
     */
    private var progressDialog: Dialog? = null
    private var adapterWishlist: WishlistAdapter? = null
    /**
     * True from a pull-to-refresh until hideProgressDialog stops the spinner; while it is set,
     * showProgressDialog shows no dialog.
     */
    private var isFromRefresh = false

    /**
     * Backing list handed to the adapter; updateWishlist clears and refills this same instance
     * instead of replacing it, then notifies the adapter.
     */
    var arrListWishlist: ArrayList<WishlistDataModel> = ArrayList(0)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Runs first because it sets mActivity, which the click listener and every request rely
        // on.
        initializeFields()

        setFonts()

        onClickListeners()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.activity_my_wishlist, container, false)
    }

    private fun setFonts() {
        requireView().findViewById<TextView>(R.id.txtNoDataTitle).typeface = Global.getFontSemiBold()
        requireView().findViewById<TextView>(R.id.txtNoDataSubtitle).typeface = Global.getFontRegular()
        requireView().findViewById<TextView>(R.id.txtGotoButton).typeface = Global.getFontButton()
    }

    private fun initializeFields() {
        // Fails with an exception unless the host activity is a HomeActivity.
        mActivity = activity as HomeActivity

        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                // Set before fetching so showProgressDialog skips the modal dialog and
                // hideProgressDialog stops the spinner instead.
                isFromRefresh = true
                requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = true
                getWishList()
            }
        })

        requireView().findViewById<TextView>(R.id.txtNoDataTitle).text = resources.getString(R.string.empty_title_wish_list)
        requireView().findViewById<TextView>(R.id.txtNoDataSubtitle).text = resources.getString(R.string.empty_subtitle_wish_list)
        requireView().findViewById<TextView>(R.id.txtGotoButton).text = resources.getString(R.string.go_back)

        val layoutManger: RecyclerView.LayoutManager = GridLayoutManager(mActivity, 2)
        requireView().findViewById<RecyclerView>(R.id.rvWishlist).layoutManager = layoutManger

        // wishlistInterface is already set here because property initialisers run at construction,
        // before onViewCreated.
        adapterWishlist = WishlistAdapter(arrListWishlist, requireView().findViewById<RelativeLayout>(R.id.relMainHolder), wishlistInterface)
        requireView().findViewById<RecyclerView>(R.id.rvWishlist).adapter = adapterWishlist
    }

    private fun onClickListeners() {
        //Go home tab on empty wishlist
        requireView().findViewById<TextView>(R.id.txtGotoButton).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                mActivity.clickHomeTab()
            }
        })
    }

    /**
     * Wishlist interface
     */
    private val wishlistInterface = object : WishlistInterface {
        // Dispatches on the type string from the adapter: "wishlistClick" opens details for the
        // item, "deleteFromWishlist" asks for confirmation first, and any other string is ignored.
        // The positions value indexes straight into arrListWishlist, so it must match the list the
        // adapter is showing.
        override fun onWishlistClickEvent(type: String, positions: Int) {
            if (type.equals("wishlistClick")) {
                //Open Product details
                mActivity.loadProductDetailsFragment(
                    Global.intToString(arrListWishlist[positions]?.id),
                    arrListWishlist[positions]?.name ?: "", 15, false
                )
            } else if (type.equals("deleteFromWishlist")) {
                //Remove from wishlist
                Global.showAlert(mActivity, getString(R.string.remove), getString(R.string.wishlist_remove_msg),
                        getString(R.string.yes), getString(R.string.no), object : AlertDialogInterface {
                    override fun onClick() {
                        // Runs only after the user confirms; false requests removal, and missing
                        // fields fall back to 0 or empty strings.
                        addOrRemoveWishList(
                            arrListWishlist[positions]?.id ?: 0,
                            arrListWishlist[positions]?.brand?.name ?: "",
                            arrListWishlist[positions]?.name ?: "",
                            arrListWishlist[positions]?.finalPrice ?: "",
                            false
                        )
                    }
                })
            }
        }
    }

    /**
     * Get Wishlist Api
     */
    private fun getWishList() {
        // A status of 0 from NetworkUtil counts as offline. In that case no request is made, and
        // hideProgressDialog only makes the content visible and ends any refresh spinner.
        if (NetworkUtil.getConnectivityStatus(mActivity) != 0) {
            showProgressDialog(mActivity)

            // Cancels any earlier fetch so that a slower old response cannot overwrite a newer
            // one.
            disposable?.dispose()
            // The query is built by concatenation, with the country-currency part appended
            // straight after userId. The request runs on the io scheduler, and results arrive on
            // the main thread, where views are touched.
            disposable = Global.getApiService()
                .wishlist("get-wishlist?lang=" + Global.getLanguage(mActivity) + "&userId=" + Global.getUserID(mActivity) + Global.getCountryCurrencyForUrl(mActivity))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Consumer<WishlistResponseModel> {
                    override fun accept(responseModel: WishlistResponseModel?) {
                        // Called first on every outcome so the dialog or spinner never outlives
                        // the request.
                        hideProgressDialog()
                        if (responseModel != null) {
                            // Only status 1 counts as success.
                            if (responseModel.status == 1) {
                                requireView().findViewById<RelativeLayout>(R.id.relMainHolder).visibility = View.VISIBLE
                                updateWishlist(responseModel.data)
                            } else {
                                // On a failure status the list and empty view stay as they were,
                                // and the server message, or an empty string, is shown.
                                Global.showSnackBar(mActivity, responseModel.message ?: "",
                                        requireView().findViewById<RelativeLayout>(R.id.relMainHolder))
                            }
                        } else {
                            //If getting response null
                            Global.showSnackBar(mActivity, mActivity.resources.getString(R.string.error),
                                    requireView().findViewById<RelativeLayout>(R.id.relMainHolder))
                        }
                    }

                }, object : Consumer<Throwable> {
                    override fun accept(throwable: Throwable) {
                        hideProgressDialog()
                        Global.showSnackBar(
                            mActivity,
                            mActivity.resources.getString(R.string.error),
                            requireView().findViewById<RelativeLayout>(R.id.relMainHolder)
                        )
                    }
                })
        } else {
            hideProgressDialog()
        }
    }

    /**
     * Update Wishlist details
     */
    private fun updateWishlist(list: ArrayList<WishlistDataModel>?) {
        // Cleared in every case, so a null or empty list leaves the grid empty and shows
        // linNoData. A list of three items hides linNoData, and the grid shows three cells.
        arrListWishlist.clear()
        if (list != null && list.isNotEmpty()) {
            requireView().findViewById<LinearLayout>(R.id.linNoData).visibility = View.GONE
            arrListWishlist.addAll(list)
        } else {
            requireView().findViewById<LinearLayout>(R.id.linNoData).visibility = View.VISIBLE
        }
        adapterWishlist?.notifyDataSetChanged()
    }

    internal fun addOrRemoveWishList(id: Int, brand: String, name: String, price: String, addOrRemove: Boolean) {
        //addOrRemove -> true is adding to wishlist and false is for removing from wishlist.
        showProgressDialog(mActivity)
        // Global performs the request. On success its response data replaces the whole list, so a
        // null data field empties the grid; on failure the list is left unchanged.
        Global.addOrRemoveWishlist(
            mActivity, addOrRemove, id, brand, name, price,
            requireView().findViewById<RelativeLayout>(R.id.relMainHolder), object: AddRemoveInterface {
                override fun onSuccess(responseModel: WishlistResponseModel?) {
                    hideProgressDialog()
                    updateWishlist(responseModel?.data)
                }

                override fun onFail() {
                    hideProgressDialog()
                }
            })
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == OPEN_PRODUCT_REQUEST) {
            getWishList()
        }
    }

    private fun showProgressDialog(activity: Activity) {
        // During pull-to-refresh the spinner is the indicator, so no dialog is built. An existing
        // dialog is reused rather than stacked.
        if (!isFromRefresh) {
            if (progressDialog == null) {
                val inflater = activity.layoutInflater
                val dialogView = inflater.inflate(R.layout.dialog_loading, null)
                progressDialog = Dialog(activity, R.style.MyTheme)
                progressDialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
                progressDialog?.setContentView(dialogView)
                progressDialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                if (progressDialog != null && !progressDialog!!.isShowing) {
                    progressDialog!!.show()
                    // Not cancelable, so only hideProgressDialog or onDestroy can close it.
                    progressDialog!!.setCancelable(false)
                    progressDialog!!.setCanceledOnTouchOutside(false)
                }
            }
        }
    }

    private fun hideProgressDialog() {
        // Always restores the content that onHiddenChanged hid, even when the request failed.
        requireView().findViewById<RelativeLayout>(R.id.relMainHolder).visibility = View.VISIBLE
        // The spinner branch applies only when the layout is refreshing and the flag is set.
        // Otherwise any visible dialog is dismissed and dropped, so the next show builds a new
        // one.
        if (requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout) != null && requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing &&  isFromRefresh) {
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
            isFromRefresh = false
        } else {
            if (progressDialog != null && progressDialog!!.isShowing) {
                progressDialog!!.dismiss()
                progressDialog = null
            }
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Runs when a hide/show transaction makes the fragment visible again. The content stays
        // hidden until hideProgressDialog restores it after the fetch.
        if (!hidden) {
            //reload wishlist
            requireView().findViewById<RelativeLayout>(R.id.relMainHolder).visibility = View.GONE
            getWishList()
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        // Disposing stops a pending fetch so its callbacks do not run after the fragment is
        // destroyed, and any dialog still open is dismissed.
        if (disposable != null && !disposable!!.isDisposed()) {
            disposable!!.dispose();
        }
        progressDialog?.dismiss()
        progressDialog = null
    }
}

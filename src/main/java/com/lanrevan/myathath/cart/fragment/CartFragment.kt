/*
 * Shows the shopping cart inside the home activity: from the server when a user is logged in, and
 * from the local database otherwise. loadCartData picks the source. The online path fetches items,
 * copies them into the local table_cart and fills the totals panel, while the offline path sums
 * price times quantity from stored rows. Taps from both adapters arrive through one CartInterface
 * object, whose type string picks an API call, a confirm dialog, a database update or a product
 * screen. Checkout first runs a stock check, then opens the checkout screen with the joined item
 * ids and quantities.
 */
package com.lanrevan.myathath.cart.fragment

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
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.lanrevan.myathath.R
import com.lanrevan.myathath.cart.adapter.OfflineCartAdapter
import com.lanrevan.myathath.cart.adapter.OnlineCartAdapter
import com.lanrevan.myathath.cart.interfaces.CartInterface
import com.lanrevan.myathath.cart.model.CartListDataModel
import com.lanrevan.myathath.cart.model.CartListItemModel
import com.lanrevan.myathath.cart.model.CartListResponseModel
import com.lanrevan.myathath.cart.model.CheckItemStockRequestModel
import com.lanrevan.myathath.cart.model.DeleteCartItemRequestModel
import com.lanrevan.myathath.cart.model.MoveToWishlistRequestModel
import com.lanrevan.myathath.cart.model.UpdateCartRequestModel
import com.lanrevan.myathath.checkout.activity.CheckoutActivity
import com.lanrevan.myathath.db.DBHelper
import com.lanrevan.myathath.db.ProductsDataModel
import com.lanrevan.myathath.helper.AlertDialogInterface
import com.lanrevan.myathath.helper.Global
import com.lanrevan.myathath.helper.MyNestedScrollView
import com.lanrevan.myathath.helper.NetworkUtil
import com.lanrevan.myathath.helper.events.CustomEvents
import com.lanrevan.myathath.home.activity.HomeActivity
import com.lanrevan.myathath.login.activity.LoginActivity

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.Objects

/**
 * Must be hosted by HomeActivity, because initializeFields casts the activity to it and the tab,
 * badge and product-detail calls all go through that activity.
 */
class CartFragment : Fragment() {

    /**
     * Set in initializeFields, which runs from onViewCreated; every handler reads it, so none of
     * them may run before the view is created.
     */
    internal lateinit var mActivity: HomeActivity
    /**
     * Request code that makes onActivityResult reload the cart when a result comes back under it.
     */
    private val OPEN_PRODUCT = 409

    /**
     * Used by both login launches (from checkout and from move to wishlist); an OK result under it
     * shows the returned message and reloads the cart.
     */
    internal val LOGIN_REQUEST_CODE = 100
    /**
     * Local store for the guest cart and for the copy of the server cart that updateCartOnline
     * writes; it is created with the host activity as context.
     */
    internal lateinit var productsDBHelper: DBHelper
    /**
     * Backing list shared with OfflineCartAdapter. It is cleared and refilled in place, so the
     * adapter keeps the same reference and only needs notifyDataSetChanged.
     */
    internal var arrListOffline = ArrayList<ProductsDataModel>(0)
    /**
     * Backing list shared with OnlineCartAdapter and read by row position in interfaceCart, so its
     * order must match the adapter rows; checkItemStockApi joins its ids and quantities.
     */
    internal var arrListOnline = ArrayList<CartListItemModel>(0)

    /**
     * Kept so each load path can re-attach it to rvCart; it is created once in initializeFields
     * over arrListOnline.
     */
    private var adapterOnline: OnlineCartAdapter? = null
    /**
     * Created once in initializeFields over arrListOffline and re-attached by offlineGetCart.
     */
    private var adapterOffline: OfflineCartAdapter? = null

    /**
     * Created lazily by showProgressDialog and set back to null when dismissed, so a non-null
     * value means a spinner is up and a second one is not opened.
     */
    private var progressDialog: Dialog? = null
    /**
     * True while a pull-to-refresh load runs. It replaces the modal spinner with the swipe
     * indicator and is reset once that indicator is stopped.
     */
    private var isFromRefresh: Boolean = false

    /**
     * Owns all request subscriptions through the setter below; clear() disposes them but leaves
     * the container usable for later requests.
     */
    private val disposables = CompositeDisposable()

    /**
     * Assigning a request here also registers it in disposables; the last one assigned is what
     * onDestroy checks.
     */
    private var disposable: Disposable? = null
        set(value) {
            field = value
            // A null value is skipped, so assigning null only drops the reference and adds
            // nothing.
            value?.let { disposables.add(it) }
        }

    /**
     * Server cart id from the last non-empty online load. It is sent with the stock check, update
     * and delete requests and passed to checkout; it stays 0 until such a load, and an empty
     * response does not reset it.
     */
    private var orderID: Int = 0
    /**
     * Request code for checkout; onActivityResult reloads only when the checkout screen also
     * returns this same value as its result code.
     */
    private val requestCodeCart = 709

    /**
     * initializeFields must come first, because the listeners and loadCartData read mActivity,
     * productsDBHelper and the adapters it creates.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initializeFields()
        setFonts()
        onClickListeners()
        loadCartData()
    }

    /**
     * Only inflates; every lookup and setup waits for onViewCreated, where requireView() is valid.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_cart, container, false)
    }

    /**
     * Applies shared typefaces from Global. It only touches views, so it works at any point after
     * the view exists.
     */
    private fun setFonts() {
        requireView().findViewById<TextView>(R.id.txtNoDataTitle).typeface = Global.fontSemiBold
        requireView().findViewById<TextView>(R.id.txtNoDataSubtitle).typeface = Global.fontRegular
        requireView().findViewById<TextView>(R.id.txtGotoButton).typeface = Global.fontButton
        requireView().findViewById<TextView>(R.id.txtSecureCheckout).typeface = Global.fontButton
        requireView().findViewById<TextView>(R.id.txtSubTotalLabel).typeface = Global.fontRegular
        requireView().findViewById<TextView>(R.id.txtSubTotal).typeface = Global.fontMedium
        requireView().findViewById<TextView>(R.id.txtShippingLabel).typeface = Global.fontRegular
        requireView().findViewById<TextView>(R.id.txtShipping).typeface = Global.fontMedium
        requireView().findViewById<TextView>(R.id.txtTotalLabel).typeface = Global.fontMedium
        requireView().findViewById<TextView>(R.id.txtTotal).typeface = Global.fontMedium

        requireView().findViewById<TextView>(R.id.txtDeliveryChargesLabel).typeface = Global.fontRegular
        requireView().findViewById<TextView>(R.id.txtLabelVat).typeface = Global.fontRegular
        requireView().findViewById<TextView>(R.id.txtDeliveryCharges).typeface = Global.fontMedium
        requireView().findViewById<TextView>(R.id.txtVat).typeface = Global.fontMedium
        requireView().findViewById<TextView>(R.id.txtInstallationChargesLabel).typeface = Global.fontRegular
        requireView().findViewById<TextView>(R.id.txtInstallationCharges).typeface = Global.fontMedium

    }

    /**
     * Prepares the list, the refresh listener and the empty-state texts. Both adapters are created
     * over their lists and the offline one is left attached; each load path then attaches the
     * adapter it needs.
     */
    private fun initializeFields() {

        // Throws if the fragment is detached, and also if the host is any activity other than
        // HomeActivity.
        mActivity = Objects.requireNonNull(activity) as HomeActivity
        productsDBHelper = DBHelper(mActivity)

        // A pull sets isFromRefresh first, so showProgressDialog skips the modal spinner and
        // hideProgressDialog stops this indicator instead.
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setOnRefreshListener {
            isFromRefresh = true
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = true
            loadCartData()
        }
        val layoutManager = LinearLayoutManager(mActivity)
        requireView().findViewById<RecyclerView>(R.id.rvCart).layoutManager = layoutManager
        requireView().findViewById<TextView>(R.id.txtNoDataTitle).text = getString(R.string.empty_title_cart)
        requireView().findViewById<TextView>(R.id.txtNoDataSubtitle).text = getString(R.string.empty_subtitle_cart)
        requireView().findViewById<TextView>(R.id.txtGotoButton).text = getString(R.string.shop_now)

        // Each adapter assignment replaces the previous one, so after this block rvCart shows
        // adapterOffline until updateCartOnline swaps in adapterOnline.
        requireView().findViewById<RecyclerView>(R.id.rvCart).layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        // Both adapters share interfaceCart; the type string each one sends tells the online and
        // offline handlers apart.
        adapterOnline = OnlineCartAdapter(arrListOnline, interfaceCart)
        requireView().findViewById<RecyclerView>(R.id.rvCart).adapter = adapterOnline

        requireView().findViewById<RecyclerView>(R.id.rvCart).layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        adapterOffline = OfflineCartAdapter(arrListOffline, interfaceCart)
        requireView().findViewById<RecyclerView>(R.id.rvCart).adapter = adapterOffline
    }

    private fun onClickListeners() {
        // Guests are sent to login with a guest option; on an OK result onActivityResult reloads
        // the cart, and the user then taps checkout again.
        requireView().findViewById<TextView>(R.id.txtSecureCheckout).setOnClickListener {

            if (Global.isUserLoggedIn(mActivity)) {
                checkItemStockApi()
            } else {
                val intent = Intent(mActivity, LoginActivity::class.java)
                intent.putExtra("isFromAccount", "yes")
                intent.putExtra("showGuestUser", "yes")
                startActivityForResult(intent, LOGIN_REQUEST_CODE)
            }
        }
        // Empty-state button; it switches the host to its home tab.
        requireView().findViewById<TextView>(R.id.txtGotoButton).setOnClickListener { mActivity.clickHomeTab() }
    }

    /**
     * Chooses the source on every call, so after a login the next load reads the server cart
     * instead of the local one.
     */
    private fun loadCartData() {
        if (Global.isUserLoggedIn(mActivity)) {
            onlineGetCart()
        } else {
            offlineGetCart()
        }
    }

    //////////*************************Online Cart************************//////////

    private fun onlineGetCart() {
        // With a status of 0 no request is sent and no message is shown; only the indicator is stopped.
        if (NetworkUtil.getConnectivityStatus(mActivity) != 0) {

            // Skipped while a pull-to-refresh runs, because the swipe indicator serves instead.
            showProgressDialog(mActivity)

            // The query is built by concatenation: language, then user id, then whatever Global
            // appends for country and currency. Results arrive on the main thread, so the view
            // updates below run on the UI thread.
            disposable = Global.getApiService().cartList("get-cart-items?" + "lang=" + Global.getLanguage(mActivity) + "&userId=" + Global.getUserID(mActivity) + Global.getCountryCurrencyForUrl(mActivity)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({ cartListResponseModel ->
                hideProgressDialog()
                // Statuses 1 and 3 both count as success and carry cart data; any other non-null
                // status is treated as an empty cart, not as an error.
                if (cartListResponseModel != null && (cartListResponseModel.status == 1 || cartListResponseModel.status == 3)) {
                    updateCartOnline(cartListResponseModel.data)
                } else {
                    //Show error
                    if (cartListResponseModel == null) {
                        // Only a null body counts as an error here.
                        Global.showSnackBar(mActivity, resources.getString(R.string.error), requireView().findViewById(R.id.relMainHolder))
                    } else {
                        // For example, a status of 2 shows the empty page. On this path the local
                        // table and the list keep their contents, and only visibility changes.
                        emptyCartPage()
                    }
                }
            }) { throwable ->
                throwable.printStackTrace()

                // Network or parse errors are logged to stdout, then the spinner is hidden and a
                // generic error snackbar shown; the current list stays as it was.
                val sTempErrorMessage = "Error in cart :" + throwable.localizedMessage
                println(sTempErrorMessage)

                hideProgressDialog()
                Global.showSnackBar(mActivity, resources.getString(R.string.error), requireView().findViewById(R.id.relMainHolder))
            }
        } else {
            hideProgressDialog()
        }
    }

    /**
     * Takes server cart data, rebuilds arrListOnline and table_cart from it, and fills the totals
     * panel. A successful online load, update, delete or move to wishlist ends here.
     */
    private fun updateCartOnline(liveDataObj: CartListDataModel?) {
        if (adapterOnline != null) {
            // Re-attaches the online adapter, because initializeFields leaves the offline one on
            // the list.
            requireView().findViewById<RecyclerView>(R.id.rvCart).adapter = adapterOnline
        }
        arrListOnline.clear()
        // The local cart is rewritten from scratch to mirror the server, so badge and offline
        // reads match the server afterwards; it is wiped even when the response has no items.
        productsDBHelper.deleteTable("table_cart")

        // Null data and an empty item list both lead to the empty page.
        if (liveDataObj?.items.isNullOrEmpty()) {
            emptyCartPage()
        } else {
            nonEmptyCartPage()
            // For example, data with id 57 and two items sets orderID to 57; a null id falls back
            // to 0.
            orderID = liveDataObj?.id ?: 0

            liveDataObj?.items?.let { arrListOnline.addAll(it) }

            for (i in arrListOnline.indices) {

                // The item id fills the first two slots. Nulls become empty strings or 0, so a
                // quantity of 3 is stored as "3". Of the trailing slots, only delivery and
                // installation charges carry values.
                productsDBHelper.addProductToCart(ProductsDataModel(Global.intToString(arrListOnline[i]?.id),
                        Global.intToString(arrListOnline[i]?.id),
                        arrListOnline[i]?.name ?: "",
                        arrListOnline[i]?.brand?.name ?: "",
                        arrListOnline[i]?.productDefaultImage ?: "",
                        "" + (arrListOnline[i]?.quantity ?: 0),
                        arrListOnline[i]?.finalPrice ?: "",
                        arrListOnline[i]?.regularPrice ?: "",
                        "" + (arrListOnline[i]?.remainingQuantity ?: 0), "", "", "", "", "", "", "", "", Global.doubleToString(arrListOnline[i]?.deliveryCharges), Global.doubleToString(arrListOnline[i]?.installationPrice), "", "", "", "", ""))
            }
        }

        // Totals are written only when present; a missing value leaves the previous text in place.
        if (liveDataObj?.orderTotal != null) {
            requireView().findViewById<TextView>(R.id.txtTotal).text = Global.setPriceWithCurrency(mActivity, Global.doubleToString(liveDataObj.orderTotal))
        }
        // A subtotal also reveals its row and both divider lines; the offline paths hide the row
        // and the second divider again.
        if (liveDataObj?.subTotal != null) {
            requireView().findViewById<TextView>(R.id.txtSubTotal).text = Global.setPriceWithCurrency(mActivity, Global.doubleToString(liveDataObj.subTotal))
            requireView().findViewById<RelativeLayout>(R.id.relSubTotal).visibility = View.VISIBLE
            requireView().findViewById<View>(R.id.viewDivLine).visibility = View.VISIBLE
            requireView().findViewById<View>(R.id.viewDivLineTwo).visibility = View.VISIBLE
        }
        // shippingCost is a string, so it is parsed before the positive check: "0" or "0.00" hides
        // the delivery row, while "15" shows it.
        if (liveDataObj?.shippingCost != null && Global.stringToDouble(liveDataObj.shippingCost) > 0) {
            requireView().findViewById<TextView>(R.id.txtDeliveryCharges).text = Global.setPriceWithCurrency(mActivity, liveDataObj.shippingCost ?: "")
            requireView().findViewById<RelativeLayout>(R.id.relDeliveryCharges).visibility = View.VISIBLE
        } else {
            requireView().findViewById<RelativeLayout>(R.id.relDeliveryCharges).visibility = View.GONE
        }

        // VAT and installation follow the same rule: a row appears only for a value above zero and
        // is hidden otherwise.
        if (liveDataObj?.vatCharges != null && liveDataObj.vatCharges > 0) {
            requireView().findViewById<TextView>(R.id.txtVat).text = Global.setPriceWithCurrency(mActivity, Global.doubleToString(liveDataObj.vatCharges))
            requireView().findViewById<RelativeLayout>(R.id.relVat).visibility = View.VISIBLE
        } else {
            requireView().findViewById<RelativeLayout>(R.id.relVat).visibility = View.GONE
        }

        if (liveDataObj?.installationCharges != null && liveDataObj.installationCharges > 0) {
            requireView().findViewById<TextView>(R.id.txtInstallationCharges).text = Global.setPriceWithCurrency(mActivity, Global.doubleToString(liveDataObj.installationCharges))
            requireView().findViewById<RelativeLayout>(R.id.relInstallationCharge).visibility = View.VISIBLE
        } else {
            requireView().findViewById<RelativeLayout>(R.id.relInstallationCharge).visibility = View.GONE
        }

        // The adapter is notified after the list is refilled, and the host badge is updated after
        // table_cart has been rewritten.
        adapterOnline?.notifyDataSetChanged()
        mActivity.updateBadge()

    }

    //////////*************************Offline Cart************************//////////

    private fun offlineGetCart() {
        // Loads the guest cart from table_cart, sums price times quantity for the total, and hides
        // the charge rows, since the local table holds no server breakdown.
        if (adapterOffline != null) {
            requireView().findViewById<RecyclerView>(R.id.rvCart).adapter = adapterOffline
        }
        arrListOffline.clear()
        arrListOffline.addAll(productsDBHelper.getAllCartProducts() as ArrayList<ProductsDataModel>)
        if (arrListOffline.isNotEmpty()) {
            adapterOffline?.notifyDataSetChanged()
            // For example, rows priced "10.5" with quantity 2 and "4" with quantity 1 give 25.0. A
            // throw inside the loop is caught, and the sum reached so far is shown.
            var totalPrice = 0.0

            try {
                for (i in arrListOffline.indices) {
                    val price = Global.stringToDouble(arrListOffline[i]?.finalPrice)
                    val qnty = arrListOffline[i]?.quantity?.toDouble() ?: 0.0
                    totalPrice += price * qnty
                }
            } catch (e: Exception) {
            }
            // Total and subtotal show the same figure offline; totalPrice.toString() gives text
            // such as "25.0".
            requireView().findViewById<TextView>(R.id.txtTotal).text = Global.setPriceWithCurrency(mActivity, totalPrice.toString())
            requireView().findViewById<TextView>(R.id.txtSubTotal).text = Global.setPriceWithCurrency(mActivity, totalPrice.toString())
            // Every charge row, shipping included, is hidden, and only the first divider stays.
            requireView().findViewById<RelativeLayout>(R.id.relSubTotal).visibility = View.GONE
            requireView().findViewById<RelativeLayout>(R.id.relDeliveryCharges).visibility = View.GONE
            requireView().findViewById<RelativeLayout>(R.id.relInstallationCharge).visibility = View.GONE
            requireView().findViewById<RelativeLayout>(R.id.relShippingCharge).visibility = View.GONE
            requireView().findViewById<RelativeLayout>(R.id.relVat).visibility = View.GONE
            requireView().findViewById<View>(R.id.viewDivLine).visibility = View.VISIBLE
            requireView().findViewById<View>(R.id.viewDivLineTwo).visibility = View.GONE

            nonEmptyCartPage()
        } else {
            adapterOffline?.notifyDataSetChanged()
            emptyCartPage()
        }
        // Stops the pull indicator here, because this path never calls hideProgressDialog.
        if (requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout) != null && requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing && isFromRefresh) {
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
            isFromRefresh = false
        }
    }

    /**
     * Shows the list and the bottom totals-and-checkout bar, and hides the empty state.
     */
    private fun nonEmptyCartPage() {
        requireView().findViewById<LinearLayout>(R.id.linNoData).visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.linBottom).visibility = View.VISIBLE
        requireView().findViewById<RecyclerView>(R.id.rvCart).visibility = View.VISIBLE
    }

    /**
     * Hides the checkout bar too, so checkout cannot start from the empty page; list data is left
     * untouched.
     */
    private fun emptyCartPage() {
        requireView().findViewById<LinearLayout>(R.id.linNoData).visibility = View.VISIBLE
        requireView().findViewById<RecyclerView>(R.id.rvCart).visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.linBottom).visibility = View.GONE
    }

    /**
     * Re-reads table_cart after a guest edits or removes a row, then redraws the list, totals and
     * badge. With no offline adapter it shows the empty page, but still computes totals from
     * whatever the list holds.
     */
    internal fun updateCartOffline() {
        if (adapterOffline != null) {
            arrListOffline.clear()
            arrListOffline.addAll(productsDBHelper.getAllCartProducts() as ArrayList<ProductsDataModel>)
            adapterOffline?.notifyDataSetChanged()
            if (arrListOffline.isEmpty()) {
                emptyCartPage()
            } else {
                nonEmptyCartPage()
            }
        } else {
            emptyCartPage()
        }
        // Same price-times-quantity sum as offlineGetCart: "20" with quantity 2 gives 40.0, and a
        // throw keeps the partial sum.
        var totalPrice = 0.0
        try {
            for (i in arrListOffline.indices) {
                val price = Global.stringToDouble(arrListOffline[i]?.finalPrice)
                val qnty = arrListOffline[i]?.quantity?.toDouble() ?: 0.0
                totalPrice += price * qnty
            }
        } catch (e: Exception) {
        }
        requireView().findViewById<TextView>(R.id.txtTotal).text = Global.setPriceWithCurrency(mActivity, totalPrice.toString())
        requireView().findViewById<TextView>(R.id.txtSubTotal).text = Global.setPriceWithCurrency(mActivity, totalPrice.toString())
        requireView().findViewById<RelativeLayout>(R.id.relSubTotal).visibility = View.GONE
        requireView().findViewById<View>(R.id.viewDivLine).visibility = View.VISIBLE
        requireView().findViewById<View>(R.id.viewDivLineTwo).visibility = View.GONE
        // The badge is updated after the table change, so it reflects the new contents.
        mActivity.updateBadge()
    }

    //////////*************************Others************************//////////

    private fun checkItemStockApi() {
        // Runs before checkout. It sends the current online items to the server and opens checkout
        // only on status 1; with no connection it does nothing and shows no message.
        if (NetworkUtil.getConnectivityStatus(mActivity) != 0) {

            if (!isFromRefresh) {
                showProgressDialog(mActivity)
            }
            // Builds two comma-joined lists in item order. For example, ids 12 and 15 with
            // quantities 1 and 3 give "12,15" and "1,3"; with no items both stay empty.
            var orderItems = ""
            var qty = ""

            for (i in arrListOnline.indices) {
                if (i == 0) {
                    orderItems = Global.intToString(arrListOnline[i]?.id)
                    qty = Global.intToString(arrListOnline[i]?.quantity)
                } else {
                    orderItems = "$orderItems,${Global.intToString(arrListOnline[i]?.id)}"
                    qty = "$qty,${Global.intToString(arrListOnline[i]?.quantity)}"
                }
            }

            // Uses orderID from the last non-empty load; the final argument is sent empty.
            val request = CheckItemStockRequestModel(Global.getUserID(mActivity), orderID, orderItems, qty, "")

            disposable = Global.getApiService().checkItemStock("check-item-stock?lang=" + Global.getLanguage(mActivity) + Global.getCountryCurrencyForUrl(mActivity), request).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({ checkoutModel ->
                hideProgressDialog()
                if (checkoutModel != null && checkoutModel.status == 1) {

                    val activityInt = Intent(mActivity, CheckoutActivity::class.java)
                    // The joined strings and orderID are forwarded, so checkout works with the
                    // same items that passed the stock check.
                    activityInt.putExtra("checkoutDataModel", checkoutModel.data)
                    activityInt.putExtra("orderItems", orderItems)
                    activityInt.putExtra("qty", qty)
                    activityInt.putExtra("orderID", orderID)
                    // Coming back with result code 709 reloads the cart through onActivityResult.
                    startActivityForResult(activityInt, requestCodeCart)
                } else {
                    //Show error
                    if (checkoutModel == null) {
                        Global.showSnackBar(mActivity, resources.getString(R.string.error), requireView().findViewById(R.id.relMainHolder))
                    } else {
                        // Any status other than 1 shows the server's message, and a null message
                        // shows an empty snackbar.
                        Global.showSnackBar(mActivity, checkoutModel.message ?: "", requireView().findViewById(R.id.relMainHolder))
                    }

                }
            }) { throwable ->
                val sTempErrorMessage = "ERROR - CheckItemStock Ws :   " + throwable.localizedMessage
                // Failures leave the cart as it is and only report a generic error.
                println(sTempErrorMessage)

                hideProgressDialog()
                Global.showSnackBar(mActivity, resources.getString(R.string.error), requireView().findViewById(R.id.relMainHolder))
            }
        }
    }

    //////////*************************Interface************************//////////

    private val interfaceCart = object : CartInterface {
        // Adapters report taps here with a type string, the row position and, for updates, the new
        // quantity as text. The position indexes arrListOnline or arrListOffline directly, so it
        // must match the list the adapter shows. Unknown types are ignored.
        override fun onCartClickEvent(type: String?, position: Int, strQnty: String) {
            when (type) {
                "clickCartItemOnline" -> {//open product online
                    // The id is turned into text with toString, so a null id becomes "null".
                    mActivity.loadProductDetailsFragment(arrListOnline[position]?.id.toString(), arrListOnline[position]?.name ?: "", 3, false)
                }
                "updateCartOnline" -> {
                    // The quantity text is passed on unchanged to the update request; a null id is
                    // sent as 0.
                    updateCartApiOnline(arrListOnline[position]?.id ?: 0, strQnty)
                }
                "deleteCartOnline" -> {
                    // Deletion waits for the Yes button, and the position is read only when that
                    // button is tapped.
                    Global.showAlert(mActivity, getString(R.string.remove), getString(R.string.remove_cart_msg), getString(R.string.yes), getString(R.string.no), object : AlertDialogInterface {
                        override fun onClick() {
                            onlineDeleteCart(arrListOnline[position]?.id ?: 0, position)
                        }
                    })
                }
                "moveToWishList" -> {
                    Global.showAlert(mActivity, getString(R.string.move_to_wishlist), getString(R.string.move_to_wishlist_msg), getString(R.string.yes), getString(R.string.no), object : AlertDialogInterface {
                        override fun onClick() {

                            // Login is checked again at confirmation; a guest is sent to login
                            // without the guest option.
                            if (Global.isUserLoggedIn(mActivity)) {
                                onlineMoveToWishlist(arrListOnline[position]?.id ?: 0, position)
                            } else {
                                val intent = Intent(mActivity, LoginActivity::class.java)
                                intent.putExtra("isFromAccount", "yes")
                                startActivityForResult(intent, LOGIN_REQUEST_CODE)
                            }
                        }
                    })
                }
                //offline
                "clickCartItemOffline" -> {//open product offline
                    mActivity.loadProductDetailsFragment(arrListOffline[position]?.productID.toString(), arrListOffline[position]?.name ?: "", 3, false)
                }
                "updateCartOffline" -> {
                    // Updates the stored quantity for the row matching productID and entityID,
                    // then re-reads the whole table.
                    productsDBHelper.updateProductsInCart(strQnty, arrListOffline[position]?.productID, arrListOffline[position]?.entityID)
                    updateCartOffline()
                }
                "deleteCartOffline" -> {
                    Global.showAlert(mActivity, getString(R.string.remove), getString(R.string.remove_cart_msg), getString(R.string.yes), getString(R.string.no), object : AlertDialogInterface {
                        override fun onClick() {
                            productsDBHelper.deleteProductFromCart(arrListOffline[position]?.productID
                                    ?: "", arrListOffline[position]?.entityID ?: "")
                            // Sends the clear-cart event through CustomEvents after the row is
                            // removed, then redraws from the table.
                            CustomEvents.eventClearCart(mActivity)
                            updateCartOffline()
                        }
                    })
                }
            }
        }
    }

    //////////*************************Online Api call************************//////////

    internal fun onlineDeleteCart(cartItemID: Int, position: Int) {
        // Deletes one server cart row identified by orderID, user and item id; a success response
        // redraws from the cart data it returns.
        if (NetworkUtil.getConnectivityStatus(mActivity) != 0) {
            if (!isFromRefresh) {
                showProgressDialog(mActivity)
            }
            val request = DeleteCartItemRequestModel(Global.intToString(orderID), Global.getUserID(mActivity), Global.intToString(cartItemID))
            disposable = Global.getApiService().deleteCartItem("delete-from-cart?lang=" + Global.getLanguage(mActivity) + Global.getCountryCurrencyForUrl(mActivity), request)
                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({ cartListResponseModel ->
                        if (cartListResponseModel != null && (cartListResponseModel.status == 1 || cartListResponseModel.status == 3)) {
                            hideProgressDialog()
                            updateCartOnline(cartListResponseModel.data)
                        } else {
                            // A null body hides the list and reports an error. Any other failed
                            // status is taken to mean the cart is now empty, and also fires the
                            // clear-cart event.
                            hideProgressDialog()
                            //Show error
                            if (cartListResponseModel == null) {
                                emptyCartPage()
                                Global.showSnackBar(mActivity, resources.getString(R.string.error), requireView().findViewById(R.id.relMainHolder))
                            } else {
                                CustomEvents.eventClearCart(mActivity)
                                emptyCartPage()
                            }

                        }
                    }) {
                        // Transport errors keep the current list and only show the error snackbar.
                        hideProgressDialog()
                        Global.showSnackBar(mActivity, resources.getString(R.string.error), requireView().findViewById(R.id.relMainHolder))
                    }
        }
    }

    /**
     * Moves one online item to the wishlist. On success, the item at position is recorded locally
     * first, because updateCartOnline then replaces arrListOnline and the position would no longer
     * point to it.
     */
    internal fun onlineMoveToWishlist(cartItemID: Int, position: Int) {
        if (NetworkUtil.getConnectivityStatus(mActivity) != 0) {
            if (!isFromRefresh) {
                showProgressDialog(mActivity)
            }
            val request = MoveToWishlistRequestModel(Global.getUserID(mActivity), Global.intToString(cartItemID))
            // Only language is added to this query, without the country and currency suffix the
            // other calls append.
            disposable = Global.getApiService().moveToWishlist("move-to-wishlist?lang=" + Global.getLanguage(mActivity), request).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({ cartListResponseModel ->
                if (cartListResponseModel != null && (cartListResponseModel.status == 1 || cartListResponseModel.status == 3)) {
                    hideProgressDialog()
                    addOrRemoveWishlistDb(arrListOnline[position])
                    updateCartOnline(cartListResponseModel.data)
                } else {
                    hideProgressDialog()
                    //Show error
                    if (cartListResponseModel == null) {
                        // Any failed status hides the list; only a null body adds the error
                        // snackbar.
                        emptyCartPage()
                        Global.showSnackBar(mActivity, resources.getString(R.string.error), requireView().findViewById(R.id.relMainHolder))
                    } else {
                        emptyCartPage()
                    }
                }
            }) {
                hideProgressDialog()
                Global.showSnackBar(mActivity, resources.getString(R.string.error), requireView().findViewById(R.id.relMainHolder))
            }
        }
    }

    /**
     * Logs the wishlist event and stores the item id in the local wishlist table. Any exception is
     * caught and printed, so the cart still redraws afterwards.
     */
    private fun addOrRemoveWishlistDb(dataItem: CartListItemModel?) {
        try {
            CustomEvents.eventAddToWishlist(mActivity, dataItem?.id.toString(), dataItem?.name, dataItem?.brand?.name
                    ?: "", dataItem?.finalPrice)
            // Only the id is stored: id 42 is saved as "42", and a null item gives "null".
            val data = ProductsDataModel(dataItem?.id.toString())
            productsDBHelper.addProductToWishlist(data)
        } catch (e: Exception) {
            val sTempErrorMessage = "exception in adding in db" + e.localizedMessage
            println(sTempErrorMessage)
        }
    }

    /**
     * Sends the new quantity text for one item and redraws from the returned cart. Success and
     * failure are handled as in the delete call, minus the clear-cart event.
     */
    internal fun updateCartApiOnline(cartItemID: Int?, strQnty: String) {
        if (NetworkUtil.getConnectivityStatus(mActivity) != 0) {
            if (!isFromRefresh) {
                showProgressDialog(mActivity)
            }
            // orderID and the item id go as strings, so 57 and 12 become "57" and "12"; a null id
            // is left to Global.intToString.
            val request = UpdateCartRequestModel(Global.intToString(orderID), Global.getUserID(mActivity), Global.intToString(cartItemID), strQnty)
            disposable = Global.getApiService().updateCartItem("update-cart?lang=" + Global.getLanguage(mActivity) + Global.getCountryCurrencyForUrl(mActivity), request)
                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({ cartListResponseModel ->
                        if (cartListResponseModel != null && (cartListResponseModel.status == 1 || cartListResponseModel.status == 3)) {
                            hideProgressDialog()
                            updateCartOnline(cartListResponseModel.data)

                        } else {
                            hideProgressDialog()
                            //Show error
                            if (cartListResponseModel == null) {
                                emptyCartPage()
                                Global.showSnackBar(mActivity, resources.getString(R.string.error), requireView().findViewById(R.id.relMainHolder))
                            } else {
                                emptyCartPage()
                            }
                        }
                    }) {
                        hideProgressDialog()
                        Global.showSnackBar(mActivity, resources.getString(R.string.error), requireView().findViewById(R.id.relMainHolder))
                    }
        }
    }

    //////////*************************Others************************//////////

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Three result paths reload the cart: login with OK, checkout returning code 709, and any
        // result under 409. Other results are ignored.
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == LOGIN_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                // Shows the login screen's message extra; a missing extra shows the text "null".
                Global.showSnackBar(mActivity, data.extras?.getString("msgToShow").toString(), requireView().findViewById<MyNestedScrollView>(R.id.nestedScrollView))
            }
            loadCartData()
        } else {
            if (requestCode == requestCodeCart && resultCode == requestCodeCart) {
                loadCartData()
            } else if (requestCode == OPEN_PRODUCT) {
                loadCartData()
            }
        }
    }

    /**
     * Opens an untitled, non-cancelable loading dialog with a transparent background. It is
     * skipped during a pull refresh and when one already exists, so overlapping calls share one
     * dialog.
     */
    private fun showProgressDialog(activity: Activity) {

        if (!isFromRefresh && progressDialog == null) {
            val view = activity.layoutInflater.inflate(R.layout.dialog_loading_bottom_bar, null)

            progressDialog = Dialog(activity, R.style.MyTheme)
            progressDialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
            progressDialog?.setContentView(view)
            progressDialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

            // The cancel flags are set after show(), and back or outside taps cannot close it, so
            // only hideProgressDialog or onDestroyView dismisses it.
            if (progressDialog != null && !progressDialog!!.isShowing) {
                progressDialog?.show()
                progressDialog?.setCancelable(false)
                progressDialog?.setCanceledOnTouchOutside(false)
            }
        }
    }

    /**
     * Stops one indicator per call: the swipe spinner if a pull is active, otherwise the modal
     * dialog, which is also released so the next show creates a fresh one.
     */
    private fun hideProgressDialog() {
        if (requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout) != null && requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing && isFromRefresh) {
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
            isFromRefresh = false
        } else if (progressDialog != null && progressDialog!!.isShowing) {
            progressDialog?.dismiss()
            progressDialog = null
        }
    }

    /**
     * Each time the fragment is shown again, the badge and cart are refreshed. The first show
     * loads in onViewCreated.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        // The badge refresh runs before the reload; updateCartOnline calls it again after the
        // table is rewritten.
        super.onHiddenChanged(hidden)
        if (!hidden) {
            mActivity.updateBadge()
            loadCartData()
        }
    }


    /**
     * disposable holds only the most recent request, since each call overwrites it; every
     * request is also kept in disposables, which is cleared when the view is destroyed.
     * Disposing stops the callbacks.
     */
    override fun onDestroyView() {
        // clear() keeps the container open, so a recreated view can add new requests to it.
        disposables.clear()
        // Dismissed here so the activity-bound dialog does not stay on screen after the fragment's
        // view is gone.
        progressDialog?.dismiss()
        progressDialog = null
        super.onDestroyView()
    }

    /**
     * Disposes the last request if it is still live. It is also in disposables, so it is already
     * disposed if onDestroyView cleared them first.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (disposable != null && !disposable!!.isDisposed) {
            disposable?.dispose()
        }
    }
}

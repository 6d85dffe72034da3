/*
 * Shows the shopping cart and lets the user open, remove, re-quantify or move items to the
 * wishlist, then start checkout. The login check on each load picks the source: a signed-in user's
 * cart comes from the cart API and is copied into the local table_cart, while a guest's cart is
 * read from the local DB and totalled on the device. Adapter callbacks arrive through
 * interfaceCart as string type tags plus a row position. Each online action posts a request whose
 * response is fed back into updateCartOnline, so the screen is redrawn from the server's returned
 * cart. isFromRefresh ties the swipe-refresh spinner to the progress dialog, and every Rx
 * subscription is gathered in compositeDisposable until onDestroy.
 */
package com.lanrevan.myathath.cart.activity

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
import com.lanrevan.myathath.cart.adapter.OfflineCartAdapter
import com.lanrevan.myathath.cart.adapter.OnlineCartAdapter
import com.lanrevan.myathath.cart.interfaces.CartInterface
import com.lanrevan.myathath.cart.model.CartListDataModel
import com.lanrevan.myathath.cart.model.CartListItemModel
import com.lanrevan.myathath.cart.model.CheckItemStockRequestModel
import com.lanrevan.myathath.cart.model.DeleteCartItemRequestModel
import com.lanrevan.myathath.cart.model.MoveToWishlistRequestModel
import com.lanrevan.myathath.cart.model.UpdateCartRequestModel
import com.lanrevan.myathath.checkout.activity.CheckoutActivity
import com.lanrevan.myathath.db.DBHelper
import com.lanrevan.myathath.db.ProductsDataModel
import com.lanrevan.myathath.helper.AlertDialogInterface
import com.lanrevan.myathath.helper.BaseActivity
import com.lanrevan.myathath.helper.Global
import com.lanrevan.myathath.helper.NetworkUtil
import com.lanrevan.myathath.helper.events.CustomEvents
import com.lanrevan.myathath.login.activity.LoginActivity
import com.lanrevan.myathath.product_details.activity.ProductDetailActivity
import com.lanrevan.myathath.search.activity.SearchActivity
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_cart_list.*
import java.io.Serializable

/**
 * Screen controller for the cart. Its state lives in fields shared by the online and offline
 * paths.
 */
class CartActivity : BaseActivity() {

    /**
     * Request code for opening a product page. Any return with this code reloads the cart,
     * whatever the result code.
     */
    val OPEN_PRODUCT: Int = 409
    /**
     * True only while a swipe-triggered load runs. It stops showProgressDialog from opening a
     * dialog over the spinner, and it is reset when the spinner is stopped.
     */
    private var isFromRefresh: Boolean = false
    /**
     * Guest cart rows read from the local DB. The offline adapter holds this same list object, so
     * it is cleared and refilled in place rather than replaced.
     */
    var arrListOffline: ArrayList<ProductsDataModel> = ArrayList(0)
    private var adapterOffline: OfflineCartAdapter? = null
    private var adapterOnline: OnlineCartAdapter? = null
    /**
     * Server cart items. The online adapter and the position-based callbacks index into this list,
     * so a position is only valid until the next updateCartOnline clears it.
     */
    var arrListOnline: ArrayList<CartListItemModel?> = ArrayList(0)
    private val compositeDisposable = CompositeDisposable()
    /**
     * Assigning here also adds the subscription to compositeDisposable, so earlier requests stay
     * tracked after a newer one overwrites the field.
     */
    private var disposable: Disposable? = null
        set(value) { field = value; value?.let { compositeDisposable.add(it) } }
    /**
     * Cart id from the last server response, or 0 if it was absent. Stock check, delete and update
     * requests send it, so a load must come before those actions.
     */
    private var orderID: Int = 0
    private var progressDialog: Dialog? = null
    lateinit var productsDBHelper: DBHelper
    /**
     * Request code for the login screen. Only a RESULT_OK return triggers a reload.
     */
    val LOGIN_REQUEST_CODE: Int = 100
    /**
     * Request code for checkout. The reload happens only when checkout returns this same number as
     * its result code.
     */
    private val requestCodeCart = 709


    /**
     * The call order is required: initializeFields creates the DB helper and adapters that
     * loadCartData reads from and writes to.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cart_list)
        initializeToolbar()
        initializeFields()
        setFonts()
        onClickListeners()
        loadCartData()
    }

    private fun initializeToolbar() {
        txtToolbarHeader.text = resources.getString(R.string.cart)
        txtToolbarHeader.visibility = View.VISIBLE
        Global.setBackArrowColor(this, ivArrow, linBackArrow)
        ivSearch.visibility = View.VISIBLE
    }


    /**
     * Applies the shared typefaces held on Global to the toolbar, empty-state and totals views.
     */
    private fun setFonts() {
        txtToolbarHeader.typeface = Global.fontNavBar
        txtNoDataTitle.typeface = Global.fontSemiBold
        txtNoDataSubtitle.typeface = Global.fontRegular
        txtGotoButton.typeface = Global.fontButton
        txtSecureCheckout.typeface = Global.fontButton
        txtSubTotalLabel.typeface = Global.fontRegular
        txtSubTotal.typeface = Global.fontMedium
        txtShippingLabel.typeface = Global.fontRegular
        txtShipping.typeface = Global.fontMedium
        txtTotalLabel.typeface = Global.fontMedium
        txtTotal.typeface = Global.fontMedium
        txtDeliveryChargesLabel.typeface = Global.fontRegular
        txtLabelVat.typeface = Global.fontRegular
        txtDeliveryCharges.typeface = Global.fontMedium
        txtVat.typeface = Global.fontMedium
        txtInstallationChargesLabel.typeface = Global.fontRegular
        txtInstallationCharges.typeface = Global.fontMedium
    }

    private fun initializeFields() {

        // Must exist before any load, since both updateCartOnline and offlineGetCart use it.
        productsDBHelper = DBHelper(this)
        //***************** swipe refresh *******************
        swipeRefreshLayout.setOnRefreshListener {
            // Set before loading so the load skips the modal dialog and the callbacks stop the
            // spinner instead.
            isFromRefresh = true
            swipeRefreshLayout.isRefreshing = true
            loadCartData()
        }

        rvCart.layoutManager = LinearLayoutManager(this)

        //***************** Empty state texts **************
        txtNoDataTitle.text = getString(R.string.empty_title_cart)
        txtNoDataSubtitle.text = getString(R.string.empty_subtitle_cart)
        txtGotoButton.text = getString(R.string.shop_now)


        // ****************ONLINE*******************
        rvCart.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        // interfaceCart is a property initialised at construction, so it already exists when it is
        // passed to the adapters here.
        adapterOnline = OnlineCartAdapter(arrListOnline, interfaceCart)
        rvCart.adapter = adapterOnline

        // *****************OFFLINE******************
        rvCart.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        adapterOffline = OfflineCartAdapter(arrListOffline, interfaceCart)
        // The offline adapter is assigned last, so it stays on screen until a load sets the
        // adapter that matches the login state.
        rvCart.adapter = adapterOffline
    }


    private fun onClickListeners() {

        // Checkout needs a signed-in user. Guests are sent to login, and the LOGIN_REQUEST_CODE
        // result then reloads the cart from the server.
        txtSecureCheckout.setOnClickListener {
            if (Global.isUserLoggedIn(this)) {
                checkItemStockApi()
            } else {
                val intent = Intent(this, LoginActivity::class.java)
                intent.putExtra("isFromAccount", "yes")
                intent.putExtra("showGuestUser", "yes")
                startActivityForResult(intent, LOGIN_REQUEST_CODE)
            }
        }


        linBackArrow.setOnClickListener {
            onBackPressed()
        }


        // The empty-state button just leaves the cart screen.
        txtGotoButton.setOnClickListener {
            onBackPressed()
        }

        ivSearch.setOnClickListener {
            val intent = Intent(this, SearchActivity::class.java)
            startActivity(intent)
        }
    }


    /**
     * Picks the data source on every call, so after a login the next load switches from the local
     * DB cart to the server cart.
     */
    private fun loadCartData() {
        if (Global.isUserLoggedIn(this)) {
            onlineGetCart()
        } else {
            offlineGetCart()
        }
    }


    //***************ONLINE*********************
    private fun onlineGetCart() {
        // The request is sent only when getConnectivityStatus returns non-zero. Otherwise
        // hideProgressDialog is still called, which stops a running swipe spinner.
        if (NetworkUtil.getConnectivityStatus(this) != 0) {
            showProgressDialog(this)

            // The query string carries the language, the user id and the country/currency suffix.
            // Work runs on the io scheduler and results return on the main thread, so the
            // callbacks can touch views.
            disposable = Global.getApiService()?.cartList("get-cart-items?lang=" + Global.getLanguage(this) + "&userId=" + Global.getUserID(this) + Global.getCountryCurrencyForUrl(this))!!
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ result ->
                        hideProgressDialog()
                        if (result != null) {
                            // Status 1 or 3 renders the returned cart. Any other status is shown
                            // as an empty cart rather than as an error.
                            if (result.status == 1 || result.status == 3) {
                                updateCartOnline(result.data)
                            } else {
                                emptyCartPage()
                            }
                        } else {
                            // A null body and a thrown error both end in the same generic error
                            // snackbar.
                            val strMsg: String = resources.getString(R.string.error)
                            Global.showSnackBar(this, strMsg, relMainHolder)
                        }
                    }, { error ->
                        hideProgressDialog()
                        val strMsg: String = resources.getString(R.string.error)
                        Global.showSnackBar(this, strMsg, relMainHolder)
                    })
        } else {
            hideProgressDialog()
        }

    }


    /**
     * Redraws the online cart and mirrors it into the local cart table, then fills the totals
     * panel from the same response.
     */
    private fun updateCartOnline(mData: CartListDataModel?) {
        if (adapterOnline != null) {
            rvCart.adapter = adapterOnline
        }
        arrListOnline.clear()

        // The local cart table is wiped on every online load, even when the server cart is empty,
        // so it matches the last server response.
        productsDBHelper.deleteTable("table_cart")
        if (mData?.items != null && mData.items!!.isNotEmpty()) {
            nonEmptyCartPage()
            // A missing id becomes 0, which later requests then send as the cart id.
            orderID = mData.id ?: 0
            arrListOnline.addAll(mData.items!!)
            for (k in 0 until arrListOnline.size) {
                // Only id, name, brand, image, quantity, prices, remaining stock and charges are
                // copied, and the option fields are stored as empty strings. The item id fills
                // both productID and entityID.
                productsDBHelper.addProductToCart(ProductsDataModel(productID = Global.intToString(arrListOnline[k]?.id),
                        entityID = Global.intToString(arrListOnline[k]?.id),
                        name = arrListOnline[k]?.name ?: "",
                        brand = arrListOnline[k]?.brand?.name ?: "",
                        image = arrListOnline[k]?.productDefaultImage ?: "",
                        quantity = (arrListOnline[k]?.quantity ?: 0).toString(),
                        finalPrice = arrListOnline[k]?.finalPrice ?: "",
                        regularPrice = arrListOnline[k]?.regularPrice ?: "",
                        remainingQuantity = (arrListOnline[k]?.remainingQuantity ?: 0).toString(),
                        deliveryCharge = Global.doubleToString(arrListOnline[k]?.deliveryCharges),
                        installationCharge = Global.doubleToString(arrListOnline[k]?.installationPrice),
                        sizeValue = "", colorValue = "", sizeOptionCode = "", sizeAttributeCode = "", colorOptionCode = "", colorAttributeCode = "", colorName = "", sizeName = "",
                        hexColor = "", strFixedWidth = "", strIsRunningMeter = "", strWidths = "", strLengths = ""
                ))
            }
        } else {
            emptyCartPage()
        }

        // Each total is written only when present, so a null field leaves the previous text in
        // place.
        mData?.orderTotal?.let {
            txtTotal.text = Global.setPriceWithCurrency(this, Global.doubleToString(it))
        }

        mData?.subTotal?.let {
            txtSubTotal.text = Global.setPriceWithCurrency(this, Global.doubleToString(it))
            relSubTotal.visibility = View.VISIBLE
            viewDivLine.visibility = View.VISIBLE
            viewDivLineTwo.visibility = View.VISIBLE
        }

        val shippingCost = mData?.shippingCost
        // shippingCost arrives as text. A value that stringToDouble turns into zero or less, such
        // as "0", hides the delivery-charges row.
        if (shippingCost != null && Global.stringToDouble(shippingCost) > 0) {
            txtDeliveryCharges.text = Global.setPriceWithCurrency(this, shippingCost)
            relDeliveryCharges.visibility = View.VISIBLE
        } else {
            relDeliveryCharges.visibility = View.GONE
        }

        val vatCharges = mData?.vatCharges
        // The VAT and installation rows follow the same rule: each is shown only for a non-null
        // value above zero.
        if (vatCharges != null && vatCharges > 0) {
            txtVat.text = Global.setPriceWithCurrency(this, Global.doubleToString(vatCharges))
            relVat.visibility = View.VISIBLE
        } else {
            relVat.visibility = View.GONE
        }


        val installationCharges = mData?.installationCharges
        if (installationCharges != null && installationCharges > 0) {
            txtInstallationCharges.text = Global.setPriceWithCurrency(this, Global.doubleToString(installationCharges))
            relInstallationCharge.visibility = View.VISIBLE
        } else {
            relInstallationCharge.visibility = View.GONE
        }


    }


    //***************OFFLINE*********************

    private fun offlineGetCart() {
        // Guest path: reads the cart from the local DB and computes the total on the device.
        if (adapterOffline != null) {
            rvCart.adapter = adapterOffline
        }
        arrListOffline.clear()
        // Refilled in place because the offline adapter was built on this same list object.
        arrListOffline.addAll(productsDBHelper.getAllCartProducts())
        if (arrListOffline != null && arrListOffline.isNotEmpty()) {
            adapterOffline?.notifyDataSetChanged()

            var subTotalPrice = 0.0
            try {
                for (k in 0 until arrListOffline.size) {
                    // Each row adds price times quantity. For example, "25.5" × "2" plus "10" ×
                    // "1" gives 61.0, written as "61.0" before currency formatting. quantity is
                    // text, so a non-numeric value throws; the loop stops there and keeps the sum
                    // so far.
                    subTotalPrice += (Global.stringToDouble(arrListOffline[k]?.finalPrice)) * (arrListOffline[k]?.quantity?.toDouble() ?: 0.0)
                }
            } catch (e: Exception) {
            }

            txtTotal.text = Global.setPriceWithCurrency(this, subTotalPrice.toString())
            txtSubTotal.text = Global.setPriceWithCurrency(this, subTotalPrice.toString())
            // Only the total line and one divider are shown offline. The subtotal, delivery,
            // installation, shipping and VAT rows are hidden, since no server charges are known
            // here.
            relSubTotal.visibility = View.GONE
            relDeliveryCharges.visibility = View.GONE
            relInstallationCharge.visibility = View.GONE
            relShippingCharge.visibility = View.GONE
            relVat.visibility = View.GONE
            viewDivLine.visibility = View.VISIBLE
            viewDivLineTwo.visibility = View.GONE


            nonEmptyCartPage()
        } else {
            adapterOffline?.notifyDataSetChanged()
            emptyCartPage()
        }
        // The spinner is stopped here because this path never calls hideProgressDialog.
        if (swipeRefreshLayout != null) {
            if (swipeRefreshLayout.isRefreshing && isFromRefresh) {
                swipeRefreshLayout.isRefreshing = false
                isFromRefresh = false
            }
        }
    }


    /**
     * Hides the empty-state block and shows the totals and checkout bar; emptyCartPage does the
     * reverse.
     */
    private fun nonEmptyCartPage() {
        linNoData.visibility = View.GONE
        linBottom.visibility = View.VISIBLE
    }

    private fun emptyCartPage() {
        linNoData.visibility = View.VISIBLE
        linBottom.visibility = View.GONE
    }


    // ***************************ONLINE and OFFLINE Interface*****************************
    private val interfaceCart = object : CartInterface {
        // Adapters report actions as a type tag plus a row position. Online tags index
        // arrListOnline, offline tags index arrListOffline, and only the two update tags read
        // strQnty.
        override fun onCartClickEvent(type: String?, position: Int, strQnty: String) {
            when (type) {
                "clickCartItemOnline" -> {
                    val i = Intent(this@CartActivity, ProductDetailActivity::class.java)
                    i.putExtra("productID", arrListOnline[position]?.id.toString())
                    i.putExtra("strName", arrListOnline[position]?.name ?: "")
                    // Returning from the product page reloads the cart in onActivityResult, which
                    // picks up changes made there.
                    startActivityForResult(i, OPEN_PRODUCT)
                }

                "deleteCartOnline" -> {
                    Global.showAlert(this@CartActivity, getString(R.string.remove), getString(R.string.remove_cart_msg), getString(R.string.yes), getString(R.string.no), object : AlertDialogInterface {
                        override fun onClick() {
                            // Runs only after the user confirms. A missing id is sent as 0.
                            onlineDeleteCart(arrListOnline[position]?.id ?: 0, position)
                        }
                    })
                }

                "updateCartOnline" -> updateCartApiOnline(arrListOnline[position]?.id ?: 0, strQnty)

                "moveToWishList" -> {
                    Global.showAlert(this@CartActivity, getString(R.string.move_to_wishlist), getString(R.string.move_to_wishlist_msg), getString(R.string.yes), getString(R.string.no), object : AlertDialogInterface {
                        override fun onClick() {
                            // The login check reroutes a signed-out user to the login screen
                            // instead of calling the API.
                            if (Global.isUserLoggedIn(this@CartActivity)) {
                                onlineMoveToWishlist(arrListOnline[position]?.id ?: 0, position)
                            } else {
                                val intent = Intent(this@CartActivity, LoginActivity::class.java)
                                intent.putExtra("isFromAccount", "yes")
                                startActivityForResult(intent, LOGIN_REQUEST_CODE)
                            }
                        }
                    })
                }

                //                --------------OFFLINE--------------
                "clickCartItemOffline" -> {
                    val i = Intent(this@CartActivity, ProductDetailActivity::class.java)
                    i.putExtra("productID", arrListOffline[position]?.productID.toString())
                    i.putExtra("strName", arrListOffline[position]?.name ?: "")
                    startActivityForResult(i, OPEN_PRODUCT)
                }

                "deleteCartOffline" -> {
                    Global.showAlert(this@CartActivity, getString(R.string.remove), getString(R.string.remove_cart_msg), getString(R.string.yes), getString(R.string.no), object : AlertDialogInterface {
                        override fun onClick() {
                            // Both ids are needed to match the DB row. Missing ones become empty
                            // strings.
                            val strID: String = arrListOffline[position]?.productID ?: ""
                            val strEntityID: String = arrListOffline[position]?.entityID ?: ""
                            productsDBHelper.deleteProductFromCart(strID, strEntityID)
                            // Reloading from the DB also refreshes the adapter and the total. The
                            // resulting list size decides whether the cart-cleared event is sent.
                            updateCartOffline()
                            if (arrListOffline.size < 1) {
                                CustomEvents.eventClearCart(this@CartActivity)
                            }
                        }
                    })
                }

                "updateCartOffline" -> {
                    // Writes the new quantity to the DB first, then reloads so the row and the
                    // total reflect it.
                    productsDBHelper.updateProductsInCart(strQnty, arrListOffline[position]?.productID, arrListOffline[position]?.entityID)
                    updateCartOffline()
                }

            }
        }

    }


    /**
     * Reloads guest rows from the DB and recomputes the total. If no offline adapter exists, the
     * list is left as it is and only the empty page and the total are updated.
     */
    fun updateCartOffline() {
        if (adapterOffline != null) {
            arrListOffline.clear()
            arrListOffline.addAll(productsDBHelper.getAllCartProducts())

            adapterOffline?.notifyDataSetChanged()

            if (arrListOffline.isNotEmpty()) {
                nonEmptyCartPage()
            } else {
                emptyCartPage()
            }
        } else {
            emptyCartPage()
        }

//        -----UPDATE-----
        var subTotalPrice = 0.0
        // Same price × quantity sum as offlineGetCart. With an empty list it stays 0.0.
        try {
            for (k in 0 until arrListOffline.size) {
                subTotalPrice += (Global.stringToDouble(arrListOffline[k]?.finalPrice)) * (arrListOffline[k]?.quantity?.toDouble() ?: 0.0)
            }
        } catch (e: Exception) {
        }

        txtTotal.text = Global.setPriceWithCurrency(this, subTotalPrice.toString())
        txtSubTotal.text = Global.setPriceWithCurrency(this, subTotalPrice.toString())
        relSubTotal.visibility = View.GONE
        relDeliveryCharges.visibility = View.GONE
        relInstallationCharge.visibility = View.GONE
        relShippingCharge.visibility = View.GONE
        relVat.visibility = View.GONE
        viewDivLine.visibility = View.VISIBLE
        viewDivLineTwo.visibility = View.GONE
    }


    /**
     * Checks stock for the whole online cart before opening checkout. With no connectivity nothing
     * happens.
     */
    private fun checkItemStockApi() {
        if (NetworkUtil.getConnectivityStatus(this) != 0) {
            if (!isFromRefresh) {
                showProgressDialog(this)
            }

            // Builds two parallel comma lists in item order. If intToString yields plain digits,
            // items 12 (qty 2) and 34 (qty 1) give "12,34" and "2,1".
            var orderItem = ""
            var qty = ""
            for (k in 0 until arrListOnline.size) {
                if (k == 0) {
                    orderItem = Global.intToString(arrListOnline[k]?.id)
                    qty = Global.intToString(arrListOnline[k]?.quantity)
                } else {
                    orderItem = orderItem + "," + Global.intToString(arrListOnline[k]?.id)
                    qty = qty + "," + Global.intToString(arrListOnline[k]?.quantity)
                }
            }

            // The last argument is sent as an empty string.
            val requestModel = CheckItemStockRequestModel(Global.getUserID(this), orderID, orderItem, qty,"")
            disposable = Global.getApiService()?.checkItemStock("check-item-stock?lang=" + Global.getLanguage(this) + Global.getCountryCurrencyForUrl(this), requestModel)!!
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ result ->
                        hideProgressDialog()

                        if (result != null) {
                            // Only status 1 opens checkout. Any other status shows the server's
                            // message, or an empty snackbar if the message is null.
                            if (result.status == 1) {
                                val intent = Intent(this, CheckoutActivity::class.java)
                                // The same id list, quantity list and cart id are passed on, so
                                // checkout gets exactly what was checked.
                                intent.putExtra("checkoutDataModel", result.data as Serializable?)
                                intent.putExtra("orderItems",orderItem)
                                intent.putExtra("qty",qty)
                                intent.putExtra("orderID",orderID)
                                // Started for a result, so a return code equal to requestCodeCart
                                // reloads the cart.
                                startActivityForResult(intent, requestCodeCart)
                            } else {
                                Global.showSnackBar(this, result.message?:"", relMainHolder)
                            }
                        } else {
                            val strMsg: String = resources.getString(R.string.error)
                            Global.showSnackBar(this, strMsg, relMainHolder)
                        }
                    }, { error ->
                        println("ERROR - CheckItemStock Ws :   " + error.localizedMessage)
                        hideProgressDialog()
                        val strMsg: String = resources.getString(R.string.error)
                        Global.showSnackBar(this, strMsg, relMainHolder)
                    })
        }

    }


    /**
     * Removes one item on the server. position is not used, because the whole cart is redrawn from
     * the response.
     */
    fun onlineDeleteCart(itemId: Int, position: Int) {
        if (NetworkUtil.getConnectivityStatus(this) != 0) {
            if (!isFromRefresh) {
                showProgressDialog(this)
            }
            // The cart id, user id and item id go in the request body. The cart id comes from the
            // last load.
            val deleteCartRequest = DeleteCartItemRequestModel(Global.intToString(orderID), Global.getUserID(this), Global.intToString(itemId))
            disposable = Global.getApiService()?.deleteCartItem("delete-from-cart?lang=" + Global.getLanguage(this) + Global.getCountryCurrencyForUrl(this), deleteCartRequest)!!
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ result ->
                        if (result != null) {
                            hideProgressDialog()
                            if (result.status == 1 || result.status == 3) {
                                updateCartOnline(result.data)
                            } else {
                                // A non-success status is treated as the cart becoming empty: the
                                // clear-cart event fires and the empty page shows.
                                CustomEvents.eventClearCart(this)
                                emptyCartPage()
                            }
                        } else {
                            hideProgressDialog()
                            emptyCartPage()
                            val strMsg: String = resources.getString(R.string.error)
                            Global.showSnackBar(this, strMsg, relMainHolder)
                        }
                    }, { error ->
                        hideProgressDialog()
                        val strMsg: String = resources.getString(R.string.error)
                        Global.showSnackBar(this, strMsg, relMainHolder)
                    })
        }
    }


    /**
     * Moves an item from the cart to the wishlist on the server, then records it in the local
     * wishlist.
     */
    fun onlineMoveToWishlist(itemId: Int, position: Int) {
        if (NetworkUtil.getConnectivityStatus(this) != 0) {
            if (!isFromRefresh) {
                showProgressDialog(this)
            }

            val moveToWishlistRequest = MoveToWishlistRequestModel(Global.getUserID(this), Global.intToString(itemId))
            // Unlike the other cart requests, this URL carries only the language, without the
            // country/currency suffix.
            disposable = Global.getApiService()?.moveToWishlist("move-to-wishlist?lang=" + Global.getLanguage(this), moveToWishlistRequest)!!
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ result ->
                        if (result != null) {
                            hideProgressDialog()
                            if (result.status == 1 || result.status == 3) {
                                // Must run before updateCartOnline, which clears and refills
                                // arrListOnline. After that, position could point to a different
                                // item or past the end of the list.
                                addOrRemoveWishlistDb(arrListOnline[position])
                                updateCartOnline(result.data)
                            } else {
                                emptyCartPage()
                            }
                        } else {
                            hideProgressDialog()
                            emptyCartPage()
                            val strMsg: String = resources.getString(R.string.error)
                            Global.showSnackBar(this, strMsg, relMainHolder)
                        }
                    }, { error ->
                        hideProgressDialog()
                        val strMsg: String = resources.getString(R.string.error)
                        Global.showSnackBar(this, strMsg, relMainHolder)
                    })
        }
    }


    // *********************ADD or REMOVE WISHLIST***************
    private fun addOrRemoveWishlistDb(cartListItemModel: CartListItemModel?) {

        // Passes the id, name, brand (empty if absent) and final price to CustomEvents, then
        // stores the id in the local wishlist table.
        CustomEvents.eventAddToWishlist(this, cartListItemModel?.id.toString(), cartListItemModel?.name, cartListItemModel?.brand?.name?:"", cartListItemModel?.finalPrice)

        val strID = cartListItemModel?.id.toString()

        // Only the id is set explicitly on the stored row.
        val productsDataModel = ProductsDataModel(strID)
        productsDBHelper.addProductToWishlist(productsDataModel)

    }



    /**
     * Sends the new quantity for one item. The server returns the recalculated cart, which
     * replaces the screen contents.
     */
    fun updateCartApiOnline(itemId: Int?, strQnty: String) {
        if (NetworkUtil.getConnectivityStatus(this) != 0) {
            if (!isFromRefresh) {
                showProgressDialog(this)
            }

            // strQnty is forwarded as the adapter gave it, without parsing here.
            val updateCartRequest = UpdateCartRequestModel(Global.intToString(orderID), Global.getUserID(this), Global.intToString(itemId), strQnty)
            disposable = Global.getApiService()?.updateCartItem("update-cart?lang=" + Global.getLanguage(this) + Global.getCountryCurrencyForUrl(this), updateCartRequest)!!
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ result ->
                        if (result != null) {
                            hideProgressDialog()
                            if (result.status == 1 || result.status == 3) {
                                updateCartOnline(result.data)
                            } else {
                                emptyCartPage()
                            }
                        } else {
                            hideProgressDialog()
                            emptyCartPage()
                            val strMsg: String = resources.getString(R.string.error)
                            Global.showSnackBar(this, strMsg, relMainHolder)
                        }
                    }, { error ->
                        hideProgressDialog()
                        val strMsg: String = resources.getString(R.string.error)
                        Global.showSnackBar(this, strMsg, relMainHolder)
                    })
        }
    }


    //*********************ON ACTIVITY RESULT**********************
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // After a login the reload takes the online path. When a result intent is present, its
        // msgToShow text is shown first.
        if (requestCode == LOGIN_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                Global.showSnackBar(this, data.extras?.getString("msgToShow").toString(), relMainHolder)
            }
            loadCartData()
        } else if (requestCode == requestCodeCart && resultCode == requestCodeCart) {
            loadCartData()
        } else if (requestCode == OPEN_PRODUCT) {
            loadCartData()
        }
    }



    //**********************PROGRESS*************************

    private fun showProgressDialog(activity: Activity) {
        // Skipped during a swipe refresh, since the spinner already shows progress.
        if (!isFromRefresh) {
            val view: View = activity.layoutInflater.inflate(R.layout.dialog_loading_bottom_bar, null)
            // Each call builds a new dialog and stores it in progressDialog, which is the one
            // hideProgressDialog later dismisses.
            progressDialog = Dialog(activity, R.style.MyTheme)
            progressDialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
            progressDialog?.setContentView(view)
            progressDialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            if (!(progressDialog?.isShowing!!)) {
                progressDialog?.show()
                // Not cancelable, so back or an outside touch cannot dismiss it while a request
                // runs.
                progressDialog?.setCancelable(false)
                progressDialog?.setCanceledOnTouchOutside(false)
            }
        }
    }


    /**
     * Handles the swipe case first. If the spinner is running for a swipe load, it is stopped, the
     * flag is reset, and the method returns without touching the dialog, which was never shown for
     * that load.
     */
    private fun hideProgressDialog() {
        if (swipeRefreshLayout != null) {
            if (swipeRefreshLayout.isRefreshing && isFromRefresh) {
                swipeRefreshLayout.isRefreshing = false
                isFromRefresh = false
                return
            }
        }

        if (progressDialog?.isShowing == true) {
            progressDialog?.dismiss()
        }
    }


    override fun onDestroy() {
        // Dismissed before destruction so the dialog window is not left attached to a finished
        // activity.
        progressDialog?.dismiss()
        super.onDestroy()
        // Every subscription is held. Disposing them stops their callbacks from touching
        // views after destroy.
        compositeDisposable.clear()
        if (disposable != null && !disposable!!.isDisposed) {
            disposable!!.dispose()
        }
    }

}

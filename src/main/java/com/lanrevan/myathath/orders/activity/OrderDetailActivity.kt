/*
 * Shows the details of one order or one big-list purchase on a single scrolling screen. onCreate
 * reads the intent extras, builds six fixed tracking statuses, and attaches the items adapter to
 * an empty shared list. It then sends one request: big-list products when a bigListId extra is
 * present, order details otherwise. Rx runs the call on an io thread and delivers the result on
 * the main thread, where the progress dialog is hidden and setBigListData or setData fills the
 * summary rows, showing or hiding each row by its value. setDataKnet fills the payment-gateway
 * rows; the disposable and dialog are fields so onDestroy can release them.
 */
package com.lanrevan.myathath.orders.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.view.Window

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.lanrevan.myathath.R
import com.lanrevan.myathath.helper.BaseActivity
import com.lanrevan.myathath.helper.Global
import com.lanrevan.myathath.helper.Global.fontMedium
import com.lanrevan.myathath.helper.Global.fontNavBar
import com.lanrevan.myathath.helper.Global.fontRegular
import com.lanrevan.myathath.helper.Global.getCountryCurrencyForUrl
import com.lanrevan.myathath.helper.Global.getLanguage
import com.lanrevan.myathath.helper.Global.getUserID
import com.lanrevan.myathath.helper.Global.setPriceWithCurrency
import com.lanrevan.myathath.helper.NetworkUtil
import com.lanrevan.myathath.list_details.model.BigListDetailsResponseModel
import com.lanrevan.myathath.orders.adapter.OrderDetailItemsAdapter
import com.lanrevan.myathath.orders.adapter.TrackOrderAdapter
import com.lanrevan.myathath.orders.model.OrderDetailsResponseModel
import com.lanrevan.myathath.orders.model.PaymentDetails
import com.lanrevan.myathath.orders.model.TrackOrderStatusModel
import com.lanrevan.myathath.product_details.model.ProductDetailDataModel

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_order_details.*

class OrderDetailActivity : BaseActivity() {

    // Order id from the "orderID" extra, empty when absent; inserted unchanged into the
    // get-order-details query string.
    private var strOrderId: String = ""
    // Holds only the most recent dialog; showProgressDialog replaces this reference with a newly
    // built dialog on every call.
    private var progressDialog: Dialog? = null
    // The adapter is given this same list instance, so responses are appended with addAll followed
    // by notifyDataSetChanged instead of assigning a new list; nothing in this class clears it.
    private val arrListItems: ArrayList<ProductDetailDataModel> = ArrayList(0)
    private var adapter: OrderDetailItemsAdapter? = null
    // Only the latest request's subscription is kept; onDestroy disposes whatever it holds.
    private var disposable: Disposable? = null
    // lateinit, so it must be assigned in initializeFields before setTrackOrder or setData read
    // it; both run only after the request that initializeFields itself starts.
    private lateinit var arrListOrderStatus: ArrayList<TrackOrderStatusModel>
    // Passed to the adapter once, when the adapter is built in initializeFields; later assignments
    // in setBigListData (1) and setData (response value) change only this field.
    private var isBigList: Int? = 0
    // Stays null unless the "bigListId" extra exists; a non-null value selects bigListDetails
    // instead of orderDetails.
    private var bigListId: Int? = null

    // setContentView must come first because every later step reads synthetic view properties;
    // initializeFields also starts the network request, so setFonts and the listeners are applied
    // while it is in flight.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order_details)
        initializeToolbar()
        initializeFields()
        setFonts()
        onClickListeners()
    }

    private fun initializeToolbar() {
        txtToolbarHeader.text = resources.getString(com.lanrevan.myathath.R.string.order_details)
        txtToolbarHeader.visibility = View.VISIBLE
        Global.setBackArrowColor(this, ivArrow, linBackArrow)
    }

    // Reads extras, prepares the status list and the items list, then picks which endpoint to
    // call.
    private fun initializeFields() {
        // GET THE  ID FROM BUNDLE
        strOrderId = if (intent.hasExtra("orderID")) {
            // getString yields String?, and toString on a null String? gives the text "null", so
            // an "orderID" extra that is not a string becomes the id "null".
            intent.extras?.getString("orderID").toString()
        } else ""
        isBigList = if (intent.hasExtra("isBigList")) {
            // Bundle.getInt returns 0 when the value is missing or not an int; the safe call makes
            // the result Int?, hence the nullable field.
            intent.extras?.getInt("isBigList")
        } else 0
        bigListId = if (intent.hasExtra("bigListId")) {
            // Only the presence of the key matters here: an extra stored under "bigListId" with a
            // non-int type still yields 0, not null, and so still selects the big-list request.
            intent.extras?.getInt("bigListId")
        } else null

        // Statuses are created with ids "1" to "6"; setData may append a seventh, "7" for
        // cancelled, after the response arrives.
        arrListOrderStatus = ArrayList()
        val model1 = TrackOrderStatusModel(
            id = "1",
            title = getString(com.lanrevan.myathath.R.string.status_pending),
            description = getString(com.lanrevan.myathath.R.string.status_pending_note)
        )
        val model2 = TrackOrderStatusModel(
            id = "2",
            title = getString(com.lanrevan.myathath.R.string.status_accepted),
            description = getString(com.lanrevan.myathath.R.string.status_accepted_note)
        )
        val model3 = TrackOrderStatusModel(
            id = "3",
            title = getString(com.lanrevan.myathath.R.string.status_in_progress),
            description = getString(com.lanrevan.myathath.R.string.status_in_progress_note)
        )
        val model4 = TrackOrderStatusModel(
            id = "4",
            title = getString(com.lanrevan.myathath.R.string.status_ready_for_delivery),
            description = getString(com.lanrevan.myathath.R.string.status_ready_for_delivery_note)
        )
        val model5 = TrackOrderStatusModel(
            id = "5",
            title = getString(com.lanrevan.myathath.R.string.status_out_for_delivery),
            description = getString(com.lanrevan.myathath.R.string.status_out_for_delivery_note)
        )
        val model6 = TrackOrderStatusModel(
            id = "6",
            title = getString(com.lanrevan.myathath.R.string.status_delivered),
            description = getString(com.lanrevan.myathath.R.string.status_delivered_note)
        )

        // The order of these adds is the order the tracking list displays.
        arrListOrderStatus.add(model1)
        arrListOrderStatus.add(model2)
        arrListOrderStatus.add(model3)
        arrListOrderStatus.add(model4)
        arrListOrderStatus.add(model5)
        arrListOrderStatus.add(model6)

        val llm = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        rvItems.layoutManager = llm
        // isBigList is nullable, so 0 is substituted for null before the adapter receives it.
        adapter = OrderDetailItemsAdapter(this, isBigList ?: 0, arrListItems)
        rvItems.adapter = adapter

        // When both extras are supplied, bigListId wins and the orderID is ignored.
        if (bigListId != null)
            bigListDetails()
        else
            orderDetails()
    }

    // Applies the shared typefaces from Global; labels and values in the payment rows use the
    // regular face, section headers and totals the medium face.
    private fun setFonts() {
        txtToolbarHeader.typeface = fontNavBar
        txtLabelShippingAddress.typeface = fontMedium
        txtShipTo.typeface = fontRegular
        txtAddress.typeface = fontRegular
        txtTrackOrder.typeface = fontMedium
        txtLabelItemInfo.typeface = fontMedium
        txtLabelOrderSummary.typeface = fontMedium

        txtWedListName.typeface = fontMedium
        txtLabelOrderNo.typeface = fontRegular
        txtOrderNo.typeface = fontRegular

        txtLabelPaymentDate.typeface = fontRegular
        txtPaymentDate.typeface = fontRegular

        txtLabelSubTotal.typeface = fontRegular
        txtSubTotal.typeface = fontRegular
        txtLabelDelivery.typeface = fontRegular
        txtDelivery.typeface = fontRegular
        txtLabelInstallation.typeface = fontRegular
        txtInstallation.typeface = fontRegular
        txtLabelDiscount.typeface = fontRegular
        txtDiscount.typeface = fontRegular
        txtLabelBottomWallet.typeface = fontRegular
        txtWallet.typeface = fontRegular
        txtLabelCOD.typeface = fontRegular
        txtCOD.typeface = fontRegular
        txtLabelTotal.typeface = fontMedium
        txtTotal.typeface = fontMedium
        txtLabelVat.typeface = fontRegular
        txtVat.typeface = fontRegular
        txtLabelPaymentSummary.typeface = fontMedium

        txtLabelTransID.typeface = fontRegular
        txtTransID.typeface = fontRegular
        txtLabelTrackID.typeface = fontRegular
        txtTrackID.typeface = fontRegular
        txtLabelRefID.typeface = fontRegular
        txtRefID.typeface = fontRegular
        txtLabelPaymentMode.typeface = fontRegular
        txtPaymentMode.typeface = fontRegular
        txtLabelStatus.typeface = fontRegular
        txtStatus.typeface = fontRegular
        txtSendGiftLabel.typeface = fontMedium
        txtInvoiceLabel.typeface = fontRegular
        txtInvoiceValue.typeface = fontRegular
        txtReceiverNameLabel.typeface = fontRegular
        txtReceiverNameValue.typeface = fontRegular
        txtReceiverPhoneLabel.typeface = fontRegular
        txtReceiverPhoneValue.typeface = fontRegular
        txtReceiverMsgLabel.typeface = fontRegular
        txtReceiverMsgValue.typeface = fontRegular
    }

    private fun onClickListeners() {
        linBackArrow.setOnClickListener { onBackPressed() }
        // Toggles the expandable tracking section and swaps the icon to match: ic_dash while
        // expanded, ic_more while collapsed.
        txtTrackOrder.setOnClickListener {
            if (elTrackOrder.isExpanded) {
                elTrackOrder.collapse()
                ivTrackOrder.setImageResource(R.drawable.ic_more)
            } else {
                elTrackOrder.expand()
                ivTrackOrder.setImageResource(R.drawable.ic_dash)
            }
        }
    }

    // A connectivity status of 0 skips the request entirely, with no dialog and no message,
    // leaving the screen as initially laid out. Example query: lang from getLanguage,
    // bigListId=12, then the country and currency suffix appended with no separator added here.
    private fun bigListDetails() {
        if (NetworkUtil.getConnectivityStatus(this) != 0) {
            showProgressDialog(this)
            // Overwrites any earlier subscription reference; only this one is disposed in
            // onDestroy.
            disposable =
                Global.getApiService()
                    .bigListById("big-list-products?lang=${getLanguage(this)}&bigListId=$bigListId${getCountryCurrencyForUrl(this)}")
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                        { result ->
                            hideProgressDialog()
                            // Only status 1 counts as success; any other status, including null,
                            // shows the server message, or an empty snackbar text when the message
                            // is null.
                            if (result != null) {
                                if (result.status != null && result.status == 1)
                                    setBigListData(result)
                                else
                                    Global.showSnackBar(
                                        this,
                                        result.message ?: "",
                                        relMainHolder
                                    )
                            } else {
                                // A null body gets the generic error string rather than a server
                                // message.
                                Global.showSnackBar(this, resources.getString(R.string.error), relMainHolder)
                            }
                        },
                        { error ->
                            println("Error in big list${error.localizedMessage}")
                            // The dialog is hidden before the snackbar on failure as well, so the
                            // screen is never left blocked after an error.
                            hideProgressDialog()
                            Global.showSnackBar(this, resources.getString(R.string.error), relMainHolder)
                        }
                    )
        }
    }

    // Same flow as bigListDetails, but the query also carries the order id and the user id from
    // getUserID.
    private fun orderDetails() {
        if (NetworkUtil.getConnectivityStatus(this) != 0) {
            showProgressDialog(this)
            disposable =
                Global.getApiService()
                    .orderDetail("get-order-details?lang=${getLanguage(this)}&orderId=${strOrderId}&userId=${getUserID(this)}${getCountryCurrencyForUrl(this)}")
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                        { result ->
                            hideProgressDialog()
                            // Status 1 leads to setData; any other status shows the server message
                            // or empty text.
                            if (result != null) {
                                if (result.status != null && result.status == 1)
                                    setData(result)
                                else
                                    Global.showSnackBar(
                                        this,
                                        result.message ?: "",
                                        relMainHolder
                                    )
                            } else {
                                Global.showSnackBar(this, resources.getString(R.string.error), relMainHolder)
                            }
                        },
                        { _ ->
                            hideProgressDialog()
                            // The throwable is discarded here; the user sees only the generic
                            // error string.
                            Global.showSnackBar(this, resources.getString(R.string.error), relMainHolder)
                        }
                    )
        }
    }

    // currentStatus is the response statusId as text; a null statusId arrives as "null" because
    // setData calls toString on a nullable value. A new adapter is built on each call.
    private fun setTrackOrder(currentStatus: String) {
        // After initializeFields the list already holds six entries, so this check passes whenever
        // setData reaches here.
        if (arrListOrderStatus.isNotEmpty()) {
            rvTrackOrder.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
            val adapter = TrackOrderAdapter(this, arrListOrderStatus, currentStatus)
            rvTrackOrder.adapter = adapter
            // Disabling nested scrolling lets this list scroll together with the enclosing
            // nestedScrollView instead of on its own.
            rvTrackOrder.isNestedScrollingEnabled = false
        }
    }

    // Fills the screen for a big list: reveals the content, hides order tracking, shows the gift
    // box titled with the list title, and sets isBigList to 1.
    private fun setBigListData(result: BigListDetailsResponseModel?) {
        if (result?.data != null) {
            isBigList = 1
            nestedScrollView.visibility = View.VISIBLE
            relTrackOrder.visibility = View.GONE
            cvGiftBox.visibility = View.VISIBLE
            txtWedListName.text = result.data?.bigList?.title ?: ""
            // The address block is shown only when the default address has an id; every missing
            // part is passed as an empty string to the formatter.
            if (result.data?.defaultAddress?.id != null) {
                linAddress.visibility = View.VISIBLE
                txtAddress.text = Global.getFormattedAddressForListingWithLabel(
                    this,
                    result.data?.defaultAddress?.notes ?: "",
                    result.data?.defaultAddress?.flat ?: "",
                    result.data?.defaultAddress?.floor ?: "",
                    result.data?.defaultAddress?.building ?: "",
                    result.data?.defaultAddress?.avenue ?: "",
                    result.data?.defaultAddress?.street ?: "",
                    result.data?.defaultAddress?.blockName ?: "",
                    result.data?.defaultAddress?.areaName ?: "",
                    result.data?.defaultAddress?.governorateName ?: "",
                    result.data?.defaultAddress?.countryName ?: ""
                )
            } else
                linAddress.visibility = View.GONE
            // Products are appended to the shared list; an empty or missing list leaves whatever
            // was there and skips the notify.
            if (result.data?.products != null && result.data?.products?.isNotEmpty()!!) {
                arrListItems.addAll(result.data?.products ?: ArrayList(0))
                adapter?.notifyDataSetChanged()
            }

            //ORDER NUMBER
            if (!result.data?.orderNumber.isNullOrEmpty()) {
                // Example: orderNumber "1045" is formatted into order_number_hash; an empty or
                // null number hides the whole row.
                relOrderNo.visibility = View.VISIBLE
                txtOrderNo.text = getString(R.string.order_number_hash, result.data?.orderNumber.toString())
            } else
                relOrderNo.visibility = View.GONE

            //SUB TOTAL
            if (result.data?.subTotal != null && result.data?.subTotal!! > 0) {
                relSubTotal.visibility = View.VISIBLE
                txtSubTotal.text =
                    setPriceWithCurrency(this, Global.doubleToString(result.data?.subTotal))
            } else
                relSubTotal.visibility = View.GONE

            //DELIVERY CHARGE
            if (result.data?.deliveryCharge != null && result.data?.deliveryCharge!! > 0) {
                txtDelivery.text =
                    setPriceWithCurrency(this, Global.doubleToString(result.data?.deliveryCharge))
                relDelivery.visibility = View.VISIBLE
            } else
                relDelivery.visibility = View.GONE

            //INSTALLATION CHARGE
            if (result.data?.installationPrice != null && result.data?.installationPrice!! > 0) {
                txtInstallation.text =
                    setPriceWithCurrency(this, Global.doubleToString(result.data?.installationPrice))
                relInstallation.visibility = View.VISIBLE
            } else
                relInstallation.visibility = View.GONE

            //VAT CHARGE
            if (result.data?.vatCharges != null && result.data?.vatCharges!! > 0) {
                txtVat.text =
                    setPriceWithCurrency(this, Global.doubleToString(result.data?.vatCharges))
                relVat.visibility = View.VISIBLE
            } else
                relVat.visibility = View.GONE

            //DISCOUNT CHARGE
            if (result.data?.discountPrice != null && result.data?.discountPrice!! > 0) {
                // Discount and wallet amounts are displayed with a leading minus sign prepended to
                // the formatted price.
                txtDiscount.text =
                    "-" + setPriceWithCurrency(this, Global.doubleToString(result.data?.discountPrice))
                relDiscount.visibility = View.VISIBLE
            } else
                relDiscount.visibility = View.GONE

            //WALLET
            if (result.data?.wallet?.walletAmountApplied != null && result.data?.wallet?.walletAmountApplied!! > 0) {
                txtWallet.text =
                    "-" + setPriceWithCurrency(
                        this,
                        Global.doubleToString(result.data?.wallet?.walletAmountApplied)
                    )
                relWallet.visibility = View.VISIBLE
            } else
                relWallet.visibility = View.GONE

            //COD CHARGE
            if (result.data?.codCost != null && result.data?.codCost!! > 0) {
                txtCOD.text = setPriceWithCurrency(this, Global.doubleToString(result.data?.codCost))
                relCOD.visibility = View.VISIBLE
            } else
                relCOD.visibility = View.GONE

            //TOTAL
            if (result.data?.total != null && result.data?.total!! > 0) {
                txtTotal.text = setPriceWithCurrency(this, Global.doubleToString(result.data?.total))
                relTotal.visibility = View.VISIBLE
            } else
                relTotal.visibility = View.GONE

            //PAYMENT MODE
            if (result.data?.paymentMode.isNullOrEmpty())
                relPaymentMode.visibility = View.GONE
            else {
                relPaymentMode.visibility = View.VISIBLE
                if (result.data?.paymentMode.toString().lowercase() == "c") {
                    txtPaymentMode.text = resources.getString(R.string.cash_on_delivery)
                    // For cash on delivery the payment-date label is replaced by order_placed_on
                    // with an empty argument.
                    txtLabelPaymentDate.text = resources.getString(R.string.order_placed_on, "")
                } else if (result.data?.paymentMode.toString().lowercase() == "w")
                    txtPaymentMode.text = getString(R.string.wallet)
                else if (result.data?.paymentMode.toString().lowercase() == "k")
                    txtPaymentMode.text = getString(R.string.knet)
                else if (result.data?.paymentMode.toString().lowercase() == "cc")
                    txtPaymentMode.text = getString(R.string.credit_card)
                else if (result.data?.wallet?.walletAmountApplied?.let { it > 0 } == true && result.data?.discountPrice?.let { it > 0 } == true)
                    txtPaymentMode.text = getString(R.string.wallet_promo)
                else if (result.data?.discountPrice?.let { it > 0 } == true)
                    txtPaymentMode.text = getString(R.string.promo_code)
            }

            // PAYMENT DETAILS
            if (!result.data?.paymentDetails?.paymentID.isNullOrEmpty()) {
                setDataKnet(result.data?.paymentDetails!!)
            } else {
                // Without a payment id, this big-list path hides the gateway rows and also the
                // payment-summary label, the separators and the order-summary header.
                relTransID.visibility = View.GONE
                relRefID.visibility = View.GONE
                relTrackID.visibility = View.GONE
                relStatus.visibility = View.GONE
                txtLabelPaymentSummary.visibility = View.GONE
                viewOrderSummary.visibility = View.GONE
                viewItemsInfo.visibility = View.GONE
                txtLabelOrderSummary.visibility = View.GONE
                //PAYMENT DATE
                if (!result.data?.paymentDetails?.paymentDate.isNullOrEmpty()) {
                    relPaymentDate.visibility = View.VISIBLE
                    // The date text is passed to Global.getFormattedDateWithSuffix together with
                    // this fixed pattern string.
                    txtPaymentDate.text = Global.getFormattedDateWithSuffix(
                        "yyyy-MM-dd'T'hh:mm:ss.SSS'Z'",
                        result.data?.paymentDetails?.paymentDate ?: ""
                    )
                } else
                    relPaymentDate.visibility = View.GONE
            }
        }
    }

    // Fills the screen for a regular order: tracking, gift and big-list markers, address, amounts,
    // items and payment information.
    private fun setData(result: OrderDetailsResponseModel?) {
        if (result?.data != null) {
            // Overwritten from the response and may be null; the adapter keeps the value it
            // received at construction.
            isBigList = result.data?.isBigList

            nestedScrollView.visibility = View.VISIBLE
            relTrackOrder.visibility = View.VISIBLE
            // statusId is compared as text, so a numeric 7 or the string "7" both append the
            // cancelled status after the six defaults before the tracking list is built.
            if (result.data?.statusId.toString() == "7") {
                val model = TrackOrderStatusModel(
                    id = "7",
                    title = getString(com.lanrevan.myathath.R.string.status_cancelled),
                    description = getString(com.lanrevan.myathath.R.string.status_cancelled_note)
                )
                arrListOrderStatus.add(model)
            }
            setTrackOrder(result.data?.statusId.toString())

            // Only isBigList equal to 1 shows the gift box, captioned with bought_for and the
            // owner's name.
            if (result.data?.isBigList != null && result.data?.isBigList == 1) {
                cvGiftBox.visibility = View.VISIBLE
                txtWedListName.text =
                    getString(
                        R.string.bought_for,
                        result.data?.bigListOwnerName ?: ""
                    )
            } else
                cvGiftBox.visibility = View.GONE

            // Any isGift value other than "1", including null, hides the whole gift block.
            if (result.data?.isGift != "1")
                linGift.visibility = View.GONE
            else {
                linGift.visibility = View.VISIBLE
                txtInvoiceValue.text =
                    if (result.data?.hideInvoice == "1") getString(R.string.yes) else getString(R.string.no)
                txtReceiverNameValue.text = result.data?.receiverName
                // The receiver message row is hidden for a null or empty message instead of
                // showing blank text.
                if (result.data?.message.isNullOrEmpty()) relReceiverMsg.visibility =
                    View.GONE else {
                    txtReceiverMsgValue.text = result.data?.message
                    relReceiverMsg.visibility = View.VISIBLE
                }
                txtReceiverPhoneValue.text = result.data?.receiverPhone
            }

            // Same address formatting as the big-list path, but this one passes stateName in the
            // position where the big-list path passes governorateName.
            if (result.data?.shippingAddress?.id != null) {
                linAddress.visibility = View.VISIBLE
                txtAddress.text = Global.getFormattedAddressForListingWithLabel(
                    this,
                    result.data?.shippingAddress?.notes ?: "",
                    result.data?.shippingAddress?.flat ?: "",
                    result.data?.shippingAddress?.floor ?: "",
                    result.data?.shippingAddress?.building ?: "",
                    result.data?.shippingAddress?.avenue ?: "",
                    result.data?.shippingAddress?.street ?: "",
                    result.data?.shippingAddress?.blockName ?: "",
                    result.data?.shippingAddress?.areaName ?: "",
                    result.data?.shippingAddress?.stateName ?: "",
                    result.data?.shippingAddress?.countryName ?: ""
                )
            } else
                linAddress.visibility = View.GONE

            //ORDER NUMBER
            txtOrderNo.text = getString(R.string.order_number_hash, result.data?.orderNumber ?: "")

            //SUB TOTAL
            txtSubTotal.text = setPriceWithCurrency(this, Global.doubleToString(result.data?.subTotal))

            //DELIVERY CHARGE
            if (result.data?.deliveryCharge != null && result.data?.deliveryCharge!! > 0) {
                // Unlike the order number, subtotal and total, which are written unconditionally,
                // delivery is shown only for a positive value; 0 hides the row.
                txtDelivery.text = setPriceWithCurrency(
                    this,
                    Global.doubleToString(
                        result.data?.deliveryCharge
                    )
                )
                relDelivery.visibility = View.VISIBLE
            } else
                relDelivery.visibility = View.GONE

            //INSTALLATION CHARGE
            if (result.data?.installationPrice != null && result.data?.installationPrice!! > 0) {
                txtInstallation.text =
                    setPriceWithCurrency(
                        this,
                        Global.doubleToString(
                            result.data?.installationPrice
                        )
                    )
                relInstallation.visibility = View.VISIBLE
            } else
                relInstallation.visibility = View.GONE

            //VAT CHARGE
            if (result.data?.vatCharges != null && result.data?.vatCharges!! > 0) {
                txtVat.text =
                    setPriceWithCurrency(this, Global.doubleToString(result.data?.vatCharges))
                relVat.visibility = View.VISIBLE
            } else
                relVat.visibility = View.GONE

            //DISCOUNT CHARGE
                if (result.data?.discountPrice != null && result.data?.discountPrice!! > 0) {
                    // Shown with a leading minus for any positive discount; zero or null hides the
                    // row.
                    txtDiscount.text =
                        "-" + setPriceWithCurrency(
                            this,
                            Global.doubleToString(result.data?.discountPrice)
                        )
                    relDiscount.visibility = View.VISIBLE
                } else
                    relDiscount.visibility = View.GONE

            //WALLET
            if (result.data?.wallet?.walletAmountApplied != null && result.data?.wallet?.walletAmountApplied!! > 0) {
                // Wallet amount applied is shown negated with a leading minus, only when above
                // zero.
                txtWallet.text =
                    "-" + setPriceWithCurrency(
                        this,
                        Global.doubleToString(result.data?.wallet?.walletAmountApplied)
                    )
                relWallet.visibility = View.VISIBLE
            } else
                relWallet.visibility = View.GONE

            //COD CHARGE
            if (result.data?.codCost != null && result.data?.codCost!! > 0) {
                txtCOD.text = setPriceWithCurrency(this, Global.doubleToString(result.data?.codCost))
                relCOD.visibility = View.VISIBLE
            } else
                relCOD.visibility = View.GONE

            //TOTAL
            txtTotal.text = setPriceWithCurrency(this, Global.doubleToString(result.data?.total))

            // Items are appended after the totals are written; a null or empty items list leaves
            // the RecyclerView unchanged.
            if (result.data?.items != null && result.data?.items?.isNotEmpty()!!) {
                arrListItems.addAll(result.data?.items ?: ArrayList(0))
                adapter?.notifyDataSetChanged()
            }

            //PAYMENT MODE
            if (result.data?.paymentMode.isNullOrEmpty())
                relPaymentMode.visibility = View.GONE
            else {
                // Unlike the big-list path, an unrecognised code is shown as its raw text instead
                // of falling back to the wallet and promo checks.
                relPaymentMode.visibility = View.VISIBLE
                if (result.data?.paymentMode.toString().lowercase() == "c") {
                    txtPaymentMode.text = resources.getString(R.string.cash_on_delivery)
                    txtLabelPaymentDate.text = resources.getString(R.string.order_placed_on, "")
                } else if (result.data?.paymentMode.toString().lowercase() == "w")
                    txtPaymentMode.text = getString(R.string.wallet)
                else if (result.data?.paymentMode.toString().lowercase() == "k")
                    txtPaymentMode.text = getString(R.string.knet)
                else if (result.data?.paymentMode.toString().lowercase() == "cc")
                    txtPaymentMode.text = getString(R.string.credit_card)
                else
                    txtPaymentMode.text = result.data?.paymentMode ?: ""
            }

            // PAYMENT DETAILS
            if (!result.data?.paymentDetails?.paymentID.isNullOrEmpty()) {
                // setDataKnet handles the gateway rows, the payment date and the payment-mode
                // visibility for this case.
                setDataKnet(result.data?.paymentDetails!!)
            } else {
                // Without a payment id, the gateway rows are hidden but the payment-summary label
                // stays visible, which differs from the big-list path.
                relTransID.visibility = View.GONE
                relRefID.visibility = View.GONE
                relTrackID.visibility = View.GONE
                relStatus.visibility = View.GONE
                txtLabelPaymentSummary.visibility = View.VISIBLE
                //PAYMENT DATE
                if (!result.data?.paymentDetails?.paymentDate.isNullOrEmpty()) {
                    relPaymentDate.visibility = View.VISIBLE
                    txtPaymentDate.text = Global.getFormattedDateWithSuffix(
                        "yyyy-MM-dd'T'hh:mm:ss.SSS'Z'",
                        result.data?.paymentDetails?.paymentDate ?: ""
                    )
                } else
                    relPaymentDate.visibility = View.GONE
            }
        }
    }

    // Each of the five gateway fields shows its row only when non-empty and hides it otherwise. It
    // also forces relPaymentMode visible, overriding the earlier hide for an empty payment mode,
    // because it runs after that block.
    private fun setDataKnet(paymentDetails: PaymentDetails) {
        if (paymentDetails.result.isNullOrEmpty()) relStatus.visibility = View.GONE else {
            relStatus.visibility = View.VISIBLE
            txtStatus.text = paymentDetails.result
        }
        if (paymentDetails.transactionId.isNullOrEmpty()) relTransID.visibility = View.GONE else {
            relTransID.visibility = View.VISIBLE
            txtTransID.text = paymentDetails.transactionId
        }
        relPaymentMode.visibility = View.VISIBLE
        if (paymentDetails.trackId.isNullOrEmpty()) relTrackID.visibility = View.GONE else {
            relTrackID.visibility = View.VISIBLE
            txtTrackID.text = paymentDetails.trackId
        }
        // An empty date hides relPaymentDate even if an earlier step had shown it.
        if (paymentDetails.paymentDate.isNullOrEmpty()) relPaymentDate.visibility = View.GONE else {
            relPaymentDate.visibility = View.VISIBLE
            txtPaymentDate.text = Global.getFormattedDateWithSuffix(
                "yyyy-MM-dd'T'hh:mm:ss.SSS'Z'",
                paymentDetails.paymentDate
            )
        }
        if (paymentDetails.ref.isNullOrEmpty()) relRefID.visibility = View.GONE else {
            relRefID.visibility = View.VISIBLE
            txtRefID.text = paymentDetails.ref
        }
    }

    // Builds a new non-titled dialog with a transparent window around the loading layout on each
    // call; inflating with a null root is why the lint warning is suppressed.
    private fun showProgressDialog(activity: Activity) {
        val vi = activity.layoutInflater
        @SuppressLint("InflateParams") val v = vi.inflate(R.layout.dialog_loading, null)
        progressDialog = Dialog(activity, R.style.MyTheme)
        progressDialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        progressDialog?.setContentView(v)
        progressDialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // A newly built dialog is not yet showing, so it is shown, then made non-cancelable so the
        // back key and outside touches cannot dismiss it during the request.
        if (progressDialog != null && !progressDialog!!.isShowing) {
            progressDialog?.show()
            progressDialog?.setCancelable(false)
            progressDialog?.setCanceledOnTouchOutside(false)
        }
    }

    private fun hideProgressDialog() {
        // Acts only on the most recent dialog; does nothing when none was created or it is already
        // dismissed.
        if (progressDialog != null && progressDialog!!.isShowing) {
            progressDialog?.dismiss()
        }
    }

    // Disposing stops result callbacks from reaching views of a destroyed activity, and dismissing
    // the dialog keeps its window from outliving the activity.
    override fun onDestroy() {
        super.onDestroy()
        if (disposable != null && !disposable?.isDisposed!!) disposable?.dispose()
        hideProgressDialog()
    }
}

/*
 * Runs the checkout screen: it renders the order's address, items, price breakdown, wallet, promo
 * code, gift options and payment methods from a CheckItemStockDataModel passed in the intent, then
 * places the order. Each successful server reply for a stock recheck, coupon, wallet change or
 * big-list completion replaces checkoutDataModel and reruns setPrice and setPaymentMethods, so the
 * cached totals and the views stay in step. The type value picks the path: 3 uses the regular
 * endpoints, 1 the big-list ones, and other values open PaymentWebActivity directly. Address
 * screens report back through onActivityResult, and every API call shares one progress dialog and
 * one disposable.
 */
package com.lanrevan.myathath.checkout.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.Window
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.lanrevan.myathath.R
import com.lanrevan.myathath.address.activity.AddressListingActivity
import com.lanrevan.myathath.address.activity.MapLocationActivity
import com.lanrevan.myathath.address.model.AddressListingDataModel
import com.lanrevan.myathath.cart.model.CheckItemStockDataModel
import com.lanrevan.myathath.cart.model.CheckItemStockDefaultAddressModel
import com.lanrevan.myathath.cart.model.CheckItemStockItemModel
import com.lanrevan.myathath.cart.model.CheckItemStockPaymentMethods
import com.lanrevan.myathath.cart.model.CheckItemStockRequestModel
import com.lanrevan.myathath.checkout.adapter.ItemsAdapter
import com.lanrevan.myathath.checkout.adapter.PaymentInfoAdapter
import com.lanrevan.myathath.checkout.interfaces.CheckoutInterface
import com.lanrevan.myathath.checkout.model.ApplyWalletRequestModel
import com.lanrevan.myathath.checkout.model.PlaceBigListOrderRequestModel
import com.lanrevan.myathath.checkout.model.PlaceOrderRequestModel
import com.lanrevan.myathath.checkout.model.RedeemCouponRequestModel
import com.lanrevan.myathath.helper.BaseActivity
import com.lanrevan.myathath.helper.Constants
import com.lanrevan.myathath.helper.Global
import com.lanrevan.myathath.helper.NetworkUtil
import com.lanrevan.myathath.helper.events.CustomEvents
import com.lanrevan.myathath.list_details.model.BigListCompleteRequestModel
import com.lanrevan.myathath.order_summary.activity.OrderConfirmationActivity
import com.lanrevan.myathath.payment.PaymentWebActivity

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import net.cachapa.expandablelayout.ExpandableLayout

/**
 * All state lives in the fields below and is only touched on the main thread, because every API
 * reply is observed on AndroidSchedulers.mainThread() before it updates fields or views.
 */
class CheckoutActivity : BaseActivity() {
    /**
     * Both adapters are built once in initializeFields around arrListItems and arrListPayments.
     * Later refreshes clear and refill those same lists and call notifyDataSetChanged, so
     * replacing the list objects would leave the adapters showing stale rows.
     */
    private var adapterItems: ItemsAdapter? = null
    private var adapterPayments: PaymentInfoAdapter? = null

    /**
     * The latest order snapshot. It starts from the intent extra and is replaced by every
     * successful stock, coupon, wallet or big-list reply. When it is null, setPrice reads every
     * amount as zero and hides the optional rows.
     */
    private var checkoutDataModel: CheckItemStockDataModel? = null
    /**
     * Rows shown by the two adapters; they are only cleared and refilled in place, never
     * reassigned.
     */
    private var arrListItems: ArrayList<CheckItemStockItemModel> = ArrayList()
    private var arrListPayments: ArrayList<CheckItemStockPaymentMethods> = ArrayList()
    /**
     * Copies taken by setPrice. totalAmount decides whether a payment method must be chosen and
     * whether checkoutApi sends "W"; codCharges is added to the shown total only while the "C"
     * method is selected.
     */
    private var totalAmount = 0.0
    private var codCharges = 0.0
    private var vatCharges = 0.0
    /**
     * walletTotalAmount gates the Use action, walletRemainingAmount is the balance shown in
     * brackets, and walletAppliedAmount above zero switches the wallet button to Remove. setPrice
     * refreshes all three from the model.
     */
    private var walletTotalAmount = 0.0
    private var walletRemainingAmount = 0.0
    private var walletAppliedAmount = 0.0
    /**
     * Code of the tapped payment method, empty until the user picks one. It survives model
     * refreshes so setPaymentMethods can mark the same method again, and it is sent unchanged to
     * the order endpoints.
     */
    private var selectedPaymentMethods = ""
    /**
     * Zero when the launching intent has no orderID extra; it is sent in every stock, coupon,
     * wallet and checkout request.
     */
    private var orderID: Int = 0
    /**
     * Big-list identifier from the intent, empty when absent; only the big-list order, big-list
     * wallet and completion requests send it.
     */
    private var strBigListId: String = ""

    /**
     * requestCodeAddress is shared by the address list and the map screen, so both answers land in
     * the same branch of onActivityResult. requestCodeCart is used here as the result code this
     * screen hands back when it finishes.
     */
    private val requestCodeAddress = 1000
    private val PAYMENT_REQUEST = 1001
    private val requestCodeCart = 709

    private var progressDialog: Dialog? = null
    private var disposable: Disposable? = null // Used to store the subscription of the API method.

    /**
     * Defaults to 3 when the intent has no type extra. In this screen 3 enables promo, gift and
     * the regular endpoints, 1 the big-list endpoints, 2 hides the address section, and any other
     * value makes Proceed open PaymentWebActivity directly.
     */
    private var type: Int? = 3 //1 for BigList

    /**
     * hideInvoice only drives the invoice toggle; checkoutApi reads the checkbox itself into
     * strHideInvoice. isGift is "1" while the gift panel is expanded and "0" otherwise, and these
     * string flags are sent to the server unchanged.
     */
    private var hideInvoice = false
    private var isGift = "0"
    private var strHideInvoice = "0"
    private var strReceiverName = ""
    private var strReceiverPhone = ""
    private var strMessage = ""
    /**
     * Empty means no address is chosen, which blocks Proceed for types 3 and 1. setAddress is the
     * only place that sets or clears it.
     */
    private var shippingAddressID: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_checkout)
        initializeToolbar()
        // initializeFields needs the layout inflated by setContentView and renders the intent's
        // model; listeners are attached last, after the views hold their first values.
        initializeFields()
        setFonts()
        onClickListeners()

    }

    /**
     * Shows the toolbar title and lets Global style the back arrow and its container.
     */
    private fun initializeToolbar() {
        //setting the title
        findViewById<TextView>(R.id.txtToolbarHeader).text =
            resources.getString(R.string.checkout)

        findViewById<TextView>(R.id.txtToolbarHeader).visibility = View.VISIBLE
        // set the back arrow with respect to language
        Global.setBackArrowColor(
            this, findViewById<ImageView>(R.id.ivArrow),
            findViewById<LinearLayout>(R.id.linBackArrow)
        )
    }

    /**
     * Reads the launch extras, wires both RecyclerViews, toggles sections by type and renders the
     * first snapshot. Any extra missing from the intent leaves the field's default in place.
     */
    private fun initializeFields() {

        if (intent.hasExtra("orderID")) {
            orderID = intent.getIntExtra("orderID", 0)
        }

        if (intent.hasExtra("bigListId")) {
            // getString yields null for a missing or non-string value, and toString on that null
            // produces the text "null", not an empty string.
            strBigListId = intent?.extras?.getString("bigListId").toString()
        }

        if (intent.hasExtra("type")) {
            // The value is reached through nullable extras, so type stays Int? and every later
            // check tests type != null before comparing.
            type = intent?.extras?.getInt("type")
        }

        if (intent.hasExtra("checkoutDataModel")) {
            // The safe cast leaves checkoutDataModel null when the extra holds some other type,
            // instead of throwing.
            checkoutDataModel =
                intent.getSerializableExtra("checkoutDataModel") as? CheckItemStockDataModel
        }

        // Adds the underline flag on top of whatever paint flags the view already has.
        findViewById<TextView>(R.id.txtChange).paintFlags =
            findViewById<TextView>(R.id.txtChange).paintFlags or Paint.UNDERLINE_TEXT_FLAG

        val linearLayoutManagerItems = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        findViewById<RecyclerView>(R.id.rvItems).layoutManager = linearLayoutManagerItems
        // checkoutInterface is a property set during construction, so it already exists here
        // although it is declared lower in the class; both adapters report taps through it.
        adapterItems = ItemsAdapter(arrListItems, checkoutInterface, this)
        findViewById<RecyclerView>(R.id.rvItems).adapter = adapterItems

        val linearLayoutManagerPayments = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        findViewById<RecyclerView>(R.id.rvPayment).layoutManager = linearLayoutManagerPayments
        adapterPayments = PaymentInfoAdapter(arrListPayments, checkoutInterface)
        findViewById<RecyclerView>(R.id.rvPayment).adapter = adapterPayments

        // The arrows leading to detail screens are turned 180 degrees for any app language other
        // than English.
        if (!Global.isEnglishLanguage(this)) {
            findViewById<ImageView>(R.id.imgArrowAddress).rotation = 180.toFloat()
            findViewById<ImageView>(R.id.imgDeliverMultipleAddress).rotation = 180.toFloat()
        }


        // Type 3 shows the promo code, payment and gift sections. Every other type hides promo and
        // gift, and keeps the payment section only for type 1.
        if (type != null && type == 3) {
            findViewById<View>(R.id.viewPromoCode).visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.relPromoCode).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.linPayment).visibility = View.VISIBLE
            findViewById<TextView>(R.id.txtLabelPromoCode).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.linSendAsGift).visibility = View.VISIBLE

        } else {
            findViewById<View>(R.id.viewPromoCode).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.relPromoCode).visibility = View.GONE
            findViewById<LinearLayout>(R.id.linPayment).visibility =
                if (type != null && type == 1) View.VISIBLE else View.GONE
            findViewById<TextView>(R.id.txtLabelPromoCode).visibility = View.GONE
            findViewById<LinearLayout>(R.id.linSendAsGift).visibility = View.GONE
        }

        //for wallet show/hides
        if (type != null && type == 1) {
            // Types 1 and 3 are the two with wallet endpoints in this screen, so only they show
            // the wallet block.
            findViewById<RelativeLayout>(R.id.relWalletViews).visibility = View.VISIBLE
        } else if (type != null && type == 3) {
            findViewById<RelativeLayout>(R.id.relWalletViews).visibility = View.VISIBLE
        } else {
            findViewById<RelativeLayout>(R.id.relWalletViews).visibility = View.GONE
        }

        // Renders the first snapshot. setPrice must have filled totalAmount and codCharges before
        // the user can pick a payment method, because the selection handler adds them for the
        // shown total.
        setAddress(checkoutDataModel?.defaultAddress)
        setPrice()
        setItems(checkoutDataModel)
        setPaymentMethods(checkoutDataModel)

        // Logs the checkout-started event with the item count and total; size.toString() gives
        // "null" when the cart is missing. An exception raised while logging is caught and
        // dropped, so the screen still opens.
        try {
            CustomEvents.eventInitiatedCheckout(
                this,
                orderID,
                checkoutDataModel?.cart?.items?.size.toString(),
                Global.doubleToString(checkoutDataModel?.total)
            )


        } catch (ex: Exception) {
        }
    }

    /**
     * Assigns the shared Global typefaces. Every view is looked up by id, so this must run after
     * setContentView.
     */
    private fun setFonts() {
        findViewById<TextView>(R.id.txtToolbarHeader).typeface = Global.fontNavBar
        findViewById<TextView>(R.id.txtProceedToPay).typeface = Global.fontButton

        findViewById<TextView>(R.id.txtLabelShippingAddress).typeface = Global.fontMedium
        findViewById<TextView>(R.id.txtChange).typeface = Global.fontMedium

        findViewById<TextView>(R.id.txtShipTo).typeface = Global.fontRegular
        findViewById<TextView>(R.id.txtAddress).typeface = Global.fontRegular
        findViewById<TextView>(R.id.txtDeliverToMultipleAddress).typeface = Global.fontRegular

        findViewById<TextView>(R.id.txtLabelItemInfo).typeface = Global.fontMedium
        findViewById<TextView>(R.id.txtLabelPromoCode).typeface = Global.fontMedium
        findViewById<EditText>(R.id.edtPromoCode).typeface = Global.fontRegular
        findViewById<TextView>(R.id.txtApply).typeface = Global.fontButton

        findViewById<TextView>(R.id.txtLabelWallet).typeface = Global.fontMedium
        findViewById<TextView>(R.id.txtMyBalance).typeface = Global.fontRegular
        findViewById<TextView>(R.id.txtMyBalanceAmount).typeface = Global.fontMedium
        findViewById<TextView>(R.id.txtUseWallet).typeface = Global.fontRegular

        findViewById<TextView>(R.id.txtLabelPaymentInfo).typeface = Global.fontMedium

        findViewById<TextView>(R.id.txtLabelPriceInfo).typeface = Global.fontMedium
        findViewById<TextView>(R.id.txtLabelSubTotal).typeface = Global.fontRegular
        findViewById<TextView>(R.id.txtSubTotal).typeface = Global.fontRegular
        findViewById<TextView>(R.id.txtLabelInstallationCharge).typeface = Global.fontRegular
        findViewById<TextView>(R.id.txtInstallationCharge).typeface = Global.fontRegular
        findViewById<TextView>(R.id.txtLabelDeliveryCharges).typeface = Global.fontRegular
        findViewById<TextView>(R.id.txtDeliveryCharges).typeface = Global.fontRegular
        findViewById<TextView>(R.id.txtLabelDiscount).typeface = Global.fontRegular
        findViewById<TextView>(R.id.txtDiscount).typeface = Global.fontRegular
        findViewById<TextView>(R.id.txtWallet).typeface = Global.fontRegular
        findViewById<TextView>(R.id.txtLabelBottomWallet).typeface = Global.fontRegular
        findViewById<TextView>(R.id.txtLabelCOD).typeface = Global.fontRegular
        findViewById<TextView>(R.id.txtCOD).typeface = Global.fontRegular
        findViewById<TextView>(R.id.txtLabelVat).typeface = Global.fontRegular
        findViewById<TextView>(R.id.txtVat).typeface = Global.fontRegular
        findViewById<TextView>(R.id.txtLabelTotal).typeface = Global.fontMedium
        findViewById<TextView>(R.id.txtTotal).typeface = Global.fontMedium

        findViewById<TextView>(R.id.txtAddNewAddress).typeface = Global.fontButton

        findViewById<TextView>(R.id.txtLabelGift).typeface = Global.fontMedium
        findViewById<EditText>(R.id.edtRecipientName).typeface = Global.fontRegular
        findViewById<EditText>(R.id.edtRecipientContactNumber).typeface = Global.fontRegular
        findViewById<EditText>(R.id.edtMessage).typeface = Global.fontRegular
        findViewById<TextView>(R.id.txtInvoice).typeface = Global.fontBold
        findViewById<TextView>(R.id.txtWordCount).typeface = Global.fontRegular

    }

    /**
     * Attaches every click and text listener. Several toggles are driven by current UI state, such
     * as a button label or the gift panel's expanded flag, rather than by separate fields.
     */
    @SuppressLint("SetTextI18n")
    private fun onClickListeners() {

        // Back Button Click Listener
        findViewById<LinearLayout>(R.id.linBackArrow).setOnClickListener {
            // Routes the toolbar arrow through the same override as the system back key, so both
            // finish with requestCodeCart.
            onBackPressed()
        }

        // Message character counter
        findViewById<EditText>(R.id.edtMessage).addTextChangedListener(object : TextWatcher {
            // Recounts from the EditText on each change: with 37 characters typed the label reads
            // 37/140. The watcher only displays the limit and does not trim the text.
            override fun afterTextChanged(s: Editable?) {
                findViewById<TextView>(R.id.txtWordCount).text =
                    findViewById<EditText>(R.id.edtMessage).length().toString() + "/" + "140"
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })

        // Proceed validates by type before calling the server. For types 3 and 1 an address must
        // be set and, when totalAmount is above zero, a payment method chosen; type 3 also checks
        // the gift fields. Any other type skips validation.
        findViewById<TextView>(R.id.txtProceedToPay).setOnClickListener {

            if (type != null && type == 3) { //go to checkout api directly
                if (shippingAddressID.isEmpty()) {
                    Global.showSnackBar(
                        this,
                        resources.getString(R.string.please_select_address),
                        findViewById(R.id.relMainHolder)
                    )
                    return@setOnClickListener
                }

                //Check for validations
                if (totalAmount > 0) {
                    if (selectedPaymentMethods.isEmpty()) {
                        //Total is more than 0, selection is necessary, show error
                        Global.showSnackBar(
                            this,
                            resources.getString(R.string.please_select_payment_method),
                            findViewById(R.id.relMainHolder)
                        )
                        return@setOnClickListener
                    }
                }

                //if order is sent as gift
                if (isGift == "1") {
                    if (findViewById<EditText>(R.id.edtRecipientName).text.isNullOrEmpty()) {
                        Global.showSnackBar(
                            this,
                            resources.getString(R.string.plz_enter_recipient_name),
                            findViewById(R.id.relMainHolder)
                        )
                        return@setOnClickListener
                    } else if (findViewById<EditText>(R.id.edtRecipientContactNumber).text.isNullOrEmpty()) {
                        Global.showSnackBar(
                            this,
                            resources.getString(R.string.plz_enter_recipient_contact),
                            findViewById(R.id.relMainHolder)
                        )
                        return@setOnClickListener
                    } else if (!Global.isValidPhone(
                            findViewById<EditText>(R.id.edtRecipientContactNumber).text.toString()
                                .trim()
                        )
                    ) {
                        Global.showSnackBar(
                            this,
                            resources.getString(R.string.plz_enter_valid_recipient_contact),
                            findViewById(R.id.relMainHolder)
                        )
                        return@setOnClickListener
                    }

                    // checkoutApi reads the gift and invoice inputs itself, so nothing needs to be
                    // passed here.
                    checkoutApi()

                } else { //order is not a gift
                    checkoutApi()
                }

            } else if (type != null && type == 1) { //if type big list

                // Big-list orders repeat the address and payment checks but have no gift fields to
                // validate.
                if (shippingAddressID.isEmpty()) {
                    Global.showSnackBar(
                        this,
                        resources.getString(R.string.please_select_address),
                        findViewById(R.id.relMainHolder)
                    )
                    return@setOnClickListener
                }

                //Check for validations
                if (totalAmount > 0) {
                    if (selectedPaymentMethods.isEmpty()) {
                        //Total is more than 0, selection is necessary, show error
                        Global.showSnackBar(
                            this,
                            resources.getString(R.string.please_select_payment_method),
                            findViewById(R.id.relMainHolder)
                        )
                        return@setOnClickListener
                    }

                }

                // Places the big-list order; its reply decides between the confirmation screen and
                // web payment.
                checkoutBigList()

            } else {

                // For any other type the intent's model goes straight to the web payment screen,
                // and its result is handled under PAYMENT_REQUEST in onActivityResult.
                val intent = Intent(this@CheckoutActivity, PaymentWebActivity::class.java)
                intent.putExtra("orderInfo", checkoutDataModel)
                startActivityForResult(intent, PAYMENT_REQUEST)
            }

        }

        //change address
        findViewById<TextView>(R.id.txtChange).setOnClickListener {
            // Opens the saved address list flagged as coming from checkout; the chosen address
            // returns through requestCodeAddress.
            val addressListingWs = Intent(this@CheckoutActivity, AddressListingActivity::class.java)
            addressListingWs.putExtra("isFromCheckout", "yes")
            startActivityForResult(addressListingWs, requestCodeAddress)
        }

        // Started without a request code, so nothing done there comes back to this screen's state.
        findViewById<RelativeLayout>(R.id.relMultipleAddress).setOnClickListener {
            val addressListingWs =
                Intent(this@CheckoutActivity, CheckoutMultipleAddressActivity::class.java)
            startActivity(addressListingWs)
        }

        // Add New Address
        findViewById<TextView>(R.id.txtAddNewAddress).setOnClickListener {
            // Creating a new address uses the same request code as the list, so onActivityResult
            // handles both answers alike.
            val mapWs = Intent(this@CheckoutActivity, MapLocationActivity::class.java)
            mapWs.putExtra("isFromCheckout", "yes")
            startActivityForResult(mapWs, requestCodeAddress)
        }

        //use wallet
        findViewById<CardView>(R.id.cvUseWallet).setOnClickListener {
            // The wallet button toggles by its own label, which setPrice sets to Remove when
            // walletAppliedAmount is above zero and to Use otherwise. An empty argument asks the
            // server to remove the wallet.
            if (findViewById<TextView>(R.id.txtUseWallet).text.toString() == resources.getString(
                    R.string.use
                )
            ) {
                // Applying needs a positive wallet total; types other than 3 and 1 fall through
                // with no request.
                if (walletTotalAmount > 0) {
                    if (type != null && type == 3) {
                        applyWallet("wallet")
                    } else if (type != null && type == 1) {
                        applyBigListWallet("wallet")
                    }

                } else {
                    Global.showSnackBar(
                        this,
                        resources.getString(R.string.cannot_apply_wallet),
                        findViewById(R.id.relMainHolder)
                    )
                }

            } else {
                if (type != null && type == 3) {
                    applyWallet("")
                } else if (type != null && type == 1) {
                    applyBigListWallet("")
                }

            }
        }

        //apply promo
        findViewById<TextView>(R.id.txtApply).setOnClickListener {
            // The emptiness check runs before the apply or remove choice. It still passes on
            // Remove because setPrice leaves the applied code in the disabled field; only its
            // not-applied branch clears the text.
            if (findViewById<EditText>(R.id.edtPromoCode).text.isNullOrEmpty()) {
                Global.showSnackBar(
                    this,
                    resources.getString(R.string.invalid_promo_code),
                    findViewById(R.id.relMainHolder)
                )
                return@setOnClickListener
            } else {
                // Apply sends the typed code; when the label reads Remove, an empty code asks the
                // server to drop the coupon.
                if (findViewById<TextView>(R.id.txtApply).text.toString() == resources.getString(R.string.apply)) {
                    applyCoupon(findViewById<EditText>(R.id.edtPromoCode).text.toString())
                } else {
                    applyCoupon("")
                }
            }
        }

        // send As Gift
        findViewById<RelativeLayout>(R.id.relSendGift).setOnClickListener {
            //Check whether the view is expanded or not and collapse/expand it accordingly
            if (findViewById<ExpandableLayout>(R.id.elGift).isExpanded) {
                // Expanded means gifting is on: collapsing clears the checkbox and isGift,
                // expanding sets both, so the panel, checkbox and flag stay in step.
                findViewById<ExpandableLayout>(R.id.elGift).collapse() //Close
                findViewById<CheckBox>(R.id.checkGift).isChecked = false
                isGift = "0"
            } else {
                findViewById<ExpandableLayout>(R.id.elGift).expand() //Open
                findViewById<CheckBox>(R.id.checkGift).isChecked = true
                isGift = "1"
            }
        }
        // hide invoice
        findViewById<LinearLayout>(R.id.linInvoice).setOnClickListener {
            // Flips the flag and the checkbox together; only the checkbox is read when the order
            // is placed.
            if (hideInvoice) {
                hideInvoice = false
                findViewById<CheckBox>(R.id.checkInvoice).isChecked = false
            } else {
                findViewById<CheckBox>(R.id.checkInvoice).isChecked = true
                hideInvoice = true
            }
        }
    }

    /**
     * Places a big-list order with the list id, user id, chosen address and payment code. With no
     * connection the method returns without a request or a message. Status 1 means success here.
     */
    private fun checkoutBigList() {
        if (NetworkUtil.getConnectivityStatus(this@CheckoutActivity) != 0) {
            showProgressDialog(this@CheckoutActivity)

            val presenterRequestModel = PlaceBigListOrderRequestModel(
                strBigListId,
                Global.getUserID(this@CheckoutActivity).toString(),
                shippingAddressID,
                selectedPaymentMethods
            )

            // The URL is the endpoint path plus the app language and the country and currency
            // suffix from Global; the request runs on the IO scheduler and its reply is handled on
            // the main thread.
            disposable = Global.apiService
                .placeBigListOrder(
                    "big-list-payment?lang=" + Global.getLanguage(this@CheckoutActivity) +
                            Global.getCountryCurrencyForUrl(this@CheckoutActivity),
                    presenterRequestModel
                )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ result ->
                    hideProgressDialog()
                    //Response Success or Error
                    if (result != null) {
                        if (result.status == 1) {
                            val paymentLink = result.data?.paymentUrl
                            // A null or empty paymentUrl opens the confirmation screen with the
                            // current checkout model and isCOD "yes"; otherwise the reply data
                            // goes to the web payment screen, whose successful result closes this
                            // one.
                            if (paymentLink.isNullOrEmpty() || paymentLink.isEmpty()) { // cash on delivery only
                                val intent = Intent(
                                    this@CheckoutActivity,
                                    OrderConfirmationActivity::class.java
                                )
                                intent.putExtra(
                                    "orderInfo",
                                    checkoutDataModel
                                )
                                intent.putExtra("isCOD", "yes")
                                startActivity(intent)
                            } else { // other payments
                                val intent = Intent(
                                    this@CheckoutActivity,
                                    PaymentWebActivity::class.java
                                )
                                intent.putExtra("orderInfo", result.data)
                                startActivityForResult(intent, PAYMENT_REQUEST)

                            }

                        } else {
                            // A non-success status shows the server's message, or an empty
                            // snackbar text when the reply has none.
                            Global.showSnackBar(
                                this,
                                result.message ?: "",
                                findViewById(R.id.relMainHolder)
                            )
                        }
                    } else {
                        Global.showSnackBar(
                            this,
                            resources.getString(R.string.error),
                            findViewById(R.id.relMainHolder)
                        )
                    }

                }, { error ->
                    hideProgressDialog()
                    // Network or parsing failures show the generic error string; both callbacks
                    // hide the dialog first.
                    Global.showSnackBar(
                        this,
                        resources.getString(R.string.error),
                        findViewById(R.id.relMainHolder)
                    )
                })
        }
    }

    //region set views
    private fun setAddress(address: CheckItemStockDefaultAddressModel?) {
        //if address available and type is not 2
        if ((address?.id != null) && (type == null || type != 2)) {
            // Shows the address when it has an id and the type is not 2, storing the id text as
            // shippingAddressID, which unlocks Proceed; otherwise the id is cleared and Add New
            // Address is offered. Both branches end with setPrice so the price rows are redrawn.
            shippingAddressID = Global.intToString(address.id)
            // Null address parts are passed as empty strings, and Global builds the shown text
            // from the notes and the location pieces.
            findViewById<TextView>(R.id.txtAddress).text = Global.getFormattedAddressForListingWithLabel(
                this,
                address.notes ?: "",
                address.flat ?: "",
                address.floor ?: "",
                address.building ?: "",
                address.avenue ?: "",
                address.street ?: "",
                address.blockName ?: "",
                address.areaName ?: "",
                address.governorateName ?: "",
                address.countryName ?: ""
            )
            // With an address present, Change replaces the Add New Address button.
            findViewById<TextView>(R.id.txtChange).visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.relAddress).visibility = View.VISIBLE
            findViewById<TextView>(R.id.txtAddNewAddress).visibility = View.GONE

            setPrice()

        } else {
            // Clearing the id makes Proceed show the select-address message. Type 2 also hides the
            // label, the Add button and the divider, so its screen has no address section at all.
            shippingAddressID = ""
            findViewById<TextView>(R.id.txtChange).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.relAddress).visibility = View.GONE

            //check type
            findViewById<TextView>(R.id.txtLabelShippingAddress).visibility =
                if (type != null && type == 2) View.GONE else View.VISIBLE
            findViewById<TextView>(R.id.txtAddNewAddress).visibility =
                if (type != null && type == 2) View.GONE else View.VISIBLE

            findViewById<View>(R.id.viewAddress).visibility =
                if (type != null && type == 2) View.GONE else View.VISIBLE

            setPrice()
        }
    }

    /**
     * Redraws every price row from checkoutDataModel and refreshes the cached totals and wallet
     * amounts. Optional rows appear only for amounts above zero, so 0.0, negative values and null
     * all hide them.
     */
    @SuppressLint("SetTextI18n")
    private fun setPrice() {
        if (checkoutDataModel?.deliveryCharges != null && (checkoutDataModel?.deliveryCharges ?: 0.0) > 0) {
            findViewById<TextView>(R.id.txtDeliveryCharges).text =
                Global.setPriceWithCurrency(this, Global.doubleToString(checkoutDataModel?.deliveryCharges))
            findViewById<RelativeLayout>(R.id.relDeliveryCharges).visibility = View.VISIBLE
        } else {
            findViewById<RelativeLayout>(R.id.relDeliveryCharges).visibility = View.GONE
        }

        // Subtotal and installation rows follow the same positive-amount rule as delivery.
        if (checkoutDataModel?.subTotal != null && (checkoutDataModel?.subTotal ?: 0.0) > 0) {
            findViewById<TextView>(R.id.txtSubTotal).text =
                Global.setPriceWithCurrency(this, Global.doubleToString(checkoutDataModel?.subTotal))
            findViewById<RelativeLayout>(R.id.relSubTotal).visibility = View.VISIBLE
        } else {
            findViewById<RelativeLayout>(R.id.relSubTotal).visibility = View.GONE
        }

        if (checkoutDataModel?.installationPrice != null && (checkoutDataModel?.installationPrice ?: 0.0) > 0) {
            findViewById<TextView>(R.id.txtInstallationCharge).text =
                Global.setPriceWithCurrency(this, Global.doubleToString(checkoutDataModel?.installationPrice))
            findViewById<RelativeLayout>(R.id.relInstallationCharge).visibility = View.VISIBLE
        } else {
            findViewById<RelativeLayout>(R.id.relInstallationCharge).visibility = View.GONE
        }

        // txtTotal shows the server total without COD; the payment selection handler adds
        // codCharges to the shown value when "C" is chosen.
        totalAmount = checkoutDataModel?.total ?: 0.0
        codCharges = checkoutDataModel?.codCost ?: 0.0
        vatCharges = checkoutDataModel?.vatCharges ?: 0.0

        findViewById<TextView>(R.id.txtTotal).text =
            Global.setPriceWithCurrency(this, Global.doubleToString(checkoutDataModel?.total))


        // Only the COD row's text and colour are set here: a positive cost in the primary colour,
        // otherwise the free label in the discount colour. Its visibility belongs to
        // setPaymentMethods and the selection handler.
        if (checkoutDataModel?.codCost != null && (checkoutDataModel?.codCost ?: 0.0) > 0) {
            findViewById<TextView>(R.id.txtCOD).text =
                Global.setPriceWithCurrency(this, Global.doubleToString(checkoutDataModel?.codCost))
            findViewById<TextView>(R.id.txtCOD).setTextColor(resources.getColor(R.color.primary_text_color))
        } else {
            findViewById<TextView>(R.id.txtCOD).text = resources.getString(R.string.free)
            findViewById<TextView>(R.id.txtCOD).setTextColor(resources.getColor(R.color.wallet_discount))
        }

        if (checkoutDataModel?.vatCharges != null && (checkoutDataModel?.vatCharges ?: 0.0) > 0) {
            findViewById<RelativeLayout>(R.id.relVat).visibility = View.VISIBLE
            findViewById<TextView>(R.id.txtVat).text =
                Global.setPriceWithCurrency(this, Global.doubleToString(checkoutDataModel?.vatCharges))
        } else {
            findViewById<RelativeLayout>(R.id.relVat).visibility = View.GONE
        }

        // A missing wallet object reads as 0.0, which hides the Use button below.
        walletTotalAmount = checkoutDataModel?.wallet?.walletAmountTotal ?: 0.0
        walletRemainingAmount = checkoutDataModel?.wallet?.walletRemainingAmount ?: 0.0

        // The balance shown is walletRemainingAmount, not the total, wrapped in brackets.
        findViewById<TextView>(R.id.txtMyBalanceAmount).text = "(" + Global.setPriceWithCurrency(
            this,
            Global.doubleToString(walletRemainingAmount)
        ) + ")"

        // INVISIBLE rather than GONE keeps the button's space in the layout.
        if (walletTotalAmount > 0) {
            findViewById<CardView>(R.id.cvUseWallet).visibility = View.VISIBLE
        } else {
            findViewById<CardView>(R.id.cvUseWallet).visibility = View.INVISIBLE
        }

        walletAppliedAmount = checkoutDataModel?.wallet?.walletAmountApplied ?: 0.0

        // This label flip is what the wallet click listener reads to choose between apply and
        // remove.
        if (walletAppliedAmount > 0) {
            findViewById<RelativeLayout>(R.id.relWallet).visibility = View.VISIBLE
            findViewById<TextView>(R.id.txtUseWallet).text = resources.getString(R.string.remove)
            findViewById<TextView>(R.id.txtWallet).text =
                "-" + Global.setPriceWithCurrency(
                    this,
                    Global.doubleToString(checkoutDataModel?.wallet?.walletAmountApplied)
                )

        } else {
            findViewById<TextView>(R.id.txtUseWallet).text = resources.getString(R.string.use)
            findViewById<RelativeLayout>(R.id.relWallet).visibility = View.GONE
        }

        // With a coupon applied the code field is locked and the button reads Remove; otherwise
        // the field is emptied and unlocked, which also drops any text typed before a refresh.
        if (checkoutDataModel?.isCouponApplied == 1) {
            findViewById<RelativeLayout>(R.id.relDiscount).visibility = View.VISIBLE
            findViewById<EditText>(R.id.edtPromoCode).isEnabled = false
            findViewById<TextView>(R.id.txtApply).text = resources.getString(R.string.remove)
            findViewById<TextView>(R.id.txtDiscount).text = "-" + Global.setPriceWithCurrency(
                this,
                Global.doubleToString(checkoutDataModel?.discountPrice)
            )

        } else {
            findViewById<TextView>(R.id.txtApply).text = resources.getString(R.string.apply)
            findViewById<RelativeLayout>(R.id.relDiscount).visibility = View.GONE
            findViewById<EditText>(R.id.edtPromoCode).setText("")
            findViewById<EditText>(R.id.edtPromoCode).isEnabled = true
        }

    }

    /**
     * Clears first so repeated calls never duplicate rows. Type 1 lists the model's products and
     * every other type the cart items; a missing list leaves the adapter empty.
     */
    private fun setItems(data: CheckItemStockDataModel?) {
        arrListItems.clear()
        if (type != null && type == 1) { //bigList products are fetched from products
            if (data?.products != null) {
                arrListItems.addAll(data.products)
            }
        } else {
            if (data?.cart?.items != null) {
                arrListItems.addAll(data.cart.items)
            }
        }
        adapterItems?.notifyDataSetChanged()
    }

    /**
     * Refills the payment list from the model and restores the selected flag for the method chosen
     * earlier. The COD row is hidden on every refresh; only the selection handler shows it again.
     */
    private fun setPaymentMethods(data: CheckItemStockDataModel?) {
        arrListPayments.clear()
        findViewById<RelativeLayout>(R.id.relCOD).visibility = View.GONE
        if (data?.paymentTypes != null && data.paymentTypes.isNotEmpty()) {

            arrListPayments.addAll(data.paymentTypes)

            //check for selected payment method for old data
            for (i in arrListPayments.indices) {
                // The match ignores case: a stored "c" marks an item whose code is "C". If the new
                // list lacks that code, nothing is marked but selectedPaymentMethods keeps its
                // value.
                if (selectedPaymentMethods.isNotEmpty() && selectedPaymentMethods.toLowerCase() ==
                    arrListPayments[i]?.code.toString().toLowerCase()
                ) {
                    arrListPayments[i]?.selected = true
                }

            }
        }

        adapterPayments?.notifyDataSetChanged()
    }
    //endregion set views

    //region adapter interface
    private val checkoutInterface = object : CheckoutInterface {
        // Handles taps from both adapters; only the "paymentSelection" event is acted on and all
        // others are ignored. Inside this method, type is the event name and shadows the
        // activity's type field.
        override fun onClickEvent(type: String, positions: Int) {
            if (type == "paymentSelection") {

                // Single-choice update: for a tap at position 1 in a three-item list, items 0 and
                // 2 are cleared, item 1 is marked, and its code becomes selectedPaymentMethods.
                for (i in 0 until arrListPayments.size) {
                    if (i == positions) {
                        selectedPaymentMethods = arrListPayments[positions]?.code ?: ""
                        arrListPayments[i]?.selected = true
                        // Choosing "C" adds codCharges to the displayed total, so totalAmount 25.0
                        // and codCharges 1.5 show 26.5, and shows the COD row only when an address
                        // is set. totalAmount itself is not changed.
                        if (selectedPaymentMethods == "C") {
                            //show cod charges
                            findViewById<RelativeLayout>(R.id.relCOD).visibility =
                                if (shippingAddressID.isNotEmpty()) View.VISIBLE else View.GONE
                            findViewById<TextView>(R.id.txtTotal).text =
                                Global.setPriceWithCurrency(
                                    this@CheckoutActivity,
                                    Global.doubleToString(totalAmount + codCharges)
                                )
                        } else {
                            // Any other method hides the COD row and shows the plain server total
                            // again.
                            findViewById<RelativeLayout>(R.id.relCOD).visibility = View.GONE
                            findViewById<TextView>(R.id.txtTotal).text =
                                Global.setPriceWithCurrency(
                                    this@CheckoutActivity,
                                    Global.doubleToString(totalAmount)
                                )
                        }
                    } else {
                        arrListPayments[i]?.selected = false
                    }
                    arrListPayments[i]?.selected = (i == positions)
                }
                // Redraws the whole list, since up to two rows change per tap.
                adapterPayments?.notifyDataSetChanged()
            }
        }

    }
    //endregion adapter interface

    //region API's CALLING

    private fun checkItemStockApi(addressID: String) {
        // Rechecks the order against a newly picked address. The request holds the user id,
        // orderID, the orderItems and qty extras from the launching intent (empty when absent) and
        // the address id.
        if (NetworkUtil.getConnectivityStatus(this@CheckoutActivity) != 0) {
            showProgressDialog(this@CheckoutActivity)

            val presenterRequestModel = CheckItemStockRequestModel(
                Global.getUserID(this@CheckoutActivity),
                orderID,
                intent.getStringExtra("orderItems") ?: "",
                intent.getStringExtra("qty") ?: "",
                addressID
            )

            // Same URL pattern as the other calls: endpoint path, language, then the country and
            // currency suffix.
            disposable = Global.apiService
                .checkItemStock(
                    "check-item-stock?lang=" + Global.getLanguage(this@CheckoutActivity) +
                            Global.getCountryCurrencyForUrl(this@CheckoutActivity),
                    presenterRequestModel
                )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ result ->
                    hideProgressDialog()
                    //Response Success or Error
                    if (result != null) {
                        // On status 1 the new snapshot replaces checkoutDataModel and prices and
                        // payment methods are redrawn; the item list and address views are left as
                        // they are.
                        if (result.status == 1) {
                            checkoutDataModel = result.data


                            setPrice()
                            setPaymentMethods(result.data)


                        } else {
                            Global.showSnackBar(
                                this,
                                result.message ?: "",
                                findViewById(R.id.relMainHolder)
                            )
                        }
                    } else {
                        Global.showSnackBar(
                            this,
                            resources.getString(R.string.error),
                            findViewById(R.id.relMainHolder)
                        )
                    }

                }, { error ->
                    println("ERROR - CheckItemStock Ws :   " + error.localizedMessage)
                    // The error callback prints the message to standard output before hiding the
                    // dialog and showing the generic error.
                    hideProgressDialog()

                    Global.showSnackBar(
                        this,
                        resources.getString(R.string.error),
                        findViewById(R.id.relMainHolder)
                    )
                })
        }
    }

    /**
     * Places a regular order. For type 3 it first copies the invoice checkbox and the gift inputs
     * into the request fields; for other types those keep their defaults of "0" and empty strings.
     */
    private fun checkoutApi() {
        if (type != null && type == 3) {
            strHideInvoice = if (findViewById<CheckBox>(R.id.checkInvoice).isChecked) "1" else "0"
            strReceiverName = findViewById<EditText>(R.id.edtRecipientName).text.toString()
            strReceiverPhone =
                findViewById<EditText>(R.id.edtRecipientContactNumber).text.toString()
            strMessage = findViewById<EditText>(R.id.edtMessage).text.toString()
        }

        if (NetworkUtil.getConnectivityStatus(this@CheckoutActivity) != 0) {
            showProgressDialog(this@CheckoutActivity)
            // A zero or negative totalAmount sends "W" in place of any selection; after a wallet
            // or coupon covers the whole order, total 0.0 yields "W".
            val paymentMethod = if (totalAmount > 0) selectedPaymentMethods else "W"
            // Besides user, order, method and address, the request carries fixed literal values
            // and device constants from Constants, followed by the gift flag, invoice flag,
            // recipient name, phone and message.
            val placeOrderRequestModel = PlaceOrderRequestModel(
                Global.getUserID(this@CheckoutActivity),
                Global.intToString(orderID),
                paymentMethod,
                shippingAddressID,
                "A",
                Constants.DEVICE_MODEL,
                "1",
                "1.0",
                Constants.OS_VERSION,
                Constants.DEVICE_TOKEN,
                isGift,
                strHideInvoice,
                strReceiverName,
                strReceiverPhone,
                strMessage
            )

            disposable = Global.apiService
                .placeOrder(
                    "checkout?lang=" + Global.getLanguage(this@CheckoutActivity) +
                            Global.getCountryCurrencyForUrl(this@CheckoutActivity),
                    placeOrderRequestModel
                )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ result ->
                    hideProgressDialog()
                    //Response Success or Error
                    if (result != null) {
                        // This endpoint signals success with status 200, unlike the status 1
                        // checked by the other calls in this screen.
                        if (result.status == 200) {
                            //user can apply payment method W, where total will be zero
                            if (paymentMethod.isNotEmpty()) {
                                // The upper-cased code picks the next screen: "W" and "C" open the
                                // confirmation screen with the reply data and isCOD "yes", and any
                                // other code opens web payment for a result.
                                when (paymentMethod.toUpperCase()) {
                                    "W" -> {
                                        val intent = Intent(
                                            this@CheckoutActivity,
                                            OrderConfirmationActivity::class.java
                                        )
                                        intent.putExtra("orderInfo", result.data)
                                        intent.putExtra("isCOD", "yes")
                                        startActivity(intent)
                                    }
                                    "C" -> {
                                        val intent = Intent(
                                            this@CheckoutActivity,
                                            OrderConfirmationActivity::class.java
                                        )
                                        intent.putExtra("orderInfo", result.data)
                                        intent.putExtra("isCOD", "yes")
                                        startActivity(intent)
                                    }
                                    else -> {
                                        val intent = Intent(
                                            this@CheckoutActivity,
                                            PaymentWebActivity::class.java
                                        )
                                        intent.putExtra("orderInfo", result.data)
                                        startActivityForResult(intent, PAYMENT_REQUEST)
                                    }
                                }
                            }

                        } else {
                            Global.showSnackBar(
                                this,
                                result.message ?: "",
                                findViewById(R.id.relMainHolder)
                            )
                        }
                    } else {
                        Global.showSnackBar(
                            this,
                            resources.getString(R.string.error),
                            findViewById(R.id.relMainHolder)
                        )
                    }

                }, { error ->
                    hideProgressDialog()
                    Global.showSnackBar(
                        this,
                        resources.getString(R.string.error),
                        findViewById(R.id.relMainHolder)
                    )
                })
        }
    }

    /**
     * Applies the given coupon, or removes the current one when strCoupon is empty, for this order
     * and address.
     */
    private fun applyCoupon(strCoupon: String) {
        if (NetworkUtil.getConnectivityStatus(this@CheckoutActivity) != 0) {
            showProgressDialog(this@CheckoutActivity)

            val requestModel =
                RedeemCouponRequestModel(
                    Global.getUserID(this@CheckoutActivity),
                    orderID,
                    strCoupon,
                    shippingAddressID
                )

            disposable = Global.apiService
                .reedemCoupn(
                    "redeem-coupon?lang=" + Global.getLanguage(this@CheckoutActivity) +
                            Global.getCountryCurrencyForUrl(this@CheckoutActivity),
                    requestModel
                )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ result ->
                    hideProgressDialog()
                    //Response Success or Error
                    if (result != null) {
                        // Both outcomes replace the snapshot and redraw; they differ only in the
                        // message and in how the payment section is shown.
                        if (result.status == 1) {
                            if (strCoupon.isNotEmpty()) {
                                Global.showSnackBar(
                                    this,
                                    resources.getString(R.string.promo_applied_successfully),
                                    findViewById(R.id.relMainHolder)
                                )
                                // The snapshot is replaced before redrawing so that setPrice
                                // recomputes totalAmount from the coupon's new figures.
                                checkoutDataModel = result.data
                                setPaymentMethods(result.data)
                                setPrice()

                                // After applying, the payment section shows only while the new
                                // total is above zero; at 0.0 it is hidden, matching checkoutApi
                                // sending "W".
                                if ((result.data?.total ?: 0.0) > 0) {
                                    findViewById<TextView>(R.id.txtLabelPaymentInfo).visibility =
                                        View.VISIBLE
                                    findViewById<RecyclerView>(R.id.rvPayment).visibility =
                                        View.VISIBLE
                                    findViewById<View>(R.id.viewPayment).visibility = View.VISIBLE

                                } else {
                                    findViewById<TextView>(R.id.txtLabelPaymentInfo).visibility =
                                        View.GONE
                                    findViewById<RecyclerView>(R.id.rvPayment).visibility =
                                        View.GONE
                                    findViewById<View>(R.id.viewPayment).visibility = View.GONE
                                }

                            } else {
                                // After removal the payment section is always shown again.
                                Global.showSnackBar(
                                    this,
                                    resources.getString(R.string.promo_removed_successfully),
                                    findViewById(R.id.relMainHolder)
                                )
                                checkoutDataModel = result.data
                                setPaymentMethods(result.data)
                                setPrice()

                                findViewById<TextView>(R.id.txtLabelPaymentInfo).visibility =
                                    View.VISIBLE
                                findViewById<RecyclerView>(R.id.rvPayment).visibility = View.VISIBLE
                                findViewById<View>(R.id.viewPayment).visibility = View.VISIBLE

                            }

                        } else {
                            Global.showSnackBar(
                                this,
                                result.message ?: "",
                                findViewById(R.id.relMainHolder)
                            )
                        }
                    } else {
                        Global.showSnackBar(
                            this,
                            resources.getString(R.string.error),
                            findViewById(R.id.relMainHolder)
                        )
                    }

                }, { error ->
                    println("ERROR - Coupon Ws :   " + error.localizedMessage)
                    hideProgressDialog()

                    Global.showSnackBar(
                        this,
                        resources.getString(R.string.error),
                        findViewById(R.id.relMainHolder)
                    )
                })
        }
    }

    /**
     * Applies the wallet to a regular order, or removes it when value is empty; the choice picks
     * the endpoint path, and the request's third field is an empty string.
     */
    private fun applyWallet(value: String) {
        if (NetworkUtil.getConnectivityStatus(this@CheckoutActivity) != 0) {
            showProgressDialog(this@CheckoutActivity)

            val url = if (value.isEmpty()) {
                "remove-wallet?lang="
            } else {
                "apply-wallet?lang="
            }

            val requestModel =
                ApplyWalletRequestModel(Global.getUserID(this@CheckoutActivity), orderID, "")

            disposable = Global.apiService
                .applyWallet(
                    url + Global.getLanguage(this@CheckoutActivity) +
                            Global.getCountryCurrencyForUrl(this@CheckoutActivity),
                    requestModel
                )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ result ->
                    hideProgressDialog()
                    //Response Success or Error
                    if (result != null) {
                        // Status 1 is success; the snapshot is replaced before setPrice so the
                        // wallet label and amounts reflect the new state.
                        if (result.status == 1) {
                            if (value.isNotEmpty()) {
                                Global.showSnackBar(
                                    this,
                                    resources.getString(R.string.wallet_applied_successfully),
                                    findViewById(R.id.relMainHolder)
                                )
                                checkoutDataModel = result.data
                                setPaymentMethods(result.data)
                                setPrice()

                                // Same rule as for coupons: the payment section hides when the
                                // wallet covers the whole total.
                                if ((result.data?.total ?: 0.0) > 0) {
                                    findViewById<TextView>(R.id.txtLabelPaymentInfo).visibility =
                                        View.VISIBLE
                                    findViewById<RecyclerView>(R.id.rvPayment).visibility =
                                        View.VISIBLE
                                    findViewById<View>(R.id.viewPayment).visibility = View.VISIBLE

                                } else {
                                    findViewById<TextView>(R.id.txtLabelPaymentInfo).visibility =
                                        View.GONE
                                    findViewById<RecyclerView>(R.id.rvPayment).visibility =
                                        View.GONE
                                    findViewById<View>(R.id.viewPayment).visibility = View.GONE
                                }

                            } else {
                                // Removing the wallet always brings the payment section back.
                                Global.showSnackBar(
                                    this,
                                    resources.getString(R.string.wallet_removed_successfully),
                                    findViewById(R.id.relMainHolder)
                                )
                                checkoutDataModel = result.data
                                setPaymentMethods(result.data)
                                setPrice()

                                findViewById<TextView>(R.id.txtLabelPaymentInfo).visibility =
                                    View.VISIBLE
                                findViewById<RecyclerView>(R.id.rvPayment).visibility =
                                    View.VISIBLE
                                findViewById<View>(R.id.viewPayment).visibility = View.VISIBLE

                            }

                        } else {
                            Global.showSnackBar(
                                this,
                                result.message ?: "",
                                findViewById(R.id.relMainHolder)
                            )
                        }
                    } else {
                        Global.showSnackBar(
                            this,
                            resources.getString(R.string.error),
                            findViewById(R.id.relMainHolder)
                        )
                    }

                }, { error ->
                    println("ERROR - Wallet Ws :   " + error.localizedMessage)
                    hideProgressDialog()

                    Global.showSnackBar(
                        this,
                        resources.getString(R.string.error),
                        findViewById(R.id.relMainHolder)
                    )
                })
        }
    }

    /**
     * Big-list version of applyWallet: separate endpoint paths and the big-list id in the request,
     * with the same reply handling.
     */
    private fun applyBigListWallet(value: String) {
        if (NetworkUtil.getConnectivityStatus(this@CheckoutActivity) != 0) {
            showProgressDialog(this@CheckoutActivity)

            val url = if (value.isEmpty()) {
                "remove-wallet-biglist?lang="
            } else {
                "apply-wallet-biglist?lang="
            }

            // The big-list id in the third field is what separates this request from the regular
            // wallet one, which sends an empty string there.
            val requestModel =
                ApplyWalletRequestModel(
                    Global.getUserID(this@CheckoutActivity),
                    orderID,
                    strBigListId
                )

            disposable = Global.apiService
                .applyWallet(
                    url + Global.getLanguage(this@CheckoutActivity) +
                            Global.getCountryCurrencyForUrl(this@CheckoutActivity),
                    requestModel
                )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ result ->
                    hideProgressDialog()
                    //Response Success or Error
                    if (result != null) {
                        if (result.status == 1) {
                            if (value.isNotEmpty()) {
                                Global.showSnackBar(
                                    this,
                                    resources.getString(R.string.wallet_applied_successfully),
                                    findViewById(R.id.relMainHolder)
                                )
                                checkoutDataModel = result.data
                                setPaymentMethods(result.data)
                                setPrice()

                                if ((result.data?.total ?: 0.0) > 0) {
                                    findViewById<TextView>(R.id.txtLabelPaymentInfo).visibility =
                                        View.VISIBLE
                                    findViewById<RecyclerView>(R.id.rvPayment).visibility =
                                        View.VISIBLE
                                    findViewById<View>(R.id.viewPayment).visibility = View.VISIBLE

                                } else {
                                    findViewById<TextView>(R.id.txtLabelPaymentInfo).visibility =
                                        View.GONE
                                    findViewById<RecyclerView>(R.id.rvPayment).visibility =
                                        View.GONE
                                    findViewById<View>(R.id.viewPayment).visibility = View.GONE
                                }

                            } else {
                                Global.showSnackBar(
                                    this,
                                    resources.getString(R.string.wallet_removed_successfully),
                                    findViewById(R.id.relMainHolder)
                                )
                                checkoutDataModel = result.data
                                setPaymentMethods(result.data)
                                setPrice()

                                findViewById<TextView>(R.id.txtLabelPaymentInfo).visibility =
                                    View.VISIBLE
                                findViewById<RecyclerView>(R.id.rvPayment).visibility =
                                    View.VISIBLE
                                findViewById<View>(R.id.viewPayment).visibility = View.VISIBLE

                            }

                        } else {
                            Global.showSnackBar(
                                this,
                                result.message ?: "",
                                findViewById(R.id.relMainHolder)
                            )
                        }
                    } else {
                        Global.showSnackBar(
                            this,
                            resources.getString(R.string.error),
                            findViewById(R.id.relMainHolder)
                        )
                    }

                }, { error ->
                    println("ERROR - Wallet Ws :   " + error.localizedMessage)
                    hideProgressDialog()

                    Global.showSnackBar(
                        this,
                        resources.getString(R.string.error),
                        findViewById(R.id.relMainHolder)
                    )
                })
        }
    }
    //endregion API's CALLING

    //region OTHER ACTIVITY'S RESULTS
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Two results matter here. A successful payment closes this screen with result code
        // requestCodeCart; an address pick redraws the address and then refreshes the order from
        // the server.
        super.onActivityResult(requestCode, resultCode, data)
        // All three conditions are required, so a cancelled payment or a result with no data
        // leaves the screen open.
        if (requestCode == PAYMENT_REQUEST && resultCode == Activity.RESULT_OK && data != null) {
            val returnIntent = Intent()
            setResult(requestCodeCart, returnIntent)
            finish()

        } else if (requestCode == requestCodeAddress && resultCode == Activity.RESULT_OK && data != null) {
            //receive selected address
            if (data.hasExtra("addressModel")) {
                // The address extra is unpacked field by field into the checkout address shape,
                // with the numeric positions filled with zeros. If it is not an
                // AddressListingDataModel every cast yields null, the id is null, and setAddress
                // takes its no-address branch.
                val addressData = data.getSerializableExtra("addressModel")
                setAddress(
                    CheckItemStockDefaultAddressModel(
                        (addressData as? AddressListingDataModel)?.id,
                        (addressData as? AddressListingDataModel)?.name,
                        "",
                        (addressData as? AddressListingDataModel)?.areaName,
                        (addressData as? AddressListingDataModel)?.governorateName,
                        (addressData as? AddressListingDataModel)?.countryId,
                        (addressData as? AddressListingDataModel)?.countryName,
                        "",
                        (addressData as? AddressListingDataModel)?.blockId,
                        (addressData as? AddressListingDataModel)?.blockName,
                        (addressData as? AddressListingDataModel)?.street,
                        (addressData as? AddressListingDataModel)?.addressline_1,
                        (addressData as? AddressListingDataModel)?.mobileNumber,
                        (addressData as? AddressListingDataModel)?.altPhoneNumber,
                        (addressData as? AddressListingDataModel)?.locationType,
                        (addressData as? AddressListingDataModel)?.notes,
                        0.0,
                        0.0,
                        0.0,
                        0.0,
                        0.0,
                        0.0,
                        0,
                        0.0,
                        (addressData as? AddressListingDataModel)?.flat ?: "",
                        (addressData as? AddressListingDataModel)?.floor ?: "",
                        (addressData as? AddressListingDataModel)?.building ?: "",
                        (addressData as? AddressListingDataModel)?.avenue ?: ""
                    )
                )
            }
            // Type 3 rechecks stock for the new address id; every other type completes the big
            // list with it. A missing string is sent as empty.
            if (data.hasExtra("addressID")) {
                if (type != null && type == 3)
                {
                    checkItemStockApi(data.getStringExtra("addressID") ?: "")

                } else
                {
                    completeBigList(data.getStringExtra("addressID") ?: "")
                }
            }

        }

    }

    /**
     * Sends the big-list id, user id and chosen address; on status 1 the reply becomes the new
     * snapshot and prices and payment methods are redrawn.
     */
    private fun completeBigList(addressID: String) {
        if (NetworkUtil.getConnectivityStatus(this@CheckoutActivity) != 0) {
            showProgressDialog(this@CheckoutActivity)

            val presenterRequestModel = BigListCompleteRequestModel(
                strBigListId,
                Global.getUserID(this@CheckoutActivity).toString(),
                addressID
            )


            disposable = Global.apiService
                .completeBigList(
                    "complete-big-list?lang=" + Global.getLanguage(this@CheckoutActivity) +
                            Global.getCountryCurrencyForUrl(this@CheckoutActivity),
                    presenterRequestModel
                )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ result ->
                    hideProgressDialog()
                    //Response Success or Error
                    if (result != null) {
                        if (result.status == 1) {
                            checkoutDataModel = result.data
                            setPrice()
                            setPaymentMethods(result.data)
                        } else {
                            Global.showSnackBar(
                                this,
                                result.message ?: "",
                                findViewById(R.id.relMainHolder)
                            )
                        }
                    } else {
                        Global.showSnackBar(
                            this,
                            resources.getString(R.string.error),
                            findViewById(R.id.relMainHolder)
                        )
                    }

                }, { error ->
                    println("ERROR - CheckItemStock Ws :   " + error.localizedMessage)
                    hideProgressDialog()

                    Global.showSnackBar(
                        this,
                        resources.getString(R.string.error),
                        findViewById(R.id.relMainHolder)
                    )
                })
        }
    }

    override fun onBackPressed() {
        // Back and a completed payment both finish with result code requestCodeCart and an empty
        // intent.
        val returnIntent = Intent()
        setResult(requestCodeCart, returnIntent)
        finish()
    }
    //endregion OTHER ACTIVITY'S RESULTS

    //region PROGRESS DIALOG
    private fun showProgressDialog(activity: Activity) {
        // Builds a new loading dialog from dialog_loading on every call, with no title and a
        // transparent window, and stores it in progressDialog for hideProgressDialog to find.
        val layoutInflater = activity.layoutInflater
        val view = layoutInflater.inflate(R.layout.dialog_loading, null)
        progressDialog = Dialog(activity, R.style.MyTheme)
        progressDialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        progressDialog?.setContentView(view)
        progressDialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // The dialog is made non-cancelable and ignores outside touches, so it stays up until an
        // API callback hides it.
        if (progressDialog != null && !progressDialog!!.isShowing) {
            progressDialog?.show()
            progressDialog?.setCancelable(false)
            progressDialog?.setCanceledOnTouchOutside(false)
        }
    }


    private fun hideProgressDialog() {
        // Does nothing when no dialog exists or it is already dismissed, so both the API callbacks
        // and onDestroy can call it.
        if (progressDialog != null) {
            if (progressDialog!!.isShowing) {
                progressDialog!!.dismiss()
            }
        }
    }
    //endregion PROGRESS DIALOG

    override fun onDestroy() {
        super.onDestroy()

        // Disposing the stored subscription stops its callbacks from touching views after destroy,
        // and dismissing the dialog keeps it from outliving the activity's window.
        if (disposable != null && !disposable!!.isDisposed) {
            disposable!!.dispose()
        }
        hideProgressDialog()
    }
}

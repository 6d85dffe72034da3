/*
 * Shows one list's products and runs every action on it: loading its details, removing items,
 * buying checked or remaining items, buying a gift card toward it, and sharing it by email or a
 * generated link. onCreate sets up the views, then initializeFields reads the Intent extras and
 * calls getBigListDetails. That response fills arrListItems, arrListAmount, strShippingAddressId
 * and strCreatorId. These fields are shared state that the purchase, removal and share calls read
 * later, so they keep older values until a load finishes. strType picks the screen mode: 1 shows
 * add, share and a registry-completion purchase, and any other value shows a purchase-now button
 * and the gift card panel. Every request runs through RxJava on an IO thread, with results handled
 * on the main thread behind a blocking progress dialog.
 */
package com.lanrevan.myathath.big_lists.activity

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
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.lanrevan.myathath.R
import com.lanrevan.myathath.account_balance.adapter.GiftCardAmountAdapter
import com.lanrevan.myathath.account_balance.interfaces.AmountInterface
import com.lanrevan.myathath.account_balance.model.GiftCardModel
import com.lanrevan.myathath.address.activity.MapLocationActivity
import com.lanrevan.myathath.big_lists.interfaces.BigListingInterface
import com.lanrevan.myathath.big_lists.model.BigListCheckoutRequestModel
import com.lanrevan.myathath.big_lists.model.DeleteProductResponse
import com.lanrevan.myathath.cart.model.CheckItemStockDataModel
import com.lanrevan.myathath.cart.model.CheckItemStockResponseModel
import com.lanrevan.myathath.category.activity.CategoryActivity
import com.lanrevan.myathath.checkout.activity.CheckoutActivity
import com.lanrevan.myathath.helper.AlertDialogInterface
import com.lanrevan.myathath.helper.BaseActivity
import com.lanrevan.myathath.helper.Constants
import com.lanrevan.myathath.helper.Global
import com.lanrevan.myathath.helper.GridSpacingItemDecoration
import com.lanrevan.myathath.helper.NetworkUtil
import com.lanrevan.myathath.list_details.adapter.ListDetailsItemAdapter
import com.lanrevan.myathath.list_details.model.BigListCompleteRequestModel
import com.lanrevan.myathath.list_details.model.BigListDetailsResponseModel
import com.lanrevan.myathath.list_details.model.PurchaseGiftBigListRequestModel
import com.lanrevan.myathath.list_details.model.PurchaseGiftCardListResponseModel
import com.lanrevan.myathath.list_details.model.RemoveItemRequestModel
import com.lanrevan.myathath.mylist.model.MyListDataModel
import com.lanrevan.myathath.mylist.model.MyListResponseModel
import com.lanrevan.myathath.mylist.model.ShareBigListRequestModel
import com.lanrevan.myathath.payment.PaymentWebActivity
import com.lanrevan.myathath.product_details.activity.ProductDetailActivity
import com.lanrevan.myathath.product_details.model.ProductDetailDataModel
import io.branch.indexing.BranchUniversalObject
import io.branch.referral.util.LinkProperties
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.io.Serializable

/**
 * The activity passes itself as listener to both adapters in initializeFields, and onItemClick and
 * onAmountClick are the overrides that receive their taps.
 */
class BigListDetailsActivity : BaseActivity(), BigListingInterface, AmountInterface {

    /**
     * Empty until a load returns a default address. While it is empty, the mode-1 purchase button
     * opens MapLocationActivity instead of calling completePurchase.
     */
    private var strShippingAddressId: String = ""
    /**
     * Taken from the Intent model's id and used in every list request. removeProduct parses it
     * with toInt, so it must hold a number there; if the model extra is absent it stays empty.
     */
    private var strBigListId: String = ""
    /**
     * Screen mode from the Intent, 1 by default. The checks in this class test only for 1, so null
     * and every other value take the else branches, while the adapter receives null mapped to 1.
     */
    private var strType: Int? = 1
    private var strHeader: String = ""
    /**
     * Read only by setData, and only when strType is not 1, to hide the purchase button.
     */
    private var allPurchased: Boolean = false

    /**
     * Request code for MapLocationActivity. A RESULT_OK return reloads details, so a newly saved
     * default address reaches strShippingAddressId.
     */
    private val requestCodeAddress = 100
    /**
     * Assigned only when the Intent carries myListDataModel. The email share form and setBranchIo
     * read it and throw UninitializedPropertyAccessException without that extra.
     */
    private lateinit var bigListingModel: MyListDataModel
    /**
     * Holds the latest loading dialog. showProgressDialog replaces it on each call, and
     * hideProgressDialog dismisses whichever one it holds.
     */
    private var progressDialog: Dialog? = null
    /**
     * Each request assigns its subscription here, so onDestroy disposes only the most recent one.
     */
    private var disposable: Disposable? = null
    /**
     * List owner from the details response, sent as the creator in the gift card purchase request.
     * It stays empty until a load sets it.
     */
    private var strCreatorId: String = ""
    /**
     * Backing list shared with adapterListing. It is cleared and refilled in place, never
     * reassigned, so the adapter keeps reading the same instance.
     */
    private var arrListItems: ArrayList<ProductDetailDataModel> = ArrayList()
    private lateinit var adapterListing: ListDetailsItemAdapter
    private lateinit var adapterAmount: GiftCardAmountAdapter
    /**
     * Backing list shared with adapterAmount, filled from the details response's gift cards.
     */
    private val arrListAmount: ArrayList<GiftCardModel> = ArrayList()
    /**
     * The chosen gift card amount; null means nothing is chosen yet, and txtPurchaseNow refuses to
     * proceed while it is null. A load that brings new gift cards resets it to null.
     */
    private var giftCardAmountResponseModel: GiftCardModel? = null
    private var walletAmount: Double? = 0.0

    /**
     * Request code for CategoryActivity; only a RESULT_OK return triggers a reload.
     */
    private val ADD_PRODUCT_REQUEST: Int = 400
    /**
     * Request code for CheckoutActivity, used by both completePurchase and bigListPurchase.
     */
    private val CHECKOUT_REQUEST: Int = 401
    private val OPEN_PRODUCT_REQUEST: Int = 100

    /**
     * initializeFields creates the adapters and starts the first load before the listeners are
     * set. Its response is delivered later on the main thread, so the listeners already exist when
     * data arrives.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_biglist_details)
        initializeToolbar()
        initializeFields()
        setFonts()
        onClickListeners()
    }

    // region INITIALIZE VIEWS---------------------------------------------------------------------

    private fun initializeToolbar() {
        findViewById<LinearLayout>(R.id.linBackArrow).visibility = View.VISIBLE
        findViewById<TextView>(R.id.txtToolbarHeader).visibility = View.VISIBLE
        // Languages other than English rotate the back arrow by 180 degrees and ivArrowCredit by
        // 90 degrees.
        if (!Global.isEnglishLanguage(this)) {
            findViewById<ImageView>(R.id.ivArrow).rotation = 180F
            findViewById<ImageView>(R.id.ivArrowCredit).rotation = 90F
        }
        findViewById<ImageView>(R.id.ivShare).setImageResource(R.drawable.ic_share_new)
    }

    private fun initializeFields() {
        findViewById<TextView>(R.id.txtNoDataTitle).text = getString(R.string.empty_registry_title)
        findViewById<TextView>(R.id.txtNoDataSubtitle).text = getString(R.string.empty_registry_subtitle)
        //Get data from previous activity
        if (intent.hasExtra("myListDataModel")) {
            // The extra is cast directly, so an extra of another type throws ClassCastException.
            // Because id is nullable, a null id turns into the text "null" in strBigListId.
            this@BigListDetailsActivity.bigListingModel = (intent.extras?.get("myListDataModel") as MyListDataModel)
            strHeader = bigListingModel.title ?: ""
            findViewById<TextView>(R.id.txtToolbarHeader).text = strHeader
            strBigListId = bigListingModel.id.toString()

        }
        if (intent.hasExtra("strType"))
            // Set only when the extra is present. Otherwise the default of 1 stays.
            strType = intent.extras?.getInt("strType")

        if (intent.hasExtra("allPurchased"))
            allPurchased = intent.extras?.getBoolean("allPurchased") ?: false
        //Setup adapter
        val manager = GridLayoutManager(this, 2)
        findViewById<RecyclerView>(R.id.rvProductList).layoutManager = manager
        // The adapter gets strType with null mapped to 1, and this activity as listener, so item
        // taps arrive in onItemClick.
        adapterListing = ListDetailsItemAdapter(this, strType ?: 1, arrListItems, this)
        findViewById<RecyclerView>(R.id.rvProductList).adapter = adapterListing
        findViewById<RecyclerView>(R.id.rvProductList).clipToPadding = false
        findViewById<RecyclerView>(R.id.rvProductList).isNestedScrollingEnabled = false
        //Gift Card amount
        val managerAmount = GridLayoutManager(this, 4)
        findViewById<RecyclerView>(R.id.rvAmount).layoutManager = managerAmount
        adapterAmount = GiftCardAmountAdapter(this, arrListAmount, this)
        findViewById<RecyclerView>(R.id.rvAmount).adapter = adapterAmount
        //Add Divider Items
        findViewById<RecyclerView>(R.id.rvAmount).addItemDecoration(GridSpacingItemDecoration(4, Global.getDimension(this, 10), false))

        // The empty-state button label follows the same strType test as its click handler in
        // onClickListeners: add products in mode 1, go back otherwise.
        findViewById<TextView>(R.id.txtGotoButton).text = run {
            if (strType != null && strType == 1) {
                getString(R.string.add_products)
            } else getString(R.string.go_back)
        }

        // This is the first load. Until it returns, both lists are empty and no address or creator
        // is known.
        getBigListDetails()
    }

    /**
     * The gift card purchase panel and its message field are part of this activity's layout and
     * are only toggled visible, so they are styled here together with the main views.
     */
    private fun setFonts() {
        findViewById<TextView>(R.id.txtToolbarHeader).typeface = Global.getFontNavBar()
        findViewById<TextView>(R.id.txtGiftCardValue).typeface = Global.getFontSemiBold()
        //No Data View
        findViewById<TextView>(R.id.txtNoDataTitle).typeface = Global.getFontSemiBold()
        findViewById<TextView>(R.id.txtNoDataSubtitle).typeface = Global.getFontRegular()
        findViewById<TextView>(R.id.txtGotoButton).typeface = Global.getFontButton()
        //Buy gift card
        findViewById<TextView>(R.id.txtGiftCardLabel).typeface = Global.getFontRegular()
        findViewById<TextView>(R.id.txtPurchase).typeface = Global.getFontButton()
        //Buy Dialog
        findViewById<TextView>(R.id.txtBuyGiftCardLabel).typeface = Global.getFontRegular()
        findViewById<TextView>(R.id.txtBuyGiftCard).typeface = Global.getFontSemiBold()
        findViewById<TextView>(R.id.txtTitle).typeface = Global.getFontMedium()
        findViewById<TextView>(R.id.txtSelectAmount).typeface = Global.getFontMedium()
        findViewById<TextView>(R.id.txtPurchaseNow).typeface = Global.getFontButton()
        //Edit texts
        findViewById<TextInputLayout>(R.id.ilMessage).typeface = Global.getFontRegular()
        findViewById<TextInputEditText>(R.id.edtMessage).typeface = Global.getFontRegular()
    }

    // endregion ---------------------------------------------------------------------------------

    // region BUTTON CLICK LISTENERS---------------------------------------------------------------

    private fun onClickListeners() {
        // Going through onBackPressed makes the toolbar arrow also return RESULT_OK to the caller.
        findViewById<LinearLayout>(R.id.linBackArrow).setOnClickListener {
            this@BigListDetailsActivity.onBackPressed()
        }

        // In mode 1 the empty-state button opens the category screen to add products, and a
        // RESULT_OK return reloads the list. Other modes just leave the screen.
        findViewById<TextView>(R.id.txtGotoButton).setOnClickListener {
            if (strType == 1) {
                val intent = Intent(this, CategoryActivity::class.java)
                intent.putExtra("isFromBigList", true)
                intent.putExtra("bigListId", strBigListId)
                startActivityForResult(intent, ADD_PRODUCT_REQUEST)
            } else
                onBackPressed()
        }

        // The buy panel is an overlay inside this layout. relOutSide and imgCloseDialog hide it
        // again without clearing the chosen amount.
        findViewById<TextView>(R.id.txtBuyGiftCard).setOnClickListener {
            findViewById<View>(R.id.layoutBuyGiftCard).visibility = View.VISIBLE
        }

        // Same navigation as the empty-state button, available while the grid is shown; setData
        // shows this icon only in mode 1.
        findViewById<ImageView>(R.id.ivAddProduct).setOnClickListener {
            //Navigate to category activity for adding products
            val intent = Intent(this, CategoryActivity::class.java)
            intent.putExtra("isFromBigList", true)
            intent.putExtra("bigListId", strBigListId)
            startActivityForResult(intent, ADD_PRODUCT_REQUEST)
        }

        findViewById<RelativeLayout>(R.id.relOutSide).setOnClickListener {
            findViewById<View>(R.id.layoutBuyGiftCard).visibility = View.GONE
        }

        // Opens the bottom sheet offering email sharing or a Branch link.
        findViewById<ImageView>(R.id.ivShare).setOnClickListener {
            showShareBottomShit()
        }

        findViewById<ImageView>(R.id.imgCloseDialog).setOnClickListener {
            findViewById<View>(R.id.layoutBuyGiftCard).visibility = View.GONE
        }

        // Requires an amount chosen through onAmountClick. purchaseGiftCard depends on exactly one
        // entry being selected.
        findViewById<TextView>(R.id.txtPurchaseNow).setOnClickListener {
            if (giftCardAmountResponseModel == null) {
                val strMessage = getString(R.string.plz_select_amount) ?: ""
                Global.showSnackBar(this, strMessage, findViewById(R.id.relMainHolder))
            } else {
                purchaseGiftCard()
            }
        }

        // In mode 1 without a known address, the user first picks one in MapLocationActivity. That
        // return only reloads details, so a second tap is needed to reach completePurchase. Other
        // modes buy the checked items.
        findViewById<TextView>(R.id.txtPurchase).setOnClickListener {
            if (strType == 1) {
                if (strShippingAddressId.isEmpty()) {
                    val intent = Intent(this, MapLocationActivity::class.java)
                    intent.putExtra("isFromCheckout", "yes")
                    startActivityForResult(intent, requestCodeAddress)
                } else {
                    completePurchase()
                }

            } else {
                bigListPurchase(false)
            }
        }

        //Edit text activities
        findViewById<TextInputEditText>(R.id.edtMessage).setOnFocusChangeListener { _, hasFocus ->
            //focus not gain
            if (!hasFocus) {
                if (findViewById<TextInputEditText>(R.id.edtMessage).text?.isEmpty() == false) {
                    findViewById<TextInputLayout>(R.id.ilMessage).hint = resources.getString(R.string.message_optional).toUpperCase()
                } else {
                    findViewById<TextInputLayout>(R.id.ilMessage).hint = resources.getString(R.string.message_optional)
                }

                findViewById<View>(R.id.viewDivLineMessage).setBackgroundColor(resources.getColor(R.color.edit_text_unselected_line))
            } else {
                findViewById<TextInputLayout>(R.id.ilMessage).hint = resources.getString(R.string.message_optional).toUpperCase()
                findViewById<View>(R.id.viewDivLineMessage).setBackgroundColor(resources.getColor(R.color.edit_text_selected_line))
            }
        }

    }

    // endregion ---------------------------------------------------------------------------------

    override fun onBackPressed() {
        // Always reports RESULT_OK with an empty Intent, whatever happened on this screen, and
        // then closes.
        setResult(RESULT_OK, Intent())
        finish()
    }

    // region WEB SERVICES ------------------------------------------------------------------------

    private fun purchaseGiftCard() {

        // Takes the first selected amount. onAmountClick keeps exactly one selected, and the
        // caller has already checked giftCardAmountResponseModel; an empty match list would make
        // [0] throw.
        var filterAmount = arrListAmount.filter { it.isSelected }[0]
        var amount = filterAmount.amount.toString()
        // With connectivity status 0 nothing is sent and no message is shown. Every request method
        // in this class behaves the same way.
        if (NetworkUtil.getConnectivityStatus(this) != 0) {
            this.showProgressDialog(this)
            //Create Request parameters
            val strUserID = Global.getUserID(this).toString()
            val strMessage = findViewById<TextInputEditText>(R.id.edtMessage).text.toString()
            val strBigListId = this.strBigListId
            val strCreatorID = this.strCreatorId
            val paymentMethod = "CC"

            // Sends the user ID, the fixed method "CC", the typed message, the list and creator
            // IDs, and the amount as text.
            val requestModel = PurchaseGiftBigListRequestModel(strUserID, paymentMethod, strMessage, strBigListId, strCreatorID, amount)

            // The query starts with lang, followed by whatever Global.getCountryCurrencyForUrl
            // appends.
            this.disposable = Global.getApiService().purchaseGiftCardBigList("gift-wallet-amount?lang=" + Global.getLanguage(this) + Global.getCountryCurrencyForUrl(this)
                    , requestModel)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ res: PurchaseGiftCardListResponseModel? ->
                        this.hideProgressDialog()

                        if (res != null) {

                            if (res.status != null && res.status == 1) {
                                val strPaymentURL = res.paymentUrl ?: ""
                                val successUrl = res.successUrl ?: ""
                                val errorUrl = res.errorUrl ?: ""
                                // The total and the second price field both receive the same
                                // chosen amount, converted from its text form by
                                // Global.stringToDouble.
                                val totalPrice = Global.stringToDouble(amount)
                                val commision = Global.stringToDouble(amount)
                                val orderId = 1
                                val couponCode = filterAmount.name
                                val bigListPrice = Global.stringToDouble(amount)
                                val bigListCouponCode = findViewById<TextInputEditText>(R.id.edtMessage).text.toString()
                                // Packs 1, the chosen card's name, the amount and the typed
                                // message into a GiftCardModel that travels inside the order info.
                                val bigListInfoData = GiftCardModel(orderId, couponCode, bigListPrice, bigListCouponCode, "", false)

                                // Only the two prices, the payment, success and error URLs and the
                                // gift card data are filled; every other position is null.
                                val orderInfoModel = CheckItemStockDataModel(null, null, null, null, null, null, totalPrice, commision, null, null, null, null, null,
                                        null, null, null, null, null, null, null, strPaymentURL, successUrl, null, null, null, null, null,
                                        errorUrl, bigListInfoData, null)

                                // Started with startActivity rather than for a result, so coming
                                // back from payment does not reload this list.
                                val intent = Intent(this, PaymentWebActivity::class.java)
                                intent.putExtra("orderInfo", orderInfoModel as Serializable)
                                this.startActivity(intent)
                            } else
                                Global.showSnackBar(this, res.message
                                        ?: "", this.findViewById(R.id.relMainHolder))

                        } else {
                            val strError = resources.getString(R.string.error)
                            Global.showSnackBar(this, strError, this.findViewById(R.id.relMainHolder))
                        }
                    }, { throwable: Throwable ->
                        println("ERROR - CheckItemStock Ws :   " + throwable.localizedMessage)
                        // Network and parsing failures hide the dialog and show the generic error
                        // text. The other requests in this class handle failures the same way.
                        this.hideProgressDialog()
                        val strError = resources.getString(R.string.error)
                        Global.showSnackBar(this, strError, this.findViewById(R.id.relMainHolder))

                    })
        }
    }

    /**
     * Asks the server to complete the whole list for this user, using the stored shipping address.
     */
    private fun completePurchase() {
        if (NetworkUtil.getConnectivityStatus(this) != 0) {
            this.showProgressDialog(this)

            //Create Request parameters
            val requestModel = BigListCompleteRequestModel(strBigListId, Global.getUserID(this).toString(), strShippingAddressId)

            this.disposable = Global.getApiService().completeBigList("complete-big-list?lang=" + Global.getLanguage(this) + Global.getCountryCurrencyForUrl(this)
                    , requestModel)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ res: CheckItemStockResponseModel? ->
                        this.hideProgressDialog()

                        if (res != null) {
                            // Status 1 opens checkout as type 1 with the returned data and order
                            // ID. Status 0 falls back to bigListPurchase(true), which checks out
                            // every item not yet purchased. Any other status shows the server
                            // message.
                            if (res.status == 1) {
                                val intent = Intent(this, CheckoutActivity::class.java)
                                intent.putExtra("checkoutDataModel", (res.data) as Serializable?)
                                intent.putExtra("type", 1)
                                intent.putExtra("orderID", (res.data?.orderDetails?.orderId) as Serializable?)
                                intent.putExtra("bigListId", strBigListId)
                                // Waited on with CHECKOUT_REQUEST, so any return from checkout
                                // reloads the list.
                                startActivityForResult(intent, CHECKOUT_REQUEST)
                            } else if (res.status == 0) {
                                bigListPurchase(true)
                            } else Global.showSnackBar(this, res.message
                                    ?: "", this.findViewById(R.id.relMainHolder))

                        } else {
                            val strError = resources.getString(R.string.error)
                            Global.showSnackBar(this, strError, this.findViewById(R.id.relMainHolder))
                        }
                    }, { throwable: Throwable ->
                        println("ERROR - CheckItemStock Ws :   " + throwable.localizedMessage)
                        this.hideProgressDialog()
                        val strError = resources.getString(R.string.error)
                        Global.showSnackBar(this, strError, this.findViewById(R.id.relMainHolder))

                    })
        }
    }

    /**
     * Builds two parallel comma-separated strings, list product IDs and a quantity of 1 per ID,
     * and posts them for purchase. With isBigListCreator true it takes every item whose purchased
     * is not 1 (null counts as unpurchased) and ignores the checkboxes. With false it takes only
     * the items checked through onItemClick.
     */
    private fun bigListPurchase(isBigListCreator: Boolean) {
        var strProductId = ""
        var strQuantities = ""
        // Used only for the empty check below; the loops test isChecked again item by item.
        val arrListSelectedItems = this.arrListItems.filter { it.isChecked }

        //Product ID's
        if (isBigListCreator) {
            // The i == 0 branch assigns while later ones append. Both start from an empty string,
            // so the result is the same either way.
            for (i in 0 until this.arrListItems.size) {
                if (i == 0) {
                    strProductId = if (this.arrListItems[i].purchased == null || (this.arrListItems[i].purchased != null && this.arrListItems[i].purchased != 1)) {
                        Global.intToString(this.arrListItems[i].bigListProductId) + ","
                    } else ""
                    // Every included item gets quantity 1, so the quantity string is "1," repeated
                    // once per ID.
                    strQuantities += if (this.arrListItems[i].purchased == null || (this.arrListItems[i].purchased != null && this.arrListItems[i].purchased != 1)) {
                        var count = 1
                        "$count,"
                    } else ""
                } else {
                    strProductId += if (this.arrListItems[i].purchased == null || (this.arrListItems[i].purchased != null && this.arrListItems[i].purchased != 1)) {
                        Global.intToString(this.arrListItems[i].bigListProductId) + ","
                    } else ""

                    strQuantities += if (this.arrListItems[i].purchased == null || (this.arrListItems[i].purchased != null && this.arrListItems[i].purchased != 1)) {
                        var count = 1
                        "$count,"
                    } else ""
                }
            }
        } else {
            // Example: three items with only the middle one unchecked give the first and third IDs
            // joined with commas and the quantities "1,1,", before the trimming below.
            for (i in 0 until this.arrListItems.size) {
                if (i == 0) {
                    strProductId = if (this.arrListItems[i].isChecked) {
                        Global.intToString(this.arrListItems[i].bigListProductId) + ","
                    } else ""
                    strQuantities += if (this.arrListItems[i].isChecked) {
                        var count = 1
                        "$count,"
                    } else ""
                } else {
                    strProductId += if (this.arrListItems[i].isChecked) {
                        Global.intToString(this.arrListItems[i].bigListProductId) + ","
                    } else ""

                    strQuantities += if (this.arrListItems[i].isChecked) {
                        var count = 1
                        "$count,"
                    } else ""
                }
            }
        }
        // Only a buyer with nothing checked is stopped here. The creator path goes on even when
        // every item is purchased and both strings are empty.
        if (arrListSelectedItems.isEmpty() && isBigListCreator.not()) {
            val strMessage = getString(R.string.plz_select_product)
            Global.showSnackBar(this, strMessage, findViewById(R.id.relMainHolder))
            return
        }
        // Drops the single trailing comma, so "1,1," becomes "1,1". An empty string is left as it
        // is.
        if (strProductId.endsWith(",")) strProductId = strProductId.substring(0, strProductId.length - 1)
        if (strQuantities.endsWith(",")) strQuantities = strQuantities.substring(0, strQuantities.length - 1)

        if (NetworkUtil.getConnectivityStatus(this) != 0) {
            this.showProgressDialog(this)

            //Create Request parameters
            val strBigListId = this.strBigListId
            val strItemsCount = strProductId
            val strQuantity = strQuantities
            val strUserId = Global.getUserID(this).toString()
            // The device fields are the fixed "A" and "1.0" plus model, OS version and token from
            // Constants.
            val deviceType = "A"
            val appVersion = "1.0"
            val deviceModel = Constants.DEVICE_MODEL
            val osVersion = Constants.OS_VERSION
            val deviceToken = Constants.DEVICE_TOKEN
            val requestModel = BigListCheckoutRequestModel(strBigListId, strItemsCount, strQuantity, strUserId, deviceType, deviceModel, appVersion, osVersion, deviceToken)

            this.disposable = Global.getApiService().checkBigListItemStock("purchase-big-list?lang=" + Global.getLanguage(this) + Global.getCountryCurrencyForUrl(this)
                    , requestModel)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ res: CheckItemStockResponseModel? ->
                        this.hideProgressDialog()
                        if (res != null) {
                            // On status 1, checkout gets the returned data, the trimmed ID and
                            // quantity strings, and type 2.
                            if (res.status != null && res.status == 1) {
                                val intent = Intent(this, CheckoutActivity::class.java)
                                intent.putExtra("checkoutDataModel", (res.data) as Serializable?)
                                intent.putExtra("orderItems", strProductId)
                                intent.putExtra("qty", strQuantities)
                                intent.putExtra("type", 2)
                                intent.putExtra("orderID", (res.data?.orderDetails?.orderId) as Serializable?)
                                intent.putExtra("bigListId", strBigListId)
                                startActivityForResult(intent, CHECKOUT_REQUEST)
                            } else Global.showSnackBar(this, res.message
                                    ?: "", this.findViewById(R.id.relMainHolder))
                        } else {
                            val strError = resources.getString(R.string.error)
                            Global.showSnackBar(this, strError, this.findViewById(R.id.relMainHolder))
                        }
                    }, { throwable: Throwable ->
                        println("ERROR - CheckItemStock Ws :   " + throwable.localizedMessage)
                        this.hideProgressDialog()
                        val strError = resources.getString(R.string.error)
                        Global.showSnackBar(this, strError, this.findViewById(R.id.relMainHolder))

                    })
        }

    }

    /**
     * Loads products, gift cards, default address, wallet amount and owner for strBigListId and
     * spreads them over the shared fields. It runs on start and after each qualifying return in
     * onActivityResult.
     */
    private fun getBigListDetails() {

        if (NetworkUtil.getConnectivityStatus(this) != 0) {
            this.showProgressDialog(this)

            this.disposable = Global.getApiService().bigListById("big-list-products?lang=" + Global.getLanguage(this) +
                    "&bigListId=" + strBigListId + Global.getCountryCurrencyForUrl(this))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ res: BigListDetailsResponseModel? ->
                        this.hideProgressDialog()
                        if (res != null) {
                            if (res.status != null && res.status == 1) {
                                // Data
                                allPurchased = res.data?.products?.all { it.purchased == 1 } ?: allPurchased
                                setData(res.data?.products)

                                //Gift Card Data
                                if (!res.data?.giftCards.isNullOrEmpty()) {
                                    arrListAmount.clear()
                                    giftCardAmountResponseModel = null
                                    arrListAmount.addAll(res.data?.giftCards!!)
                                    adapterAmount.notifyDataSetChanged()
                                }
                                //Shipping Address Data
                                if (res.data?.defaultAddress?.id != null) strShippingAddressId = res.data?.defaultAddress?.id.toString()

                                // Only a positive wallet amount is saved to shared preferences and
                                // displayed. Zero or null leaves the earlier text and stored value
                                // unchanged.
                                if (res.data?.walletAmount != null) {
                                    if (res.data?.walletAmount!! > 0) {
                                        Global.saveStringInSharedPref(this, Constants.PREFS_USER_WALLET, res.data?.walletAmount?.toString()
                                                ?: "")
                                        findViewById<TextView>(R.id.txtGiftCardValue).text = Global.setPriceWithCurrency(this, res.data?.walletAmount?.toString())
                                    }
                                }
                                if (res.data?.bigList != null) {
                                    // Read later by purchaseGiftCard as the creator ID.
                                    strCreatorId = res.data?.bigList?.userId.toString()
                                }

                            } else Global.showSnackBar(this, res.message
                                    ?: "", this.findViewById(R.id.relMainHolder))
                        } else {
                            val strError = resources.getString(R.string.error)
                            Global.showSnackBar(this, strError, this.findViewById(R.id.relMainHolder))
                        }
                    }, { throwable: Throwable ->
                        println("Error in big list" + throwable.localizedMessage)
                        this.hideProgressDialog()
                        val strError = resources.getString(R.string.error)
                        Global.showSnackBar(this, strError, this.findViewById(R.id.relMainHolder))

                    })
        }
    }

    /**
     * Switches between the empty state and the product grid and refills arrListItems. It then
     * applies the strType-specific rules, which override part of what the first branch set.
     */
    private fun setData(response: ArrayList<ProductDetailDataModel>?) {

        // Null and empty both lead to the empty state and clear any items shown before.
        if (response.isNullOrEmpty()) {
            findViewById<ImageView>(R.id.ivShare).visibility = View.GONE
            findViewById<LinearLayout>(R.id.linGift).visibility = View.GONE
            findViewById<TextView>(R.id.txtPurchase).visibility = View.GONE
            findViewById<ImageView>(R.id.ivAddProduct).visibility = View.GONE
            findViewById<RecyclerView>(R.id.rvProductList).visibility = View.GONE
            findViewById<LinearLayout>(R.id.linNoData).visibility = View.VISIBLE
            arrListItems.clear()
            adapterListing.notifyDataSetChanged()
        } else {
            findViewById<ImageView>(R.id.ivShare).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.linGift).visibility = View.VISIBLE
            findViewById<TextView>(R.id.txtPurchase).visibility = View.VISIBLE
            findViewById<RecyclerView>(R.id.rvProductList).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.linNoData).visibility = View.GONE
            findViewById<ImageView>(R.id.ivAddProduct).visibility = run {
                if (strType == 1)
                    View.VISIBLE
                else View.GONE
            }
            //Add array list data
            arrListItems.clear()
            arrListItems.addAll(response)
            adapterListing.notifyDataSetChanged()
        }

        // This runs after the branch above. In mode 1, share therefore stays visible even for an
        // empty list, linGift is always hidden, and the purchase button keeps the visibility
        // chosen above.
        if (strType == 1) {
            findViewById<TextView>(R.id.txtPurchase).text = getString(R.string.complete_gift_registry_purchase)
            findViewById<LinearLayout>(R.id.linGift).visibility = View.GONE
            findViewById<ImageView>(R.id.ivShare).visibility = View.VISIBLE
        } else {
            findViewById<ImageView>(R.id.ivShare).visibility = View.GONE
            findViewById<LinearLayout>(R.id.linGift).visibility = run {
                // The gift panel appears only when at least one item is loaded.
                if (arrListItems.size >= 1) {
                    View.VISIBLE
                } else View.GONE
            }
            findViewById<TextView>(R.id.txtPurchase).text = getString(R.string.purchase_now)
            findViewById<TextView>(R.id.txtPurchase).visibility = run {
                // allPurchased comes from the launching Intent and is renewed on every reload.
                if (allPurchased) View.GONE
                else View.VISIBLE
            }
        }
    }

    // endregion ---------------------------------------------------------------------------------

    // region ON ITEM CLICK -----------------------------------------------------------------------

    override fun onItemClick(type: String, position: Int) {
        // Captured before the when, so removal targets the item that was tapped even if
        // arrListItems is refilled while the dialog is open.
        val productDetail = arrListItems[position]
        when (type) {
            "openProduct" -> {
                //Navigate to product detail activity
                val intent = Intent(this, ProductDetailActivity::class.java)
                // The product ID is passed as text, and a missing name as an empty string.
                intent.putExtra("productID", arrListItems[position].id.toString())
                intent.putExtra("strName", arrListItems[position].name ?: "")
                startActivityForResult(intent, OPEN_PRODUCT_REQUEST)
            }
            "checkItem" -> {
                //mark the item check
                arrListItems[position].isChecked = !arrListItems[position].isChecked
            }

            "removeProduct" -> {
                //Prompt the alert dialog box
                Global.showAlert(this@BigListDetailsActivity, getString(R.string.remove), getString(R.string.remove_big_list_msg), getString(R.string.yes), getString(R.string.no),
                        object : AlertDialogInterface {
                            // Invoked through the AlertDialogInterface callback that
                            // Global.showAlert receives; it removes by product id, not by list
                            // position.
                            override fun onClick() {
                                //remove the item
                                removeProduct(productDetail.id)
                            }
                        })

            }
        }

    }

    /**
     * Sends the user ID, the list ID parsed with toInt and the product ID. A non-numeric
     * strBigListId, empty included, makes toInt throw NumberFormatException before any request.
     */
    private fun removeProduct(productId: Int?) {
        if (NetworkUtil.getConnectivityStatus(this) != 0) {
            this.showProgressDialog(this)
            //Create Request parameters
            val requestModel = RemoveItemRequestModel(Global.getUserID(this), strBigListId.toInt(), productId)

            disposable = Global.getApiService().deleteBigListItem("remove-from-big-list?lang=" + Global.getLanguage(this)
                    + Global.getCountryCurrencyForUrl(this), requestModel)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ response: DeleteProductResponse? ->
                        response?.let {
                            // The dialog is hidden inside both branches of the null check, because
                            // the response handler itself does not hide it first.
                            this.hideProgressDialog()
                            // A successful removal returns the remaining products, which are
                            // rendered directly, with no extra details request. Any other status
                            // shows the server message.
                            if (it.status == 1) {
                                // allPurchased is not recomputed here, unlike in a full load, so
                                // setData uses its last value.
                                setData(response.data)
                            } else Global.showSnackBar(this, it.message
                                    ?: "", this.findViewById(R.id.relMainHolder))
                        } ?: run {
                            this.hideProgressDialog()
                            val strError = resources.getString(R.string.error)
                            Global.showSnackBar(this, strError, this.findViewById(R.id.relMainHolder))
                        }

                    }, { throwable: Throwable ->
                        println("ERROR - Add to cart Ws :   " + throwable.localizedMessage)
                        this.hideProgressDialog()
                        val strError = resources.getString(R.string.error)
                        Global.showSnackBar(this, strError, this.findViewById(R.id.relMainHolder))
                    })
        }
    }

    //endregion-----------------------------------------------------------------------------------

    // region Bottom Sheet Share Dialog -----------------------------------------------------------

    private fun showShareBottomShit() {
        // The sheet can be dismissed by back or an outside tap, and each option closes it before
        // acting.
        val view = LayoutInflater.from(this).inflate(R.layout.layout_share_bottom_dialog, null)
        val dialog = BottomSheetDialog(this)
        dialog.setContentView(view)
        dialog.setCanceledOnTouchOutside(true)
        dialog.setCancelable(true)

        view.findViewById<TextView>(R.id.txtEmail).typeface = Global.getFontRegular()
        view.findViewById<TextView>(R.id.txtCopy).typeface = Global.getFontRegular()
        view.findViewById<TextView>(R.id.txtCancel).typeface = Global.getFontButton()

        // The email option closes the sheet and opens the email form.
        view.findViewById<LinearLayout>(R.id.linEmail).setOnClickListener {
            dialog.dismiss()
            showShareBigList()
        }

        // The copy option closes the sheet, builds a Branch short link and hands it to the system
        // share chooser.
        view.findViewById<LinearLayout>(R.id.linCopy).setOnClickListener {
            dialog.dismiss()
            //Create the branch link and share it
            setBranchIo()
        }

        view.findViewById<TextView>(R.id.txtCancel).setOnClickListener { dialog.dismiss() }
        dialog.show()

        (view.parent as View).setBackgroundColor(resources.getColor(android.R.color.transparent))
    }

    /**
     * Shows an email form. Its share button validates the address and then calls shareBigList,
     * which closes the form when the request ends.
     */
    private fun showShareBigList() {
        val dialogView = LayoutInflater.from(this).inflate(R.layout.layout_share_list, null)
        val alertDialog = AlertDialog.Builder(this)
                .setView(dialogView)
                .show()

        alertDialog.setCancelable(true)
        // Back closes the form, but a tap outside it does not.
        alertDialog.setCanceledOnTouchOutside(false)
        alertDialog.show()
        //Set fonts
        dialogView.findViewById<TextView>(R.id.txtShareListTitle).typeface = Global.getFontBold()
        dialogView.findViewById<TextInputEditText>(R.id.edtEmail).typeface = Global.getFontRegular()
        dialogView.findViewById<TextInputLayout>(R.id.ilEmail).typeface = Global.getFontRegular()
        dialogView.findViewById<TextView>(R.id.txtShare).typeface = Global.getFontButton()

        // Full width with a transparent window background, so the inflated layout's own background
        // is what appears.
        alertDialog.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        alertDialog.window!!.setBackgroundDrawable(resources.getDrawable(R.color.fully_transparent))

        dialogView.findViewById<TextView>(R.id.txtShare).setOnClickListener {
            // Emptiness is checked first, so an empty field gets its own message before the format
            // check by Global.isValidEmail.
            if (alertDialog.findViewById<TextInputEditText>(R.id.edtEmail)?.text.toString().isEmpty()) {
                val strMessage = resources.getString(R.string.plz_enter_recipient_email)
                Global.showSnackBar(this, strMessage, dialogView.findViewById(R.id.relShareDialogMain))
                return@setOnClickListener
            }

            if (!Global.isValidEmail(alertDialog.findViewById<TextInputEditText>(R.id.edtEmail)?.text.toString())) {
                val strMessage = resources.getString(R.string.plz_enter_recipient_valid_email)
                Global.showSnackBar(this, strMessage, dialogView.findViewById(R.id.relShareDialogMain))
                return@setOnClickListener
            }

            //Hide the keyboard
            Global.hideKeyboard(this@BigListDetailsActivity)

            //Share Big List
            shareBigList(dialogView.findViewById<TextInputEditText>(R.id.edtEmail).text.toString(), bigListingModel.id
                    ?: 0, alertDialog)
        }

        dialogView.findViewById<ImageView>(R.id.imgClose).setOnClickListener { alertDialog.dismiss() }

        // Same hint and divider rule as the message field in onClickListeners.
        dialogView.findViewById<TextInputEditText>(R.id.edtEmail).setOnFocusChangeListener { _, hasFocus ->
            //focus not gain
            if (!hasFocus) {
                if (dialogView.findViewById<TextInputEditText>(R.id.edtEmail).text?.isEmpty() == false) {
                    dialogView.findViewById<TextInputLayout>(R.id.ilEmail).hint = resources.getString(R.string.recipient_email_address_star).toUpperCase()
                } else {
                    dialogView.findViewById<TextInputLayout>(R.id.ilEmail).hint = resources.getString(R.string.recipient_email_address_star)
                }

                dialogView.findViewById<View>(R.id.viewDivLineEmail).setBackgroundColor(resources.getColor(R.color.edit_text_unselected_line))
            } else {
                dialogView.findViewById<TextInputLayout>(R.id.ilEmail).hint = resources.getString(R.string.recipient_email_address_star).toUpperCase()
                dialogView.findViewById<View>(R.id.viewDivLineEmail).setBackgroundColor(resources.getColor(R.color.edit_text_selected_line))
            }
        }
    }

    /**
     * Posts the list ID, recipient email and user ID. Unlike the other requests, the path carries
     * only the language, with no country-currency part.
     */
    private fun shareBigList(email: String, bigListId: Int, alertDialog: AlertDialog) {
        if (NetworkUtil.getConnectivityStatus(this) != 0) {
            this.showProgressDialog(this)
            //Create request parameters
            val requestModel = ShareBigListRequestModel(bigListId, email, Global.getUserID(this))

            this.disposable = Global.getApiService().shareBigList("share-big-list?lang=" + Global.getLanguage(this)
                    , requestModel)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ res: MyListResponseModel? ->
                        this.hideProgressDialog()
                        // The form is dismissed on every outcome: success, server failure, null
                        // response or error.
                        alertDialog.dismiss()

                        if (res != null) {
                            if (res.status == 1) {
                                alertDialog.dismiss()
                                val strSuccess = getString(R.string.share_big_list_success)
                                Global.showSnackBar(this, strSuccess, findViewById(R.id.relMainHolder))
                            } else {
                                alertDialog.dismiss()
                                Global.showSnackBar(this, res.message
                                        ?: "", this.findViewById(R.id.relMainHolder))
                            }
                        } else {
                            val strError = resources.getString(R.string.error)
                            Global.showSnackBar(this, strError, this.findViewById(R.id.relMainHolder))
                        }

                    }, { throwable: Throwable ->
                        this.hideProgressDialog()
                        alertDialog.dismiss()
                        val strError = resources.getString(R.string.error)
                        Global.showSnackBar(this, strError, this.findViewById(R.id.relMainHolder))
                    })
        }

    }

    //Create branch io link
    private fun setBranchIo() {
        // Builds a Branch content object keyed by the list id, with title and tracking metadata,
        // plus a desktop fallback link made from the user ID and list ID.
        val listModel = bigListingModel
        val strDesktop = "https://giftshop.example/big-list/join/" + Global.getUserID(this) + "/" + listModel.id.toString()
        val buo = BranchUniversalObject()
                .setCanonicalIdentifier(listModel.id.toString())
        val giftTitle = listModel.title?:""
        buo.setTitle(giftTitle)
        buo.setContentDescription("")
                .setContentImageUrl("")
                .setContentIndexingMode(BranchUniversalObject.CONTENT_INDEX_MODE.PUBLIC)
                .addContentMetadata("target", "WL")
                .addContentMetadata("target_id", listModel.id.toString())

        // Creator and utm values are attached as metadata alongside the title.
        buo.addContentMetadata("title", giftTitle)
                .addContentMetadata("creator_id", Global.getUserID(this))
                .addContentMetadata("utm_source", "android_app")
                .addContentMetadata("utm_medium", "gift_registry_share")
                .addContentMetadata("utm_campaign", "deeplink")

        // The escaped $desktop_url keeps Kotlin from reading it as a string template.
        val lp = LinkProperties()
                .setChannel("facebook")
                .setFeature("sharing")
                .addControlParameter("\$desktop_url", strDesktop)

        // Only the null-error case shares. On error nothing is shown to the user.
        buo.generateShortUrl(this, lp) { url, error ->
            if (error == null) {
                val sendIntent = Intent()

                sendIntent.action = Intent.ACTION_SEND
                sendIntent.type = "text/plain"
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, giftTitle)
                // The text is the localized share message, a newline, and then the generated link.
                sendIntent.putExtra(Intent.EXTRA_TEXT, resources.getString(R.string.share_registry_message) + "\n" + url)
                startActivity(Intent.createChooser(sendIntent, "Share Data"))
            }
        }
    }


    // endregion ---------------------------------------------------------------------------------

    // region Helper Methods ----------------------------------------------------------------------

    private fun showProgressDialog(activity: Activity) {
        // Each call builds a new untitled, non-cancelable loading dialog with a transparent
        // window, so the user cannot dismiss it while a request runs.
        val view = activity.layoutInflater.inflate(R.layout.dialog_loading, null)
        progressDialog = Dialog(activity, R.style.MyTheme)
        progressDialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        progressDialog!!.setContentView(view)
        progressDialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        if (progressDialog != null && !progressDialog!!.isShowing) {
            progressDialog!!.show()
            progressDialog!!.setCancelable(false)
            progressDialog!!.setCanceledOnTouchOutside(false)
        }
    }

    private fun hideProgressDialog() {
        // Does nothing when there is no dialog or it is not showing.
        if (progressDialog != null && progressDialog!!.isShowing) progressDialog!!.dismiss()
    }

    /**
     * Add-product and address returns reload only on RESULT_OK, while a checkout return reloads on
     * any result code.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == ADD_PRODUCT_REQUEST && resultCode == Activity.RESULT_OK) {
            getBigListDetails()
        }
        // Checkout answers with its own result code whether paid or backed out, so any return
        // reloads the purchased state.
        if (requestCode == CHECKOUT_REQUEST) {
            getBigListDetails()
        }
        if (requestCode == requestCodeAddress && resultCode == Activity.RESULT_OK) {
            getBigListDetails()
        }
    }

    // endregion ---------------------------------------------------------------------------------

    override fun onDestroy() {
        super.onDestroy()
        // Disposing the stored subscription stops its callbacks, which would otherwise update
        // views after destroy.
        if (disposable != null && disposable!!.isDisposed.not()) disposable!!.dispose()
        // A dialog still showing when the activity is destroyed would leak its window, so it is
        // dismissed here.
        hideProgressDialog()
    }

    /**
     * Clears every flag and then marks one, so exactly one amount is selected and stored.
     * purchaseGiftCard relies on that single selection.
     */
    override fun onAmountClick(position: Int) {

        for (i in 0 until arrListAmount.size) {
            arrListAmount[i].isSelected = false
        }
        arrListAmount[position].isSelected = true
        giftCardAmountResponseModel = arrListAmount[position]
        adapterAmount.notifyDataSetChanged()
    }
}

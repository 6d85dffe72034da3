/*
 * Shows the final order confirmation screen once checkout ends, and empties the local cart table
 * as soon as the screen opens. initializeFields reads an order model passed in the intent and
 * shows or hides each summary row depending on whether its value is present or positive. It fills
 * the item list, styles the payment note, and, for gateway payments, fills the payment rows from a
 * JSON string through setDataKnet. It then reports a purchase event. Back navigation is swallowed,
 * so the Done button, which opens HomeActivity with task-clearing flags, is the only way out.
 */
package com.lanrevan.myathath.order_summary.activity

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.Window
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.lanrevan.myathath.R
import com.lanrevan.myathath.cart.model.CheckItemStockDataModel
import com.lanrevan.myathath.cart.model.CheckItemStockItemModel
import com.lanrevan.myathath.db.DBHelper
import com.lanrevan.myathath.helper.BaseActivity
import com.lanrevan.myathath.helper.Constants
import com.lanrevan.myathath.helper.CustomTypefaceSpan
import com.lanrevan.myathath.helper.Global
import com.lanrevan.myathath.helper.events.CustomEvents
import com.lanrevan.myathath.home.activity.HomeActivity
import com.lanrevan.myathath.order_summary.adapter.ConfirmationItemsAdapter
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.activity_order_confirmation.*
import java.net.URLDecoder
import org.json.JSONObject

/**
 * All screen content is built once, inside onCreate; nothing else in this class changes the views
 * later except the Done button and the dialog helpers.
 */
class OrderConfirmationActivity : BaseActivity() {

    /*
    * Variables
    * */
    private var disposable: Disposable? = null
    /**
     * Stays null when the "orderInfo" extra is absent or is not a CheckItemStockDataModel, because
     * the cast uses as?; most reads below use safe calls, so a null model leaves the optional rows
     * hidden.
     */
    private var orderDataModel: CheckItemStockDataModel? = null
    /**
     * Starts empty and is filled at most once in initializeFields, before the adapter is created
     * from it.
     */
    private val arrListItems: ArrayList<CheckItemStockItemModel> = ArrayList(0)
    private var adapterItems: ConfirmationItemsAdapter? = null
    private var productsDBHelper: DBHelper? = null
    /**
     * Parsed only when the intent carries "isFromVisaKNET", from the "paymentDetail" string;
     * otherwise it stays null.
     */
    private var paymentDataJson: JSONObject? = null
    /**
     * Defaults to true and is set by setDataKnet from the gateway "Result" value; only that method
     * writes it.
     */
    private var payment_status = true
    /**
     * showProgressDialog builds a new Dialog and stores it here on each call; hideProgressDialog
     * dismisses whichever one is stored.
     */
    private var progressDialog: Dialog? = null

    /*
    * Lifecycle/Overridden Methods
    * */
    override fun onCreate(savedInstanceState: Bundle?) {
        // The order matters: the layout must be set before the synthetic view properties are
        // touched, and setFonts runs after initializeFields so the typefaces apply to the filled
        // views.
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order_confirmation)
        initializeToolbar()
        initializeFields()
        setFonts()
        onClickListeners()
    }

    /**
     * Overriding without calling super means the system back button does nothing, so the user
     * cannot return to the checkout or payment screens from here.
     */
    override fun onBackPressed() {
        // Back navigation is disabled on this screen
    }

    /*
    * Functions
    * */
    /**
     * initializeToolbar All changes in toolbar
     */
    private fun initializeToolbar() {
        txtToolbarHeader.text = resources.getString(R.string.order_confirmation)
        txtToolbarHeader.visibility = View.VISIBLE
        linBackArrow.visibility = View.INVISIBLE
    }

    private fun initializeFields() {
        productsDBHelper = DBHelper(this)
        // The cart table is dropped before the intent is even read, so it happens on every
        // creation of this screen, whether or not order data arrives.
        productsDBHelper!!.deleteTable("table_cart")
        if (intent.hasExtra("orderInfo")) {
            orderDataModel =
                intent.getSerializableExtra("orderInfo") as? CheckItemStockDataModel
        }
        // The gift section shows only when isGift is exactly "1"; null or any other value hides
        // it. Inside, hideInvoice "1" shows the yes string and anything else, including null,
        // shows no.
        if (orderDataModel?.isGift != null) {
            if (orderDataModel?.isGift == "1") {
                linGift.visibility = View.VISIBLE
                txtInvoiceValue.text = if (orderDataModel?.hideInvoice == "1") {
                    getString(R.string.yes)
                } else {
                    getString(R.string.no)
                }
                txtReceiverNameValue.text = orderDataModel?.receiverName
                // The receiver message row is hidden for a null or empty message, so no blank row
                // appears.
                if (!orderDataModel?.message.isNullOrEmpty()) {
                    txtReceiverMsgValue.text = orderDataModel?.message
                    relReceiverMsg.visibility = View.VISIBLE
                } else {
                    relReceiverMsg.visibility = View.GONE
                }

                txtReceiverPhoneValue.text = orderDataModel?.receiverPhone
            } else {
                linGift.visibility = View.GONE
            }

        } else {
            linGift.visibility = View.GONE
        }
        // Without a shipping address, all four address views (divider, label, ship-to heading and
        // text) are hidden together, so none is left on screen alone.
        if (orderDataModel?.shippingAddress != null) {
            viewAddress.visibility = View.VISIBLE
            txtAddress.visibility = View.VISIBLE
            txtShipTo.visibility = View.VISIBLE
            txtLabelShippingAddress.visibility = View.VISIBLE
            val shippingAddressModel = orderDataModel!!.shippingAddress
            txtAddress.text = Global.getFormattedAddressForListingWithLabel(
                this, shippingAddressModel!!.notes,
                shippingAddressModel.flat,
                shippingAddressModel.floor,
                shippingAddressModel.building,
                shippingAddressModel.avenue, shippingAddressModel.street,
                shippingAddressModel.blockName,
                shippingAddressModel.areaName,
                shippingAddressModel.governorateName, shippingAddressModel.countryName
            )

        } else {
            viewAddress.visibility = View.GONE
            txtAddress.visibility = View.GONE
            txtShipTo.visibility = View.GONE
            txtLabelShippingAddress.visibility = View.GONE
        }

        // When orderDetails itself is null, relOrderNo keeps whatever visibility the layout gives
        // it; only a present but empty order number hides it.
        if (orderDataModel?.orderDetails != null) {
            if (!orderDataModel?.orderDetails?.orderNumber.isNullOrEmpty()) {
                relOrderNo.visibility = View.VISIBLE
                txtOrderNo.text = getString(
                    R.string.order_number_hash,
                    orderDataModel?.orderDetails?.orderNumber ?: ""
                )
            } else {
                relOrderNo.visibility = View.GONE
            }
        }

        // Elvis binds tighter than the comparison, so this reads (subTotal ?: 0.0) > 0.0; a null
        // or 0.0 subtotal skips the block. Unlike the rows below, there is no else here, so the
        // subtotal row is never hidden explicitly.
        if (orderDataModel?.subTotal ?: 0.0 > 0.0) {
            relSubTotal.visibility = View.VISIBLE
            txtSubTotal.text =
                Global.setPriceWithCurrency(this, Global.doubleToString(orderDataModel?.subTotal))
        }

        if (orderDataModel?.deliveryCharges ?: 0.0 > 0.0) {
            txtDelivery.text =
                Global.setPriceWithCurrency(
                    this,
                    Global.doubleToString(orderDataModel?.deliveryCharges)
                )
            relDelivery.visibility = View.VISIBLE
        } else {
            relDelivery.visibility = View.GONE
        }

        if ((orderDataModel?.installationPrice ?: 0.0) > 0.0) {
            txtInstallation.text = Global.setPriceWithCurrency(
                this,
                Global.doubleToString(orderDataModel?.installationPrice)
            )
            relInstallation.visibility = View.VISIBLE
        } else {
            relInstallation.visibility = View.GONE
        }

        if (orderDataModel?.vatCharges ?: 0.0 > 0.0) {
            txtVat.text =
                Global.setPriceWithCurrency(this, Global.doubleToString(orderDataModel?.vatCharges))
            relVat.visibility = View.VISIBLE
        } else {
            relVat.visibility = View.GONE
        }

        // Discount and wallet amounts are deductions, so a leading "-" is prepended to the
        // formatted price; for example, a discount of 2.5 shows as "-" followed by the formatted
        // 2.5.
        if (orderDataModel?.discountPrice ?: 0.0 > 0.0) {
            txtDiscount.text = "-" + Global.setPriceWithCurrency(
                this,
                Global.doubleToString(orderDataModel?.discountPrice)
            )
            relDiscount.visibility = View.VISIBLE
        } else {
            relDiscount.visibility = View.GONE
        }

        if (orderDataModel?.wallet?.walletAmountApplied ?: 0.0 > 0.0) {
            txtWallet.text = "-" + Global.setPriceWithCurrency(
                this,
                Global.doubleToString(orderDataModel?.wallet?.walletAmountApplied)
            )
            relWallet.visibility = View.VISIBLE
        } else {
            relWallet.visibility = View.GONE
        }

        if (orderDataModel?.codCost ?: 0.0 > 0.0) {
            txtCOD.text =
                Global.setPriceWithCurrency(this, Global.doubleToString(orderDataModel?.codCost))
            relCOD.visibility = View.VISIBLE
        } else {
            relCOD.visibility = View.GONE
        }

        // The total is written unconditionally; there is no visibility toggle for its row.
        txtTotal.text =
            Global.setPriceWithCurrency(this, Global.doubleToString(orderDataModel?.total))

        // The items are copied into arrListItems only when the cart has at least one item. The
        // adapter below is attached either way, so an empty cart leaves an empty, hidden list.
        if ((orderDataModel?.cart?.items?.isNotEmpty() == true)) {
            rvItems.visibility = View.VISIBLE
            viewItemsInfo.visibility = View.VISIBLE
            txtLabelItemInfo.visibility = View.VISIBLE
            arrListItems.addAll(orderDataModel?.cart?.items!!)
        } else {
            rvItems.visibility = View.GONE
            viewItemsInfo.visibility = View.GONE
            txtLabelItemInfo.visibility = View.GONE
        }

        val mLayoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        rvItems.layoutManager = mLayoutManager
        adapterItems = ConfirmationItemsAdapter(arrListItems)
        rvItems.adapter = adapterItems

        // The app name string is inserted into the payment note, and its first occurrence in the
        // formatted text gets the medium font and the primary text colour. Both spans use the same
        // start and end offsets, found with indexOf.
        val str = resources.getString(R.string.my_athath)
        val strTemp = resources.getString(R.string.payment_successful_note)
        val strPaymentNote = String.format(
            strTemp,
            str
        )
        val ss = SpannableString(strPaymentNote)
        ss.setSpan(
            Global.fontMedium?.let { CustomTypefaceSpan("", it) },
            strPaymentNote.indexOf(str),
            strPaymentNote.indexOf(str) + str.length,
            Spannable.SPAN_EXCLUSIVE_INCLUSIVE
        )
        ss.setSpan(
            ForegroundColorSpan(
                ContextCompat.getColor(
                    this,
                    R.color.primary_text_color
                )
            ),
            strPaymentNote.indexOf(str),
            strPaymentNote.indexOf(str) + str.length,
            Spannable.SPAN_EXCLUSIVE_INCLUSIVE
        )
        txtPaymentMsg.text = ss

        // The mere presence of "isCOD" switches the headline to the order-placed wording; its
        // value is never read. The date label gets an empty format argument.
        if (intent.hasExtra("isCOD")) {
            txtLabelPaymentMsg.text = resources.getString(R.string.order_placed_successfully)

            txtLabelPaymentDate.text =
                resources.getString(R.string.order_placed_on, "")
        }

        // A null or empty paymentMode hides the row. Matching is case-insensitive, so "CC" and
        // "cc" both take the credit card branch.
        val paymentMode = orderDataModel?.paymentMode
        if (paymentMode.isNullOrEmpty()) {
            relPaymentMode.visibility = View.GONE
        } else {
            relPaymentMode.visibility = View.VISIBLE
            when (paymentMode.lowercase()) {
                "c" -> {
                    txtPaymentMode.text = resources.getString(R.string.cash_on_delivery)
                    txtLabelPaymentDate.text =
                        resources.getString(R.string.order_placed_on, "")
                }
                "cc" -> {
                    txtPaymentMode.text = getString(R.string.credit_card)
                }

                "w" -> {
                    txtPaymentMode.text = getString(R.string.wallet)
                }
                "k" -> {
                    txtPaymentMode.text = getString(R.string.knet)
                }
                else -> {
                    // For an unrecognised mode, the wallet_promo string is shown when both a
                    // wallet amount and a discount are positive. The promo_code string is shown
                    // when only the discount is positive. Otherwise the text is left as it was.
                    if (orderDataModel?.wallet?.walletAmountApplied!! > 0.0 && orderDataModel?.discountPrice!! > 0.0
                    ) {
                        txtPaymentMode.text = getString(R.string.wallet_promo)
                    } else if (orderDataModel?.discountPrice!! > 0.0) {
                        txtPaymentMode.text = getString(R.string.promo_code)
                    }
                }
            }
        }

        // For gateway payments, setDataKnet fills the transaction rows and can overwrite the
        // payment mode row set just above. On the other path, the gateway-only rows are hidden and
        // the date comes from the order details instead.
        if (intent.hasExtra("isFromVisaKNET")) {
            paymentDataJson =
                JSONObject(intent.getStringExtra("paymentDetail"))
            setDataKnet()
        } else {
            relTransID.visibility = View.GONE
            relRefID.visibility = View.GONE
            relTrackID.visibility = View.GONE
            relStatus.visibility = View.GONE
            txtLabelPaymentSummary.visibility = View.VISIBLE
            if (orderDataModel?.orderDetails?.orderDate.isNullOrEmpty()) {
                relPaymentDate.visibility = View.GONE
            } else {
                relPaymentDate.visibility = View.VISIBLE
                txtPaymentDate.text =
                    Global.getFormattedDateWithSuffix(
                        "yyyy-MM-dd'T'hh:mm:ss.SSS'Z'",
                        orderDataModel?.orderDetails?.orderDate ?: ""
                    )
            }
        }

        // Check if gift card
        if (orderDataModel?.giftCardModel != null) {
            // A gift card order runs after everything above, so it overrides the earlier
            // visibility choices: it hides the item list, address and order number, but keeps the
            // item info heading and divider for the gift card amount and optional message.
            rvItems.visibility = View.GONE
            txtLabelShippingAddress.visibility = View.GONE
            txtShipTo.visibility = View.GONE
            txtAddress.visibility = View.GONE
            viewAddress.visibility = View.GONE
            relOrderNo.visibility = View.GONE
            relGiftCard.visibility = View.VISIBLE
            txtLabelItemInfo.visibility = View.VISIBLE
            viewItemsInfo.visibility = View.VISIBLE
            txtGiftCard.text = Global.setPriceWithCurrency(
                this,
                Global.doubleToString(orderDataModel?.giftCardModel?.amount) ?: ""
            )
            txtMessage.text = orderDataModel?.giftCardModel?.message ?: ""
            if (orderDataModel?.giftCardModel?.message.isNullOrEmpty()) {
                txtMessageLabel.visibility = View.GONE
                txtMessage.visibility = View.GONE
            } else {
                txtMessageLabel.visibility = View.VISIBLE
                txtMessage.visibility = View.VISIBLE
            }
        }

        // The purchase event is sent with whatever values are present, which may be null when the
        // order model or its details are missing. The user email comes from shared preferences.
        CustomEvents.eventPurchased(
            this,
            orderDataModel?.orderDetails?.orderDate,
            orderDataModel?.orderDetails?.orderNumber,
            orderDataModel?.paymentMode,
            Global.doubleToString(orderDataModel?.total),
            Global.getStringFromSharedPref(this, Constants.PREFS_USER_EMAIL),
            Global.getUserID(this)
        )
    }

    /**
     * Each gateway field follows the same pattern: hide its row when the JSON is null or the key
     * is absent; otherwise write the value into the row. The has check is what guards getString,
     * which throws on a missing key.
     */
    private fun setDataKnet() {
        //status
        if (paymentDataJson != null) {
            if (paymentDataJson!!.has("Result")) {
                if (paymentDataJson!!.getString("Result") != null) {
                    // The Result value is un-escaped for spaces before comparison. For example,
                    // "NOT+CAPTURED" becomes "NOT CAPTURED", which is not "captured" and so
                    // switches the headline, icon and note to the failure texts. The cleaned
                    // string is shown as the status either way.
                    val str = paymentDataJson!!.getString("Result").toString()
                        .replace("%20", " ")
                        .replace("+", " ")
                    if (str.lowercase() == "captured") {
                        payment_status = true
                    } else {
                        payment_status = false
                        txtLabelPaymentMsg.text = resources.getString(R.string.payment_failed)

                        imgPaymentMsg.setImageResource(R.drawable.ic_payment_failed)
                        txtPaymentMsg.text =
                            resources.getString(R.string.payment_failure_note)
                    }
                    txtStatus.text = str
                } else {
                    relStatus.visibility = View.GONE
                }
            } else {
                relStatus.visibility = View.GONE
            }
        } else {
            relStatus.visibility = View.GONE
        }
        //info
        if (paymentDataJson != null) {
            if (paymentDataJson!!.has("TranID")) {
                if (paymentDataJson!!.getString("TranID") != null) {
                    txtTransID.text = paymentDataJson!!.getString("TranID")
                } else {
                    relTransID.visibility = View.GONE
                }
            } else {
                relTransID.visibility = View.GONE
            }
        } else {
            relTransID.visibility = View.GONE
        }
        // payment mode for both visa and knet
        if (paymentDataJson != null) {
            // The raw paymode is shown only when it is exactly "CC". Any other value, including
            // lowercase "cc", is replaced by the knet string. This runs after the intent-based
            // mode handling, so it wins over it.
            if (paymentDataJson!!.has("paymode")) {
                if (paymentDataJson!!.getString("paymode") != null) {
                    relPaymentMode.visibility = View.VISIBLE
                    txtPaymentMode.text = paymentDataJson!!.getString("paymode")
                    if (paymentDataJson!!.getString("paymode") != "CC") {
                        txtPaymentMode.text = getString(R.string.knet)
                    }
                } else {
                    relPaymentMode.visibility = View.GONE
                }
            } else {
                relPaymentMode.visibility = View.GONE
            }
        } else {
            relPaymentMode.visibility = View.GONE
        }
        if (paymentDataJson != null) {
            if (paymentDataJson!!.has("TrackID")) {
                if (paymentDataJson!!.getString("TrackID") != null) {
                    txtTrackID.text = paymentDataJson!!.getString("TrackID")
                } else {
                    relTrackID.visibility = View.GONE
                }
            } else {
                relTrackID.visibility = View.GONE
            }
        } else {
            relTrackID.visibility = View.GONE
        }

        if (paymentDataJson != null) {

            if (paymentDataJson!!.has("PostDate")) {
                if (paymentDataJson!!.getString("PostDate") != null) {
                    // PostDate is URL-decoded with UTF-8 before formatting, and the pattern given
                    // is only "yyyy-MM-dd". relPaymentDate is hidden only on the missing-data
                    // paths; otherwise it keeps its earlier visibility.
                    val encodedDate = paymentDataJson!!.getString("PostDate")
                    val decoded = URLDecoder.decode(encodedDate, "utf-8")
                    txtPaymentDate.text = Global.getFormattedDateWithSuffix("yyyy-MM-dd", decoded ?: "")
                } else {
                    relPaymentDate.visibility = View.GONE
                }
            } else {
                relPaymentDate.visibility = View.GONE
            }
        } else {
            relPaymentDate.visibility = View.GONE
        }

        if (paymentDataJson != null) {
            if (paymentDataJson!!.has("Ref")) {
                if (paymentDataJson!!.getString("Ref") != null) {
                    txtRefID.text = paymentDataJson!!.getString("Ref")
                } else {
                    relRefID.visibility = View.GONE
                }
            } else {
                relRefID.visibility = View.GONE
            }
        } else {
            relRefID.visibility = View.GONE
        }
    }

    /**
     * Only typefaces are assigned here. Global.fontNavBar, fontButton, fontMedium and fontRegular
     * are read as they stand, so they must already be set up before this screen is created.
     */
    private fun setFonts() {
        //header
        txtToolbarHeader.typeface = Global.fontNavBar
        txtDone.typeface = Global.fontButton
        txtLabelShippingAddress.typeface = Global.fontMedium
        txtShipTo.typeface = Global.fontRegular
        txtAddress.typeface = Global.fontRegular
        //items info
        txtLabelItemInfo.typeface = Global.fontMedium
        //gift card info
        txtGiftCardLabel.typeface = Global.fontMedium
        txtGiftCard.typeface = Global.fontMedium
        txtMessageLabel.typeface = Global.fontMedium
        txtMessage.typeface = Global.fontMedium
        //order summary
        txtLabelOrderSummary.typeface = Global.fontMedium
        txtLabelOrderNo.typeface = Global.fontRegular
        txtOrderNo.typeface = Global.fontRegular
        txtLabelPaymentDate.typeface = Global.fontRegular
        txtPaymentDate.typeface = Global.fontRegular
        txtLabelSubTotal.typeface = Global.fontRegular
        txtSubTotal.typeface = Global.fontRegular
        txtLabelDelivery.typeface = Global.fontRegular
        txtDelivery.typeface = Global.fontRegular
        txtLabelInstallation.typeface = Global.fontRegular
        txtInstallation.typeface = Global.fontRegular
        txtLabelDiscount.typeface = Global.fontRegular
        txtDiscount.typeface = Global.fontRegular
        txtLabelBottomWallet.typeface = Global.fontRegular
        txtWallet.typeface = Global.fontRegular
        txtLabelCOD.typeface = Global.fontRegular
        txtCOD.typeface = Global.fontRegular
        txtLabelTotal.typeface = Global.fontRegular
        txtTotal.typeface = Global.fontMedium
        //payment info
        txtLabelPaymentSummary.typeface = Global.fontMedium
        txtLabelTransID.typeface = Global.fontRegular
        txtTransID.typeface = Global.fontRegular
        txtLabelTrackID.typeface = Global.fontRegular
        txtTrackID.typeface = Global.fontRegular
        txtLabelRefID.typeface = Global.fontRegular
        txtRefID.typeface = Global.fontRegular
        txtLabelPaymentMode.typeface = Global.fontRegular
        txtPaymentMode.typeface = Global.fontRegular
        txtLabelStatus.typeface = Global.fontRegular
        txtStatus.typeface = Global.fontRegular
        txtLabelPaymentMsg.typeface = Global.fontMedium
        txtPaymentMsg.typeface = Global.fontMedium
        txtLabelVat.typeface = Global.fontRegular
        txtVat.typeface = Global.fontRegular

        txtSendGiftLabel.typeface = Global.fontMedium
        txtInvoiceLabel.typeface = Global.fontRegular
        txtInvoiceValue.typeface = Global.fontRegular
        txtReceiverNameLabel.typeface = Global.fontRegular
        txtReceiverNameValue.typeface = Global.fontRegular
        txtReceiverPhoneLabel.typeface = Global.fontRegular
        txtReceiverPhoneValue.typeface = Global.fontRegular
        txtReceiverMsgLabel.typeface = Global.fontRegular
        txtReceiverMsgValue.typeface = Global.fontRegular

    }

    private fun onClickListeners() {
        // Done is the single way off this screen, since back is ignored. It starts HomeActivity
        // with CLEAR_TOP and CLEAR_TASK, then finishes this activity so it is not left in the
        // stack.
        txtDone.setOnClickListener {
            startActivity(
                Intent(this, HomeActivity::class.java)
                    .setFlags(
                        Intent.FLAG_ACTIVITY_CLEAR_TOP or
                            Intent.FLAG_ACTIVITY_CLEAR_TASK
                    )
            )
            finish()
        }
    }

    /**
     * Inflates the loading layout into a title-less dialog with a transparent window background.
     * The isShowing check applies to the dialog just created, and once shown it cannot be
     * cancelled by back or an outside touch.
     */
    private fun showProgressDialog(activity: Activity) {
        val v = activity.layoutInflater.inflate(R.layout.dialog_loading, null)
        progressDialog = Dialog(activity, R.style.MyTheme)
        progressDialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        progressDialog!!.setContentView(v)
        progressDialog!!.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        if (!progressDialog!!.isShowing) {
            progressDialog!!.show()
            progressDialog!!.setCancelable(false)
            progressDialog!!.setCanceledOnTouchOutside(false)
        }
    }

    private fun hideProgressDialog() {
        // The null check lets this run safely even if showProgressDialog was never called, and
        // isShowing avoids dismissing a dialog that is not showing.
        if (progressDialog != null && progressDialog!!.isShowing) {
            progressDialog!!.dismiss()
        }
    }

    //========================= Lifecycle Methods==========================//

    override fun onDestroy() {
        super.onDestroy()
        // The subscription is disposed only when one was stored and not yet disposed, so a null
        // field or an already-ended subscription is skipped.
        if (disposable != null && !disposable!!.isDisposed) {
            disposable!!.dispose()
        }
    }

}

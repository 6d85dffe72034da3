/*
 * Shows a checkout screen where each item ships to its own recipient and address, filled with
 * fixed sample items, payment methods and prices rather than loaded data. onCreate sets up the
 * toolbar, builds both lists, applies fonts and wires clicks, in that order. Both list adapters
 * report taps through one shared CheckoutInterface object, which either marks only the tapped
 * payment method selected or opens the address listing for a result. Proceed to pay opens the
 * order confirmation screen, and onDestroy releases any live Rx subscription held in disposable.
 */
package com.lanrevan.myathath.checkout.activity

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
import com.lanrevan.myathath.address.activity.AddressListingActivity
import com.lanrevan.myathath.cart.model.CheckItemStockPaymentMethods
import com.lanrevan.myathath.checkout.adapter.ItemsWithMultipleAddressAdapter
import com.lanrevan.myathath.checkout.adapter.PaymentInfoAdapter
import com.lanrevan.myathath.checkout.interfaces.CheckoutInterface
import com.lanrevan.myathath.checkout.model.CheckoutItemModel
import com.lanrevan.myathath.helper.BaseActivity
import com.lanrevan.myathath.helper.Global
import com.lanrevan.myathath.order_summary.activity.OrderConfirmationActivity

import io.reactivex.disposables.Disposable

import kotlinx.android.synthetic.main.activity_checkout_multiple_address.*

import java.util.ArrayList

class CheckoutMultipleAddressActivity : BaseActivity() {

    private var adapterItems: ItemsWithMultipleAddressAdapter? = null
    /**
     * Sample items shown one per row, each carrying its own delivery contact and address.
     */
    private var arrListItems: ArrayList<CheckoutItemModel> = ArrayList()
    private var adapterPayments: PaymentInfoAdapter? = null
    /**
     * Payment methods whose selected flag the shared callback rewrites on each payment tap.
     */
    private var arrListPayments: ArrayList<CheckItemStockPaymentMethods> = ArrayList()

    /**
     * Loading dialog; showProgressDialog replaces it with a new Dialog on every call.
     */
    private var progressDialog: Dialog? = null
    private var disposable: Disposable? = null
    /**
     * Tags the address-listing launch so its result can be matched to this request.
     */
    private val requestCodeAddress: Int = 1000

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_checkout_multiple_address)

        initializeToolbar()
        initializeFields()
        setFonts()
        onClickListeners()
    }

    private fun initializeToolbar() {
        txtToolbarHeader.text = resources.getString(R.string.checkout)
        txtToolbarHeader.visibility = View.VISIBLE
        Global.setBackArrowColor(this@CheckoutMultipleAddressActivity, ivArrow, linBackArrow)
    }

    private fun initializeFields() {

        // Static sample amounts and items shown on the checkout screen
        txtMyBalanceAmount.text = "(KD 5.00)"
        txtSubTotal.text = "KD 284.00"
        txtShipping.text = "KD 20.00"
        txtInstallationCharge.text = "KD 12.00"
        // The total equals subtotal plus shipping plus installation (284 + 20 + 12 = 316); the
        // bracketed wallet balance is not taken off it.
        txtTotal.text = "KD 316.00"

        // Three sample entries, each with its own name, phone and address, so every row shows a
        // different delivery address.
        var checkoutModel = CheckoutItemModel(
            "THE CLOUD (CUSTOM MADE BY METER)",
            "184.000",
            "http://images.example:5000/uploads/Img_1603862833451.jpeg",
            "Red",
            "18'' X 12'' X 9''",
            "12",
            "8",
            "Jane Doe",
            "+965 55500001",
            "Sample city, Sample house, Block 1. Sample street,Plot Number 1, Floor 1, Flat Number 101."
        )
        arrListItems.add(checkoutModel)
        checkoutModel = CheckoutItemModel(
            "YATAS YATAK MATTRESS HOURGLASS AIR",
            "12",
            "http://images.example:5000/uploads/Img_1603781707671.jpeg",
            "Grey",
            "6.5 ft",
            "3",
            "1",
            "John Roe",
            "+965 55500002",
            "Sample city, Sample house, Block 2. Sample street,Plot Number 2, Floor 2, Flat Number 202."
        )
        arrListItems.add(checkoutModel)
        checkoutModel = CheckoutItemModel(
            "Coffee Table With Storage Slot in Oak Finish",
            "88",
            "http://images.example:5000/uploads/Img_1603255064245.jpeg",
            "Brown",
            "55.6 cm",
            "5",
            "3",
            "Alex Poe",
            "+965 55500003",
            "Sample city, Sample house, Block 3. Sample street,Plot Number 3, Floor 3, Flat Number 303."
        )

        arrListItems.add(checkoutModel)

        // Two sample payment methods; their selected flags are set later by the payment tap
        // callback.
        var paymentModel = CheckItemStockPaymentMethods("CC", "Pay with Debit or Credit Card", 1, "")
        arrListPayments.add(paymentModel)
        paymentModel = CheckItemStockPaymentMethods("K", "Pay with K-net", 1, "")
        arrListPayments.add(paymentModel)

        // Vertical, non-reversed lists, so rows appear top to bottom in list order.
        val llmItems = LinearLayoutManager(this@CheckoutMultipleAddressActivity, LinearLayoutManager.VERTICAL, false)
        rvItems.layoutManager = llmItems
        // Both adapters get the same checkoutInterface, so every tap is handled in one place keyed
        // by its type string.
        adapterItems =
            ItemsWithMultipleAddressAdapter(arrListItems, checkoutInterface, this@CheckoutMultipleAddressActivity)
        rvItems.adapter = adapterItems


        val llmPayments = LinearLayoutManager(this@CheckoutMultipleAddressActivity, LinearLayoutManager.VERTICAL, false)
        rvPayment.layoutManager = llmPayments
        adapterPayments = PaymentInfoAdapter(arrListPayments, checkoutInterface)
        rvPayment.adapter = adapterPayments
    }

    private fun setFonts() {
        txtToolbarHeader.typeface = Global.fontNavBar
        txtProceedToPay.typeface = Global.fontButton
        txtLabelSelectAddress.typeface = Global.fontMedium

        txtLabelPromoCode.typeface = Global.fontMedium
        edtPromoCode.typeface = Global.fontRegular
        txtApply.typeface = Global.fontButton
        txtLabelWallet.typeface = Global.fontMedium
        txtMyBalance.typeface = Global.fontRegular
        txtMyBalanceAmount.typeface = Global.fontMedium
        txtUseWallet.typeface = Global.fontRegular
        txtLabelPaymentInfo.typeface = Global.fontMedium
        txtLabelPriceInfo.typeface = Global.fontMedium
        txtLabelSubTotal.typeface = Global.fontRegular
        txtSubTotal.typeface = Global.fontRegular
        txtLabelShipping.typeface = Global.fontRegular
        txtShipping.typeface = Global.fontRegular
        txtLabelInstallationCharge.typeface = Global.fontRegular
        txtInstallationCharge.typeface = Global.fontRegular
        txtLabelTotal.typeface = Global.fontMedium
        txtTotal.typeface = Global.fontMedium

    }


    /**
     * Declared after initializeFields but, as a property, it is created during construction,
     * before onCreate runs, so the adapters never receive null.
     */
    private val checkoutInterface = object : CheckoutInterface {
        override fun onClickEvent(type: String, positions: Int) {
            // The type strings must match exactly what the adapters send; any other value is
            // ignored.
            if (type == "paymentSelection") {
                // The inner pass clears every flag except the tapped one, e.g. tapping position 1
                // of the two methods gives false, true; the outer loop repeats that pass and the
                // refresh once per method, ending in the same state, and an empty list refreshes
                // nothing.
                for (i in 0 until arrListPayments.size) {
                    for (j in 0 until arrListPayments.size) {
                        arrListPayments[j].selected = j == positions
                    }
                    adapterPayments?.notifyDataSetChanged()
                }
            } else if (type == "changeAddressCheckout") {
                val intent = Intent(this@CheckoutMultipleAddressActivity, AddressListingActivity::class.java)
                // Sent as the String "yes", not a Boolean, so the address screen must read it with
                // a string getter.
                intent.putExtra("isFromCheckout", "yes")
                // Started for a result so the chosen address can come back tagged with
                // requestCodeAddress.
                startActivityForResult(
                    intent, requestCodeAddress
                )
            }
        }
    }

    private fun onClickListeners() {
        linBackArrow.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                onBackPressed()
            }
        })
        // Opens the confirmation screen without finishing this one, so back returns here.
        txtProceedToPay.setOnClickListener {
            val intent = Intent(this@CheckoutMultipleAddressActivity, OrderConfirmationActivity::class.java)
            startActivity(
                intent
            )
        }
    }


    /**
     * Builds a borderless loading dialog on a transparent window and, once shown, blocks
     * cancelling by back press or outside touch.
     */
    private fun showProgressDialog(activity: Activity) {
        val view = activity.layoutInflater.inflate(R.layout.dialog_loading, null)
        progressDialog = Dialog(activity, R.style.MyTheme)
        progressDialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        progressDialog?.setContentView(view)
        progressDialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        progressDialog?.let {
            if (!it.isShowing) {
                progressDialog?.show()
                progressDialog?.setCancelable(false)
                progressDialog?.setCanceledOnTouchOutside(false)
            }
        }
    }

    private fun hideProgressDialog() {
        // Does nothing when no dialog exists or it is already hidden.
        if (progressDialog?.isShowing == true) progressDialog?.dismiss()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposes only a subscription that exists and is still active, so no request keeps
        // running after the screen is gone.
        if (disposable != null && !disposable!!.isDisposed) disposable?.dispose()
    }


}

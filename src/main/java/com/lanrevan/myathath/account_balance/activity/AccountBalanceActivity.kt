/*
 * Shows the user's wallet balance and lets them buy a gift card (sent by e-mail or in printed
 * format) or redeem a gift card code into the wallet. onCreate builds the screen, and
 * initializeFields then starts getGiftCardList, which fills the amount and payment lists in place
 * and refreshes both adapters. The amount chosen through amountInterface and the payment code
 * chosen through onClickEvent are kept in fields that the Purchase Now checks read before
 * purchaseGiftCard sends the order and opens PaymentWebActivity. A printed card's address id
 * arrives through onActivityResult. All three web calls share one disposable field and one
 * progress dialog field, and onDestroy releases both.
 */
package com.lanrevan.myathath.account_balance.activity

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.view.Window
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lanrevan.myathath.R
import com.lanrevan.myathath.account_balance.adapter.AccountPaymentInfoAdapter
import com.lanrevan.myathath.account_balance.adapter.GiftCardAmountAdapter
import com.lanrevan.myathath.account_balance.interfaces.AmountInterface
import com.lanrevan.myathath.account_balance.model.AccountBalanceResponseModel
import com.lanrevan.myathath.account_balance.model.GiftCardModel
import com.lanrevan.myathath.account_balance.model.PaymentOptions
import com.lanrevan.myathath.account_balance.model.PurchaseGiftRequestModel
import com.lanrevan.myathath.account_balance.model.PurchaseGiftResponseModel
import com.lanrevan.myathath.account_balance.model.RechargeWalletRequestModel
import com.lanrevan.myathath.account_balance.model.RechargeWalletResponseModel
import com.lanrevan.myathath.address.activity.AddressListingActivity
import com.lanrevan.myathath.address.model.AddressListingDataModel
import com.lanrevan.myathath.checkout.interfaces.CheckoutInterface
import com.lanrevan.myathath.helper.BaseActivity
import com.lanrevan.myathath.helper.Constants
import com.lanrevan.myathath.helper.Global
import com.lanrevan.myathath.helper.GridSpacingItemDecoration
import com.lanrevan.myathath.helper.NetworkUtil
import com.lanrevan.myathath.payment.PaymentWebActivity
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_account_balance.*
import java.io.Serializable
import java.util.Locale

/**
 * Implements CheckoutInterface and passes itself to AccountPaymentInfoAdapter; onClickEvent
 * records the chosen payment option.
 */
class AccountBalanceActivity : BaseActivity(), CheckoutInterface {

    private var adapter: GiftCardAmountAdapter? = null
    private var adapterPayments: AccountPaymentInfoAdapter? = null

    /**
     * Each web call overwrites this reference, so onDestroy can dispose only the call started most
     * recently.
     */
    private var disposable: Disposable? = null
    /**
     * A new dialog is assigned on every showProgressDialog call, and hideProgressDialog dismisses
     * only the one held here.
     */
    private var progressDialog: Dialog? = null
    /**
     * Backs GiftCardAmountAdapter. It is filled in place after the adapter is created and then
     * followed by notifyDataSetChanged, so this list object is never reassigned. Each item's
     * isSelected flag marks the highlighted amount.
     */
    private var arrListAmount: ArrayList<GiftCardModel> = ArrayList()

    /**
     * Amount chosen for purchase; null means none is chosen, and the purchase checks stop there.
     * It is set by amountInterface or filled in automatically when only one amount exists, and
     * imgClose clears it.
     */
    private var giftCardAmountResponseModel: GiftCardModel? = null

    /**
     * Matched in onActivityResult to recognise the result from AddressListingActivity.
     */
    private val requestCodeAddress = 100

    /**
     * Id of the address chosen from the address book for a printed card; "" until one is chosen.
     */
    private var shippingAddressId = ""

    /**
     * Code of the chosen payment option, set by onClickEvent. While it is empty the purchase
     * checks stop with a "select payment method" message. Closing the sheet does not reset it.
     */
    private var selectedPaymentMethods = ""
    /**
     * Backs AccountPaymentInfoAdapter; each option's isSelected flag marks the single chosen
     * method.
     */
    private var arrListPayments: ArrayList<PaymentOptions> = ArrayList(0)

    /**
     * setContentView must run before the other steps because the synthetic view properties they
     * use resolve against the inflated layout. initializeFields also starts the network load.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_account_balance)
        initializeToolbar()
        initializeFields()
        setFonts()
        onClickListeners()
    }

    /**
     * Method of initializing toolbar
     * */
    private fun initializeToolbar() {

        txtToolbarHeader.text = resources.getString(R.string.account_balance)
        txtToolbarHeader.visibility = View.VISIBLE
        Global.setBackArrowColor(this, ivArrow, linBackArrow)
    }

    /**
     * Method of initializing views
     * */
    private fun initializeFields() {

        // Payment options are shown as a vertical list.
        val linearLayoutManager =
            LinearLayoutManager(this@AccountBalanceActivity, RecyclerView.VERTICAL, false)
        rvPayment.layoutManager = linearLayoutManager
        adapterPayments = AccountPaymentInfoAdapter(arrListPayments, this@AccountBalanceActivity)
        rvPayment.adapter = adapterPayments
        // Lets the list scroll together with the surrounding nestedScrollView instead of on its
        // own.
        rvPayment.isNestedScrollingEnabled = false

        // Four columns. The same count of 4 is passed to GridSpacingItemDecoration below, and the
        // two values must stay equal.
        val mLayoutManager = GridLayoutManager(this, 4)
        rvAmount.layoutManager = mLayoutManager

        adapter = GiftCardAmountAdapter(this, arrListAmount, amountInterface)
        rvAmount.adapter = adapter

        rvAmount.addItemDecoration(GridSpacingItemDecoration(4, Global.getDimension(this, 10), false))

        // In a non-English layout the buy-gift-card arrow is turned 90 degrees. This matches the
        // collapsed angle that relHowCanEarn uses for non-English.
        if(!Global.isEnglishLanguage(this)) {
            imgArrowBuyGiftCard.rotation = 90f
        }

        // This is the only call site, so the lists are loaded once per activity instance. A second
        // call would append duplicates, because the lists are never cleared.
        getGiftCardList()
    }

    /**
     * Method to get amount list Ws call
     */
    private fun getGiftCardList() {

        // The request is made only when the connectivity status is not 0. Otherwise nothing
        // happens and no message is shown.
        if(NetworkUtil.getConnectivityStatus(this) != 0) {

            showProgressDialog(this)
            // The query comes out as "gift-cards?lang=<lang>&userId=<id>" with the
            // country/currency part appended directly after it, with no separator added here.
            val lang = "lang=" + Global.getLanguage(this)
            val userId = "userId=" + Global.getUserID(this)
            val subUrl =
                "gift-cards?" + lang + "&" + userId + Global.getCountryCurrencyForUrl(this)

            // The request runs on the io scheduler, and the results are delivered on the main
            // thread because both callbacks update views.
            disposable = Global.getApiService()
                .getGiftCardList(subUrl)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { accountBalanceResponseModel: AccountBalanceResponseModel? ->

                        hideProgressDialog()
                        // A null body hides the content and shows the generic error.
                        if (accountBalanceResponseModel != null) {

                            // Status 1 means success. Any other status hides the content and shows
                            // the server's message.
                            if (accountBalanceResponseModel.status == 1) {
                                nestedScrollView.visibility = View.VISIBLE

                                if (accountBalanceResponseModel.data != null) {

                                    // The wallet amount is cached in shared preferences under
                                    // PREFS_USER_WALLET and also shown as a formatted price.
                                    Global.saveStringInSharedPref(
                                        this,
                                        Constants.PREFS_USER_WALLET,
                                        Global.doubleToString(accountBalanceResponseModel.data?.userWalletAmount)
                                    )

                                    txtTotalBalance.text = Global.setPriceWithCurrency(
                                        this,
                                        Global.doubleToString(accountBalanceResponseModel.data?.userWalletAmount)
                                    )

                                    // addAll appends without clearing, and a null list adds
                                    // nothing.
                                    accountBalanceResponseModel.data?.giftCards?.let {
                                        arrListAmount.addAll(
                                            it
                                        )
                                    }
                                    accountBalanceResponseModel.data?.paymentTypes?.let {
                                        arrListPayments.addAll(
                                            it
                                        )
                                    }

                                    // With exactly one amount it is preselected, so the user does
                                    // not need to tap it. cvBuyGiftCard repeats this after a close
                                    // has cleared the choice.
                                    if(arrListAmount.size == 1) {
                                        giftCardAmountResponseModel = arrListAmount[0]
                                        arrListAmount[0].isSelected = true
                                    }
                                    adapter?.notifyDataSetChanged()
                                    adapterPayments?.notifyDataSetChanged()
                                }
                            } else {
                                nestedScrollView.visibility = View.GONE
                                Global.showSnackBar(
                                    this,
                                    accountBalanceResponseModel.message.toString(),
                                    relMainHolder
                                )
                            }
                        } else {
                            nestedScrollView.visibility = View.GONE
                            Global.showSnackBar(this, resources.getString(R.string.error), relMainHolder)
                        }
                    },
                    { throwable: Throwable ->
                        println("ERROR - CheckItemStock Ws :   " + throwable.localizedMessage)
                        // On failure only the dialog and the message change, and the content's
                        // visibility is left as it is.
                        hideProgressDialog()
                        Global.showSnackBar(this, resources.getString(R.string.error), relMainHolder)
                    }
                )
        }
    }

    /**
     * Method for call setting fonts
     * */
    private fun setFonts() {

        // Typefaces come from Global and are applied once, at creation.
        txtToolbarHeader.typeface = Global.getFontNavBar()
        txtTotalBalanceLabel.typeface = Global.getFontRegular()
        txtTotalBalance.typeface = Global.getFontMedium()
        txtMyGiftCardCreditLabel.typeface = Global.getFontRegular()
        txtMyGiftCardCredit.typeface = Global.getFontMedium()
        txtRedeemGiftCard.typeface = Global.getFontRegular()
        txtBuyGiftCard.typeface = Global.getFontRegular()
        rbByEmail.typeface = Global.getFontRegular()
        rbPrintedFormat.typeface = Global.getFontRegular()
        txtHowCanEarn.typeface = Global.getFontRegular()
        txtReferYourFriends.typeface = Global.getFontMedium()
        txtReferYourFriendsNote.typeface = Global.getFontRegular()
        txtTitle.typeface = Global.getFontMedium()
        txtDeliveryAddress.typeface = Global.getFontRegular()
        txtAddress.typeface = Global.getFontRegular()
        txtSelectAmount.typeface = Global.getFontMedium()
        txtDeliverCard.typeface = Global.getFontRegular()
        txtPayBy.typeface = Global.getFontMedium()
        ilRecipientName.typeface = Global.getFontRegular()
        edtRecipientName.typeface = Global.getFontRegular()
        ilRecipientEmail.typeface = Global.getFontRegular()
        edtRecipientEmail.typeface = Global.getFontRegular()
        ilRecipientContactNumber.typeface = Global.getFontRegular()
        edtRecipientContactNumber.typeface = Global.getFontRegular()
        ilSenderName.typeface = Global.getFontRegular()
        edtSenderName.typeface = Global.getFontRegular()
        ilMessage.typeface = Global.getFontRegular()
        edtMessage.typeface = Global.getFontRegular()
        txtDeliveryChargesLabel.typeface = Global.getFontRegular()
        txtDeliveryCharges.typeface = Global.getFontMedium()
        txtSubTotalLabel.typeface = Global.getFontRegular()
        txtSubTotal.typeface = Global.getFontMedium()
        txtTotalLabel.typeface = Global.getFontRegular()
        txtTotal.typeface = Global.getFontMedium()
        txtPurchaseNow.typeface = Global.getFontButton()
        txtAddNewAddress.typeface = Global.getFontButton()
        txtRedeemGiftCardTitle.typeface = Global.getFontMedium()
        txtRedeemGiftCardNote.typeface = Global.getFontRegular()
        ilGiftCardCode.typeface = Global.getFontRegular()
        edtGiftCardCode.typeface = Global.getFontRegular()
        txtRedeem.typeface = Global.getFontButton()
    }

    /**
     * Method to initialize Click Event Listeners
     */
    private fun onClickListeners() {

        linBackArrow.setOnClickListener {
            onBackPressed()
        }

        // Tapping outside the sheet only hides it. Unlike imgClose, it keeps the typed fields and
        // the chosen amount.
        relOutSide.setOnClickListener {
            Global.hideKeyboard(this)
            layoutBuyGiftCard.visibility = View.GONE
        }

        // Swallows taps on the card
        cardMain.setOnClickListener { }

        // Swallows taps on the card
        cardRedeemMain.setOnClickListener { }

        cvRedeemGiftCard.setOnClickListener {
            layoutRedeemGiftCard.visibility = View.VISIBLE
        }

        relOutSideRedeem.setOnClickListener {
            Global.hideKeyboard(this)
            layoutRedeemGiftCard.visibility = View.GONE
        }

        // Toggles the expandable section. The arrow points at 0 degrees when expanded; when
        // collapsed it points at 270 degrees in English and 90 degrees otherwise.
        relHowCanEarn.setOnClickListener {
            if(elEarnReward.isExpanded) {
                elEarnReward.collapse()

                if(Global.isEnglishLanguage(this)) {
                    imgArrowHowCanEarn.rotation = 270f
                } else {
                    imgArrowHowCanEarn.rotation = 90f
                }
            } else {
                elEarnReward.expand()
                imgArrowHowCanEarn.rotation = 0f
            }
        }

        // Tapping the whole row toggles the checkbox. Its state is sent to purchaseGiftCard as 1
        // or 0.
        linDeliver.setOnClickListener {
            checkDeliver.isChecked = !checkDeliver.isChecked
        }

        // The checks run in order and stop at the first failure, with one message each. Email is
        // checked, in the e-mail format only, for emptiness before its format. Contact number and
        // sender name are not checked.
        txtPurchaseNow.setOnClickListener {
            // Printed format skips both e-mail checks. For example, with rbPrintedFormat checked,
            // an empty e-mail, a chosen amount, a name and a payment code, the order reaches
            // purchaseGiftCard. When neither radio button is checked, as after clearCheck, the
            // e-mail checks apply. shippingAddressId is not checked either.
            if(giftCardAmountResponseModel == null) {
                Global.showSnackBar(
                    this,
                    getString(R.string.plz_select_amount),
                    relMainHolder
                )
            } else if(edtRecipientName.text.toString().isEmpty()) {
                Global.showSnackBar(
                    this,
                    getString(R.string.plz_enter_recipient_name),
                    relMainHolder
                )
            } else if(!rbPrintedFormat.isChecked && edtRecipientEmail.text.toString().isEmpty()) {
                Global.showSnackBar(
                    this,
                    getString(R.string.plz_enter_recipient_email),
                    relMainHolder
                )
            } else if(!rbPrintedFormat.isChecked && !Global.isValidEmail(edtRecipientEmail.text.toString())) {
                Global.showSnackBar(
                    this,
                    getString(R.string.plz_enter_recipient_valid_email),
                    relMainHolder
                )
            } else if(selectedPaymentMethods.isEmpty()) {
                Global.showSnackBar(
                    this,
                    getString(R.string.please_select_payment_method),
                    relMainHolder
                )
            } else {
                purchaseGiftCard()
            }
        }

        // The sheet opens only when both lists have items. An empty amount list gives
        // error_gift_amount, and an empty payment list gives the generic error.
        cvBuyGiftCard.setOnClickListener {
            if(arrListAmount.isEmpty()) {
                Global.showSnackBar(
                    this, resources.getString(R.string.error_gift_amount), relMainHolder
                )
            } else if(arrListPayments.isEmpty()) {
                Global.showSnackBar(
                    this, resources.getString(R.string.error), relMainHolder
                )
            } else {

                // Restores the automatic single-amount choice after imgClose has cleared it.
                if(arrListAmount.size == 1) {
                    giftCardAmountResponseModel = arrListAmount[0]
                    arrListAmount[0].isSelected = true
                }

                // The sheet always opens in the e-mail layout, whatever radio button was checked
                // before.
                txtTitle.text = resources.getString(R.string.gift_cards)
                layoutBuyGiftCard.visibility = View.VISIBLE
                relDeliveryAddress.visibility = View.GONE
                linRecipientContactNumber.visibility = View.GONE
                relDeliveryCharges.visibility = View.GONE
                linRecipientEmail.visibility = View.VISIBLE
                linMessage.visibility = View.VISIBLE

                // The sub-total row appears only while txtSubTotal holds text.
                if(txtSubTotal.text.isEmpty()) {
                    relSubTotal.visibility = View.GONE
                } else {
                    relSubTotal.visibility = View.VISIBLE
                }
            }
        }

        // By e-mail restores the layout set when the sheet is opened.
        rbByEmail.setOnClickListener {
            txtTitle.text = resources.getString(R.string.gift_cards)
            relDeliveryAddress.visibility = View.GONE
            linRecipientContactNumber.visibility = View.GONE
            relDeliveryCharges.visibility = View.GONE
            linRecipientEmail.visibility = View.VISIBLE
            linMessage.visibility = View.VISIBLE
        }

        // Printed format shows the address, contact number and delivery charge rows and hides
        // e-mail and message. Hidden fields keep their text, and the request still sends the
        // e-mail and message values.
        rbPrintedFormat.setOnClickListener {
            txtTitle.text = resources.getString(R.string.printed_gift_card)
            layoutBuyGiftCard.visibility = View.VISIBLE
            relDeliveryAddress.visibility = View.VISIBLE
            linRecipientContactNumber.visibility = View.VISIBLE
            relDeliveryCharges.visibility = View.VISIBLE
            linRecipientEmail.visibility = View.GONE
            linMessage.visibility = View.GONE

            if(txtSubTotal.text.isNotEmpty()) {
                relSubTotal.visibility = View.VISIBLE
            } else {
                relSubTotal.visibility = View.GONE
            }
        }

        // Fully resets the sheet: text, hints, amount flags, the chosen amount, sub-total and
        // radio buttons. It leaves selectedPaymentMethods, the payment flags, shippingAddressId,
        // txtAddress and checkDeliver as they were.
        imgClose.setOnClickListener {
            clearBuyGiftCardFields()

            for(i in arrListAmount.indices) {
                arrListAmount[i].isSelected = false
            }
            adapter?.notifyDataSetChanged()
            giftCardAmountResponseModel = null
            txtSubTotal.text = ""

            layoutBuyGiftCard.visibility = View.GONE
            // After clearCheck neither option is checked, and the purchase checks treat that as
            // the e-mail format.
            radioGroupBuyGiftCard.clearCheck()
            Global.hideKeyboardView(this, relMainHolder)
        }

        // Clears the code and hides the redeem sheet. The redeem success and error callbacks also
        // run this through performClick.
        imgCloseRedeemGiftCard.setOnClickListener {
            edtGiftCardCode.text?.clear()
            layoutRedeemGiftCard.visibility = View.GONE
            Global.hideKeyboardView(this, relMainHolder)
        }

        // Opens the address list with the extra "isFromAccountBalance" set to "yes". The picked
        // address comes back in onActivityResult under requestCodeAddress.
        imgEdit.setOnClickListener {
            val i = Intent(this, AddressListingActivity::class.java)
            i.putExtra("isFromAccountBalance", "yes")
            startActivityForResult(i, requestCodeAddress)
        }

        // The hint is in upper case while the field has focus or holds text, and in its normal
        // case when the field is empty and unfocused. The divider turns to the selected colour on
        // focus. The five listeners that follow repeat this pattern for their own fields.
        edtRecipientName.setOnFocusChangeListener { _, b ->
            if (!b) {
                if(!edtRecipientName.text.isNullOrEmpty()) {
                    ilRecipientName.hint = resources.getString(R.string.recipient_name).uppercase(Locale.getDefault())
                } else {
                    ilRecipientName.hint = resources.getString(R.string.recipient_name)
                }
                viewDivLineRecipientName.setBackgroundColor(
                    ContextCompat.getColor(
                        this,
                        R.color.edit_text_unselected_line
                    )
                )
            } else {
                ilRecipientName.hint = resources.getString(R.string.recipient_name).uppercase(Locale.getDefault())
                viewDivLineRecipientName.setBackgroundColor(
                    ContextCompat.getColor(
                        this,
                        R.color.edit_text_selected_line
                    )
                )
            }
        }

        edtRecipientEmail.setOnFocusChangeListener { _, b ->
            if (!b) {
                if(!edtRecipientEmail.text.isNullOrEmpty()) {
                    ilRecipientEmail.hint = resources.getString(R.string.recipient_email).uppercase(Locale.getDefault())
                } else {
                    ilRecipientEmail.hint = resources.getString(R.string.recipient_email)
                }
                viewDivLineRecipientEmail.setBackgroundColor(
                    ContextCompat.getColor(
                        this,
                        R.color.edit_text_unselected_line
                    )
                )
            } else {
                ilRecipientEmail.hint = resources.getString(R.string.recipient_email).uppercase(Locale.getDefault())
                viewDivLineRecipientEmail.setBackgroundColor(
                    ContextCompat.getColor(
                        this,
                        R.color.edit_text_selected_line
                    )
                )
            }
        }

        edtRecipientContactNumber.setOnFocusChangeListener { _, b ->
            if (!b) {
                if(!edtRecipientContactNumber.text.isNullOrEmpty()) {
                    ilRecipientContactNumber.hint = resources.getString(R.string.recipient_contact_number).uppercase(Locale.getDefault())
                } else {
                    ilRecipientContactNumber.hint = resources.getString(R.string.recipient_contact_number)
                }
                viewDivLineRecipientContactNumber.setBackgroundColor(
                    ContextCompat.getColor(
                        this,
                        R.color.edit_text_unselected_line
                    )
                )
            } else {
                ilRecipientContactNumber.hint = resources.getString(R.string.recipient_contact_number).uppercase(Locale.getDefault())
                viewDivLineRecipientContactNumber.setBackgroundColor(
                    ContextCompat.getColor(
                        this,
                        R.color.edit_text_selected_line
                    )
                )
            }
        }

        edtSenderName.setOnFocusChangeListener { _, b ->
            if (!b) {
                if(!edtSenderName.text.isNullOrEmpty()) {
                    ilSenderName.hint = resources.getString(R.string.sender_name).uppercase(Locale.getDefault())
                } else {
                    ilSenderName.hint = resources.getString(R.string.sender_name)
                }
                viewDivLineSenderName.setBackgroundColor(
                    ContextCompat.getColor(
                        this,
                        R.color.edit_text_unselected_line
                    )
                )
            } else {
                ilSenderName.hint = resources.getString(R.string.sender_name).uppercase(Locale.getDefault())
                viewDivLineSenderName.setBackgroundColor(
                    ContextCompat.getColor(
                        this,
                        R.color.edit_text_selected_line
                    )
                )
            }
        }

        edtMessage.setOnFocusChangeListener { _, b ->
            if (!b) {
                if(!edtMessage.text.isNullOrEmpty()) {
                    ilMessage.hint = resources.getString(R.string.message_optional).uppercase(Locale.getDefault())
                } else {
                    ilMessage.hint = resources.getString(R.string.message_optional)
                }
                viewDivLineMessage.setBackgroundColor(
                    ContextCompat.getColor(
                        this,
                        R.color.edit_text_unselected_line
                    )
                )
            } else {
                ilMessage.hint = resources.getString(R.string.message_optional).uppercase(Locale.getDefault())
                viewDivLineMessage.setBackgroundColor(
                    ContextCompat.getColor(
                        this,
                        R.color.edit_text_selected_line
                    )
                )
            }
        }

        edtGiftCardCode.setOnFocusChangeListener { _, b ->
            if (!b) {
                if(!edtGiftCardCode.text.isNullOrEmpty()) {
                    ilGiftCardCode.hint = resources.getString(R.string.gift_card_code).uppercase(Locale.getDefault())
                } else {
                    ilGiftCardCode.hint = resources.getString(R.string.gift_card_code)
                }
                viewDivLineGiftCardCode.setBackgroundColor(
                    ContextCompat.getColor(
                        this,
                        R.color.edit_text_unselected_line
                    )
                )
            } else {
                ilGiftCardCode.hint = resources.getString(R.string.gift_card_code).uppercase(Locale.getDefault())
                viewDivLineGiftCardCode.setBackgroundColor(
                    ContextCompat.getColor(
                        this,
                        R.color.edit_text_selected_line
                    )
                )
            }
        }

        // Only an empty code is rejected. Nothing is trimmed, so a code of a single space is still
        // sent to redeemGiftCard.
        txtRedeem.setOnClickListener {
            if(edtGiftCardCode.text.toString().isNotEmpty()) {
                redeemGiftCard(edtGiftCardCode.text.toString())
            } else {
                Global.showSnackBar(
                    this, resources.getString(R.string.error_invalid_gift_card), relMainHolder
                )
            }
        }
    }

    /**
     * Method to purchase gift Ws call
     */
    private fun purchaseGiftCard() {

        // As with the other calls, nothing happens and no message is shown when the connectivity
        // status is 0.
        if(NetworkUtil.getConnectivityStatus(this) != 0) {

            showProgressDialog(this)
            // The Purchase Now checks guarantee a chosen amount before this point. The contact
            // number and address id are filled in only for printed format and are sent as ""
            // otherwise. The e-mail, message and sender name are always sent.
            val ws = PurchaseGiftRequestModel(
                Global.getUserID(this),
                selectedPaymentMethods,
                giftCardAmountResponseModel?.id.toString(),
                edtRecipientName.text.toString(),
                edtRecipientEmail.text.toString(),
                edtMessage.text.toString(),
                edtSenderName.text.toString(),
                if(checkDeliver.isChecked) 1 else 0,
                "",
                if(rbPrintedFormat.isChecked) edtRecipientContactNumber.text.toString() else "",
                if(rbPrintedFormat.isChecked) shippingAddressId else ""
            )

            val lang = "lang=" + Global.getLanguage(this)

            // Builds "purchase-gift-card?lang=<lang>" with the country/currency part appended
            // directly after it.
            val subUrl = "purchase-gift-card?" + lang + Global.getCountryCurrencyForUrl(this)

            disposable = Global.getApiService()
                .purchaseGiftCard(subUrl, ws)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { purchaseGiftResponseModel: PurchaseGiftResponseModel? ->

                        hideProgressDialog()
                        if (purchaseGiftResponseModel != null) {

                            // On status 1 the response data gets a GiftCardModel built from the
                            // chosen amount and the typed message. It is passed as the
                            // Serializable extra "orderInfo". If data is null, the assignment is
                            // skipped and the payment screen still starts, with a null extra.
                            if (purchaseGiftResponseModel.status == 1) {

                                val paymentResponseModel = purchaseGiftResponseModel.data

                                paymentResponseModel?.giftCardModel = GiftCardModel(
                                    1,
                                    giftCardAmountResponseModel?.name,
                                    giftCardAmountResponseModel?.amount,
                                    edtMessage.text.toString(),
                                    "",
                                    false
                                )

                                val intent = Intent(
                                    this,
                                    PaymentWebActivity::class.java
                                )
                                intent.putExtra("orderInfo", paymentResponseModel as Serializable?)
                                // This activity stays underneath, and on success the sheet is
                                // neither closed nor cleared.
                                startActivity(intent)

                            } else {
                                // On a status other than 1 the sheet stays open with its input, so
                                // the user can retry.
                                Global.showSnackBar(
                                    this,
                                    purchaseGiftResponseModel.message,
                                    relMainHolder
                                )
                            }
                        } else {
                            Global.showSnackBar(this, resources.getString(R.string.error), relMainHolder)
                        }
                    },
                    { throwable: Throwable ->
                        println("ERROR - CheckItemStock Ws :   " + throwable.localizedMessage)
                        hideProgressDialog()
                        // performClick runs the close listener at once, so a failed call also
                        // resets the whole sheet and the amount choice.
                        imgClose.performClick()
                        Global.showSnackBar(this, resources.getString(R.string.error), relMainHolder)
                    }
                )
        }
    }

    /**
     * Method to redeem gift card Ws
     *
     * @param strCode Code of Gift Card
     */
    private fun redeemGiftCard(strCode: String) {

        // The same connectivity rule as the other calls: nothing is sent and no message is shown
        // when the status is 0.
        if(NetworkUtil.getConnectivityStatus(this) != 0) {

            showProgressDialog(this)
            // The request carries only the user id and the code; the two middle fields are sent as
            // "".
            val ws = RechargeWalletRequestModel(Global.getUserID(this), "", "", strCode)

            val lang = "lang=" + Global.getLanguage(this)

            // Builds "wallet-recharge?lang=<lang>" with the country/currency part appended
            // directly after it.
            val subUrl = "wallet-recharge?" + lang + Global.getCountryCurrencyForUrl(this)

            disposable = Global.getApiService()
                .rechargeWallet(subUrl, ws)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { rechargeWalletResponseModel: RechargeWalletResponseModel? ->

                        hideProgressDialog()
                        if (rechargeWalletResponseModel != null) {

                            // Success closes the redeem sheet, shows the server message and
                            // updates the balance from walletAmount. Unlike getGiftCardList, it
                            // does not update PREFS_USER_WALLET.
                            if (rechargeWalletResponseModel.status == 1) {
                                imgCloseRedeemGiftCard.performClick()
                                Global.showSnackBar(
                                    this,
                                    rechargeWalletResponseModel.message ?: "",
                                    relMainHolder
                                )
                                txtTotalBalance.text = Global.setPriceWithCurrency(
                                    this,
                                    rechargeWalletResponseModel.walletAmount ?: ""
                                )
                            } else {
                                // On a status other than 1 the sheet stays open with the code, so
                                // the user can correct it.
                                Global.showSnackBar(
                                    this,
                                    rechargeWalletResponseModel.message ?: "",
                                    relMainHolder
                                )
                            }
                        } else {
                            Global.showSnackBar(this, resources.getString(R.string.error), relMainHolder)
                        }
                    },
                    { throwable: Throwable ->
                        println("ERROR - CheckItemStock Ws :   " + throwable.localizedMessage)
                        hideProgressDialog()
                        // A failed call closes the redeem sheet and clears the code before showing
                        // the generic error.
                        imgCloseRedeemGiftCard.performClick()
                        Global.showSnackBar(this, resources.getString(R.string.error), relMainHolder)
                    }
                )
        }
    }

    /**
     * Method to clear buy gift card fields
     */
    private fun clearBuyGiftCardFields() {

        // The hints are reset too, because the focus listeners may have left them in upper case.
        edtRecipientName.text?.clear()
        edtRecipientEmail.text?.clear()
        edtRecipientContactNumber.text?.clear()
        edtSenderName.text?.clear()
        edtMessage.text?.clear()

        ilRecipientName.hint = resources.getString(R.string.recipient_name)
        ilRecipientEmail.hint = resources.getString(R.string.recipient_email)
        ilRecipientContactNumber.hint = resources.getString(R.string.recipient_contact_number)
        ilSenderName.hint = resources.getString(R.string.sender_name)
        ilMessage.hint = resources.getString(R.string.message_optional)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        when (requestCode) {
            requestCodeAddress -> {
                // The chosen address is shown in the sheet and its id kept for the purchase.
                val address = data?.getSerializableExtra("addressModel") as? AddressListingDataModel
                // A cancelled result, or an extra that is missing or not an
                // AddressListingDataModel (the safe cast gives null), keeps the previous id and
                // address text.
                if (resultCode == Activity.RESULT_OK && address != null) {
                    shippingAddressId = Global.intToString(address.id)
                    txtAddress.text = Global.getFormattedAddressForListingWithLabel(this, address.notes, address.flat,
                        address.floor, address.building, address.avenue, address.street, address.blockName,
                        address.areaName, address.governorateName, address.countryName)
                }
            }
        }
    }

    /**
     * Initialize loading Dialog
     * @param activity  // activity context
     */
    private fun showProgressDialog(activity: Activity) {
        // A new dialog is built on every call, so the isShowing check always passes for it. Being
        // non-cancelable, it ignores back and outside taps and closes only through
        // hideProgressDialog.
        val view = activity.layoutInflater.inflate(R.layout.dialog_loading, null)
        progressDialog = Dialog(activity, R.style.MyTheme)
        progressDialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        progressDialog?.setContentView(view)
        progressDialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        progressDialog?.let {
            if (!it.isShowing) {
                it.show()
                it.setCancelable(false)
                it.setCanceledOnTouchOutside(false)
            }
        }
    }

    /**
     * Cancel loading Dialog
     */
    private fun hideProgressDialog() {
        // Does nothing when no dialog exists yet or it is already dismissed, so it can also be
        // called from onDestroy.
        progressDialog?.let {
            if (it.isShowing) {
                it.dismiss()
            }
        }
    }

    /**
     * Method is to unsubscribe disposable
     * */
    override fun onDestroy() {
        // Disposing stops a pending callback from touching views after destruction, and dismissing
        // the dialog keeps a showing window from outliving the activity.
        super.onDestroy()

        if (disposable != null && !disposable!!.isDisposed) {
            disposable!!.dispose()
        }
        hideProgressDialog()
    }

    /**
     * Callback for gift card amount selection
     */
    private val amountInterface = object : AmountInterface {
        // Keeps a single selection: every flag is cleared and then the tapped one is set. For
        // example, tapping position 2 of 4 leaves items 0, 1 and 3 false and item 2 true. The
        // position must be a valid index of arrListAmount.
        override fun onAmountClick(position: Int) {
            giftCardAmountResponseModel = arrListAmount[position]
            for(i in arrListAmount.indices) {
                arrListAmount[i].isSelected = false
            }
            arrListAmount[position].isSelected = true
            adapter?.notifyDataSetChanged()
        }
    }

    /**
     * type is not used. A null option or a null code stores "", which the purchase checks then
     * treat as no payment method chosen. Otherwise the flags are cleared and only the tapped
     * option is marked, for example position 1 of 3 leaves 0 and 2 unselected.
     */
    override fun onClickEvent(type: String, positions: Int) {

        val code = if (arrListPayments[positions] != null) arrListPayments[positions]?.code
            ?: "" else ""
        selectedPaymentMethods = code

        for (i in arrListPayments.indices) {
            if (arrListPayments[i] != null)
                arrListPayments[i]?.isSelected = false
        }

        if (arrListPayments[positions] != null)
            arrListPayments[positions]?.isSelected = true
        adapterPayments?.notifyDataSetChanged()
    }
}

package com.lanrevan.myathath.shop

import android.app.Activity
import android.view.View
import android.widget.EditText
import com.lanrevan.myathath.R
import com.lanrevan.myathath.Shop
import com.lanrevan.myathath.account_balance.activity.AccountBalanceActivity
import com.lanrevan.myathath.helper.Constants
import com.lanrevan.myathath.helper.Global
import com.lanrevan.myathath.order_summary.activity.OrderConfirmationActivity
import com.lanrevan.myathath.payment.PaymentWebActivity
import com.lanrevan.myathath.shop.Buyer.back
import com.lanrevan.myathath.shop.Buyer.click
import com.lanrevan.myathath.shop.Buyer.next
import com.lanrevan.myathath.shop.Buyer.seen
import com.lanrevan.myathath.shop.Buyer.string
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** SHOP-J30 to J33: the wallet, buying a gift card, redeeming a code. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h2400dp")
class AccountBalanceTest {
    private fun price(a: Activity, v: String) = Global.setPriceWithCurrency(a, v)
    private fun type(a: Activity, id: Int, text: String) = a.findViewById<EditText>(id).setText(text)
    private fun tap(a: Activity, id: Int) = a.findViewById<View>(id).performClick()

    @Test // SHOP-J30, J31 (by e-mail, paid on the payment page), J32
    fun boughtGiftCardIsPaidAndItsCodeRedeemedIntoTheWallet() {
        val uid = Buyer.newBuyer(wallet = 4.0)
        val acc = Shop.launch(AccountBalanceActivity::class.java)
        assertTrue(seen(acc, price(acc, "4")))
        assertEquals("4.0", Global.getStringFromSharedPref(acc, Constants.PREFS_USER_WALLET))
        tap(acc, R.id.cvBuyGiftCard)
        assertTrue(seen(acc, price(acc, "10"), price(acc, "25"), price(acc, "50"), "Credit card", "KNET"))
        tap(acc, R.id.txtPurchaseNow)
        assertTrue(seen(acc, string(R.string.plz_select_amount)))
        click(acc, price(acc, "25"))
        tap(acc, R.id.rbPrintedFormat)
        tap(acc, R.id.rbByEmail)
        assertTrue(acc.findViewById<View>(R.id.edtRecipientEmail).isShown)
        type(acc, R.id.edtRecipientName, "Omar")
        type(acc, R.id.edtRecipientEmail, "omar@shop.example")
        click(acc, "KNET")
        tap(acc, R.id.txtPurchaseNow)
        Buyer.pay(next().second as PaymentWebActivity, "pay")
        val done = next().second as OrderConfirmationActivity
        val card = Shop.backend.giftCardPurchases.single { it["userId"].asInt == uid }
        assertEquals(listOf("Omar", "K", "CAPTURED"), listOf(card["recipientName"].asString, card["payMode"].asString, card["paymentDetails"].asJsonObject["result"].asString))
        assertTrue(seen(done, price(done, "25"), card["paymentDetails"].asJsonObject["transactionId"].asString, "KNET", "CAPTURED"))
        tap(acc, R.id.cvRedeemGiftCard)
        tap(acc, R.id.txtRedeem)
        assertTrue(seen(acc, string(R.string.error_invalid_gift_card)))
        type(acc, R.id.edtGiftCardCode, card["code"].asString)
        tap(acc, R.id.txtRedeem)
        assertTrue(seen(acc, price(acc, "29")))
        assertEquals(29.0, Shop.backend.user(uid)["wallet"].asDouble, 0.0)
        tap(acc, R.id.cvRedeemGiftCard)
        type(acc, R.id.edtGiftCardCode, card["code"].asString)
        tap(acc, R.id.txtRedeem)
        assertTrue(seen(acc, "This gift card has already been used"))
    }

    @Test // SHOP-J31 (printed, paid on the payment page), J33
    fun printedCardIsBoughtForAnAddressChosenFromTheBook() {
        val uid = Buyer.newBuyer()
        Buyer.addAddress(uid, "Home")
        val acc = Shop.launch(AccountBalanceActivity::class.java)
        assertTrue(seen(acc, price(acc, "0")))
        tap(acc, R.id.cvBuyGiftCard)
        tap(acc, R.id.rbPrintedFormat)
        tap(acc, R.id.imgEdit)
        val (toBook, book) = next()
        click(book, string(R.string.ship_to_this))
        back(acc, toBook, book)
        assertTrue(seen(acc, string(R.string.printed_gift_card), "${string(R.string.address_label_street)}: Main St"))
        click(acc, price(acc, "10"))
        type(acc, R.id.edtRecipientName, "Huda")
        type(acc, R.id.edtRecipientContactNumber, "55500011")
        click(acc, "KNET")
        tap(acc, R.id.txtPurchaseNow)
        Buyer.pay(next().second as PaymentWebActivity, "pay")
        assertTrue(next().second is OrderConfirmationActivity)
        val card = Shop.backend.giftCardPurchases.single { it["userId"].asInt == uid }
        assertEquals(listOf("55500011", "CAPTURED"), listOf(card["recipientContactNumber"].asString, card["paymentDetails"].asJsonObject["result"].asString))
        assertEquals(Shop.backend.addressesOf(uid).single(), card["shippingAddress"])
    }
}

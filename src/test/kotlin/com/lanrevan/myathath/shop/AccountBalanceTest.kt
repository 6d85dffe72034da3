/*
 * Tests AccountBalanceActivity, the wallet screen, in a tall window, with every backend effect
 * checked on Shop.backend. The buy-gift-card card opens a form on the same activity. Purchase Now
 * opens PaymentWebActivity; Shop.pay completes that page and OrderConfirmationActivity follows.
 * The purchase is found in the backend by user id, and its code is then redeemed on the same
 * wallet screen. A second redemption of the code is refused.
 */
package com.lanrevan.myathath.shop

import android.view.View
import com.lanrevan.myathath.R
import com.lanrevan.myathath.Shop
import com.lanrevan.myathath.Shop.pay
import com.lanrevan.myathath.Shop.price
import com.lanrevan.myathath.Shop.sees
import com.lanrevan.myathath.Shop.string
import com.lanrevan.myathath.Shop.tap
import com.lanrevan.myathath.Shop.type
import com.lanrevan.myathath.account_balance.activity.AccountBalanceActivity
import com.lanrevan.myathath.helper.Constants
import com.lanrevan.myathath.helper.Global
import com.lanrevan.myathath.order_summary.activity.OrderConfirmationActivity
import com.lanrevan.myathath.payment.PaymentWebActivity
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
    /**
     * Covers an e-mailed card paid by KNET, then redeeming its code into the wallet.
     */
    @Test // SHOP-J30, J31 (by e-mail, paid on the payment page), J32
    fun boughtGiftCardIsPaidAndItsCodeRedeemedIntoTheWallet() {
        val uid = Shop.freshUser()
        // The wallet is set on the backend user before launch, so the screen loads 4 and also
        // stores it in shared preferences as "4.0".
        Shop.backend.user(uid).addProperty("wallet", 4.0)
        val acc = Shop.launch(AccountBalanceActivity::class.java)
        assertTrue(sees(acc, price(acc, "4")))
        assertEquals("4.0", Global.getStringFromSharedPref(acc, Constants.PREFS_USER_WALLET))
        tap(acc, R.id.cvBuyGiftCard)
        // Opening the card form shows the three amounts 10, 25 and 50 and both payment methods.
        assertTrue(sees(acc, price(acc, "10"), price(acc, "25"), price(acc, "50"), "Credit card", "KNET"))
        tap(acc, R.id.txtPurchaseNow)
        // Purchasing before an amount is picked is refused with a prompt.
        assertTrue(sees(acc, string(R.string.plz_select_amount)))
        tap(acc, price(acc, "25"))
        tap(acc, R.id.rbPrintedFormat)
        // Switching from printed to e-mail brings up the recipient e-mail field.
        tap(acc, R.id.rbByEmail)
        assertTrue(acc.findViewById<View>(R.id.edtRecipientEmail).isShown)
        type(acc, R.id.edtRecipientName, "Omar")
        type(acc, R.id.edtRecipientEmail, "omar@shop.example")
        tap(acc, "KNET")
        tap(acc, R.id.txtPurchaseNow)
        // "pay" finishes the payment page successfully, and the confirmation screen opens next.
        pay(Shop.next() as PaymentWebActivity, "pay")
        val done = Shop.next() as OrderConfirmationActivity
        val card = Shop.backend.giftCardPurchases.single { it["userId"].asInt == uid }
        // KNET is stored as pay mode "K", and the gateway result is recorded as CAPTURED.
        assertEquals(listOf("Omar", "K", "CAPTURED"), listOf(card["recipientName"].asString, card["payMode"].asString, card["paymentDetails"].asJsonObject["result"].asString))
        assertTrue(sees(done, price(done, "25"), card["paymentDetails"].asJsonObject["transactionId"].asString, "KNET", "CAPTURED"))
        tap(acc, R.id.cvRedeemGiftCard)
        // Redeeming with an empty code field is rejected as an invalid gift card.
        tap(acc, R.id.txtRedeem)
        assertTrue(sees(acc, string(R.string.error_invalid_gift_card)))
        type(acc, R.id.edtGiftCardCode, card["code"].asString)
        tap(acc, R.id.txtRedeem)
        // Worked: the wallet held 4 and the redeemed card adds 25, giving 29 on screen and in the
        // backend.
        assertTrue(sees(acc, price(acc, "29")))
        assertEquals(29.0, Shop.backend.user(uid)["wallet"].asDouble, 0.0)
        tap(acc, R.id.cvRedeemGiftCard)
        type(acc, R.id.edtGiftCardCode, card["code"].asString)
        tap(acc, R.id.txtRedeem)
        // The same code a second time is refused with the backend's "already been used" message.
        assertTrue(sees(acc, "This gift card has already been used"))
    }

    /**
     * Covers a printed card whose delivery address is picked from the address book.
     */
    @Test // SHOP-J31 (printed, paid on the payment page), J33
    fun printedCardIsBoughtForAnAddressChosenFromTheBook() {
        val uid = Shop.freshUser()
        // One stored address, so the book opened from the edit icon has exactly one "Ship to this"
        // row.
        Shop.addAddress(uid)
        val acc = Shop.launch(AccountBalanceActivity::class.java)
        assertTrue(sees(acc, price(acc, "0")))
        tap(acc, R.id.cvBuyGiftCard)
        tap(acc, R.id.rbPrintedFormat)
        tap(acc, R.id.imgEdit)
        val book = Shop.next()
        tap(book, string(R.string.ship_to_this))
        Shop.returnTo(acc, book)
        // Back on the card form, the chosen address is shown with its street as "Main St".
        assertTrue(sees(acc, string(R.string.printed_gift_card), "${string(R.string.address_label_street)}: Main St"))
        tap(acc, price(acc, "10"))
        type(acc, R.id.edtRecipientName, "Huda")
        type(acc, R.id.edtRecipientContactNumber, "55500011")
        tap(acc, "KNET")
        tap(acc, R.id.txtPurchaseNow)
        pay(Shop.next() as PaymentWebActivity, "pay")
        assertTrue(Shop.next() is OrderConfirmationActivity)
        val card = Shop.backend.giftCardPurchases.single { it["userId"].asInt == uid }
        assertEquals(listOf("55500011", "CAPTURED"), listOf(card["recipientContactNumber"].asString, card["paymentDetails"].asJsonObject["result"].asString))
        // The purchase carries the chosen address as its shipping address, equal field for field
        // to the stored address JSON.
        assertEquals(Shop.backend.addressesOf(uid).single(), card["shippingAddress"])
    }
}

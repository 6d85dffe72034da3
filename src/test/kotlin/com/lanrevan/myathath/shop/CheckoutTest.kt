/*
 * Tests checkout as reached from the cart tab of HomeActivity. Prices, the promo code, the wallet
 * and the payment mode are all set on CheckoutActivity, and payment goes either straight to
 * confirmation (cash) or through PaymentWebActivity, which Shop.pay completes or cancels. Every
 * order is read back from Shop.backend by user id. The last tests cover the static
 * multiple-address preview, and registry purchases opened from BigListDetailsActivity by a member
 * (type 2) and the owner (type 1).
 */
package com.lanrevan.myathath.shop

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lanrevan.myathath.R
import com.lanrevan.myathath.Shop
import com.lanrevan.myathath.Shop.pay
import com.lanrevan.myathath.Shop.price
import com.lanrevan.myathath.Shop.sees
import com.lanrevan.myathath.Shop.string
import com.lanrevan.myathath.Shop.tap
import com.lanrevan.myathath.Shop.type
import com.lanrevan.myathath.big_lists.activity.BigListDetailsActivity
import com.lanrevan.myathath.checkout.activity.CheckoutActivity
import com.lanrevan.myathath.checkout.activity.CheckoutMultipleAddressActivity
import com.lanrevan.myathath.checkout.activity.PaymentErrorActivity
import com.lanrevan.myathath.home.activity.HomeActivity
import com.lanrevan.myathath.mylist.model.MyListDataModel
import com.lanrevan.myathath.order_summary.activity.OrderConfirmationActivity
import com.lanrevan.myathath.orders.activity.OrderDetailActivity
import com.lanrevan.myathath.payment.PaymentWebActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** SHOP-J15 to J27: checkout from the cart tab, the payment page and its ends, the confirmation; gift-registry payment. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h2400dp")
class CheckoutTest {
    /** A buyer with [wallet] and one Ceramic table lamp in the cart, at checkout through the cart tab. */
    private fun checkout(wallet: Double = 0.0, address: Boolean = true): Pair<Int, CheckoutActivity> {
        // Each call makes a new user, so the orders, wallet and cart read later belong only to
        // this test.
        val uid = Shop.freshUser()
        Shop.backend.user(uid).addProperty("wallet", wallet)
        if (address) Shop.addAddress(uid)
        // One product 108 only; the totals asserted by the tests follow from this single line.
        Shop.addToCart(uid, 108)
        val home = Shop.home()
        tap(home, R.id.action_cart)
        assertTrue(sees(home, "Ceramic table lamp"))
        tap(home, R.id.txtSecureCheckout)
        // Secure checkout on the cart tab is expected to open CheckoutActivity directly.
        return uid to Shop.next() as CheckoutActivity
    }

    @Test // SHOP-J16, J18, J19, J20, J21, J22 (cash on delivery), J26
    fun reviewPromoWalletGiftAndCashOrder() {
        val (uid, co) = checkout(wallet = 5.0)
        // Before any discount the total is 42, and the wallet balance of 5 is shown in brackets.
        assertTrue(sees(co, "Ceramic table lamp", "Street: Main St", "Cash on delivery", "Credit card", "KNET", "(${price(co, "5")})", price(co, "42")))
        type(co, R.id.edtPromoCode, "WELCOME10")
        tap(co, R.id.txtApply)
        // Worked: 42 − 3.9 = 38.1.
        assertTrue(sees(co, string(R.string.promo_applied_successfully), "-" + price(co, "3.9"), price(co, "38.1")))
        // Tapping Apply again with a coupon in place removes it, and the total goes back to 42.
        tap(co, R.id.txtApply)
        assertTrue(sees(co, string(R.string.promo_removed_successfully), price(co, "42")))
        // Removing the coupon also clears it on the backend cart, as an empty string.
        assertEquals("", Shop.backend.carts[uid]!!["coupon"].asString)
        tap(co, R.id.cvUseWallet)
        // The whole wallet of 5 is used: 42 − 5 = 37.
        assertTrue(sees(co, string(R.string.wallet_applied_successfully), "-" + price(co, "5"), price(co, "37")))
        tap(co, "Cash on delivery")
        // Choosing cash on delivery raises the total by 1, to 38.
        assertTrue(sees(co, price(co, "38")))
        tap(co, R.id.relSendGift)
        type(co, R.id.edtRecipientName, "Mona")
        type(co, R.id.edtRecipientContactNumber, "12")
        tap(co, R.id.txtProceedToPay)
        // A 2-digit recipient number is refused before any order is placed.
        assertTrue(sees(co, string(R.string.plz_enter_valid_recipient_contact)))
        type(co, R.id.edtRecipientContactNumber, "55598765")
        type(co, R.id.edtMessage, "Enjoy")
        tap(co, R.id.txtProceedToPay)
        val done = Shop.next() as OrderConfirmationActivity
        val order = Shop.backend.ordersOf(uid).single()
        // Cash is stored as payment mode "C", the gift flag as "1", and the total as 38.0.
        assertEquals(listOf("C", "1", "Mona", "38.0"), listOf("paymentMode", "isGift", "receiverName", "total").map { order[it].asString })
        // The wallet was spent in full, leaving 0.
        assertEquals(0.0, Shop.backend.user(uid)["wallet"].asDouble, 0.0)
        assertTrue(sees(done, string(R.string.order_placed_successfully), string(R.string.order_number_hash, order["orderNumber"].asString), "Mona", "Enjoy", "Cash on delivery"))
        tap(done, R.id.txtDone)
        // Done on the confirmation screen leads back to the home screen.
        assertTrue(Shop.next() is HomeActivity)
    }

    @Test // SHOP-J24: a card order paid on the gateway's page, confirmed after it
    fun cardOrderIsPaidOnThePaymentPage() {
        val (uid, co) = checkout()
        tap(co, "Credit card")
        tap(co, R.id.txtProceedToPay)
        val web = Shop.next() as PaymentWebActivity
        pay(web, "pay")
        val done = Shop.next()
        assertTrue(done is OrderConfirmationActivity)
        val paid = Shop.backend.ordersOf(uid).single()["paymentDetails"].asJsonObject
        // The confirmation shows the gateway's transaction and track ids, the result and the "CC"
        // mode as stored on the order.
        assertTrue(sees(done, paid["transactionId"].asString, paid["trackId"].asString, "CAPTURED", "CC"))
        // The payment page has closed itself once the confirmation is up.
        assertTrue(web.isFinishing)
    }

    @Test // SHOP-J25: a cancelled payment ends on the error page; going back closes checkout for the cart
    fun cancelledPaymentShowsTheErrorAndReturnsToTheCart() {
        val (uid, co) = checkout()
        tap(co, "KNET")
        tap(co, R.id.txtProceedToPay)
        val web = Shop.next()
        pay(web, "cancel")
        val error = Shop.next()
        assertTrue(error is PaymentErrorActivity && sees(error, string(R.string.payment_error_title), string(R.string.payment_error_msg)))
        tap(error, string(R.string.payment_error_button))
        // The error button closes the error page, and the payment page in turn closes back to
        // checkout.
        Shop.returnTo(web, error)
        Shop.returnTo(co, web)
        assertTrue(Shop.settle { co.isFinishing })
        // Checkout finishes with result code 709, which its caller receives.
        assertEquals(709, shadowOf(co).resultCode)
        // The order exists, but with no payment details, because the payment was cancelled.
        assertTrue(Shop.backend.ordersOf(uid).single()["paymentDetails"] == null)
    }

    @Test // SHOP-J17 (a new address re-prices checkout), with the refusals on the way
    fun checkoutNeedsAnAddressAndAPaymentMethod() {
        val (uid, co) = checkout(address = false)
        tap(co, R.id.txtProceedToPay)
        // With no address, proceeding is refused before the payment method is even checked.
        assertTrue(sees(co, string(R.string.please_select_address)))
        type(co, R.id.edtPromoCode, "NOPE")
        tap(co, R.id.txtApply)
        // An unknown code is refused with the backend's message.
        assertTrue(sees(co, "Invalid coupon code"))
        tap(co, R.id.txtAddNewAddress)
        val map = Shop.next()
        tap(map, R.id.btnApply)
        val form = Shop.next()
        // As in the address tests, the map's default point fills the area as Sharq.
        assertTrue(Shop.settle { form.findViewById<EditText>(R.id.edtArea).text.toString() == "Sharq" })
        tap(form, R.id.viewBlock)
        val blocks = Shop.next()
        tap(blocks, "Block 2")
        Shop.returnTo(form, blocks)
        type(form, R.id.edtFullName, "Sara")
        type(form, R.id.edtContactNumber, "55501234")
        tap(form, R.id.txtSaveAddress)
        Shop.returnTo(map, form)
        Shop.returnTo(co, map)
        // The new address is shown on checkout, and the total stays 42.
        assertTrue(sees(co, "Street: Jaber Al Mubarak St", price(co, "42")))
        // The price block's delivery row (1 for the lamp + 2 for shipping) and the lamp's own line add up to the re-priced total
        assertEquals(price(co, "3"), co.findViewById<View>(R.id.relDeliveryCharges).findViewById<TextView>(R.id.txtDeliveryCharges).text.toString())
        // Row 0's own delivery charge is 1, so the other 2 in the price block's 3 is shipping.
        assertEquals(price(co, "1"), (Shop.row(co.findViewById(R.id.rvItems), 0, R.id.txtDeliveryCharges) as TextView).text.toString())
        // Saving the address also set it on the backend cart.
        assertEquals(Shop.backend.addressesOf(uid).single()["id"].asInt, Shop.backend.carts[uid]!!["addressId"].asInt)
        tap(co, R.id.txtProceedToPay)
        // With an address present, the next refusal is for the missing payment method.
        assertTrue(sees(co, string(R.string.please_select_payment_method)))
    }

    @Test // SHOP-J27: the multiple-address screen is a static preview
    fun multipleAddressPreviewOpensFromCheckout() {
        val co = checkout().second
        tap(co, R.id.relMultipleAddress)
        val multi = Shop.next() as CheckoutMultipleAddressActivity
        // The screen shows fixed sample data, whatever the cart holds.
        assertTrue(sees(multi, "KD 316.00", "Jane Doe", "Alex Poe", "Pay with Debit or Credit Card", "Pay with K-net"))
        val payments = multi.findViewById<RecyclerView>(R.id.rvPayment)
        Shop.row(payments, 1, R.id.relMainHolder).performClick()
        assertEquals(listOf(R.drawable.ic_payment_unchecked, R.drawable.ic_done),
            (0..1).map { shadowOf((Shop.row(payments, it, R.id.imgCheck) as ImageView).drawable).createdFromResId })
        tap(multi, R.id.txtProceedToPay)
        // Proceeding from the preview goes straight to a confirmation.
        assertTrue(Shop.next() is OrderConfirmationActivity)
    }

    /** The registry screen of [list] as its owner (type 1) or a member it is shared with (type 2) opens it. */
    private fun registryScreen(list: Int, type: Int) = Shop.launch(BigListDetailsActivity::class.java,
        Intent().putExtra("myListDataModel", MyListDataModel(id = list, title = "Wedding")).putExtra("strType", type))

    @Test // SHOP-J23: buying from a shared registry (type 2) and completing one's own (type 1) go from its buttons to the payment page
    fun giftRegistryOrdersArePaidOnThePaymentPage() {
        // The owner is created without signing in, so the session that follows belongs to the
        // member created next.
        val owner = Shop.freshUser(signIn = false)
        Shop.addAddress(owner)
        // A registry holding products 112 and 107.
        val list = Shop.registry(owner, "Wedding", 112, 107)
        val guest = Shop.freshUser("Sami Al-Ali")
        // The member joins through the backend API, so the list is shared with them without going
        // through the UI.
        Shop.api("join-big-list", "bigListId" to list, "userId" to guest)
        val shared = registryScreen(list, 2)
        // Both items are ticked before purchase.
        for (name in listOf("Jute runner", "Brass pendant lamp")) Shop.item(shared.window.decorView, name).findViewById<View>(R.id.checkItem).performClick()
        tap(shared, R.id.txtPurchase)
        val buy = Shop.next()
        // The purchase screen is passed the member's type 2 from the registry screen.
        assertEquals(2, buy.intent.getIntExtra("type", 0))
        tap(buy, R.id.txtProceedToPay)
        pay(Shop.next(), "pay")
        assertTrue(Shop.next() is OrderConfirmationActivity)
        // The session is switched to the owner for the owner's view of the same list.
        Shop.signIn(Shop.email(owner))
        val mine = registryScreen(list, 1)
        assertTrue(sees(mine, "Jute runner", "Brass pendant lamp"))
        tap(mine, R.id.txtPurchase)
        val complete = Shop.next()
        assertEquals(1, complete.intent.getIntExtra("type", 0))
        // Completing lists both items, the ones the member has just bought.
        assertTrue(sees(complete, "Jute runner", "Brass pendant lamp"))
        tap(complete, "KNET")
        tap(complete, R.id.txtProceedToPay)
        assertTrue(Shop.next() is PaymentWebActivity)
        // The page is not paid, yet the backend already reports the registry as completed once the
        // payment page opens.
        val done = Shop.bigList(list)
        assertEquals(1, done["isCompleted"].asInt)
        // The completed registry's order
        val view = Shop.launch(OrderDetailActivity::class.java, Intent().putExtra("bigListId", list).putExtra("isBigList", 1))
        // The registry's order number is shown as "MA" followed by its completed order id, along
        // with who bought it.
        assertTrue(sees(view, "Wedding", "Jute runner", "Brass pendant lamp", string(R.string.order_number_hash, "MA${done["completedOrderId"].asInt}"),
            string(R.string.purchased_by_label), "Sami Al-Ali"))
        // No visible text may still hold an unfilled "%s" format placeholder.
        assertTrue(Shop.texts(view).none { "%s" in it })
    }
}

package com.lanrevan.myathath.shop

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.gson.Gson
import com.lanrevan.myathath.R
import com.lanrevan.myathath.Shop
import com.lanrevan.myathath.cart.model.CheckItemStockDataModel
import com.lanrevan.myathath.checkout.activity.CheckoutActivity
import com.lanrevan.myathath.checkout.activity.CheckoutMultipleAddressActivity
import com.lanrevan.myathath.checkout.activity.PaymentErrorActivity
import com.lanrevan.myathath.helper.Global
import com.lanrevan.myathath.home.activity.HomeActivity
import com.lanrevan.myathath.order_summary.activity.OrderConfirmationActivity
import com.lanrevan.myathath.orders.activity.OrderDetailActivity
import com.lanrevan.myathath.payment.PaymentWebActivity
import com.lanrevan.myathath.shop.Buyer.back
import com.lanrevan.myathath.shop.Buyer.click
import com.lanrevan.myathath.shop.Buyer.next
import com.lanrevan.myathath.shop.Buyer.pay
import com.lanrevan.myathath.shop.Buyer.seen
import com.lanrevan.myathath.shop.Buyer.string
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
    private fun price(a: Activity, v: String) = Global.setPriceWithCurrency(a, v)
    private fun type(a: Activity, id: Int, text: String) = a.findViewById<EditText>(id).setText(text)
    private fun tap(a: Activity, id: Int) = a.findViewById<View>(id).performClick()

    /** A buyer with [wallet] and one Ceramic table lamp in the cart, at checkout through the cart tab. */
    private fun checkout(wallet: Double = 0.0, address: Boolean = true): Pair<Int, CheckoutActivity> {
        val uid = Buyer.newBuyer(wallet)
        if (address) Buyer.addAddress(uid, "Home")
        Buyer.addToCart(uid, 108)
        Shop.welcomed()
        val home = Shop.launch(HomeActivity::class.java)
        home.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.action_cart
        assertTrue(seen(home, "Ceramic table lamp"))
        tap(home, R.id.txtSecureCheckout)
        return uid to next().second as CheckoutActivity
    }

    @Test // SHOP-J16, J18, J19, J20, J21, J22 (cash on delivery), J26
    fun reviewPromoWalletGiftAndCashOrder() {
        val (uid, co) = checkout(wallet = 5.0)
        assertTrue(seen(co, "Ceramic table lamp", "Street: Main St", "Cash on delivery", "Credit card", "KNET", "(${price(co, "5")})", price(co, "42")))
        type(co, R.id.edtPromoCode, "WELCOME10")
        tap(co, R.id.txtApply)
        assertTrue(seen(co, string(R.string.promo_applied_successfully), "-" + price(co, "3.9"), price(co, "38.1")))
        tap(co, R.id.txtApply)
        assertTrue(seen(co, string(R.string.promo_removed_successfully), price(co, "42")))
        assertEquals("", Shop.backend.carts[uid]!!["coupon"].asString)
        tap(co, R.id.cvUseWallet)
        assertTrue(seen(co, string(R.string.wallet_applied_successfully), "-" + price(co, "5"), price(co, "37")))
        click(co, "Cash on delivery")
        assertTrue(seen(co, price(co, "38")))
        tap(co, R.id.relSendGift)
        type(co, R.id.edtRecipientName, "Mona")
        type(co, R.id.edtRecipientContactNumber, "12")
        tap(co, R.id.txtProceedToPay)
        assertTrue(seen(co, string(R.string.plz_enter_valid_recipient_contact)))
        type(co, R.id.edtRecipientContactNumber, "55598765")
        type(co, R.id.edtMessage, "Enjoy")
        tap(co, R.id.txtProceedToPay)
        val done = next().second as OrderConfirmationActivity
        val order = Shop.backend.ordersOf(uid).single()
        assertEquals(listOf("C", "1", "Mona", "38.0"), listOf("paymentMode", "isGift", "receiverName", "total").map { order[it].asString })
        assertEquals(0.0, Shop.backend.user(uid)["wallet"].asDouble, 0.0)
        assertTrue(seen(done, string(R.string.order_placed_successfully), string(R.string.order_number_hash, order["orderNumber"].asString), "Mona", "Enjoy", "Cash on delivery"))
        tap(done, R.id.txtDone)
        assertTrue(next().second is HomeActivity)
    }

    @Test // SHOP-J22 (card), J24, J26 after the gateway
    fun cardOrderIsPaidOnThePaymentPage() {
        val (uid, co) = checkout()
        click(co, "Credit card")
        tap(co, R.id.txtProceedToPay)
        val web = next().second as PaymentWebActivity
        pay(web, "pay")
        val done = next().second
        assertTrue(done is OrderConfirmationActivity)
        val paid = Shop.backend.ordersOf(uid).single()["paymentDetails"].asJsonObject
        assertTrue(seen(done, paid["transactionId"].asString, paid["trackId"].asString, "CAPTURED", "CC"))
        assertTrue(web.isFinishing)
    }

    @Test // SHOP-J25: a cancelled payment ends on the error page; going back closes checkout for the cart
    fun cancelledPaymentShowsTheErrorAndReturnsToTheCart() {
        val (uid, co) = checkout()
        click(co, "KNET")
        tap(co, R.id.txtProceedToPay)
        val (toWeb, web) = next()
        pay(web, "cancel")
        val (toError, error) = next()
        assertTrue(error is PaymentErrorActivity && seen(error, string(R.string.payment_error_title), string(R.string.payment_error_msg)))
        click(error, string(R.string.payment_error_button))
        back(web, toError, error)
        back(co, toWeb, web)
        assertTrue(Shop.settle { co.isFinishing })
        assertEquals(709, shadowOf(co).resultCode)
        assertTrue(Shop.backend.ordersOf(uid).single()["paymentDetails"] == null)
    }

    @Test // SHOP-J17 (a new address re-prices checkout), J20 and J18 refusals
    fun checkoutNeedsAnAddressAndAPaymentMethod() {
        val (uid, co) = checkout(address = false)
        tap(co, R.id.txtProceedToPay)
        assertTrue(seen(co, string(R.string.please_select_address)))
        type(co, R.id.edtPromoCode, "NOPE")
        tap(co, R.id.txtApply)
        assertTrue(seen(co, "Invalid coupon code"))
        tap(co, R.id.txtAddNewAddress)
        val (toMap, map) = next()
        tap(map, R.id.btnApply)
        val (toForm, form) = next()
        assertTrue(Shop.settle { form.findViewById<EditText>(R.id.edtArea).text.toString() == "Sharq" })
        tap(form, R.id.viewBlock)
        val (toBlocks, blocks) = next()
        click(blocks, "Block 2")
        back(form, toBlocks, blocks)
        type(form, R.id.edtFullName, "Sara")
        type(form, R.id.edtContactNumber, "55501234")
        tap(form, R.id.txtSaveAddress)
        back(map, toForm, form)
        back(co, toMap, map)
        assertTrue(seen(co, "Street: Jaber Al Mubarak St", price(co, "42")))
        assertEquals(Shop.backend.addressesOf(uid).single()["id"].asInt, Shop.backend.carts[uid]!!["addressId"].asInt)
        tap(co, R.id.txtProceedToPay)
        assertTrue(seen(co, string(R.string.please_select_payment_method)))
    }

    @Test // SHOP-J27: the multiple-address screen is a static preview
    fun multipleAddressPreviewOpensFromCheckout() {
        val co = checkout().second
        tap(co, R.id.relMultipleAddress)
        val multi = next().second as CheckoutMultipleAddressActivity
        assertTrue(seen(multi, "KD 316.00", "Jane Doe", "Alex Poe"))
        tap(multi, R.id.txtProceedToPay)
        assertTrue(next().second is OrderConfirmationActivity)
    }

    @Test // SHOP-J23, J29: completing a gift registry (type 1) and buying from one (type 2) go to the payment page
    fun giftRegistryOrdersArePaidOnThePaymentPage() {
        val owner = Buyer.newBuyer()
        Buyer.addAddress(owner, "Home")
        val list = Buyer.api("create-big-list", "userId" to owner, "titleEn" to "Wedding")["data"].asJsonArray[0].asJsonObject["id"].asInt
        Buyer.api("add-to-big-list", "bigListId" to list, "productId" to 112)
        Buyer.api("add-to-big-list", "bigListId" to list, "productId" to 107)
        val lps = Shop.backend.bigLists.single { it["id"].asInt == list }.getAsJsonArray("products").map { it.asJsonObject["bigListProductId"].asInt }
        val guest = Buyer.newBuyer()
        val bought = Buyer.api("purchase-big-list", "userId" to guest, "bigListId" to list, "bigListProducts" to "${lps[0]}")["data"]
        val buy = Shop.launch(CheckoutActivity::class.java, Intent().putExtra("type", 2).putExtra("bigListId", "$list")
            .putExtra("checkoutDataModel", Gson().fromJson(bought, CheckItemStockDataModel::class.java)))
        tap(buy, R.id.txtProceedToPay)
        pay(next().second, "pay")
        assertTrue(next().second is OrderConfirmationActivity)
        Buyer.api("purchase-big-list", "userId" to guest, "bigListId" to list, "bigListProducts" to "${lps[1]}")
        Shop.signIn(Shop.backend.user(owner)["email"].asString)
        val data = Buyer.api("complete-big-list", "userId" to owner, "bigListId" to list, "shippingAddressId" to "")["data"]
        val complete = Shop.launch(CheckoutActivity::class.java, Intent().putExtra("type", 1).putExtra("bigListId", "$list")
            .putExtra("orderID", data.asJsonObject["orderDetails"].asJsonObject["orderId"].asInt)
            .putExtra("checkoutDataModel", Gson().fromJson(data, CheckItemStockDataModel::class.java)))
        assertTrue(seen(complete, "Jute runner", "Brass pendant lamp"))
        click(complete, "KNET")
        tap(complete, R.id.txtProceedToPay)
        assertTrue(next().second is PaymentWebActivity)
        val done = Shop.backend.bigLists.single { it["id"].asInt == list }
        assertEquals(1, done["isCompleted"].asInt)
        // SHOP-J29 for a completed registry
        val view = Shop.launch(OrderDetailActivity::class.java, Intent().putExtra("bigListId", list).putExtra("isBigList", 1))
        assertTrue(seen(view, "Wedding", "Jute runner", "Brass pendant lamp", string(R.string.order_number_hash, "MA${done["completedOrderId"].asInt}")))
        assertTrue(Shop.texts(view).none { "%s" in it })
    }
}

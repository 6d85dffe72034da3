package com.lanrevan.myathath.shop

import android.widget.ListView
import com.lanrevan.myathath.R
import com.lanrevan.myathath.Shop
import com.lanrevan.myathath.home.activity.HomeActivity
import com.lanrevan.myathath.orders.activity.MyOrdersActivity
import com.lanrevan.myathath.orders.activity.OrderDetailActivity
import com.lanrevan.myathath.shop.Buyer.click
import com.lanrevan.myathath.shop.Buyer.seen
import com.lanrevan.myathath.shop.Buyer.string
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** SHOP-J28, J29: my orders in the drawer page and on their own screen, and an order's details with its tracking. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h2400dp")
class OrdersTest {
    private fun order(uid: Int, product: Int, pay: String): String {
        Buyer.addToCart(uid, product)
        return Buyer.api("checkout", "userId" to uid, "payMode" to pay, "shippingAddressId" to "")["data"].asJsonObject["orderNumber"].asString
    }

    @Test // SHOP-J28, J29
    fun ordersPageListsOrdersAndOpensOneWithItsTracking() {
        val uid = Buyer.newBuyer()
        Buyer.addAddress(uid, "Home")
        val first = order(uid, 112, "C")
        val second = order(uid, 111, "CC")
        Shop.backend.ordersOf(uid).last().addProperty("statusId", 3)
        Shop.welcomed()
        val home = Shop.launch(HomeActivity::class.java)
        home.findViewById<ListView>(R.id.lvLeftDrawerMenu).performItemClick(null, 6, 0)
        assertTrue(seen(home, string(R.string.order_number_hash, first), string(R.string.order_number_hash, second), "Jute runner", "Arc floor lamp", "Processing"))
        click(home, string(R.string.order_number_hash, second))
        val detail = Buyer.next().second as OrderDetailActivity
        assertTrue(seen(detail, "Arc floor lamp", "Street: Main St", string(R.string.credit_card)))
        detail.findViewById<android.view.View>(R.id.txtTrackOrder).performClick()
        assertTrue(seen(detail, string(R.string.status_in_progress), string(R.string.status_in_progress_note)))
        assertFalse(string(R.string.status_pending_note) in Shop.texts(detail))
    }

    @Test // SHOP-J28: no orders yet
    fun noOrdersShowsTheEmptyPage() {
        Buyer.newBuyer()
        val orders = Shop.launch(MyOrdersActivity::class.java)
        assertTrue(seen(orders, string(R.string.empty_title_order)))
    }
}

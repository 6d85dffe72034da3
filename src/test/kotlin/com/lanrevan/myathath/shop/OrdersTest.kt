/*
 * Runs the orders screens under Robolectric with a fresh user. Before any order exists, the
 * standalone orders screen must show its empty-state title. Two orders are then placed through the
 * checkout API, and the home screen's drawer entry 6 must list both. Tapping the second order
 * opens its details, and its track-order action must show the in-progress status and not the
 * pending note.
 */
package com.lanrevan.myathath.shop

import com.lanrevan.myathath.R
import com.lanrevan.myathath.Shop
import com.lanrevan.myathath.Shop.sees
import com.lanrevan.myathath.Shop.string
import com.lanrevan.myathath.Shop.tap
import com.lanrevan.myathath.orders.activity.MyOrdersActivity
import com.lanrevan.myathath.orders.activity.OrderDetailActivity
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** SHOP-J28, J29: my orders on their own screen (none yet) and in the drawer page, and an order's details with its tracking. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h2400dp")
class OrdersTest {
    /**
     * Puts the product in the user's cart and checks it out through the backend call with the
     * given pay mode and an empty shipping address id, then returns the order number from the
     * response's data object.
     */
    private fun order(uid: Int, product: Int, pay: String): String {
        Shop.addToCart(uid, product)
        return Shop.api("checkout", "userId" to uid, "payMode" to pay, "shippingAddressId" to "")["data"].asJsonObject["orderNumber"].asString
    }

    @Test // SHOP-J28, J29
    fun ordersPageListsOrdersAndOpensOneWithItsTracking() {
        val uid = Shop.freshUser()
        sees(Shop.launch(MyOrdersActivity::class.java), string(R.string.empty_title_order))
        Shop.addAddress(uid)
        val first = order(uid, 112, "C")
        val second = order(uid, 111, "CC")
        // Sets statusId to 3 on the user's last stored order before the home screen is built; the
        // "Processing" label and the in-progress tracking checked below expect that changed
        // status.
        Shop.backend.ordersOf(uid).last().addProperty("statusId", 3)
        val home = Shop.home()
        Shop.drawer(home, 6)
        assertTrue(sees(home, string(R.string.order_number_hash, first), string(R.string.order_number_hash, second), "Jute runner", "Arc floor lamp", "Processing"))
        tap(home, string(R.string.order_number_hash, second))
        val detail = Shop.next() as OrderDetailActivity
        assertTrue(sees(detail, "Arc floor lamp", "Street: Main St", string(R.string.credit_card)))
        detail.findViewById<android.view.View>(R.id.txtTrackOrder).performClick()
        assertTrue(sees(detail, string(R.string.status_in_progress), string(R.string.status_in_progress_note)))
        assertFalse(string(R.string.status_pending_note) in Shop.texts(detail))
    }
}

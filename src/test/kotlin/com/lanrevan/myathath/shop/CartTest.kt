package com.lanrevan.myathath.shop

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.lanrevan.myathath.R
import com.lanrevan.myathath.Shop
import com.lanrevan.myathath.cart.activity.CartActivity
import com.lanrevan.myathath.checkout.activity.CheckoutActivity
import com.lanrevan.myathath.db.DBHelper
import com.lanrevan.myathath.db.ProductsDataModel
import com.lanrevan.myathath.helper.Global
import com.lanrevan.myathath.home.activity.HomeActivity
import com.lanrevan.myathath.login.activity.LoginActivity
import com.lanrevan.myathath.shop.Buyer.seen
import com.lanrevan.myathath.shop.Buyer.string
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** SHOP-J10 to J15: the cart tab of the home screen (signed in) and the cart screen (guest). */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h2400dp")
class CartTest {
    private fun row(root: View, i: Int) = root.findViewById<RecyclerView>(R.id.rvCart).findViewHolderForAdapterPosition(i)!!.itemView
    private fun items(uid: Int) = Shop.backend.carts[uid]!!.getAsJsonArray("items").map { it.asJsonObject["entityId"].asInt to it.asJsonObject["quantity"].asInt }

    fun cartTab(): HomeActivity {
        Shop.welcomed()
        val home = Shop.launch(HomeActivity::class.java)
        home.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.action_cart
        return home
    }

    @Test // SHOP-J10, J11, J14, J12, J13
    fun cartTabShowsChangesRemovesAndMovesItems() {
        val uid = Buyer.newBuyer()
        Buyer.addToCart(uid, 107)
        Buyer.addToCart(uid, 108, 2)
        val home = cartTab()
        // the delivery row shows 2 (1 a line), which with 153 of items and 3 of installation makes the total of 158
        assertTrue(seen(home, "Brass pendant lamp", "Ceramic table lamp", Global.setPriceWithCurrency(home, "2"), Global.setPriceWithCurrency(home, "158")))
        row(home.window.decorView, 0).findViewById<View>(R.id.imgPlus).performClick()
        assertTrue(Shop.settle { items(uid) == listOf(107 to 2, 108 to 2) && seen(home, Global.setPriceWithCurrency(home, "236")) })
        row(home.window.decorView, 1).findViewById<View>(R.id.txtRemove).performClick()
        Buyer.dialog(string(R.string.yes))
        assertTrue(Shop.settle { items(uid) == listOf(107 to 2) && "Ceramic table lamp" !in Shop.texts(home) })
        row(home.window.decorView, 0).performClick()
        assertTrue(Shop.settle { "ProductDetailsFragment" in Shop.shownFragments(home) })
        home.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.action_cart
        assertTrue(seen(home, "Brass pendant lamp"))
        row(home.window.decorView, 0).findViewById<View>(R.id.txtMoveToWishList).performClick()
        Buyer.dialog(string(R.string.yes))
        assertTrue(seen(home, string(R.string.empty_title_cart)))
        assertEquals(listOf(107), Shop.backend.wishlists[uid])
        assertTrue(items(uid).isEmpty())
    }

    @Test // SHOP-J15: the stock check passes the cart to checkout; a shortage stays on the cart
    fun secureCheckoutChecksStock() {
        val uid = Buyer.newBuyer()
        Buyer.addToCart(uid, 111)
        val home = cartTab()
        assertTrue(seen(home, "Arc floor lamp"))
        Shop.backend.product(111).addProperty("qty", 0)
        home.findViewById<View>(R.id.txtSecureCheckout).performClick()
        assertTrue(seen(home, "Arc floor lamp is out of stock"))
        Shop.backend.product(111).addProperty("qty", 7)
        home.findViewById<View>(R.id.txtSecureCheckout).performClick()
        val checkout = Buyer.next().second as CheckoutActivity
        assertTrue(seen(checkout, "Arc floor lamp", string(R.string.checkout)))
    }

    @Test // SHOP-J10, J11, J12, J15 for a guest: the cart kept on the device
    fun guestCartIsTheLocalOneAndCheckoutAsksToLogIn() {
        DBHelper(Shop.app).addProductToCart(ProductsDataModel("108").apply { name = "Ceramic table lamp"; quantity = "2"; finalPrice = "45"; remainingQuantity = "20" })
        DBHelper(Shop.app).addProductToCart(ProductsDataModel("112").apply { name = "Jute runner"; quantity = "1"; finalPrice = "60"; remainingQuantity = "15" })
        val cart = Shop.launch(CartActivity::class.java)
        assertTrue(seen(cart, "Ceramic table lamp", "Jute runner", Global.setPriceWithCurrency(cart, "150")))
        row(cart.window.decorView, 0).findViewById<View>(R.id.imgPlus).performClick()
        assertTrue(seen(cart, Global.setPriceWithCurrency(cart, "195")))
        row(cart.window.decorView, 1).findViewById<View>(R.id.txtRemove).performClick()
        Buyer.dialog(string(R.string.yes))
        assertEquals(listOf("108" to "3"), DBHelper(Shop.app).getAllCartProducts().map { it.productID to it.quantity })
        cart.findViewById<TextView>(R.id.txtSecureCheckout).performClick()
        assertTrue(Buyer.next().second is LoginActivity)
    }
}

/*
 * Tests the cart two ways under Robolectric. A signed-in user's cart lives on the backend and is
 * shown on the cart tab of HomeActivity. A guest's cart is held in the local DBHelper database and
 * shown on CartActivity. Row actions (plus, remove, move to wishlist) go through Shop.yes for
 * their confirmation dialogs, and every change is checked both on screen and in the store behind
 * it. Secure checkout sends a guest to LoginActivity and stock-checks a signed-in cart before
 * CheckoutActivity opens.
 */
package com.lanrevan.myathath.shop

import android.view.View
import android.widget.TextView
import com.lanrevan.myathath.R
import com.lanrevan.myathath.Shop
import com.lanrevan.myathath.Shop.price
import com.lanrevan.myathath.Shop.sees
import com.lanrevan.myathath.Shop.string
import com.lanrevan.myathath.cart.activity.CartActivity
import com.lanrevan.myathath.checkout.activity.CheckoutActivity
import com.lanrevan.myathath.db.DBHelper
import com.lanrevan.myathath.db.ProductsDataModel
import com.lanrevan.myathath.home.activity.HomeActivity
import com.lanrevan.myathath.login.activity.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** SHOP-J10 to J15: the cart screen (guest) and the cart tab of the home screen (signed in). */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h2400dp")
class CartTest {
    /**
     * Row i of the cart list found under root, whichever screen hosts it.
     */
    private fun row(root: View, i: Int) = Shop.row(root.findViewById(R.id.rvCart), i)
    /**
     * The backend cart's lines as (entityId, quantity) pairs in stored order; fails if the user
     * has no cart at all.
     */
    private fun items(uid: Int) = Shop.backend.carts[uid]!!.getAsJsonArray("items").map { it.asJsonObject["entityId"].asInt to it.asJsonObject["quantity"].asInt }

    /**
     * Opens the home screen and switches it to its cart tab.
     */
    private fun cartTab(): HomeActivity = Shop.home().also { Shop.tap(it, R.id.action_cart) }

    @Test // SHOP-J10, J11, J14, J12, J13
    fun cartTabShowsChangesRemovesAndMovesItems() {
        val uid = Shop.freshUser()
        Shop.addToCart(uid, 107)
        Shop.addToCart(uid, 108, 2)
        val home = cartTab()
        // the delivery row shows 2 (1 a line), which with 153 of items and 3 of installation makes the total of 158
        assertTrue(sees(home, "Brass pendant lamp", "Ceramic table lamp", price(home, "2"), price(home, "158")))
        row(home.window.decorView, 0).findViewById<View>(R.id.imgPlus).performClick()
        // One more 107 makes its quantity 2, and the total rises by 78, from 158 to 236.
        assertTrue(Shop.settle { items(uid) == listOf(107 to 2, 108 to 2) && sees(home, price(home, "236")) })
        row(home.window.decorView, 1).findViewById<View>(R.id.txtRemove).performClick()
        Shop.yes()
        // Row 1 is the Ceramic table lamp (108); confirming removes its line from the backend and
        // the screen.
        assertTrue(Shop.settle { items(uid) == listOf(107 to 2) && "Ceramic table lamp" !in Shop.texts(home) })
        row(home.window.decorView, 0).performClick()
        // Tapping a row opens product details as a fragment inside the home screen, not as a new
        // activity.
        assertTrue(Shop.settle { "ProductDetailsFragment" in Shop.shownFragments(home) })
        Shop.tap(home, R.id.action_cart)
        assertTrue(sees(home, "Brass pendant lamp"))
        row(home.window.decorView, 0).findViewById<View>(R.id.txtMoveToWishList).performClick()
        Shop.yes()
        // Moving the last item to the wishlist leaves the cart empty.
        assertTrue(sees(home, string(R.string.empty_title_cart)))
        // The moved product lands on the backend wishlist as 107, and the cart's line list is
        // emptied.
        assertEquals(listOf(107), Shop.backend.wishlists[uid])
        assertTrue(items(uid).isEmpty())
    }

    @Test // SHOP-J15: a guest's cart, kept on the device, asks to log in first; the stock check passes the cart to checkout, a shortage stays on the cart
    fun secureCheckoutAsksAGuestToLogInAndChecksStock() {
        // The guest's cart is written straight into the device database; no user exists yet.
        DBHelper(Shop.app).addProductToCart(ProductsDataModel("108").apply { name = "Ceramic table lamp"; quantity = "2"; finalPrice = "45"; remainingQuantity = "20" })
        DBHelper(Shop.app).addProductToCart(ProductsDataModel("112").apply { name = "Jute runner"; quantity = "1"; finalPrice = "60"; remainingQuantity = "15" })
        val cart = Shop.launch(CartActivity::class.java)
        // Worked: 2 × 45 + 1 × 60 = 150.
        assertTrue(sees(cart, "Ceramic table lamp", "Jute runner", price(cart, "150")))
        row(cart.window.decorView, 0).findViewById<View>(R.id.imgPlus).performClick()
        // Plus on the first row: 3 × 45 + 60 = 195.
        assertTrue(sees(cart, price(cart, "195")))
        row(cart.window.decorView, 1).findViewById<View>(R.id.txtRemove).performClick()
        Shop.yes()
        // After the runner's removal only 108 is left, with quantity "3" kept as a string.
        assertEquals(listOf("108" to "3"), DBHelper(Shop.app).getAllCartProducts().map { it.productID to it.quantity })
        cart.findViewById<TextView>(R.id.txtSecureCheckout).performClick()
        // Without a signed-in user, secure checkout opens login instead of checkout.
        assertTrue(Shop.next() is LoginActivity)

        val uid = Shop.freshUser()
        Shop.addToCart(uid, 111)
        val home = cartTab()
        assertTrue(sees(home, "Arc floor lamp"))
        // Stock is set to 0 on the backend product after the cart is shown, so the shortage only
        // appears at the checkout check.
        Shop.backend.product(111).addProperty("qty", 0)
        home.findViewById<View>(R.id.txtSecureCheckout).performClick()
        // The checkout check reports the product as out of stock, and the cart tab stays open.
        assertTrue(sees(home, "Arc floor lamp is out of stock"))
        // With stock back, the same button opens checkout for the one line.
        Shop.backend.product(111).addProperty("qty", 7)
        home.findViewById<View>(R.id.txtSecureCheckout).performClick()
        val checkout = Shop.next() as CheckoutActivity
        assertTrue(sees(checkout, "Arc floor lamp", string(R.string.checkout)))
    }
}

/*
 * Checks the wishlist heart and Notify me on product cards in the list reached through
 * Cat.livingRoom. The helpers find a card by its name, tell whether its heart shows the selected
 * drawable, and read the user's wishlist from the backend map and from the local database, so each
 * click can be checked in all three places.
 */
package com.lanrevan.myathath.catalogue

import android.widget.EditText
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.lanrevan.myathath.R
import com.lanrevan.myathath.Shop
import com.lanrevan.myathath.catalogue.Cat.view
import com.lanrevan.myathath.db.DBHelper
import com.lanrevan.myathath.login.activity.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The heart and "Notify me" on product cards (CAT-J7, CAT-J8), on the deeper category level. */
@RunWith(RobolectricTestRunner::class)
class CardTest {
    /**
     * Finds the card by name with Cat.pos and returns its heart image.
     */
    private fun heart(rv: RecyclerView, name: String) = Shop.row(rv, Cat.pos(rv, name), R.id.imgWishlist) as ImageView
    /**
     * The heart counts as filled when its drawable was created from ic_wishlist_selected_with_bg.
     */
    private fun filled(rv: RecyclerView, name: String) = shadowOf(heart(rv, name).drawable).createdFromResId == R.drawable.ic_wishlist_selected_with_bg
    /**
     * A user with no entry gives an empty list.
     */
    private fun wished(uid: Int) = Shop.backend.wishlists[uid].orEmpty()
    private fun local() = DBHelper(Shop.app).getAllWishlistProducts().map { it.productID.toString() }

    @Test
    fun j7_guestHeartOpensLogin_thenAddsAndRemoves_onServerLocallyAndOnTheCard() {
        val h = Shop.home()
        val rv: RecyclerView = Cat.livingRoom(h).view(R.id.rvProductList)
        heart(rv, "Velvet armchair").performClick()
        val login = Shop.started()
        // A guest's heart tap starts LoginActivity with isFromAccount set to "yes".
        assertEquals(LoginActivity::class.java.name to "yes", login.component!!.className to login.getStringExtra("isFromAccount"))
        val uid = Shop.freshUser()
        heart(rv, "Velvet armchair").performClick()
        // Waits for the heart to fill before reading the backend and local lists for product 102.
        assertTrue(Shop.settle { filled(rv, "Velvet armchair") })
        assertEquals(listOf(102), wished(uid))
        assertEquals(listOf("102"), local())
        heart(rv, "Velvet armchair").performClick()
        assertTrue(Shop.settle { !filled(rv, "Velvet armchair") })
        assertEquals(emptyList<Int>(), wished(uid))
        assertEquals(emptyList<String>(), local())
    }

    @Test
    fun j8_notifyMe_sendsTheRequest() {
        val h = Shop.home()
        val rv: RecyclerView = Cat.livingRoom(h).view(R.id.rvProductList)
        // Notify me is opened on the marble side table, whose productId 104 is checked in the sent
        // request.
        Shop.row(rv, Cat.pos(rv, "Marble side table"), R.id.txtNotifyUser).performClick()
        val dialog = Shop.dialog()
        dialog.findViewById<EditText>(R.id.edtEmail).setText("rug.fan@shop.example")
        dialog.findViewById<EditText>(R.id.edtFullName).setText("Rug Fan")
        dialog.findViewById<android.view.View>(R.id.txtSubmit).performClick()
        // Waits for the success message on the home screen, then reads the last request the
        // backend recorded.
        assertTrue(Shop.settle { Shop.texts(h).contains(h.getString(R.string.notify_success_msg)) })
        val sent = Shop.backend.notifyRequests.last()
        assertEquals(104, sent.get("productId").asInt)
        assertEquals("rug.fan@shop.example", sent.get("email").asString)
    }
}

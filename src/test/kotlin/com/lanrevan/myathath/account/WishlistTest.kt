/*
 * Tests the drawer's wishlist and a room idea's page. The wishlist shown comes from
 * Shop.backend.wishlists, keyed by user id, so a test edits that map and reopens the drawer to see
 * the list follow it. Hearts tapped in the app are checked both in that map and in the local
 * DBHelper wishlist.
 */
package com.lanrevan.myathath.account

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lanrevan.myathath.R
import com.lanrevan.myathath.Shop
import com.lanrevan.myathath.Shop.screen
import com.lanrevan.myathath.db.DBHelper
import com.lanrevan.myathath.home.activity.HomeActivity
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** My wishlist (drawer) and a room idea's page with its "shop this room" hearts and sharing. */
@RunWith(RobolectricTestRunner::class)
class WishlistTest {
    /**
     * Returns the view with id view inside row pos of the list with id list on h.
     */
    private fun item(h: HomeActivity, list: Int, pos: Int, view: Int) = Shop.row(h.findViewById(list), pos, view)

    @Test
    fun wishlistListsRemovesAndOpensProducts() { // HOME-J34, HOME-J35, HOME-J36, PROD-J23
        val uid = Shop.freshUser()
        val h = Shop.home()
        Shop.drawer(h, 4)
        // An empty wishlist shows the empty text, and its button goes back to the home page.
        Shop.sees(h, h.getString(R.string.empty_title_wish_list))
        Shop.tap(h, R.id.txtGotoButton)
        assertEquals(listOf("HomeFragment"), Shop.shownFragments(h))
        Shop.backend.wishlists[uid] = arrayListOf(101, 103)
        Shop.drawer(h, 4)
        Shop.sees(h, "Linen 3-seat sofa", "Oak coffee table")
        // Removing asks for confirmation; after yes, both the backend and the screen drop product
        // 101.
        item(h, R.id.rvWishlist, 0, R.id.imgWishlist).performClick()
        Shop.yes()
        assertTrue(Shop.settle { Shop.backend.wishlists[uid] == listOf(103) && Shop.texts(h).none { it == "Linen 3-seat sofa" } })
        item(h, R.id.rvWishlist, 0, R.id.cvMainHolder).performClick()
        assertTrue(Shop.settle { Shop.shownFragments(h) == listOf("ProductDetailsFragment") })
        // Back from details returns to the wishlist, which still lists the remaining item.
        h.onBackPressed()
        assertTrue(Shop.settle { Shop.shownFragments(h) == listOf("MyWishlistFragment") && Shop.texts(h).contains("Oak coffee table") })
    }

    @Test
    fun roomIdeaShowsItsProductsTogglesHeartsAndShares() { // HOME-J37, HOME-J38, HOME-J39, CAT-J21
        val h = Shop.home()
        Shop.tap(h, "Calm living room")
        assertTrue(Shop.settle { h.findViewById<TextView>(R.id.txtRoomDetails).text.contains("Calm living room") })
        Shop.sees(h, "Linen 3-seat sofa", "Oak coffee table", "Hand-woven wool rug")
        // A guest's heart tap goes to login with isFromAccount set to "yes".
        item(h, R.id.rvShopThisRoom, 0, R.id.imgWishlist).performClick()
        val login = Shop.started()
        assertEquals("LoginActivity" to "yes", login.screen() to login.getStringExtra("isFromAccount"))
        val uid = Shop.freshUser()
        // Signed in, the first tap adds 101 on the backend and locally, and the second tap removes
        // it from both.
        item(h, R.id.rvShopThisRoom, 0, R.id.imgWishlist).performClick()
        assertTrue(Shop.settle { Shop.backend.wishlists[uid] == listOf(101) })
        assertTrue(Shop.settle { DBHelper(Shop.app).isProductPresentInWishlist("101") })
        item(h, R.id.rvShopThisRoom, 0, R.id.imgWishlist).performClick()
        assertTrue(Shop.settle { Shop.backend.wishlists[uid]!!.isEmpty() && !DBHelper(Shop.app).isProductPresentInWishlist("101") })
        Shop.item(h.findViewById<RecyclerView>(R.id.rvShopThisRoom), "Hand-woven wool rug").performClick()
        // Tapping a product card starts a screen with productID extra 109.
        assertEquals("109", Shop.started().getStringExtra("productID"))

        // Sharing first asks for storage write permission; the test grants it and passes the
        // result to onRequestPermissionsResult by hand.
        Shop.tap(h, R.id.ivShare)
        val ask = shadowOf(h).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), ask.requestedPermissions.toList())
        shadowOf(Shop.app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        h.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        // A chooser wraps the share intent, whose subject is the room name and whose text is not
        // blank.
        assertTrue(Shop.settle { shadowOf(Shop.app).peekNextStartedActivity()?.action == Intent.ACTION_CHOOSER })
        val share = Shop.started().getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("Calm living room", share.getStringExtra(Intent.EXTRA_SUBJECT))
        assertFalse(share.getStringExtra(Intent.EXTRA_TEXT).isNullOrBlank())
    }
}

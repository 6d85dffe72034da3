/*
 * Drives SearchActivity and RecentlyViewedActivity under Robolectric, using Shop helpers and the
 * device's DBHelper store. Typing into the search field fills product, category and brand
 * suggestion lists after a delay, so they are waited on with Shop.settle. Each suggestion that is
 * opened is also saved as a recent search in the local database. The recent searches are read back
 * on screen and from DBHelper, then deleted. Recently viewed products are recorded through the
 * product helper first, and the heart only reaches the backend wishlist once Shop.freshUser has
 * signed someone in.
 */
package com.lanrevan.myathath.product

import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.lanrevan.myathath.R
import com.lanrevan.myathath.Shop
import com.lanrevan.myathath.Shop.item
import com.lanrevan.myathath.Shop.sees
import com.lanrevan.myathath.Shop.started
import com.lanrevan.myathath.Shop.string
import com.lanrevan.myathath.Shop.tap
import com.lanrevan.myathath.db.DBHelper
import com.lanrevan.myathath.recently_viewed.activity.RecentlyViewedActivity
import com.lanrevan.myathath.search.activity.SearchActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Search with its recent searches, and recently viewed products (the wishlist screen: WishlistTest). */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h2000dp")
class SearchAndListsJobsTest {
    /**
     * Shared helper used to record viewed products and read product names off a list.
     */
    private val kit = ProductKit

    /** PROD-J20, J21: suggestions open a product and a category, recent searches reopen and clear, the search key lists matches. */
    @Test
    fun suggestionsRecentSearchesAndTheSearchKey() {
        val s = Shop.launch(SearchActivity::class.java)
        val edt = s.findViewById<EditText>(R.id.edtSearch)
        // "lamp" matches products only: the products section shows with 3 rows and the categories
        // section stays hidden.
        edt.setText("lamp")
        assertTrue(Shop.settle { s.findViewById<View>(R.id.relProducts).isShown })
        assertFalse(s.findViewById<View>(R.id.relCategories).isShown)
        assertEquals(3, s.findViewById<RecyclerView>(R.id.rvProducts).adapter!!.itemCount)
        tap(s.findViewById<RecyclerView>(R.id.rvProducts).getChildAt(0))
        // The first suggested product row is expected to open product 107.
        assertEquals("107", started().getStringExtra("productID"))
        edt.setText("light")
        // "light" matches the Lighting category, which opens the listing with categoryID 21.
        tap(s.findViewById<View>(R.id.rvCategories), "Lighting")
        assertEquals("21", started().getStringExtra("categoryID"))

        edt.setText("")
        // Clearing the field swaps the suggestions for the recent-searches block.
        assertTrue(Shop.settle { s.findViewById<View>(R.id.linRecent).isShown })
        // Other entries may be stored, so only these two are kept; Lighting was opened last and is
        // listed first, so the list is newest first.
        assertEquals(listOf("Lighting", "Brass pendant lamp"), Shop.texts(s.findViewById<View>(R.id.rvRecent)).filter { it in setOf("Lighting", "Brass pendant lamp") })
        tap(s.findViewById<View>(R.id.rvRecent), "Brass pendant lamp")
        assertEquals("107", started().getStringExtra("productID"))
        // Reopening a recent search stores it again, so it becomes the last row of the database
        // list.
        assertEquals("Brass pendant lamp", DBHelper(s).getAllRecentSearch().last().name)
        // Delete empties both the screen block and the database table.
        tap(s.findViewById<View>(R.id.txtDeleteRecent))
        assertFalse(s.findViewById<View>(R.id.linRecent).isShown)
        assertTrue(DBHelper(s).getAllRecentSearch().isEmpty())

        edt.setText("zzz")
        // Nothing is expected to appear, so there is no condition to poll; the test waits a fixed
        // while and then checks both sections stay hidden.
        Shop.settle(1200)
        assertFalse(s.findViewById<View>(R.id.relProducts).isShown || s.findViewById<View>(R.id.relBrands).isShown)
        edt.setText("rug")
        // The keyboard's search action opens the product listing with the typed term as
        // searchTerm, not a suggestion.
        edt.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        val list = Shop.next()
        assertEquals("rug", list.intent.getStringExtra("searchTerm"))
        assertTrue(sees(list, "Hand-woven wool rug"))
    }

    /** PROD-J22: viewed products are listed newest first, reopen and take a heart; with none viewed the empty state closes. */
    @Test
    fun recentlyViewedProducts() {
        val empty = Shop.launch(RecentlyViewedActivity::class.java)
        // With nothing viewed yet, the screen shows the shared empty-product state.
        assertTrue(sees(empty, string(R.string.empty_title_product)))
        tap(empty.findViewById<View>(R.id.txtGotoButton))
        assertTrue(empty.isFinishing)

        // Viewed in this order, so 104 is the newest and is expected at the top.
        kit.product("103", "Oak coffee table")
        kit.product("104", "Marble side table")
        val a = Shop.launch(RecentlyViewedActivity::class.java)
        val rv = a.findViewById<View>(R.id.rvRecentlyViewed)
        assertTrue(Shop.settle { kit.names(rv) == listOf("Marble side table", "Oak coffee table") })
        tap(a, "Oak coffee table")
        assertEquals("103", started().getStringExtra("productID"))
        // Signing in happens after the screen is open; the heart then writes to this user's
        // backend wishlist instead of asking a guest to log in.
        val uid = Shop.freshUser()
        tap(item(rv, "Oak coffee table").findViewById<View>(R.id.imgWishlist))
        // The wishlist holds only 103, so the tap touched exactly one product.
        assertTrue(Shop.settle { Shop.backend.wishlists[uid] == listOf(103) })
    }
}

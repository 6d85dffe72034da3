package com.lanrevan.myathath.product

import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.lanrevan.myathath.R
import com.lanrevan.myathath.Shop
import com.lanrevan.myathath.db.DBHelper
import com.lanrevan.myathath.home.activity.HomeActivity
import com.lanrevan.myathath.recently_viewed.activity.RecentlyViewedActivity
import com.lanrevan.myathath.search.activity.SearchActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Search with its recent searches, recently viewed products and the wishlist screen. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h2000dp")
class SearchAndListsJobsTest {
    private val kit = ProductKit

    /** PROD-J20, J21: suggestions open a product and a category, recent searches reopen and clear, the search key lists matches. */
    @Test
    fun suggestionsRecentSearchesAndTheSearchKey() {
        val s = Shop.launch(SearchActivity::class.java)
        val edt = s.findViewById<EditText>(R.id.edtSearch)
        edt.setText("lamp")
        assertTrue(Shop.settle { s.findViewById<View>(R.id.relProducts).isShown })
        assertFalse(s.findViewById<View>(R.id.relCategories).isShown)
        assertEquals(3, s.findViewById<RecyclerView>(R.id.rvProducts).adapter!!.itemCount)
        kit.tap(s.findViewById<RecyclerView>(R.id.rvProducts).getChildAt(0))
        assertEquals("107", kit.started().getStringExtra("productID"))
        edt.setText("light")
        kit.tap(s.findViewById<View>(R.id.rvCategories), "Lighting")
        assertEquals("21", kit.started().getStringExtra("categoryID"))

        edt.setText("")
        assertTrue(Shop.settle { s.findViewById<View>(R.id.linRecent).isShown })
        assertEquals(listOf("Lighting", "Brass pendant lamp"), Shop.texts(s.findViewById<View>(R.id.rvRecent)).filter { it in setOf("Lighting", "Brass pendant lamp") })
        kit.tap(s.findViewById<View>(R.id.rvRecent), "Brass pendant lamp")
        assertEquals("107", kit.started().getStringExtra("productID"))
        assertEquals("Brass pendant lamp", DBHelper(s).getAllRecentSearch().last().name)
        kit.tap(s.findViewById<View>(R.id.txtDeleteRecent))
        assertFalse(s.findViewById<View>(R.id.linRecent).isShown)
        assertTrue(DBHelper(s).getAllRecentSearch().isEmpty())

        edt.setText("zzz")
        Shop.settle(1200)
        assertFalse(s.findViewById<View>(R.id.relProducts).isShown || s.findViewById<View>(R.id.relBrands).isShown)
        edt.setText("rug")
        edt.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        val (list, li) = kit.open()
        assertEquals("rug", li.getStringExtra("searchTerm"))
        assertTrue(kit.shows(list, "Hand-woven wool rug"))
    }

    /** PROD-J22: viewed products are listed newest first, reopen and take a heart; with none viewed the empty state closes. */
    @Test
    fun recentlyViewedProducts() {
        val empty = Shop.launch(RecentlyViewedActivity::class.java)
        assertTrue(kit.shows(empty, kit.str(R.string.empty_title_product)))
        kit.tap(empty.findViewById<View>(R.id.txtGotoButton))
        assertTrue(empty.isFinishing)

        kit.product("103", "Oak coffee table")
        kit.product("104", "Marble side table")
        val a = Shop.launch(RecentlyViewedActivity::class.java)
        val rv = a.findViewById<View>(R.id.rvRecentlyViewed)
        assertTrue(Shop.settle { kit.names(rv) == listOf("Marble side table", "Oak coffee table") })
        kit.tap(a, "Oak coffee table")
        assertEquals("103", kit.started().getStringExtra("productID"))
        val uid = kit.newUser()
        kit.tap(kit.item(rv, "Oak coffee table").findViewById<View>(R.id.imgWishlist))
        assertTrue(Shop.settle { kit.be.wishlists[uid] == listOf(103) })
    }

    /** PROD-J23: the wishlist screen lists the user's products, takes a notify-me, removes one after Yes and opens one. */
    @Test
    fun wishlistScreen() {
        val uid = kit.newUser()
        synchronized(kit.be) { kit.be.wishlists[uid] = mutableListOf(103, 104) }
        Shop.welcomed()
        val home = Shop.launch(HomeActivity::class.java)
        Shop.settle(1500)
        home.loadWishlistFragment()
        val root = home.window.decorView
        assertTrue(kit.shows(root, "Marble side table") && kit.shows(root, "Oak coffee table"))

        kit.tap(kit.item(root, "Marble side table").findViewById<View>(R.id.txtNotifyUser))
        kit.tap(kit.dialog(R.id.txtSubmit).findViewById<View>(R.id.txtSubmit))
        assertTrue(kit.shows(root, kit.str(R.string.notify_success_msg)))
        assertTrue(kit.be.notifyRequests.any { it["userId"].asInt == uid && it["productId"].asInt == 104 })

        kit.tap(kit.item(root, "Oak coffee table").findViewById<View>(R.id.imgWishlist))
        kit.tap(kit.dialog(R.id.txtPositive), kit.str(R.string.yes))
        assertTrue(Shop.settle { kit.be.wishlists[uid] == listOf(104) && kit.find(root, "Oak coffee table") == null })

        kit.tap(root, "Marble side table")
        assertTrue(kit.shows(root, kit.str(R.string.sku, "SKU-104")))
    }
}

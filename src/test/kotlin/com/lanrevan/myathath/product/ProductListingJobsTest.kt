package com.lanrevan.myathath.product

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.lanrevan.myathath.R
import com.lanrevan.myathath.Shop
import com.lanrevan.myathath.backend.Backend
import com.lanrevan.myathath.cart.activity.CartActivity
import com.lanrevan.myathath.login.activity.LoginActivity
import com.lanrevan.myathath.product_listing.activity.ProductListingActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The product grid jobs on ProductListingActivity, with its sort, filter and big-list mode. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h2000dp")
class ProductListingJobsTest {
    private val kit = ProductKit

    private fun grid(extras: Intent.() -> Unit) = Shop.launch(ProductListingActivity::class.java, Intent().apply(extras))

    private fun names(a: Activity) = kit.names(a.findViewById<View>(R.id.rvProductListing))

    /** PROD-J14, J15, J16, J19 (+ a guest's heart): a category grid, pull to refresh, sort, open a product, the cart. */
    @Test
    fun gridRefreshSortOpenAndCart() {
        val a = grid { putExtra("strTitle", "Living room"); putExtra("categoryID", "11") }
        assertTrue(Shop.settle { names(a).size == 4 })
        assertEquals("Marble side table", names(a).first())
        val swipe = a.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
        swipe.isRefreshing = true
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }.get(swipe) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        assertTrue(Shop.settle { !swipe.isRefreshing && names(a).size == 4 })

        kit.tap(a.findViewById<View>(R.id.linSort))
        val sort = kit.dialog(R.id.txtSortFilter)
        kit.tap(sort.findViewById<View>(R.id.relPriceHighLow))
        kit.tap(sort.findViewById<View>(R.id.txtSortFilter))
        assertTrue(Shop.settle { names(a) == listOf("Linen 3-seat sofa", "Velvet armchair", "Oak coffee table", "Marble side table") })

        kit.tap(kit.item(a.window.decorView, "Velvet armchair").findViewById<View>(R.id.imgWishlist))
        assertEquals(LoginActivity::class.java.name, kit.started().component!!.className)
        kit.tap(a, "Oak coffee table")
        val (detail, _) = kit.open()
        assertTrue(kit.shows(detail, kit.str(R.string.sku, "SKU-103")))
        kit.tap(a.findViewById<View>(R.id.relCart))
        assertEquals(CartActivity::class.java.name, kit.started().component!!.className)
    }

    /** PROD-J14 paging: 25 products fill a first page of 20; scrolling to the end loads the other 5. */
    @Test
    fun scrollingToTheEndLoadsTheNextPage() {
        @Suppress("UNCHECKED_CAST")
        val maps = listOf("products", "entities", "parents").map {
            Backend::class.java.getDeclaredField(it).apply { isAccessible = true }.get(kit.be) as MutableMap<Int, JsonObject>
        }
        val added = (1..25).map { n ->
            JsonObject().apply {
                addProperty("id", 99000 + n); addProperty("name", "Cushion $n"); addProperty("category", 9999); addProperty("brand", 1)
                addProperty("shop", 1); addProperty("price", 10 + n); addProperty("qty", 5); add("tags", JsonArray().apply { add(99) })
            }
        }
        synchronized(kit.be) { added.forEach { p -> maps.forEach { it[p["id"].asInt] = p } } }
        try {
            val a = grid { putExtra("strTitle", "Cushions"); putExtra("tagId", "99") }
            val rv = a.findViewById<RecyclerView>(R.id.rvProductListing)
            assertTrue(Shop.settle { rv.adapter!!.itemCount >= 21 })
            rv.scrollToPosition(rv.adapter!!.itemCount - 1)
            assertTrue(Shop.settle { rv.adapter!!.itemCount == 25 })
        } finally {
            synchronized(kit.be) { added.forEach { p -> maps.forEach { it.remove(p["id"].asInt) } } }
        }
    }

    /** An empty result shows the empty state without sort and filter; "Go back" closes the grid. */
    @Test
    fun emptyResultOffersGoingBack() {
        val a = grid { putExtra("strTitle", "Nothing"); putExtra("searchTerm", "no such thing") }
        assertTrue(kit.shows(a, kit.str(R.string.empty_title_product)))
        assertFalse(a.findViewById<View>(R.id.linSortFilter).isShown)
        kit.tap(a.findViewById<View>(R.id.txtGotoButton))
        assertTrue(a.isFinishing)
    }

    /** PROD-J17: a category on its own screen, a colour inline, sale and a price range (nothing left), then Clear. */
    @Test
    fun filterByCategoryColourSalePriceThenClear() {
        val a = grid { putExtra("strTitle", "Furniture"); putExtra("categoryID", "1") }
        assertTrue(Shop.settle { names(a).size == 6 })

        kit.tap(a.findViewById<View>(R.id.linFilter))
        val (f, fi) = kit.open()
        kit.tap(f, "Categories")
        val (d, di) = kit.open()
        kit.tap(d, "Dining")
        kit.tap(d.findViewById<View>(R.id.txtShowAllResults))
        kit.back(f, di, d)
        kit.back(a, fi, f)
        assertTrue(Shop.settle { names(a) == listOf("Dining chair set of 4", "Walnut dining table") })

        kit.tap(a.findViewById<View>(R.id.linFilter))
        val (f2, fi2) = kit.open()
        kit.tap(f2, "Colour")
        kit.tap(f2, "Walnut")
        kit.tap(f2.findViewById<View>(R.id.txtDone))
        kit.back(a, fi2, f2)
        assertTrue(Shop.settle { names(a) == listOf("Walnut dining table") })

        kit.tap(a.findViewById<View>(R.id.linFilter))
        val (f3, fi3) = kit.open()
        kit.tap(kit.item(f3.window.decorView, kit.str(R.string.sale_filter)).findViewById<View>(R.id.linSaleSwitch))
        kit.tap(f3, kit.str(R.string.price_range))
        val (p, pi) = kit.open()
        p.findViewById<EditText>(R.id.edtMinPrice).setText("100")
        p.findViewById<EditText>(R.id.edtMaxPrice).setText("700")
        kit.tap(p.findViewById<View>(R.id.txtApply))
        kit.back(f3, pi, p)
        assertTrue(kit.shows(f3, "100.0-700.0"))
        kit.tap(f3.findViewById<View>(R.id.txtDone))
        kit.back(a, fi3, f3)
        assertTrue(kit.shows(a, kit.str(R.string.empty_title_product)))
        assertTrue(a.findViewById<View>(R.id.linSortFilter).isShown)

        kit.tap(a.findViewById<View>(R.id.linFilter))
        val (f4, fi4) = kit.open()
        kit.tap(f4.findViewById<View>(R.id.txtClear))
        kit.tap(f4.findViewById<View>(R.id.txtDone))
        kit.back(a, fi4, f4)
        assertTrue(Shop.settle { names(a).size == 6 })
    }

    /** PROD-J18: in big-list mode a tap adds the product to the list and closes the grid with RESULT_OK. */
    @Test
    fun bigListModeAddsTheTappedProduct() {
        val uid = kit.newUser()
        val list = JsonObject().apply {
            addProperty("id", 880000 + uid); addProperty("userId", uid); addProperty("title", "Wedding"); addProperty("isCompleted", 0)
            add("products", JsonArray()); add("members", JsonArray()); add("sharedWith", JsonArray())
        }
        synchronized(kit.be) { kit.be.bigLists.add(list) }
        val a = grid {
            putExtra("strTitle", "Dining"); putExtra("categoryID", "12"); putExtra("isFromBigList", "yes"); putExtra("bigListId", list["id"].asString)
        }
        kit.tap(a, "Dining chair set of 4")
        assertTrue(Shop.settle { a.isFinishing })
        assertEquals(106, list.getAsJsonArray("products")[0].asJsonObject["productId"].asInt)
        assertEquals(Activity.RESULT_OK, shadowOf(a).resultCode)
    }
}

/*
 * Drives ProductListingActivity end to end under Robolectric against the in-process backend
 * reached through Shop. Each grid is launched with intent extras that choose what it lists:
 * categoryID, tagId or searchTerm. Shop.settle polls a condition until it holds, and every async
 * result is asserted through it. Screens opened by a tap are fetched in launch order with next(),
 * and results are carried back with returnTo. The paging case writes 25 products straight into the
 * Backend's private maps under its lock and removes them in a finally block, so later grids never
 * list them.
 */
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
import com.lanrevan.myathath.Shop.item
import com.lanrevan.myathath.Shop.next
import com.lanrevan.myathath.Shop.returnTo
import com.lanrevan.myathath.Shop.sees
import com.lanrevan.myathath.Shop.started
import com.lanrevan.myathath.Shop.string
import com.lanrevan.myathath.Shop.tap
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
import org.robolectric.annotation.Config

/** The product grid jobs on ProductListingActivity, with its sort and filter (its big-list mode: RegistryTest). */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h2000dp")
class ProductListingJobsTest {
    /**
     * Product names are read from a grid through this shared helper rather than by walking the
     * RecyclerView here.
     */
    private val kit = ProductKit

    /**
     * The extras lambda runs on a fresh Intent, so the grid sees only the extras a test sets; the
     * activity class fills in the component.
     */
    private fun grid(extras: Intent.() -> Unit) = Shop.launch(ProductListingActivity::class.java, Intent().apply(extras))

    /**
     * Always reads the main grid's list (rvProductListing); other lists on the screen are not
     * included.
     */
    private fun names(a: Activity) = kit.names(a.findViewById<View>(R.id.rvProductListing))

    /** PROD-J14 (pull to refresh, paging, the empty grid), J15, J16, J19 (+ a guest's heart): sort, open a product, the cart. */
    @Test
    fun gridRefreshSortOpenAndCart() {
        // Category 11 is expected to hold exactly 4 products, with "Marble side table" first in
        // the default order.
        val a = grid { putExtra("strTitle", "Living room"); putExtra("categoryID", "11") }
        assertTrue(Shop.settle { names(a).size == 4 })
        assertEquals("Marble side table", names(a).first())
        val swipe = a.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
        // Setting isRefreshing does not call the OnRefreshListener, so the listener is fetched
        // from the private mListener field and invoked by hand, as a user's pull would do.
        swipe.isRefreshing = true
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }.get(swipe) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        // Passes only once the activity has turned the spinner off again and reloaded the same 4
        // products.
        assertTrue(Shop.settle { !swipe.isRefreshing && names(a).size == 4 })

        tap(a.findViewById<View>(R.id.linSort))
        // The sort sheet is a dialog outside the activity's view tree, so its root is found
        // through a known view inside it.
        val sort = Shop.inDialog<View>(R.id.txtSortFilter).rootView
        tap(sort.findViewById<View>(R.id.relPriceHighLow))
        tap(sort.findViewById<View>(R.id.txtSortFilter))
        // Price high to low: the sofa is dearest and the marble table, first in the default order,
        // is now last.
        assertTrue(Shop.settle { names(a) == listOf("Linen 3-seat sofa", "Velvet armchair", "Oak coffee table", "Marble side table") })

        // No user is signed in here, so a heart on a row sends the guest to LoginActivity instead
        // of changing a wishlist.
        tap(item(a.window.decorView, "Velvet armchair").findViewById<View>(R.id.imgWishlist))
        assertEquals(LoginActivity::class.java.name, started().component!!.className)
        tap(a, "Oak coffee table")
        // next() is the product screen the row tap started; "SKU-103" is filled into the sku
        // string resource to get the expected line.
        assertTrue(sees(next(), string(R.string.sku, "SKU-103")))
        tap(a.findViewById<View>(R.id.relCart))
        assertEquals(CartActivity::class.java.name, started().component!!.className)

        // Paging: 25 products fill a first page of 20; scrolling to the end loads the other 5.
        @Suppress("UNCHECKED_CAST")
        val maps = listOf("products", "entities", "parents").map {
            // Each new product has to sit in all three maps to be found, so the three private maps
            // are taken by reflection and cast to id-keyed maps.
            Backend::class.java.getDeclaredField(it).apply { isAccessible = true }.get(Shop.backend) as MutableMap<Int, JsonObject>
        }
        val added = (1..25).map { n ->
            JsonObject().apply {
                // Ids run 99001 to 99025, prices 11 to 35, and all carry tag 99, so the tagId=99
                // grid below lists these 25 and nothing else.
                addProperty("id", 99000 + n); addProperty("name", "Cushion $n"); addProperty("category", 9999); addProperty("brand", 1)
                addProperty("shop", 1); addProperty("price", 10 + n); addProperty("qty", 5); add("tags", JsonArray().apply { add(99) })
            }
        }
        // The writes are made while holding the backend object's lock, the same lock the cleanup
        // takes.
        synchronized(Shop.backend) { added.forEach { p -> maps.forEach { it[p["id"].asInt] = p } } }
        try {
            val cushions = grid { putExtra("strTitle", "Cushions"); putExtra("tagId", "99") }
            val rv = cushions.findViewById<RecyclerView>(R.id.rvProductListing)
            // Waits until the adapter holds more than the first page of 20 before scrolling.
            assertTrue(Shop.settle { rv.adapter!!.itemCount >= 21 })
            // Scrolling to the last row is what triggers loading the next page.
            rv.scrollToPosition(rv.adapter!!.itemCount - 1)
            // Exactly 25 once the second page of 5 is in; a duplicate page would push the count
            // past 25.
            assertTrue(Shop.settle { rv.adapter!!.itemCount == 25 })
        } finally {
            // Runs even when an assertion above fails, taking every cushion out of all three maps
            // again.
            synchronized(Shop.backend) { added.forEach { p -> maps.forEach { it.remove(p["id"].asInt) } } }
        }

        // An empty result shows the empty state without sort and filter; "Go back" closes the grid.
        val none = grid { putExtra("strTitle", "Nothing"); putExtra("searchTerm", "no such thing") }
        assertTrue(sees(none, string(R.string.empty_title_product)))
        // A search with no results hides the sort and filter bar; compare the filtered empty grid
        // in the next test, where it stays shown.
        assertFalse(none.findViewById<View>(R.id.linSortFilter).isShown)
        tap(none.findViewById<View>(R.id.txtGotoButton))
        // The "Go back" button only finishes the grid activity; nothing new is started.
        assertTrue(none.isFinishing)
    }

    /** PROD-J17: a category on its own screen, a colour inline, sale and a price range (nothing left), then Clear. */
    @Test
    fun filterByCategoryColourSalePriceThenClear() {
        // Category 1 is expected to hold 6 products before any filter is applied.
        val a = grid { putExtra("strTitle", "Furniture"); putExtra("categoryID", "1") }
        assertTrue(Shop.settle { names(a).size == 6 })

        tap(a.findViewById<View>(R.id.linFilter))
        // The filter screen opened by the tap; "Categories" then opens its own category screen,
        // fetched as d.
        val f = next()
        tap(f, "Categories")
        val d = next()
        tap(d, "Dining")
        tap(d.findViewById<View>(R.id.txtShowAllResults))
        // Results travel back one screen at a time: category screen to filter screen, then filter
        // screen to the grid.
        returnTo(f, d)
        returnTo(a, f)
        // Only the two Dining products remain, in the grid's default order.
        assertTrue(Shop.settle { names(a) == listOf("Dining chair set of 4", "Walnut dining table") })

        tap(a.findViewById<View>(R.id.linFilter))
        val f2 = next()
        tap(f2, "Colour")
        tap(f2, "Walnut")
        tap(f2.findViewById<View>(R.id.txtDone))
        returnTo(a, f2)
        // The colour is added on top of the Dining category chosen before, which leaves a single
        // product.
        assertTrue(Shop.settle { names(a) == listOf("Walnut dining table") })

        tap(a.findViewById<View>(R.id.linFilter))
        val f3 = next()
        // The sale switch is found inside the row that shows the sale filter's label, because the
        // switch has no id of its own that is unique on the screen.
        tap(item(f3.window.decorView, string(R.string.sale_filter)).findViewById<View>(R.id.linSaleSwitch))
        tap(f3, string(R.string.price_range))
        val p = next()
        p.findViewById<EditText>(R.id.edtMinPrice).setText("100")
        p.findViewById<EditText>(R.id.edtMaxPrice).setText("700")
        tap(p.findViewById<View>(R.id.txtApply))
        returnTo(f3, p)
        // The filter screen shows the range as doubles, so the typed 100 and 700 come back as
        // "100.0-700.0".
        assertTrue(sees(f3, "100.0-700.0"))
        tap(f3.findViewById<View>(R.id.txtDone))
        returnTo(a, f3)
        // Sale, Dining, Walnut and the price range together match nothing, so the grid shows the
        // empty state.
        assertTrue(sees(a, string(R.string.empty_title_product)))
        // Unlike the empty search result, an empty filtered grid keeps the sort and filter bar so
        // the filters can be changed.
        assertTrue(a.findViewById<View>(R.id.linSortFilter).isShown)

        tap(a.findViewById<View>(R.id.linFilter))
        val f4 = next()
        // Clear drops every filter set above, including the category picked on its own screen, so
        // Done brings back all 6 products.
        tap(f4.findViewById<View>(R.id.txtClear))
        tap(f4.findViewById<View>(R.id.txtDone))
        returnTo(a, f4)
        assertTrue(Shop.settle { names(a).size == 6 })
    }
}

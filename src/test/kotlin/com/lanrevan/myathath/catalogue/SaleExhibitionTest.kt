/*
 * Robolectric tests of the Sale tab and of the exhibitions list reached from home's Explore link.
 * Each test starts from a fresh home, waits for a fragment by class name and an expected text, and
 * checks lists by the names they show. The last test removes the network through Robolectric's
 * connectivity shadow and calls the refresh listener by hand, to see the spinner stop.
 */
package com.lanrevan.myathath.catalogue

import android.content.Context
import android.net.ConnectivityManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.lanrevan.myathath.R
import com.lanrevan.myathath.Shop
import com.lanrevan.myathath.catalogue.Cat.view
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The Sale tab (CAT-J13) and the exhibitions list from the home page (CAT-J18). */
@RunWith(RobolectricTestRunner::class)
class SaleExhibitionTest {
    private val h = Shop.home()

    @Test
    fun j13_saleTabListsEveryDiscountedProduct_andAProductOpensFromIt() {
        Shop.tap(h, R.id.action_sale)
        // Waiting for Jute runner makes sure the list has loaded before its names are read.
        val rv: RecyclerView = Cat.screen(h, "SaleProductListFragment", "Jute runner").view(R.id.rvProductListing)
        // The sale list goes beyond furniture: the three discounted furniture items plus a lamp
        // and a runner.
        assertEquals(setOf("Linen 3-seat sofa", "Oak coffee table", "Dining chair set of 4", "Ceramic table lamp", "Jute runner"), Cat.names(rv).toSet())
        // The card's cvMainHolder is tapped at the position of Jute runner.
        Shop.row(rv, Cat.pos(rv, "Jute runner"), R.id.cvMainHolder).performClick()
        Cat.screen(h, "ProductDetailsFragment", "Jute runner")
        h.onBackPressed()
        Cat.screen(h, "SaleProductListFragment", "Jute runner")
    }

    @Test
    fun j18_exhibitionsShowNameAndDate_oneOpensItsCategoryProducts_backReturns() {
        Shop.explore(h, "Exhibitions")
        val list: RecyclerView = Cat.screen(h, "ExhibitionFragment", "Light & Design Week").view(R.id.rvExhibition)
        // Titles are read in order, so the order of the two exhibitions is fixed as well.
        assertEquals(listOf("Home Expo Kuwait", "Light & Design Week"), Cat.names(list, R.id.txtTitle))
        // Only non-blank dates are required, so no date format is assumed.
        assertTrue(Cat.names(list, R.id.txtDate).all { it.isNotBlank() })
        Shop.row(list, 0).performClick()
        val furniture = Cat.screen(h, "ProductListingFragment", "Walnut dining table")
        // The first exhibition lists all six furniture products.
        assertEquals(6, Cat.names(furniture.view(R.id.rvProductListing)).size)
        h.onBackPressed()
        Cat.screen(h, "ExhibitionFragment", "Home Expo Kuwait")
    }

    @Test
    fun j18_pullToRefreshOffline_stopsTheSpinner() {
        Shop.explore(h, "Exhibitions")
        val swipe: SwipeRefreshLayout = Cat.screen(h, "ExhibitionFragment", "Home Expo Kuwait").view(R.id.swipeRefreshLayout)
        // A null active network makes the connection look absent to any code that asks
        // ConnectivityManager.
        shadowOf(Shop.app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(null)
        // The spinner is turned on by hand, and SwipeRefreshLayout's private mListener field is
        // read by reflection, so onRefresh runs without a swipe gesture.
        swipe.isRefreshing = true
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }.get(swipe) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        // Passes only when the offline path turns the spinner off.
        assertTrue(Shop.settle { !swipe.isRefreshing })
    }
}

/*
 * Robolectric tests of the Shops tab: the vendor and brand pages, a vendor's product list, the
 * path from an empty vendor to the full vendors list, and a vendor's sort sheet. shops() taps the
 * tab and waits for the Shops fragment. page() then takes the vendors or brands child fragment
 * from its child fragment manager. products() waits for the vendor detail screen, checks the
 * toolbar title and returns the product list so callers can wait on it.
 */
package com.lanrevan.myathath.catalogue

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.lanrevan.myathath.R
import com.lanrevan.myathath.Shop
import com.lanrevan.myathath.catalogue.Cat.view
import com.lanrevan.myathath.shops.fragment.ShopBoutiquesFragment
import com.lanrevan.myathath.shops.fragment.ShopBrandsFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The Shops tab (CAT-J15, J16, J17), a vendor's products (J4) and the all-vendors list (J11). */
@RunWith(RobolectricTestRunner::class)
class ShopsTest {
    private val h = Shop.home()
    /**
     * The three products the Oak & Iron vendor should list; two tests share this set.
     */
    private val oakAndIron = setOf("Oak coffee table", "Marble side table", "Walnut dining table")

    private fun shops(): Fragment {
        Shop.tap(h, R.id.action_shops)
        return Cat.screen(h, "ShopsFragment", "Oak & Iron")
    }

    /**
     * Returns the first child fragment of type F; first throws NoSuchElementException if no such
     * fragment has been added yet.
     */
    private inline fun <reified F : Fragment> Fragment.page() = childFragmentManager.fragments.first { it is F }

    /**
     * The text argument only identifies the screen to wait for; name is checked against the
     * toolbar header.
     */
    private fun products(name: String, text: String): RecyclerView =
        Cat.screen(h, "BoutiqueDetailFragment", text).view<RecyclerView>(R.id.rvProductList).also { assertEquals(name, h.findViewById<TextView>(R.id.txtToolbarHeader).text) }

    @Test
    fun j16_j4_vendorsAtoZ_searchThenOpenOneVendorsProducts() {
        val vendors = shops().page<ShopBoutiquesFragment>()
        // Vendors come A to Z, and the index strip shows one letter for each initial.
        assertEquals(listOf("Casa Living", "Lumen House", "Nook Studio", "Oak & Iron"), Cat.names(vendors.view(R.id.rvBoutiques)))
        assertEquals(listOf("C", "L", "N", "O"), Shop.texts(vendors.view<View>(R.id.linIndex)))
        // Searching for oak must narrow the list and the index strip alike.
        vendors.view<EditText>(R.id.edtSearch).setText("oak")
        assertEquals(listOf("Oak & Iron"), Cat.names(vendors.view(R.id.rvBoutiques)))
        assertEquals(listOf("O"), Shop.texts(vendors.view<View>(R.id.linIndex)))
        Shop.row(vendors.view(R.id.rvBoutiques), 0).performClick()
        val rv = products("Oak & Iron", "Marble side table")
        // The wait's result is not checked here; the assertion on the next line is what fails if
        // the products never arrive.
        Shop.settle { Cat.names(rv).toSet() == oakAndIron }
        assertEquals(oakAndIron, Cat.names(rv).toSet())
    }

    @Test
    fun j15_j17_brandsTab_searchThenOpenOneBrandsProducts() {
        val shops = shops()
        shops.view<TabLayout>(R.id.tabLayout).getTabAt(1)!!.select()
        // The selected tab is read from the activity's strSelectedShopTab, which holds the index
        // as a string.
        assertTrue(Shop.settle { h.strSelectedShopTab == "1" })
        val brands = shops.page<ShopBrandsFragment>()
        assertEquals(listOf("Brightwork", "Marmo", "Nordhaus", "Velluto"), Cat.names(brands.view(R.id.rvBrands)))
        brands.view<EditText>(R.id.edtSearch).setText("mar")
        // After mar, row 0 is Marmo, whose listing holds three products and whose name becomes the
        // toolbar title.
        Shop.row(brands.view(R.id.rvBrands), 0).performClick()
        val listing = Cat.screen(h, "ProductListingFragment", "Wall-to-wall carpet")
        assertEquals(setOf("Marble side table", "Walnut dining table", "Wall-to-wall carpet"), Cat.names(listing.view(R.id.rvProductListing)).toSet())
        assertEquals("Marmo", h.findViewById<TextView>(R.id.txtToolbarHeader).text)
    }

    @Test
    fun j11_emptyVendorGoBackOpensAllVendors_searchAndOpenOne() {
        val vendors = shops().page<ShopBoutiquesFragment>()
        // Row 2 of the A-to-Z list is Nook Studio, whose screen shows the empty_title_product
        // text.
        Shop.row(vendors.view(R.id.rvBoutiques), 2).performClick()
        val empty = Cat.screen(h, "BoutiqueDetailFragment", h.getString(R.string.empty_title_product))
        // The empty state's button leads to the full vendors list.
        empty.view<TextView>(R.id.txtGotoButton).performClick()
        val all = Cat.screen(h, "BoutiquesFragment", "Lumen House")
        all.view<EditText>(R.id.edtSearch).setText("oak")
        assertEquals(listOf("Oak & Iron"), Cat.names(all.view(R.id.rvBoutiques)))
        Shop.row(all.view(R.id.rvBoutiques), 0).performClick()
        val rv = products("Oak & Iron", "Walnut dining table")
        Shop.settle { Cat.names(rv).toSet() == oakAndIron }
        assertEquals(oakAndIron, Cat.names(rv).toSet())
        Shop.row(rv, Cat.pos(rv, "Walnut dining table"), R.id.cvMainHolder).performClick()
        Cat.screen(h, "ProductDetailsFragment", "Walnut dining table")
        // Back from the product must return to the same vendor screen, with its toolbar title
        // kept.
        h.onBackPressed()
        products("Oak & Iron", "Marble side table")
    }

    @Test
    fun j4_aSortPickedButNotAppliedIsNotApplied() {
        // Row 3 of the A-to-Z list is Oak & Iron.
        Shop.row(shops().page<ShopBoutiquesFragment>().view(R.id.rvBoutiques), 3).performClick()
        val rv = products("Oak & Iron", "Marble side table")
        // Opens the sort sheet from the vendor screen and, when pick is not 0, taps the option
        // with that id inside the dialog; 0 opens the sheet without picking anything.
        fun sortSheet(pick: Int) {
            Shop.tap(Cat.screen(h, "BoutiqueDetailFragment").view<View>(R.id.linSort))
            if (pick != 0) Shop.inDialog<View>(pick).performClick()
        }
        // Oak & Iron's three products ordered by price, dearest first.
        val highToLow = listOf("Walnut dining table", "Oak coffee table", "Marble side table")
        sortSheet(R.id.relPriceHighLow)
        Shop.inDialog<View>(R.id.txtSortFilter).performClick()
        assertTrue(Shop.settle { Cat.names(rv) == highToLow })
        sortSheet(R.id.relPriceLowHigh)
        // Low-to-high is picked and then cancelled; the reopen-and-apply that follows must still
        // give high-to-low.
        Shop.dialog().cancel()
        sortSheet(0)
        Shop.inDialog<View>(R.id.txtSortFilter).performClick()
        // No change is expected, so the test waits a fixed span instead of a condition.
        Shop.settle(1500)
        assertEquals(highToLow, Cat.names(rv))
    }
}

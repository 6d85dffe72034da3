/*
 * Robolectric tests that drive the home activity through the furniture category: the sub-category
 * search and levels, the sort sheet, the filter screen and opening a product. Each test reaches a
 * screen through Cat.screen, which is given a fragment class name and a text expected on that
 * screen. Lists that fill in later are awaited with Shop.settle before any names are compared.
 * Only the Cat and Shop calls link one step to the next; the tests keep no state of their own
 * beyond the home activity.
 */
package com.lanrevan.myathath.catalogue

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lanrevan.myathath.R
import com.lanrevan.myathath.Shop
import com.lanrevan.myathath.catalogue.Cat.view
import com.lanrevan.myathath.product_listing.activity.FilterActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Categories from the drawer down to their products: CAT-J1, J2, J3, J5, J6, J9 and the sub-category search. */
@RunWith(RobolectricTestRunner::class)
class CategoryTest {
    /**
     * JUnit 4 creates a new instance of the class for each test method, so every test starts from
     * its own fresh home activity.
     */
    private val h = Shop.home()

    /**
     * Opens the furniture category and returns its product list; the j5, j6 and j9 tests all begin
     * from these six products.
     */
    private fun furniture(): RecyclerView = Cat.furniture(h).view(R.id.rvProductList)

    @Test
    fun j1j2j3_topLevelThenCategoryThenDeeperLevel_eachListsOnlyItsOwnProducts() {
        val products = furniture()
        // Looked up only once: after the search, the back press and the level change, this same
        // fragment's list is read again, so the test depends on the instance staying alive.
        val sub = Cat.screen(h, "SubCategoryFragment")
        // Compared as sets, so the order the six products arrive in does not matter.
        assertEquals(setOf("Linen 3-seat sofa", "Velvet armchair", "Oak coffee table", "Marble side table", "Walnut dining table", "Dining chair set of 4"),
            Cat.names(products).toSet())
        // The sub-category search: a tap opens the category shown; the list is whole again on return.
        h.findViewById<EditText>(R.id.edtSearch).setText("din")
        // Sub-category rows carry their titles in txtItemSubCategory, so that view id is passed
        // when reading names.
        assertEquals(listOf("Dining"), Cat.names(sub.view(R.id.rvSubCategory), R.id.txtItemSubCategory))
        // Row 0 is Dining at this point, so the listing that opens must hold a dining product.
        Shop.row(sub.view(R.id.rvSubCategory), 0).performClick()
        Cat.screen(h, "ProductListingFragment", "Dining chair set of 4")
        h.onBackPressed()
        Cat.screen(h, "SubCategoryFragment", "Walnut dining table")
        assertEquals(listOf("Living room", "Dining"), Cat.names(sub.view(R.id.rvSubCategory), R.id.txtItemSubCategory))
        // With the list whole again, row 0 is Living room, whose deeper level holds four products
        // and two sub-sub-categories.
        Shop.row(sub.view(R.id.rvSubCategory), 0).performClick()
        val deeper = Cat.screen(h, "SubSubCategoryFragment", "Shop other categories")
        // The deeper level's products may fill in after the screen appears, so the test waits for
        // four names before comparing.
        assertTrue(Shop.settle { Cat.names(deeper.view(R.id.rvProductList)).size == 4 })
        assertEquals(setOf("Linen 3-seat sofa", "Velvet armchair", "Oak coffee table", "Marble side table"), Cat.names(deeper.view(R.id.rvProductList)).toSet())
        assertEquals(listOf("Sofas", "Coffee tables"), Cat.names(deeper.view(R.id.rvSubSubCategory), R.id.txtItemSubSubCategory))
        // The listing behind row 1 of the other-categories strip must hold Walnut dining table but
        // not the sofa, so it cannot be the previous level's list.
        Shop.row(deeper.view(R.id.rvShopOtherCategory), 1).performClick()
        val listing = Cat.screen(h, "ProductListingFragment", "Walnut dining table")
        assertFalse(Shop.texts(listing.requireView()).contains("Linen 3-seat sofa"))
    }

    @Test
    fun j5_sortByPriceHighToLow_reloadsInThatOrder_andTicksTheChoice() {
        val products = furniture()
        // The sort control sits inside row 0 of the product list, so at least one row must be
        // loaded before the tap.
        Shop.row(products, 0, R.id.linSort).performClick()
        val sheet = Shop.dialog()
        // Picking high-to-low only marks the option; txtSortFilter applies it and reloads the
        // list.
        sheet.findViewById<View>(R.id.relPriceHighLow).performClick()
        sheet.findViewById<View>(R.id.txtSortFilter).performClick()
        // In this data Walnut dining table is the dearest of the six and Marble side table the
        // cheapest.
        assertTrue(Shop.settle { Cat.names(products).firstOrNull() == "Walnut dining table" })
        assertEquals("Marble side table", Cat.names(products).last())
        // Reopening the sheet must show the tick on the applied choice.
        Shop.row(products, 0, R.id.linSort).performClick()
        assertEquals(View.VISIBLE, Shop.dialog().findViewById<View>(R.id.imgPriceHighLow).visibility)
    }

    @Test
    fun j5_sortOptionTappedThenDismissed_isNotAppliedWhenTheSheetIsAppliedLater() {
        // The living-room listing is used here, and its first order is kept as the baseline.
        val products: RecyclerView = Cat.livingRoom(h).view(R.id.rvProductList)
        val shown = Cat.names(products)
        Shop.row(products, 0, R.id.linSort).performClick()
        Shop.dialog().findViewById<View>(R.id.relPriceHighLow).performClick()
        // Cancelling the sheet after tapping high-to-low must throw that pick away.
        Shop.dialog().cancel()
        Shop.row(products, 0, R.id.linSort).performClick()
        // Applying a reopened sheet with no new pick must leave the order unchanged.
        Shop.dialog().findViewById<View>(R.id.txtSortFilter).performClick()
        // No change is expected, so there is no condition to wait for; a fixed wait of 1500 gives
        // any reload time to land.
        Shop.settle(1500)
        assertEquals(shown, Cat.names(products))
    }

    /** Opens the filter screen of [products] and taps [part] of the row titled [title]. */
    private fun filterRow(products: RecyclerView, title: Int, part: Int = 0): FilterActivity {
        // The filter screen is a separate activity, picked up with Shop.next and cast.
        Shop.row(products, 0, R.id.linFilter).performClick()
        val filter = Shop.next() as FilterActivity
        val rows = filter.findViewById<RecyclerView>(R.id.rvFilter)
        // The row is found by matching its txtTitle to the string resource; part, which defaults
        // to 0, is then passed to Shop.row unchanged.
        Shop.row(rows, Cat.pos(rows, filter.getString(title), R.id.txtTitle), part).performClick()
        return filter
    }

    @Test
    fun j6_filterOnSale_listsOnlyDiscountedProductsOfTheCategory() {
        val products = furniture()
        val filter = filterRow(products, R.string.sale_filter, R.id.linSaleSwitch)
        filter.findViewById<TextView>(R.id.txtDone).performClick()
        // Shop.returnTo carries the filter screen's result back to home before the list is
        // checked.
        Shop.returnTo(h, filter)
        // Only three of the six furniture products are on sale, so the wait ends at three names.
        assertTrue(Shop.settle { Cat.names(products).size == 3 })
        assertEquals(setOf("Linen 3-seat sofa", "Oak coffee table", "Dining chair set of 4"), Cat.names(products).toSet())
    }

    @Test
    fun j6_priceRange_isCountedOnceInTheFiltersApplied() {
        val filter = filterRow(furniture(), R.string.price_range)
        // The price-range row opens a screen of its own; after the minimum 100 and the maximum 300
        // are applied, returnTo hands its result back to the filter screen.
        val price = Shop.next()
        Shop.type(price, R.id.edtMinPrice, "100")
        Shop.type(price, R.id.edtMaxPrice, "300")
        Shop.tap(price, R.id.txtApply)
        Shop.returnTo(filter, price)
        filter.findViewById<TextView>(R.id.txtDone).performClick()
        // A range sets two bounds but must count as one filter in the noFilterApplied extra; the
        // default of 0 means a missing extra also fails.
        assertEquals(1, shadowOf(filter).resultIntent.getIntExtra("noFilterApplied", 0))
    }

    @Test
    fun j9_productCardOpensDetails_andBackReturnsToTheCategory() {
        val products = furniture()
        // The card is tapped on its image, at the row that holds Walnut dining table.
        Shop.row(products, Cat.pos(products, "Walnut dining table"), R.id.relProductImage).performClick()
        Cat.screen(h, "ProductDetailsFragment", "Walnut dining table")
        // Back must land on the sub-category screen, not on home.
        h.onBackPressed()
        Cat.screen(h, "SubCategoryFragment", "Walnut dining table")
    }
}

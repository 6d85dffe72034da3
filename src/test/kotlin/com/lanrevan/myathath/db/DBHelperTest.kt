package com.lanrevan.myathath.db

import androidx.test.core.app.ApplicationProvider
import com.lanrevan.myathath.search.model.SearchDataModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The offline cart, wishlist, recently viewed and recent-search rules the jobs rest on. */
@RunWith(RobolectricTestRunner::class)
class DBHelperTest {
    private val db = DBHelper(ApplicationProvider.getApplicationContext())

    private fun product(id: String, entity: String, qty: String, regular: String, final: String) =
        ProductsDataModel(id).apply { entityID = entity; quantity = qty; regularPrice = regular; finalPrice = final }

    @Test
    fun cartCountsTotalsUpdatesAndDeletesByEntity() {
        db.addProductToCart(product("1", "11", "3", "10", "8"))
        db.addProductToCart(product("2", "", "2", "5", "5"))
        assertTrue(db.isProductPresentInCart("2", "2"))       // no entity id: the product id stands in
        assertEquals(5, db.totalQtyCount)
        assertEquals(34.0, db.totalCartAmount, 0.001)         // 3 x 8 (sale price) + 2 x 5
        db.updateProductsInCart("4", "1", "11")
        assertEquals("4", db.getQtyInCart("1", "11"))
        db.deleteProductFromCart("1", "11")
        assertFalse(db.isProductPresentInCart("1", "11"))
        assertEquals(listOf("2"), db.getAllCartEntityIDs())
        db.addProductToCart(product("3", "33", "", "1", "1"))
        assertEquals(0, db.totalQtyCount)                     // one unreadable quantity spoils the count
    }

    @Test
    fun wishlistAndRecentlyViewedAddAndRemove() {
        db.addProductToWishlist(ProductsDataModel("7"))
        assertTrue(db.isProductPresentInWishlist("7"))
        db.deleteProductFromWishlist("7")
        assertFalse(db.isProductPresentInWishlist("7"))
        db.addItemToRecentlyViewed(ProductsDataModel("8"))
        db.addItemToRecentlyViewed(ProductsDataModel("9"))
        db.deleteFirstRecentlyViewItem()
        assertEquals(listOf("9"), db.getAllRecentlyViewedItems().map { it.productID })
    }

    @Test
    fun recentSearchesKeepOneRowPerIdAndDropTheOldest() {
        assertTrue(db.getAllRecentSearch().isEmpty())         // first read creates the table
        for (i in 1..10) db.addToRecentSearch(SearchDataModel("s$i", "name $i", i, "p"))
        db.addToRecentSearch(SearchDataModel("s3", "again", 1, "p"))
        assertEquals(10, db.getAllRecentSearch().size)
        assertTrue(db.isPresentInRecentSearch("s1"))
        db.deleteFirstRow()
        assertFalse(db.isPresentInRecentSearch("s1"))
        db.deleteFromRecent("s5")
        assertEquals((2..10).filter { it != 5 }.map { "s$it" }, db.getAllRecentSearch().map { it.id })
    }
}

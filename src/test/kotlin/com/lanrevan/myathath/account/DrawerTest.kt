/*
 * Checks the frame around HomeActivity's pages: the left drawer, the bottom tabs, the cart and
 * wishlist badges, the toolbar buttons, the country and language screens, the update prompt and
 * the back key. A drawer row or tab is judged by the fragment shown afterwards or, when it leaves
 * the home screen, by the name of the activity it started. Tests that edit the backend's seed JSON
 * put it back in a finally block, so a failed assertion does not leave the change in place.
 */
package com.lanrevan.myathath.account

import android.content.Intent
import android.view.View
import android.widget.ListView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lanrevan.myathath.R
import com.lanrevan.myathath.Shop
import com.lanrevan.myathath.Shop.screen
import com.lanrevan.myathath.db.DBHelper
import com.lanrevan.myathath.db.ProductsDataModel
import com.lanrevan.myathath.helper.Constants
import com.lanrevan.myathath.helper.Global
import com.lanrevan.myathath.home.activity.HomeActivity
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/** The home screen's frame: drawer, tabs, badges, toolbar, store and language, update prompt, back key. */
@RunWith(RobolectricTestRunner::class)
class DrawerTest {
    @Test
    fun drawerRowsOpenTheirScreensAndSendGuestsToLogin() { // HOME-J25
        val h = Shop.home()
        // Drawer positions: 2 is categories, 7 is join, 9 is currency, and 1, done last, brings
        // back the home page.
        for ((pos, screen) in listOf(2 to "CategoryFragment", 7 to "JoinMyAthathFragment", 9 to "CurrencyFragment", 1 to "HomeFragment")) {
            Shop.drawer(h, pos)
            assertEquals(listOf(screen), Shop.shownFragments(h))
        }
        // Positions 3 to 6 need an account, so for a guest each one starts LoginActivity.
        for (pos in 3..6) {
            Shop.drawer(h, pos)
            assertEquals("LoginActivity", Shop.started().screen())
        }
        Shop.freshUser()
        // Once signed in, 3, 6 and 4 show reminders, orders and wishlist in place.
        for ((pos, screen) in listOf(3 to "ReminderFragment", 6 to "MyOrdersFragment", 4 to "MyWishlistFragment")) {
            Shop.drawer(h, pos)
            assertEquals(listOf(screen), Shop.shownFragments(h))
        }
        // Position 5, unlike the others, starts BigListTabActivity instead of showing a fragment.
        Shop.drawer(h, 5)
        assertEquals("BigListTabActivity", Shop.started().screen())
    }

    @Test
    fun bottomTabsSwitchScreens() { // HOME-J26
        val h = Shop.home()
        val tabs = listOf(R.id.action_shops to "ShopsFragment", R.id.action_sale to "SaleProductListFragment",
            R.id.action_cart to "CartFragment", R.id.action_account to "AccountFragment", R.id.action_home to "HomeFragment")
        for ((tab, screen) in tabs) {
            Shop.tap(h, tab)
            assertEquals(listOf(screen), Shop.shownFragments(h))
        }
        Shop.tap(h, R.id.action_account)
        assertEquals(h.getString(R.string.my_account), h.findViewById<TextView>(R.id.txtToolbarHeader).text)
    }

    @Test
    fun cartAndWishlistCountsShowOnTabToolbarAndDrawer() { // HOME-J27
        val db = DBHelper(Shop.app)
        // Two cart items and one wishlist item are stored before the screen is built, so the
        // counts read at start are 2 and 1.
        db.addProductToCart(ProductsDataModel("101"))
        db.addProductToCart(ProductsDataModel("103"))
        db.addProductToWishlist(ProductsDataModel("105"))
        val h = Shop.home()
        val cartTab = h.findViewById<View>(R.id.action_cart)
        assertEquals("2", cartTab.findViewById<TextView>(R.id.txtBadgeCount).text)
        assertEquals("2", h.findViewById<TextView>(R.id.txtCount).text)
        val lv = h.findViewById<ListView>(R.id.lvLeftDrawerMenu)
        // Row 4 of the drawer adapter is the wishlist row; its view is built straight from the
        // adapter to read the count.
        val row = lv.adapter.getView(4, null, lv).findViewById<TextView>(R.id.txtWishlistCount)
        assertEquals("1" to View.VISIBLE, row.text.toString() to row.visibility)
        db.deleteTable("table_cart")
        h.updateBadge()
        // With the cart table empty, updateBadge removes the badge view instead of showing 0.
        assertNull(cartTab.findViewById(R.id.txtBadgeCount))
    }

    @Test
    fun toolbarOpensSearchAsksBeforeSavingAndGoesBack() { // HOME-J28
        val h = Shop.home()
        Shop.tap(h, R.id.ivSearch)
        assertEquals("SearchActivity", Shop.started().screen())
        // Drawer position 8 is the change-country screen, recognised by a store name.
        Shop.drawer(h, 8)
        Shop.sees(h, "Kuwait (KD)")
        Shop.tap(h, R.id.txtToolbarSave)
        // Save first asks in a dialog, which is dismissed without choosing.
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        ShadowDialog.getLatestDialog().dismiss()
        Shop.tap(h, R.id.linBackArrow)
        assertEquals(listOf("HomeFragment"), Shop.shownFragments(h))
        // Tapping a product opens its details in place; the toolbar cart button then shows the
        // cart.
        Shop.tap(h, "Velvet armchair")
        assertTrue(Shop.settle { Shop.shownFragments(h) == listOf("ProductDetailsFragment") })
        Shop.tap(h, R.id.relCart)
        assertEquals(listOf("CartFragment"), Shop.shownFragments(h))
    }

    @Test
    fun changeCountryListsStoresAndSavesTheTappedOne() { // HOME-J29, CAT-J20
        // A country id is stored and a wishlist item added, so the switch can be seen to clear the
        // wishlist.
        Global.saveStringInSharedPref(Shop.app, Constants.PREFS_COUNTRY_ID, "9")
        DBHelper(Shop.app).addProductToWishlist(ProductsDataModel("101"))
        val h = Shop.home()
        Shop.drawer(h, 8)
        Shop.sees(h, "Bahrain (BD)")
        // Row 1 of the country list is tapped; saving it must store code BH and currency BD.
        h.findViewById<RecyclerView>(R.id.rvCountry).findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.linMain).performClick()
        Shop.tap(h, R.id.txtToolbarSave)
        Shop.yes()
        assertEquals(listOf("BH", "BD"), listOf(Shop.pref(Constants.PREFS_COUNTRY_CODE), Shop.pref(Constants.PREFS_CURRENCY_EN)))
        assertEquals(0, DBHelper(Shop.app).totalWishlistProductCount)
        val restart = Shop.started()
        assertEquals("HomeActivity", restart.screen())
        // Saving restarts HomeActivity with FLAG_ACTIVITY_CLEAR_TASK and finishes the old screen.
        assertTrue(restart.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0 && h.isFinishing)
        // Saving again without a tap keeps the stored country, the selected row.
        val again = Shop.home()
        Shop.drawer(again, 8)
        Shop.sees(again, "Bahrain (BD)")
        Shop.tap(again, R.id.txtToolbarSave)
        Shop.yes()
        assertEquals("BH", Shop.pref(Constants.PREFS_COUNTRY_CODE))
    }

    @Test
    fun changeLanguageAsksFirstThenRestartsHomeInArabicRightToLeft() { // HOME-J30
        val h = Shop.home()
        Shop.drawer(h, 10)
        // The negative button cancels, so the language stays "en".
        Shop.dialog().findViewById<View>(R.id.txtNegative).performClick()
        assertEquals("en", Global.getLanguage(Shop.app))
        Shop.drawer(h, 10)
        Shop.yes()
        assertTrue(h.isFinishing)
        // The restarted home screen is followed; its Arabic labels and right-to-left layout show
        // the change.
        val ar = Shop.next() as HomeActivity
        Shop.sees(ar, "الرئيسية")
        assertEquals(View.LAYOUT_DIRECTION_RTL, ar.window.decorView.layoutDirection)
        Shop.drawer(ar, 8)
        // The country list now shows the same store under its Arabic name.
        Shop.sees(ar, "البحرين (د.ب)")
        Shop.drawer(ar, 10)
        Shop.yes()
        // Switching a second time brings back English and left-to-right.
        val en = Shop.next() as HomeActivity
        Shop.sees(en, "My Account")
        assertEquals(View.LAYOUT_DIRECTION_LTR, en.window.decorView.layoutDirection)
    }

    @Test
    fun newerVersionPromptsForUpdate() { // HOME-J31
        // Edits the seed's settings in place; the finally block restores version 2.16 and
        // forceUpdate 0.
        val settings = Shop.backend.seed.getAsJsonObject("settings")
        try {
            settings.addProperty("androidAppVersion", "2.20")
            settings.addProperty("forceUpdate", 1)
            val h = Shop.home()
            val d = Shop.dialog()
            // A higher version with forceUpdate 1 shows the prompt without its Later button.
            assertEquals(View.GONE, d.findViewById<View>(R.id.txtLater).visibility)
            d.findViewById<View>(R.id.txtUpdate).performClick()
            // Update opens the store page for this app's package through a market link.
            assertEquals("market://details?id=${h.packageName}", Shop.started().dataString)
            settings.addProperty("forceUpdate", 0)
            Shop.home()
            // With forceUpdate 0 the prompt offers Later, which closes it.
            Shop.dialog().findViewById<View>(R.id.txtLater).performClick()
            assertFalse(Shop.dialog().isShowing)
        } finally {
            settings.addProperty("androidAppVersion", "2.16")
            settings.addProperty("forceUpdate", 0)
        }
        // Counts shown dialogs that hold an update button; after the restore, a new home screen
        // must not add another.
        val prompts = { ShadowDialog.getShownDialogs().count { it.findViewById<View>(R.id.txtUpdate) != null } }
        val before = prompts()
        Shop.home()
        assertEquals(before, prompts())
    }

    @Test
    fun backStepsToTheParentScreenThenExitsOnTheSecondPress() { // HOME-J33
        val shows = Shop.backend.seed.getAsJsonArray("exhibitions")
        // An exhibition of type P pointing at product 103 is added, so its card opens product
        // details.
        val show = com.google.gson.JsonParser.parseString("""{"id":99,"name":"Oak week","venue":"Hall 2","inDays":5,"category":1,"type":"P","typeId":"103"}""")
        shows.add(show)
        try {
            val h = Shop.home()
            Shop.explore(h, "Exhibitions")
            Shop.item(h.window.decorView, "Oak week").performClick()
            assertTrue(Shop.settle { Shop.shownFragments(h) == listOf("ProductDetailsFragment") })
            h.onBackPressed()
            // Back from details returns to the exhibition list, not to home.
            assertTrue(Shop.settle { Shop.shownFragments(h) == listOf("ExhibitionFragment") })
            Shop.tap(h, R.id.action_account)
            Shop.tap(h, R.id.relHelpCenter)
            // Back from the help center returns to the account tab, and a further press returns to
            // home.
            h.onBackPressed()
            Shop.settle(300)
            assertEquals(listOf("AccountFragment"), Shop.shownFragments(h))
            h.onBackPressed()
            Shop.settle(300)
            assertEquals(listOf("HomeFragment"), Shop.shownFragments(h))
            // On the home page the first back press only shows a message; the second finishes the
            // activity.
            h.onBackPressed()
            Shop.sees(h, h.getString(R.string.press_back_message))
            assertFalse(h.isFinishing)
            h.onBackPressed()
            assertTrue(h.isFinishing)
        } finally {
            shows.remove(show)
        }
    }
}

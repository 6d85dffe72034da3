package com.lanrevan.myathath.account

import android.content.Intent
import android.view.View
import android.widget.ListView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lanrevan.myathath.R
import com.lanrevan.myathath.account.Acc.screen
import com.lanrevan.myathath.Shop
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
    private fun pref(key: String) = Global.getStringFromSharedPref(Shop.app, key)

    @Test
    fun drawerRowsOpenTheirScreensAndSendGuestsToLogin() { // HOME-J25
        val h = Acc.home()
        for ((pos, screen) in listOf(2 to "CategoryFragment", 7 to "JoinMyAthathFragment", 9 to "CurrencyFragment", 1 to "HomeFragment")) {
            Acc.drawer(h, pos)
            assertEquals(listOf(screen), Acc.shown(h))
        }
        for (pos in 3..6) {
            Acc.drawer(h, pos)
            assertEquals("LoginActivity", Acc.startedClass())
        }
        Acc.fresh()
        for ((pos, screen) in listOf(3 to "ReminderFragment", 6 to "MyOrdersFragment", 4 to "MyWishlistFragment")) {
            Acc.drawer(h, pos)
            assertEquals(listOf(screen), Acc.shown(h))
        }
        Acc.drawer(h, 5)
        assertEquals("BigListTabActivity", Acc.startedClass())
    }

    @Test
    fun bottomTabsSwitchScreens() { // HOME-J26
        val h = Acc.home()
        val tabs = listOf(R.id.action_shops to "ShopsFragment", R.id.action_sale to "SaleProductListFragment",
            R.id.action_cart to "CartFragment", R.id.action_account to "AccountFragment", R.id.action_home to "HomeFragment")
        for ((tab, screen) in tabs) {
            Acc.click(h, tab)
            assertEquals(listOf(screen), Acc.shown(h))
        }
        Acc.click(h, R.id.action_account)
        assertEquals(h.getString(R.string.my_account), h.findViewById<TextView>(R.id.txtToolbarHeader).text)
    }

    @Test
    fun cartAndWishlistCountsShowOnTabToolbarAndDrawer() { // HOME-J27
        val db = DBHelper(Shop.app)
        db.addProductToCart(ProductsDataModel("101"))
        db.addProductToCart(ProductsDataModel("103"))
        db.addProductToWishlist(ProductsDataModel("105"))
        val h = Acc.home()
        val cartTab = h.findViewById<View>(R.id.action_cart)
        assertEquals("2", cartTab.findViewById<TextView>(R.id.txtBadgeCount).text)
        assertEquals("2", h.findViewById<TextView>(R.id.txtCount).text)
        val lv = h.findViewById<ListView>(R.id.lvLeftDrawerMenu)
        val row = lv.adapter.getView(4, null, lv).findViewById<TextView>(R.id.txtWishlistCount)
        assertEquals("1" to View.VISIBLE, row.text.toString() to row.visibility)
        db.deleteTable("table_cart")
        h.updateBadge()
        assertNull(cartTab.findViewById(R.id.txtBadgeCount))
    }

    @Test
    fun toolbarOpensSearchAsksBeforeSavingAndGoesBack() { // HOME-J28 (cart icon: WishlistTest)
        val h = Acc.home()
        Acc.click(h, R.id.ivSearch)
        assertEquals("SearchActivity", Acc.startedClass())
        Acc.drawer(h, 8)
        assertTrue(Acc.seen(h, "Kuwait (KD)"))
        Acc.click(h, R.id.txtToolbarSave)
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        ShadowDialog.getLatestDialog().dismiss()
        Acc.click(h, R.id.linBackArrow)
        assertEquals(listOf("HomeFragment"), Acc.shown(h))
    }

    @Test
    fun changeCountryListsStoresAndSavesTheTappedOne() { // HOME-J29
        Global.saveStringInSharedPref(Shop.app, Constants.PREFS_COUNTRY_ID, "9")
        DBHelper(Shop.app).addProductToWishlist(ProductsDataModel("101"))
        val h = Acc.home()
        Acc.drawer(h, 8)
        assertTrue(Acc.seen(h, "Bahrain (BD)"))
        h.findViewById<RecyclerView>(R.id.rvCountry).findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.linMain).performClick()
        Acc.click(h, R.id.txtToolbarSave)
        Acc.yes()
        assertEquals(listOf("BH", "BD"), listOf(pref(Constants.PREFS_COUNTRY_CODE), pref(Constants.PREFS_CURRENCY_EN)))
        assertEquals(0, DBHelper(Shop.app).totalWishlistProductCount)
        val restart = Acc.started()!!
        assertEquals("HomeActivity", restart.screen())
        assertTrue(restart.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0 && h.isFinishing)
    }

    @Test
    fun savingTheCountryWithoutATapKeepsTheCurrentOne() { // HOME-J29: the stored country is the selected row
        Global.saveStringInSharedPref(Shop.app, Constants.PREFS_COUNTRY_ID, "17")
        val h = Acc.home()
        Acc.drawer(h, 8)
        assertTrue(Acc.seen(h, "Bahrain (BD)"))
        Acc.click(h, R.id.txtToolbarSave)
        Acc.yes()
        assertEquals("BH", pref(Constants.PREFS_COUNTRY_CODE))
    }

    @Test
    fun changeLanguageAsksFirstThenRestartsHomeInArabicRightToLeft() { // HOME-J30
        val h = Acc.home()
        Acc.drawer(h, 10)
        Acc.dialog().findViewById<View>(R.id.txtNegative).performClick()
        assertEquals("en", Global.getLanguage(Shop.app))
        Acc.drawer(h, 10)
        Acc.yes()
        assertTrue(h.isFinishing)
        val ar = Shop.next() as HomeActivity
        assertTrue(Acc.seen(ar, "الرئيسية"))
        assertEquals(View.LAYOUT_DIRECTION_RTL, ar.window.decorView.layoutDirection)
        Acc.drawer(ar, 8)
        assertTrue(Acc.seen(ar, "البحرين (د.ب)"))
        Acc.drawer(ar, 10)
        Acc.yes()
        val en = Shop.next() as HomeActivity
        assertTrue(Acc.seen(en, "My Account"))
        assertEquals(View.LAYOUT_DIRECTION_LTR, en.window.decorView.layoutDirection)
    }

    @Test
    fun newerVersionPromptsForUpdate() { // HOME-J31
        val settings = Shop.backend.seed.getAsJsonObject("settings")
        try {
            settings.addProperty("androidAppVersion", "2.20")
            settings.addProperty("forceUpdate", 1)
            val h = Acc.home()
            val d = Acc.dialog()
            assertEquals(View.GONE, d.findViewById<View>(R.id.txtLater).visibility)
            d.findViewById<View>(R.id.txtUpdate).performClick()
            assertEquals("market://details?id=${h.packageName}", Acc.started()!!.dataString)
            settings.addProperty("forceUpdate", 0)
            Acc.home()
            Acc.dialog().findViewById<View>(R.id.txtLater).performClick()
            assertFalse(Acc.dialog().isShowing)
        } finally {
            settings.addProperty("androidAppVersion", "2.16")
            settings.addProperty("forceUpdate", 0)
        }
        val prompts = { ShadowDialog.getShownDialogs().count { it.findViewById<View>(R.id.txtUpdate) != null } }
        val before = prompts()
        Acc.home()
        assertEquals(before, prompts())
    }

    @Test
    fun drawerSocialIconsOpenTheirPages() { // HOME-J32
        val h = Acc.home()
        for ((icon, link) in listOf(R.id.imgTwitter to Constants.TWITTER_LINK, R.id.imgFb to Constants.FACEBOOK_LINK, R.id.imgInsta to Constants.INSTAGRAM_LINK)) {
            Acc.click(h, icon)
            val page = Acc.started()!!
            assertEquals("WebViewActivity" to link, page.screen() to page.getStringExtra("value"))
        }
    }

    @Test
    fun backStepsToTheParentScreenThenExitsOnTheSecondPress() { // HOME-J33
        val h = Acc.home()
        Acc.click(h, R.id.action_account)
        Acc.click(h, R.id.relHelpCenter)
        h.onBackPressed()
        Shop.settle(300)
        assertEquals(listOf("AccountFragment"), Acc.shown(h))
        h.onBackPressed()
        Shop.settle(300)
        assertEquals(listOf("HomeFragment"), Acc.shown(h))
        h.onBackPressed()
        assertTrue(Acc.seen(h, h.getString(R.string.press_back_message)))
        assertFalse(h.isFinishing)
        h.onBackPressed()
        assertTrue(h.isFinishing)
    }

    @Test
    fun backFromAProductOpenedInExhibitionsReturnsThere() { // HOME-J33: exhibitions
        val shows = Shop.backend.seed.getAsJsonArray("exhibitions")
        val show = com.google.gson.JsonParser.parseString("""{"id":99,"name":"Oak week","venue":"Hall 2","inDays":5,"category":1,"type":"P","typeId":"103"}""")
        shows.add(show)
        try {
            val h = Acc.home()
            (Acc.find(h.window.decorView, "Exhibitions")!!.parent as View).findViewById<View>(R.id.tvExplore).performClick()
            assertTrue(Acc.seen(h, "Oak week"))
            var card = Acc.find(h.window.decorView, "Oak week")!!
            while (card.parent !is RecyclerView) card = card.parent as View
            card.performClick()
            assertTrue(Shop.settle { Acc.shown(h) == listOf("ProductDetailsFragment") })
            h.onBackPressed()
            assertTrue(Shop.settle { Acc.shown(h) == listOf("ExhibitionFragment") })
        } finally {
            shows.remove(show)
        }
    }
}

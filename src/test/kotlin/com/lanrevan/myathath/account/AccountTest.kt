/*
 * Exercises the Account tab of HomeActivity under Robolectric, with Shop standing between the
 * tests and the app's backend. Most tests reach the tab with account() and then use opens() to tap
 * a row and read the intent the app started, comparing its screen name, extras, action or data. A
 * signed-in user has to be set up with Shop.freshUser() before the screen is built, because rows
 * that need an account send a guest to LoginActivity. Results are checked in what the screen
 * shows, and also in the local DBHelper tables and shared preferences the actions change.
 */
package com.lanrevan.myathath.account

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.view.View
import android.webkit.WebView
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.TextView
import com.lanrevan.myathath.R
import com.lanrevan.myathath.Shop
import com.lanrevan.myathath.Shop.screen
import com.lanrevan.myathath.cms.activity.CmsActivity
import com.lanrevan.myathath.db.DBHelper
import com.lanrevan.myathath.db.ProductsDataModel
import com.lanrevan.myathath.helper.AppController
import com.lanrevan.myathath.helper.Constants
import com.lanrevan.myathath.helper.Global
import com.lanrevan.myathath.home.activity.HomeActivity
import com.lanrevan.myathath.login.activity.LoginActivity
import com.lanrevan.myathath.quick_service.QuickServiceActivity
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The Account tab: profile, sign in and out, its rows, help center and WhatsApp. */
@RunWith(RobolectricTestRunner::class)
class AccountTest {
    /**
     * Gets a home screen from Shop.home() and switches it to the Account tab, so any sign-in or
     * seeded data has to be in place before this call.
     */
    private fun account(): HomeActivity = Shop.home().also { Shop.tap(it, R.id.action_account) }

    /**
     * Taps the row and returns Shop.started(), the intent that tap should have launched; the value
     * the tap itself returns is thrown away by let.
     */
    private fun opens(h: HomeActivity, row: Int): Intent = Shop.tap(h, row).let { Shop.started() }

    @Test
    fun accountShowsTheProfileAndSignsOut() { // HOME-J40, HOME-J42
        // The id is kept so the shown email can be compared with Shop.email(uid).
        val uid = Shop.freshUser()
        // One wishlist row and one cart row are stored so the later 0 to 0 check proves that
        // sign-out emptied both local tables.
        DBHelper(Shop.app).addProductToWishlist(ProductsDataModel("101"))
        DBHelper(Shop.app).addProductToCart(ProductsDataModel("103"))
        val h = account()
        assertTrue(Shop.texts(h).containsAll(listOf("Test User", Shop.email(uid))))
        assertEquals("MyProfileActivity", opens(h, R.id.cvUserInfo).screen())
        Shop.tap(h, R.id.txtSignOut)
        // Confirms the sign-out prompt; the logged-out checks that follow depend on it.
        Shop.yes()
        Shop.sees(h, h.getString(R.string.logout_success_msg))
        assertFalse(Global.isUserLoggedIn(Shop.app))
        assertEquals("", Global.getStringFromSharedPref(Shop.app, Constants.PREFS_USER_EMAIL))
        assertEquals(0 to 0, DBHelper(Shop.app).let { it.totalWishlistProductCount to it.totalCartProductCount })
        // After sign-out the guest layout is expected: the sign-in text is visible, the profile
        // block is gone, and the cart tab has no badge view at all.
        assertEquals(View.VISIBLE to View.GONE, h.findViewById<View>(R.id.txtSignIn).visibility to h.findViewById<View>(R.id.relUserProfile).visibility)
        assertEquals(View.VISIBLE, h.findViewById<View>(R.id.txtHeaderSignIn).visibility)
        assertNull(h.findViewById<View>(R.id.action_cart).findViewById(R.id.txtBadgeCount))
    }

    @Test
    fun signInFromAccountComesBackSignedIn() { // HOME-J41
        Shop.welcomed()
        Shop.backend
        // Unlike Shop.home(), the controller lets this test pause and resume the same activity
        // after the login screen returns.
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup()
        val h = home.get()
        // Waits for the room idea, so the home content has loaded before the tab is switched.
        Shop.settle { Shop.texts(h).contains("Calm living room") }
        Shop.tap(h, R.id.action_account)
        val ask = opens(h, R.id.txtSignIn)
        // The sign-in row must open LoginActivity with isFromAccount set to "yes".
        assertEquals("LoginActivity" to "yes", ask.screen() to ask.getStringExtra("isFromAccount"))
        // The login screen is launched with the intent the home screen built, so it receives that
        // extra.
        val login = Shop.launch(LoginActivity::class.java, ask)
        login.findViewById<EditText>(R.id.edtEmailAddress).setText("demo@shop.example")
        login.findViewById<EditText>(R.id.edtPassword).setText("demo1234")
        login.findViewById<View>(R.id.relLogin).performClick()
        // After control returns to h, pausing and resuming it mimics Android bringing the home
        // screen back, and the checks below expect it to refresh for the signed-in user.
        Shop.returnTo(h, login)
        home.pause().resume()
        Shop.sees(h, h.getString(R.string.login_success_msg))
        assertTrue(Shop.texts(h).containsAll(listOf("Demo Shopper", "demo@shop.example")))
        assertEquals("Demo Shopper", h.findViewById<View>(R.id.relHeaderHolder).findViewById<TextView>(R.id.txtTitle).text)
        // The fragment tagged "0" must still list the room idea but not the user's name, so the
        // name appears only on the account tab and in the header.
        val homeRows = Shop.views(h.supportFragmentManager.findFragmentByTag("0")!!.requireView()).map { (it as? TextView)?.text.toString() }
        assertTrue("Calm living room" in homeRows && "Demo Shopper" !in homeRows)
    }

    @Test
    fun rowsNeedingAnAccountAskGuestsToLogIn() { // HOME-J43
        val guest = account()
        // A guest who taps feedback is sent to login, and the orders card is not shown to guests.
        assertEquals("LoginActivity", opens(guest, R.id.relAppFeedback).screen())
        assertFalse(guest.findViewById<View>(R.id.cvMyOrders).isShown)
        Shop.freshUser()
        val h = account()
        val rows = listOf(R.id.cvMyAddress to "AddressListingActivity", R.id.cvMyOrders to "MyOrdersActivity",
            R.id.cvAccountBalance to "AccountBalanceActivity", R.id.relAppFeedback to "AppFeedbackActivity")
        // Each row pairs a view id with the simple name of the activity it must start.
        for ((row, screen) in rows) assertEquals(screen, opens(h, row).screen())
    }

    @Test
    fun recentlyViewedAndQuickServiceOpen() { // HOME-J44, LIST-J30
        Shop.freshUser()
        val h = account()
        assertEquals("RecentlyViewedActivity", opens(h, R.id.cvRecentlyViewed).screen())
        // The quick-service intent is launched to check that the page shows the opening hours and
        // the address.
        val service = Shop.launch(QuickServiceActivity::class.java, opens(h, R.id.relQuickService))
        assertTrue(Shop.texts(service).containsAll(listOf("Sat-Thu 9:00-21:00", "Sharq, Kuwait City")))
    }

    @Test
    fun notificationRowMirrorsTheSystemSettingAndOpensIt() { // HOME-J45
        val h = account()
        val switch = h.findViewById<CompoundButton>(R.id.switchNotification)
        // The switch mirrors the system notification setting, which starts out enabled.
        assertTrue(switch.isChecked)
        shadowOf(h.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).setNotificationsEnabled(false)
        // Leaving the tab and coming back makes the same switch read the setting again, so it is
        // now unchecked.
        Shop.tap(h, R.id.action_home)
        Shop.tap(h, R.id.action_account)
        assertFalse(switch.isChecked)
        val settings = opens(h, R.id.linNotification)
        // The row opens this app's own notification settings and passes the package name as the
        // extra.
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS to h.packageName, settings.action to settings.getStringExtra(Settings.EXTRA_APP_PACKAGE))
    }

    @Test
    fun accountChangesCountryAndLanguage() { // HOME-J46
        val h = account()
        Shop.tap(h, R.id.relChangeCountry)
        // Changing country opens a store list in place; back must leave only AccountFragment
        // shown.
        Shop.sees(h, "Kuwait (KD)")
        h.onBackPressed()
        Shop.settle(300)
        assertEquals(listOf("AccountFragment"), Shop.shownFragments(h))
        Shop.tap(h, R.id.relChangeLanguage)
        Shop.yes()
        // Confirming the language prompt stores "ar" and starts HomeActivity again.
        assertEquals("ar" to "HomeActivity", Global.getLanguage(Shop.app) to Shop.started().screen())
        AppController.instance.changeLanguage()
    }

    @Test
    fun aboutTermsAndPrivacyShowTheirPages() { // HOME-J47
        val h = account()
        // Each page row maps to the "value" extra that CmsActivity receives: about is 1, privacy
        // is 2 and terms is 3.
        val pages = listOf(R.id.relAboutMyAthath to "1", R.id.relTermsConditions to "3", R.id.relPrivacyPolicy to "2")
        val opened = pages.map { (row, _) -> opens(h, row) }
        assertEquals(pages.map { "CmsActivity" to it.second }, opened.map { it.screen() to it.getStringExtra("value") })
        val terms = Shop.launch(CmsActivity::class.java, opened[1])
        assertTrue(Shop.texts(terms).contains(h.getString(R.string.terms_conditions)))
        // Polls the WebView until the HTML it was given holds the terms text.
        assertTrue(Shop.settle { shadowOf(terms.findViewById<WebView>(R.id.wvCmsPages)).lastLoadDataWithBaseURL?.data?.contains("Orders are confirmed") == true })
    }


    @Test
    fun whatsAppOpensAChatWithTheStoreNumber() { // HOME-J49
        val chat = opens(account(), R.id.imgWhatsApp)
        // The WhatsApp row targets the com.whatsapp package with a send link that carries the
        // store number.
        assertEquals("com.whatsapp" to Uri.parse("https://api.whatsapp.com/send?phone=96522000000"), chat.`package` to chat.data)
    }
}

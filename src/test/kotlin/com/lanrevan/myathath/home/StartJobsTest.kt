package com.lanrevan.myathath.home

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Uri
import android.view.View
import android.widget.TextView
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.lanrevan.myathath.R
import com.lanrevan.myathath.Shop
import com.lanrevan.myathath.helper.Constants
import com.lanrevan.myathath.helper.Global
import com.lanrevan.myathath.home.Ui.launcher
import com.lanrevan.myathath.home.Ui.pref
import com.lanrevan.myathath.home.activity.HomeActivity
import com.lanrevan.myathath.intro.IntroSliderActivity
import com.lanrevan.myathath.login.activity.LoginActivity
import kotlinx.android.synthetic.main.activity_intro.*
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** HOME-J1..J6: splash, store detection, links, remote keys, language, intro. */
@RunWith(RobolectricTestRunner::class)
class StartJobsTest {
    private val intro = IntroSliderActivity::class.java.name

    @Test
    fun j1_launchDetectsTheStoreFromTheIpLookupThenOpensIntroOrHome() {
        assertEquals(intro, launcher().component!!.className)
        assertEquals(listOf("KW", "9", "KD"), listOf(Constants.PREFS_COUNTRY_CODE, Constants.PREFS_COUNTRY_ID, Constants.PREFS_CURRENCY_EN).map { pref(it) })
        assertTrue(pref(Constants.PREFS_COUNTRY_FLAG).endsWith("flag-KW.png"))
        Shop.next()
        Shop.welcomed()
        assertEquals(HomeActivity::class.java.name, launcher().component!!.className)
    }

    @Test
    fun j1_offlineFirstStartFallsBackToKuwaitAndStillLeavesTheSplash() {
        shadowOf(Shop.app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(null)
        assertEquals(intro, launcher().component!!.className)
        assertEquals("KW", pref(Constants.PREFS_COUNTRY_CODE))
        assertTrue(pref(Constants.PREFS_COUNTRY_FLAG).endsWith("Img_1613132015830.png"))
    }

    @Test
    fun j2_branchAndFacebookCannotBeReachedSoTheStartGoesOnWithNoLinkStored() {
        launcher(Intent(Intent.ACTION_VIEW, Uri.parse("https://myathath.app.link/x?target=P&target_id=102")))
        assertEquals("", pref("is_from_deeplink") + pref("is_from_deferred"))
    }

    @Test
    fun j3_remoteKeysReachGlobalAndTheAuthHeader() {
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(mapOf<String, Any>("auth_token" to "tok-7", "version_code" to "30"))
        launcher()
        assertEquals("tok-7", Global.token)
        assertEquals("30", Global.VERSION_CODE)
    }

    @Test
    fun j4_englishDeviceStartsInEnglish() {
        assertEquals("en", Global.getLanguage(Shop.app))
        assertEquals("en", Shop.app.resources.configuration.locales[0].language)
    }

    @Test
    @Config(qualifiers = "ar")
    fun j4_j5_arabicDeviceStartsInArabicAndTheIntroRunsRightToLeft() {
        assertEquals("ar", Global.getLanguage(Shop.app))
        launcher()
        val i = Shop.next() as IntroSliderActivity
        assertEquals(2, i.bannerViewPager.currentItem)
        assertEquals("التالي", i.txtNext.text.toString())
        assertEquals(View.LAYOUT_DIRECTION_RTL, i.window.decorView.layoutDirection)
        repeat(2) { i.txtNext.performClick() }
        assertEquals(0, i.bannerViewPager.currentItem)
        assertEquals(Ui.str(R.string.start_shopping_now), i.txtNext.text.toString())
        i.txtNext.performClick()
        assertEquals(HomeActivity::class.java.name, Ui.startedName())
    }

    @Test
    fun j5_introSlidesEndWithStartShoppingWhichOpensHomeAndIsRemembered() {
        launcher()
        val i = Shop.next() as IntroSliderActivity
        assertTrue(Shop.texts(i).contains(Ui.str(R.string.intro_title1)))
        repeat(2) { i.txtNext.performClick() }
        assertEquals(2, i.bannerViewPager.currentItem)
        assertEquals(Ui.str(R.string.start_shopping_now), i.txtNext.text.toString())
        i.txtNext.performClick()
        assertEquals("yes", pref(Constants.PREFS_IS_WELCOME_SHOWN))
        assertTrue(Ui.sees(Shop.next(), "Best sellers"))
    }

    @Test
    fun j6_introLoginAndRegisterOpenTheMatchingForm() {
        launcher()
        val i = Shop.next()
        i.findViewById<View>(R.id.txtLogin).performClick()
        val login = Shop.next() as LoginActivity
        assertEquals(View.GONE, login.findViewById<View>(R.id.relFirstName).visibility)
        i.findViewById<View>(R.id.txtSignUp).performClick()
        val register = Shop.next() as LoginActivity
        assertEquals(View.VISIBLE, register.findViewById<View>(R.id.relFirstName).visibility)
        assertEquals(Ui.str(R.string.register), register.findViewById<TextView>(R.id.txtLogin).text.toString())
        assertEquals("", pref(Constants.PREFS_IS_WELCOME_SHOWN))
    }
}

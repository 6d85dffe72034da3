package com.lanrevan.myathath.home

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Uri
import android.view.View
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.lanrevan.myathath.R
import com.lanrevan.myathath.Shop
import com.lanrevan.myathath.helper.Constants
import com.lanrevan.myathath.helper.Global
import com.lanrevan.myathath.home.activity.HomeActivity
import com.lanrevan.myathath.intro.IntroSliderActivity
import com.lanrevan.myathath.login.activity.LoginActivity
import com.lanrevan.myathath.splash.activity.SplashActivity
import kotlinx.android.synthetic.main.activity_intro.*
import kotlinx.android.synthetic.main.activity_login.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** HOME-J1..J6: splash, store detection, links, remote keys, language, intro. */
@RunWith(RobolectricTestRunner::class)
class StartJobsTest {
    private fun pref(key: String) = Global.getStringFromSharedPref(Shop.app, key)

    private fun splash(intent: Intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)): Intent {
        Shop.launch(SplashActivity::class.java, intent)
        assertTrue(Ui.awaitStart())
        return Ui.started()!!
    }

    @Test
    fun j1_launchDetectsTheStoreFromTheIpLookupThenOpensIntroOrHome() {
        assertEquals(IntroSliderActivity::class.java.name, splash().component!!.className)
        assertEquals("KW", pref(Constants.PREFS_COUNTRY_CODE))
        assertEquals("9", pref(Constants.PREFS_COUNTRY_ID))
        assertEquals("KD", pref(Constants.PREFS_CURRENCY_EN))
        assertTrue(pref(Constants.PREFS_COUNTRY_FLAG).endsWith("flag-KW.png"))
        Shop.next()
        Shop.welcomed()
        assertEquals(HomeActivity::class.java.name, splash().component!!.className)
    }

    @Test
    fun j1_offlineFirstStartFallsBackToKuwaitAndStillLeavesTheSplash() {
        val cm = Shop.app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        shadowOf(cm).setActiveNetworkInfo(null)
        assertEquals(IntroSliderActivity::class.java.name, splash().component!!.className)
        assertEquals("KW", pref(Constants.PREFS_COUNTRY_CODE))
        assertTrue(pref(Constants.PREFS_COUNTRY_FLAG).endsWith("Img_1613132015830.png"))
    }

    @Test
    fun j2_linkCaptureWaitsOnBranchAndFacebookWhichCannotBeReachedSoNoLinkIsStored() {
        splash(Intent(Intent.ACTION_VIEW, Uri.parse("https://myathath.app.link/x?target=P&target_id=102")))
        assertEquals("", pref("is_from_deeplink"))
        assertEquals("", pref("is_from_deferred"))
    }

    @Test
    fun j3_remoteKeysReachGlobalAndTheAuthHeader() {
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(mapOf<String, Any>("auth_token" to "tok-7", "version_code" to "30"))
        splash()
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
        splash()
        val intro = Shop.next() as IntroSliderActivity
        assertEquals(2, intro.bannerViewPager.currentItem)
        assertEquals(Ui.str(R.string.next), intro.txtNext.text.toString())
        intro.txtNext.performClick()
        intro.txtNext.performClick()
        assertEquals(0, intro.bannerViewPager.currentItem)
        assertEquals(Ui.str(R.string.start_shopping_now), intro.txtNext.text.toString())
        intro.txtNext.performClick()
        assertEquals(HomeActivity::class.java.name, Ui.started()!!.component!!.className)
    }

    @Test
    fun j5_introSlidesEndWithStartShoppingWhichOpensHomeAndIsRemembered() {
        splash()
        val intro = Shop.next() as IntroSliderActivity
        assertTrue(Shop.texts(intro).contains(Ui.str(R.string.intro_title1)))
        intro.txtNext.performClick()
        intro.txtNext.performClick()
        assertEquals(2, intro.bannerViewPager.currentItem)
        assertEquals(Ui.str(R.string.start_shopping_now), intro.txtNext.text.toString())
        intro.txtNext.performClick()
        assertEquals("yes", pref(Constants.PREFS_IS_WELCOME_SHOWN))
        val home = Shop.next() as HomeActivity
        assertTrue(Ui.sees(home, "Best sellers"))
    }

    @Test
    fun j6_introLoginAndRegisterOpenTheMatchingForm() {
        splash()
        val intro = Shop.next() as IntroSliderActivity
        intro.findViewById<View>(R.id.txtLogin).performClick()
        val login = Shop.next() as LoginActivity
        assertEquals(View.GONE, login.relFirstName.visibility)
        assertEquals(View.VISIBLE, login.txtForgotPassword.visibility)
        intro.findViewById<View>(R.id.txtSignUp).performClick()
        val register = Shop.next() as LoginActivity
        assertEquals(View.VISIBLE, register.relFirstName.visibility)
        assertEquals(Ui.str(R.string.register), register.findViewById<android.widget.TextView>(R.id.txtLogin).text.toString())
        assertEquals("", pref(Constants.PREFS_IS_WELCOME_SHOWN))
    }
}

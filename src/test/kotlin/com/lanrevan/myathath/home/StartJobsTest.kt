/*
 * Robolectric tests of the app's start-up path: each test brings the app up through launcher() or
 * by launching SplashActivity, then checks the shared preferences left behind and which activity
 * opens next. The steps of a test share state only through those preferences, read back with
 * pref(). So writing a value, such as the welcome flag or an emptied country code, changes what
 * the next launch in the same test does. The Branch SDK and remote config get their answers from
 * inside the test instead of the network.
 */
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
import com.lanrevan.myathath.Shop.pref
import com.lanrevan.myathath.helper.Constants
import com.lanrevan.myathath.helper.Global
import com.lanrevan.myathath.home.Ui.launcher
import com.lanrevan.myathath.home.activity.HomeActivity
import com.lanrevan.myathath.intro.IntroSliderActivity
import com.lanrevan.myathath.login.activity.LoginActivity
import com.lanrevan.myathath.splash.activity.SplashActivity
import io.branch.referral.Branch
import io.branch.referral.network.BranchRemoteInterface
import kotlinx.android.synthetic.main.activity_intro.*
import org.json.JSONObject
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** HOME-J1..J6: splash, store detection, links, remote keys, language, intro. */
@RunWith(RobolectricTestRunner::class)
class StartJobsTest {
    @Test
    fun j1_launchDetectsTheStoreFromTheIpLookupOrOfflineTakesKuwait_thenOpensIntroOrHome() {
        // The real active network is kept before it is cleared through the shadow, so the second
        // half of the test can put it back.
        val connectivity = Shop.app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val online = connectivity.activeNetworkInfo
        val network = shadowOf(connectivity)
        network.setActiveNetworkInfo(null)
        // With no network, the launch still opens the intro because the welcome flag is not yet
        // set, and the store falls back to the Kuwait code with a fixed flag image.
        assertTrue(launcher() is IntroSliderActivity)
        assertEquals("KW", pref(Constants.PREFS_COUNTRY_CODE))
        assertTrue(pref(Constants.PREFS_COUNTRY_FLAG).endsWith("Img_1613132015830.png"))
        // Restoring the captured network makes the next launch run online.
        network.setActiveNetworkInfo(online)
        Global.saveStringInSharedPref(Shop.app, Constants.PREFS_COUNTRY_CODE, "") // no store yet: the splash looks it up
        assertTrue(launcher() is IntroSliderActivity)
        // Country code, id and currency are compared as one list, so a failure shows all three
        // values together.
        assertEquals(listOf("KW", "9", "KD"), listOf(Constants.PREFS_COUNTRY_CODE, Constants.PREFS_COUNTRY_ID, Constants.PREFS_CURRENCY_EN).map { pref(it) })
        assertTrue(pref(Constants.PREFS_COUNTRY_FLAG).endsWith("flag-KW.png"))
        // Once the welcome is recorded, the same launcher call is expected to give HomeActivity
        // instead of the intro.
        Shop.welcomed()
        assertTrue(launcher() is HomeActivity)
    }

    @Test
    fun j2_aLinkTheBranchSdkHandsInIsStoredByTheSplashAndRoutedByHome() {
        // Branch's service can't be reached here; the SDK's own network layer is answered with the link's data.
        val link = "https://myathath.app.link/lighting"
        // Every GET is answered with an empty object and every POST with a session that carries
        // the link and its data, so the SDK can open its session without reaching the network.
        Branch.getInstance().setBranchRemoteInterface(object : BranchRemoteInterface() {
            override fun doRestfulGet(url: String) = BranchResponse("{}", 200)
            // The data field is put in as a JSON string, not a nested object. Its target,
            // target_id and title are the values the splash is expected to store as
            // deeplink_target, deeplink_id and deeplink_name.
            override fun doRestfulPost(url: String, payload: JSONObject) = BranchResponse(JSONObject().put("session_id", "1").put("link", link)
                .put("data", JSONObject().put("+clicked_branch_link", true).put("target", "C").put("target_id", "21").put("title", "Lighting").toString()).toString(), 200)
        })
        // The welcome flag is set first so that the splash leads to home rather than the intro.
        Shop.welcomed()
        Shop.launch(SplashActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse(link)))
        // The condition is passed to settle, and the assert fails if is_from_deeplink never reads
        // yes.
        assertTrue(Shop.settle { pref("is_from_deeplink") == "yes" })
        assertEquals(listOf("C", "21", "Lighting"), listOf("deeplink_target", "deeplink_id", "deeplink_name").map { pref(it) })
        // After home opens the Lighting page and shows the lamp, the flag must read empty again.
        Ui.opened(Shop.next() as HomeActivity, "Lighting", "Arc floor lamp")
        assertEquals("", pref("is_from_deeplink"))
    }

    @Test
    fun j3_remoteKeysReachGlobalAndTheAuthHeader() {
        // These defaults are set before launch, and the test expects the launch to copy them into
        // Global.token and Global.VERSION_CODE.
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(mapOf<String, Any>("auth_token" to "tok-7", "version_code" to "30"))
        launcher()
        assertEquals("tok-7", Global.token)
        assertEquals("30", Global.VERSION_CODE)
    }

    /**
     * The ar resource qualifier runs this test under an Arabic locale.
     */
    @Test
    @Config(qualifiers = "ar")
    fun j4_arabicDeviceStartsInArabicAndTheIntroRunsRightToLeft() {
        assertEquals("ar", Global.getLanguage(Shop.app))
        val i = launcher() as IntroSliderActivity
        // Under right-to-left the pager starts at index 2 and Next moves down, so two clicks take
        // it from 2 to 0, where the button changes to start shopping.
        assertEquals(2, i.bannerViewPager.currentItem)
        assertEquals("التالي", i.txtNext.text.toString())
        assertEquals(View.LAYOUT_DIRECTION_RTL, i.window.decorView.layoutDirection)
        repeat(2) { i.txtNext.performClick() }
        assertEquals(0, i.bannerViewPager.currentItem)
        assertEquals(Shop.string(R.string.start_shopping_now), i.txtNext.text.toString())
        i.txtNext.performClick()
        // The third click on the last slide starts HomeActivity.
        assertEquals(HomeActivity::class.java.name, Shop.started().component!!.className)
    }

    @Test
    fun j5_introSlidesEndWithStartShoppingWhichOpensHomeAndIsRemembered() {
        val i = launcher() as IntroSliderActivity
        assertTrue(Shop.texts(i).contains(Shop.string(R.string.intro_title1)))
        // Left to right, two Next clicks move the pager from 0 to 2, the last slide.
        repeat(2) { i.txtNext.performClick() }
        assertEquals(2, i.bannerViewPager.currentItem)
        assertEquals(Shop.string(R.string.start_shopping_now), i.txtNext.text.toString())
        // Only the click on the last slide stores the welcome flag as yes.
        i.txtNext.performClick()
        assertEquals("yes", pref(Constants.PREFS_IS_WELCOME_SHOWN))
        // The activity that opens next must show the home section "Best sellers".
        Shop.sees(Shop.next(), "Best sellers")
    }

    @Test
    fun j6_introLoginAndRegisterOpenTheMatchingForm() {
        val i = launcher()
        // Login and sign-up both open LoginActivity, and the two forms differ only by whether the
        // first-name row is visible.
        i.findViewById<View>(R.id.txtLogin).performClick()
        val login = Shop.next() as LoginActivity
        assertEquals(View.GONE, login.findViewById<View>(R.id.relFirstName).visibility)
        i.findViewById<View>(R.id.txtSignUp).performClick()
        val register = Shop.next() as LoginActivity
        assertEquals(View.VISIBLE, register.findViewById<View>(R.id.relFirstName).visibility)
        assertEquals(Shop.string(R.string.register), register.findViewById<TextView>(R.id.txtLogin).text.toString())
        // Opening either form from the intro leaves the welcome flag empty.
        assertEquals("", pref(Constants.PREFS_IS_WELCOME_SHOWN))
    }
}

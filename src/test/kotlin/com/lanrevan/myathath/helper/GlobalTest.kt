package com.lanrevan.myathath.helper

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.lanrevan.myathath.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.text.SimpleDateFormat
import java.util.Date

/** The session, language, store, validation, date and remote-key rules the jobs rest on. */
@RunWith(RobolectricTestRunner::class)
class GlobalTest {
    private val context: Context = ApplicationProvider.getApplicationContext()

    private fun pref(key: String, value: String) = Global.saveStringInSharedPref(context, key, value)

    @Test
    fun loginStateAndUserIdComeFromPreferences() {
        pref(Constants.PREFS_isUSER_LOGGED_IN, "no")
        assertFalse(Global.isUserLoggedIn(context))
        pref(Constants.PREFS_isUSER_LOGGED_IN, "yes")
        pref(Constants.PREFS_USER_ID, "42")
        assertTrue(Global.isUserLoggedIn(context))
        assertEquals("42", Global.getUserID(context))
        assertEquals(42, Global.getUserIdInt(context))
        pref(Constants.PREFS_USER_ID, "")
        assertEquals(0, Global.getUserIdInt(context))
    }

    @Test
    fun changeLanguageTogglesBetweenEnglishAndArabic() {
        pref(Constants.PREFS_APP_LANG, "en")
        AppController.instance.changeLanguage()
        assertEquals("ar", Global.getLanguage(context))
        assertFalse(Global.isEnglishLanguage(context))
        AppController.instance.changeLanguage()
        assertTrue(Global.isEnglishLanguage(context))
    }

    @Test
    fun priceShowsTheStoreCurrencyAndUrlsNameTheStore() {
        pref(Constants.PREFS_APP_LANG, "en")
        pref(Constants.PREFS_CURRENCY_EN, "KD")
        pref(Constants.PREFS_CURRENCY_AR, "د.ك")
        pref(Constants.PREFS_COUNTRY_CODE, "KW")
        pref(Constants.PREFS_CURRENCY_STORE_CODE, "KWD")
        assertEquals("KD 12.500", Global.setPriceWithCurrency(context, "12.5"))
        assertEquals("&storeCode=KW&currencyCode=KWD", Global.getCountryCurrencyForUrl(context))
        assertEquals(20, Global.getDiscountedPrice("8", "10"))
        pref(Constants.PREFS_APP_LANG, "ar")
        assertEquals("0.750 د.ك", Global.setPriceWithCurrency(context, "٠.٧٥"))
    }

    @Test
    fun emailValidation() {
        assertTrue(Global.isValidEmail("sara.k@shop.example"))
        assertFalse(Global.isValidEmail("sara.k@"))
        assertFalse(Global.isValidEmail("sara k@shop.example"))
        assertFalse(Global.isValidEmail(""))
    }

    @Test
    fun dateAndTimeAgoFormats() {
        assertEquals("1st Mar 2021", Global.getFormattedDateWithSuffix("yyyy-MM-dd", "2021-03-01"))
        assertEquals("12th Mar 2021", Global.getFormattedDateWithSuffix("yyyy-MM-dd", "2021-03-12"))
        assertEquals("05 Mar 2021, 02:30 PM",
            Global.getFormattedDateReminder("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "2021-03-05T14:30:00.000Z"))
        assertEquals("", Global.getFormattedDate("yyyy-MM-dd", "dd MMM", "not a date"))
        assertTrue(Global.compareDates("2021-03-05 10:00:00", "2021-03-05 09:00:00"))
        assertEquals(3_600_000L, Global.getTimeInMillis("2021-03-05 09:00:00", "2021-03-05 10:00:00"))

        pref(Constants.PREFS_APP_LANG, "en")
        val twoDaysAgo = SimpleDateFormat("yyyy-MM-dd hh:mm a").format(Date(System.currentTimeMillis() - 49 * 3_600_000L))
        assertEquals("2 ${context.getString(R.string.days_label)} ${context.getString(R.string.ago_label)}",
            RelativeTimeSpan(context).covertTimeToText(twoDaysAgo))
    }

    @Test
    fun keyCheckerHandsTheRemoteConfigValuesToItsListener() {
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(mapOf<String, Any>(
            "secret_key_dev" to "sd", "secret_key_live" to "sl", "initial_vector_dev" to "vd",
            "initial_vector_live" to "vl", "auth_token" to "tk", "version_code" to "7", "update_priority" to "2"))
        var received = listOf<String?>()
        KeyChecker.with(context).onUpdateNeeded(object : KeyChecker.OnUpdateNeededListener {
            override fun onUpdateNeeded(secretKeyDev: String?, secretKeyLive: String?, ivDev: String?, ivLive: String?,
                                        auth: String?, versionCode: String?, priority: String?) {
                received = listOf(secretKeyDev, secretKeyLive, ivDev, ivLive, auth, versionCode, priority)
            }
        }).check()
        assertEquals(listOf("sd", "sl", "vd", "vl", "tk", "7", "2"), received)
    }
}

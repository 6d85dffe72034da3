/*
 * Shared state and helpers used across screens, kept in one object so every caller sees the same
 * values. Mutable fields hold keys filled in from outside, store settings, the typefaces chosen by
 * setFont, one cached REST client and one progress dialog. Every preference helper goes through
 * prefs, so language, session and store reads use one file and missing keys read as empty. The
 * notify-me and wishlist requests go through apiService on the io scheduler and hand their
 * results, on the main thread, to consumer classes.
 */
package com.lanrevan.myathath.helper

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.ContextWrapper
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import com.androidadvance.topsnackbar.TSnackbar
import com.bumptech.glide.Glide
import com.google.android.material.tabs.TabLayout
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.lanrevan.myathath.R
import com.lanrevan.myathath.api_manager.RestClient
import com.lanrevan.myathath.api_manager.WebServices
import com.lanrevan.myathath.db.DBHelper
import com.lanrevan.myathath.my_wishlist.interfaces.AddRemoveInterface
import com.lanrevan.myathath.my_wishlist.model.DeleteFromWishlistRequestModel
import com.lanrevan.myathath.product_listing.model.AddToWishListRequestModel
import com.lanrevan.myathath.product_listing.model.NotifyRequestModel
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.math.BigDecimal
import java.net.URLEncoder
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit

/**
 * App-wide helpers: preferences, session, store, fonts, number/date formatting, dialogs,
 * snackbars, wishlist and notify-me requests.
 */
object Global {

    //region=======================Keys and state
    var TWITTER_CONSUMER_KEY = "twitter-consumer-key"
    var TWITTER_CONSUMER_SECRET = "twitter-consumer-secret"
    var FRESH_DESK_APP_ID = "freshchat-app-id"
    var FRESH_DESK_APP_KEY = "freshchat-app-key"
    var FRESH_DESK_APP_DOMAIN = "msdk.freshchat.com"
    var INSTABUG_KEY_DEBUG = "instabug-key"

    // Filled from remote config by KeyChecker's listener (Splash, Home).
    var SECRET_KEY_DEV = ""
    var SECRET_KEY_LIVE = ""
    var INITIAL_VECTOR_DEV = ""
    var INITIAL_VECTOR_LIVE = ""
    var UPDATE_PRIORITY = ""
    var VERSION_CODE = ""
    var AUTH_HEADER = ""

    /** Value of the "auth" header of every request. */
    val token: String
        get() = AUTH_HEADER

    // Store settings from the home response.
    var supportEmail = ""
    var supportPhone = ""
    var workingTimesEn = ""
    var workingTimesAr = ""
    var addressEn = ""
    var addressAr = ""
    var whatsappNumber = ""

    /** Local wishlist table updated by WishlistAddRemoveConsumer; set by addOrRemoveWishlist. */
    var productDbHelper: DBHelper? = null

    /**
     * The client is cached together with the domain it was built for; apiService compares the two
     * on each access.
     */
    private var restClient: RestClient? = null
    private var restClientDomain: String? = null

    /** One client, rebuilt only when WebServices.PRIMARY_DOMAIN changes. */
    @get:JvmName("apiServiceInstance")
    val apiService: RestClient
        get() {
            // Example: built while PRIMARY_DOMAIN is A; once it is set to B, the next access makes
            // a new client through restClientProvider and records B, and later accesses reuse that
            // one.
            if (restClient == null || restClientDomain != WebServices.PRIMARY_DOMAIN) {
                restClientDomain = WebServices.PRIMARY_DOMAIN
                restClient = restClientProvider()
            }
            return restClient!!
        }

    /**
     * The property getter is renamed to apiServiceInstance on the JVM so it does not clash with
     * this function's signature; both return the same client.
     */
    fun getApiService(): RestClient = apiService

    /**
     * Only one progress dialog is tracked app-wide; showing another dismisses this one first.
     */
    private var progressDialog: Dialog? = null
    //endregion

    //region=======================Fonts (the machine's faces; no font files)
    @JvmField var fontRegular: Typeface? = Typeface.DEFAULT
    @JvmField var fontMedium: Typeface? = Typeface.DEFAULT
    @JvmField var fontSemiBold: Typeface? = Typeface.DEFAULT_BOLD
    @JvmField var fontBold: Typeface? = Typeface.DEFAULT_BOLD
    @JvmField var fontButton: Typeface? = Typeface.DEFAULT
    @JvmField var fontNavBar: Typeface? = Typeface.DEFAULT
    @JvmField var fontLight: Typeface? = Typeface.DEFAULT
    var fontEnglishOnly: Typeface? = Typeface.DEFAULT
    var fontRegularRev: Typeface? = Typeface.DEFAULT
    var fontBoldRev: Typeface? = Typeface.DEFAULT_BOLD

    fun getFontRegular(): Typeface? = fontRegular
    fun getFontMedium(): Typeface? = fontMedium
    fun getFontSemiBold(): Typeface? = fontSemiBold
    fun getFontBold(): Typeface? = fontBold
    fun getFontButton(): Typeface? = fontButton
    fun getFontNavBar(): Typeface? = fontNavBar
    fun getFontLight(): Typeface? = fontLight

    /** English uses the light and medium sans faces; Arabic the plain sans face in two weights. */
    fun setFont(lang: String, context: Context?) {
        // Only "en" counts as English, and any other code, empty included, takes the second
        // branch. For such a code the regular, medium and light faces are all plain sans-serif,
        // and only the Rev faces use the light and medium families.
        val english = lang == "en"
        fontRegular = face("sans-serif", Typeface.NORMAL)
        fontMedium = face(if (english) "sans-serif-medium" else "sans-serif", Typeface.NORMAL)
        fontSemiBold = face(if (english) "sans-serif-medium" else "sans-serif", Typeface.BOLD)
        fontBold = face("sans-serif", Typeface.BOLD)
        fontLight = face(if (english) "sans-serif-light" else "sans-serif", Typeface.NORMAL)
        // Button and nav-bar text share the medium face object, so they always match.
        fontButton = fontMedium
        fontNavBar = fontMedium
        fontEnglishOnly = face("sans-serif", Typeface.NORMAL)
        fontRegularRev = face(if (english) "sans-serif" else "sans-serif-light", Typeface.NORMAL)
        fontBoldRev = face(if (english) "sans-serif" else "sans-serif-medium", Typeface.BOLD)
    }

    private fun face(family: String, style: Int): Typeface = Typeface.create(family, style)

    /** Selected tab bold, others regular. */
    fun setTabLayoutFont(tabLayout: TabLayout?, selectedPosition: Int) {
        // The first child is taken as the row of tab views; when it is missing or not a ViewGroup
        // nothing changes. A selectedPosition outside the tabs leaves every tab regular.
        val strip = tabLayout?.getChildAt(0) as? ViewGroup ?: return
        for (i in 0 until strip.childCount) {
            setTypefaceDeep(strip.getChildAt(i), if (i == selectedPosition) fontBold else fontRegular)
        }
    }

    /**
     * Recurses, so a TextView nested at any depth inside a tab view gets the face.
     */
    private fun setTypefaceDeep(view: View?, typeface: Typeface?) {
        when (view) {
            is TextView -> view.typeface = typeface
            is ViewGroup -> for (i in 0 until view.childCount) setTypefaceDeep(view.getChildAt(i), typeface)
        }
    }

    /** Pixel size to a WebView font size. */
    fun setFontSize(context: Context, size: Float): Int =
        (size / context.resources.displayMetrics.scaledDensity).toInt()
    //endregion

    //region=======================Preferences, language, session, store
    private const val PREFS_NAME = "app_preferences"

    // An activity in attachBaseContext has no base context yet, so the application is used then.
    private fun prefs(context: Context?): SharedPreferences {
        // Every call reaches the single private file app_preferences, whichever context arrives; a
        // null context also falls back to the application instance.
        val app: Context = if (context != null && (context !is ContextWrapper || context.baseContext != null))
            context.applicationContext ?: context else AppController.instance
        return app.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
    }

    fun saveStringInSharedPref(context: Context?, key: String, value: String?) {
        // A null value is stored as "" and reads default to "", so null, empty and missing all
        // read back the same.
        prefs(context).edit().putString(key, value ?: "").apply()
    }

    fun getStringFromSharedPref(context: Context?, key: String): String =
        prefs(context).getString(key, "") ?: ""

    /**
     * A missing or empty language reads as "en".
     */
    fun getLanguage(context: Context?): String =
        getStringFromSharedPref(context, Constants.PREFS_APP_LANG).ifEmpty { "en" }

    fun isEnglishLanguage(context: Context?): Boolean = getLanguage(context) == "en"

    /**
     * Only the exact stored text "yes" counts as logged in.
     */
    fun isUserLoggedIn(context: Context?): Boolean =
        getStringFromSharedPref(context, Constants.PREFS_isUSER_LOGGED_IN) == "yes"

    fun getUserID(context: Context?): String = getStringFromSharedPref(context, Constants.PREFS_USER_ID)

    /**
     * Example: "42" gives 42, and an empty or missing id gives 0 through stringToInt's fallbacks.
     */
    fun getUserIdInt(context: Context?): Int = stringToInt(getUserID(context))

    /** Query suffix naming the store and currency; appended right after another parameter. */
    fun getCountryCurrencyForUrl(context: Context?): String =
        "&storeCode=" + getStringFromSharedPref(context, Constants.PREFS_COUNTRY_CODE) +
                "&currencyCode=" + getStringFromSharedPref(context, Constants.PREFS_CURRENCY_STORE_CODE)

    fun getStoreCode(context: Context?): String = getStringFromSharedPref(context, Constants.PREFS_COUNTRY_CODE)

    /**
     * The currency label is stored once per language, and the current language picks which one is
     * read.
     */
    fun getCurrency(context: Context?): String = getStringFromSharedPref(
        context, if (isEnglishLanguage(context)) Constants.PREFS_CURRENCY_EN else Constants.PREFS_CURRENCY_AR
    )

    fun getCountryFlag(context: Context?): String = getStringFromSharedPref(context, Constants.PREFS_COUNTRY_FLAG)

    fun getCurrencyFlag(context: Context?): String = getStringFromSharedPref(context, Constants.PREFS_CURRENCY_FLAG)

    /**
     * Kept in calendar order, so getMonthNumber adds 1 to the index: " March " is trimmed and
     * matched case-insensitively to give 3, and a name that matches none of the current language's
     * strings gives -1 + 1 = 0.
     */
    private val monthNames = intArrayOf(
        R.string.january, R.string.february, R.string.march, R.string.april, R.string.may, R.string.june,
        R.string.july, R.string.august, R.string.september, R.string.october, R.string.november, R.string.december
    )

    /** 1..12 for a month name as the month picker shows it, 0 when unknown. */
    fun getMonthNumber(context: Context, monthName: String): Int =
        monthNames.indexOfFirst { context.getString(it).equals(monthName.trim(), ignoreCase = true) } + 1
    //endregion

    //region=======================Numbers and strings
    fun intToString(value: Int?): String = value?.toString() ?: ""

    /**
     * valueOf goes through the double's shortest decimal text, so 0.1 gives "0.1" and 1.0E10 gives
     * "10000000000" with no exponent; null gives "0.0", and NaN or infinity throw
     * NumberFormatException.
     */
    fun doubleToString(value: Double?): String = BigDecimal.valueOf(value ?: 0.0).toPlainString()

    /**
     * Digits are converted and every comma removed before parsing: "12,500" written in
     * Arabic-Indic digits gives 12500.0, while "12,5" gives 125.0, so a comma used as a decimal
     * point is lost. Unparseable text gives 0.0.
     */
    fun stringToDouble(value: String?): Double =
        arabicToEnglish(value ?: "").replace(",", "").trim().toDoubleOrNull() ?: 0.0

    /**
     * Whole numbers parse directly. Otherwise the double path truncates toward zero, so "12.7"
     * gives 12, and a value beyond Int range saturates, so "99999999999" gives 2147483647. Empty
     * or unparseable text gives 0.
     */
    fun stringToInt(value: String?): Int =
        arabicToEnglish(value ?: "").trim().toIntOrNull() ?: stringToDouble(value).toInt()

    fun checkNull(value: String?): String = value ?: ""

    /**
     * Also maps the literal text "null" to "".
     */
    fun checkEmptyAndNUll(value: String?): String = if (value == null || value == "null") "" else value

    /** Arabic-Indic and Persian digits to ASCII digits. */
    fun arabicToEnglish(value: String): String {
        // Each Arabic-Indic or Persian digit is offset from that block's zero, e.g. U+0663 becomes
        // '3'; every other character, separators included, passes through unchanged.
        val out = StringBuilder(value.length)
        for (c in value) out.append(
            when (c) {
                in '\u0660'..'\u0669' -> '0' + (c - '\u0660')
                in '\u06F0'..'\u06F9' -> '0' + (c - '\u06F0')
                else -> c
            }
        )
        return out.toString()
    }

    fun firstLetterCaps(context: Context?, value: String): String = firstLetterCapsTransform(value).toString()

    /**
     * The whole string must match Android's EMAIL_ADDRESS pattern.
     */
    fun isValidEmail(value: String?): Boolean =
        !value.isNullOrEmpty() && Patterns.EMAIL_ADDRESS.matcher(value).matches()

    /**
     * Spaces are removed and digits converted before matching an optional plus and 7 to 15 digits:
     * "+12 3456 7890" becomes "+1234567890" and passes, while dashes or brackets fail.
     */
    fun isValidPhone(value: String?): Boolean =
        value != null && Regex("\\+?[0-9]{7,15}").matches(arabicToEnglish(value).replace(" ", ""))

    /** Percent off the regular price, rounded; 0 when there is no discount. */
    fun getDiscountedPrice(finalPrice: String?, regularPrice: String?): Int {
        // Example: regular "20.000" and final "15.000" give 5 × 100 / 20 = 25, and Math.round
        // takes 12.5 to 13. The guard below also keeps a zero regular price from being divided by.
        val regular = stringToDouble(regularPrice)
        val final = stringToDouble(finalPrice)
        if (regular <= 0.0 || final >= regular) return 0
        return Math.round((regular - final) * 100 / regular).toInt()
    }

    /** "KD 12.500" in English, "12.500 د.ك" in Arabic; three decimals, ASCII digits. */
    fun setPriceWithCurrency(context: Context?, price: String?): String {
        // Locale.ENGLISH keeps a dot and ASCII digits whatever the device locale; an unparseable
        // price shows as "0.000", and with no stored currency only the amount is returned.
        val amount = String.format(Locale.ENGLISH, "%.3f", stringToDouble(price))
        val currency = getCurrency(context)
        if (currency.isEmpty()) return amount
        return if (isEnglishLanguage(context)) "$currency $amount" else "$amount $currency"
    }

    /** "&key=value" for each non-empty argument, in this order. */
    fun checkProductListingParams(
        shopId: String?, categoryId: String?, brandId: String?, isFeatured: String?, isBestSeller: String?,
        inSale: String?, isNew: String?, priceRange: String?, excludeRunning: String?, tagId: String?,
        searchTerm: String?, inStock: String?
    ): String {
        // The pairs are listed in the order the URL gets them. Example: shopId "7" and searchTerm
        // "red shoes", with the rest null or empty, give "&shopId=7&searchTerm=red+shoes"; all
        // empty gives "".
        val params = listOf(
            "shopId" to shopId, "categoryId" to categoryId, "brandId" to brandId, "isFeatured" to isFeatured,
            "isBestSeller" to isBestSeller, "inSale" to inSale, "isNew" to isNew, "priceRange" to priceRange,
            "excludeRunning" to excludeRunning, "tagId" to tagId, "searchTerm" to searchTerm, "inStock" to inStock
        )
        return params.filter { !it.second.isNullOrEmpty() }
            .joinToString("") { "&" + it.first + "=" + URLEncoder.encode(it.second, "UTF-8") }
    }

    /**
     * Integer math, multiplying before dividing: width 1000, height 500 and targetWidth 320 give
     * 160, and a zero width gives 0 instead of dividing by zero.
     */
    fun getHeightBasedOnWidth(width: Int, height: Int, targetWidth: Int): Int =
        if (width == 0) 0 else targetWidth * height / width

    fun getDeviceWidthInDouble(context: Context): Double = context.resources.displayMetrics.widthPixels.toDouble()

    /** Design units (a 320-wide screen) to pixels. */
    fun getDimension(context: Context?, value: Int): Int {
        // Constants.DEVICE_DENSITY caches the ratio, with 0.0 meaning not yet computed, so the
        // width is read only on the first call. Example: 1080 px wide gives 3.375, and 230 becomes
        // 776 after truncation.
        var density = Constants.DEVICE_DENSITY
        if (density == 0.0) {
            val metrics = (context ?: AppController.instance).resources.displayMetrics
            density = metrics.widthPixels.toDouble() / 320
            Constants.DEVICE_DENSITY = density
        }
        return (value * density).toInt()
    }
    //endregion

    //region=======================Dates
    private fun parse(format: String, date: String): Date? =
        try { SimpleDateFormat(format, Locale.ENGLISH).parse(date) } catch (e: Exception) { null }

    /**
     * A new SimpleDateFormat is made per call because that class is not thread-safe;
     * Locale.ENGLISH keeps month names and digits English. parse turns any failure into null,
     * which the callers below map to "", false or 0. The parser is lenient by default, so an
     * out-of-range day rolls over into the next month instead of failing.
     */
    private fun format(format: String, date: Date): String = SimpleDateFormat(format, Locale.ENGLISH).format(date)

    /**
     * An empty or unmatched input gives "".
     */
    fun getFormattedDate(inFormat: String, outFormat: String, date: String?): String =
        parse(inFormat, date ?: "")?.let { format(outFormat, it) } ?: ""

    /** "12th Jan 2021". */
    fun getFormattedDateWithSuffix(inFormat: String, date: String?): String {
        val parsed = parse(inFormat, date ?: "") ?: return ""
        val day = Calendar.getInstance().apply { time = parsed }.get(Calendar.DAY_OF_MONTH)
        // Days 1, 21 and 31 get "st", 2 and 22 "nd", 3 and 23 "rd"; 11 to 13 and every other day
        // get "th".
        val suffix = if (day in 11..13) "th" else when (day % 10) { 1 -> "st"; 2 -> "nd"; 3 -> "rd"; else -> "th" }
        return "$day$suffix " + format("MMM yyyy", parsed)
    }

    fun getFormattedDateOrder(inFormat: String, date: String?): String = getFormattedDate(inFormat, "dd MMM yyyy", date)

    fun getFormattedDateReminder(inFormat: String, date: String?): String =
        getFormattedDate(inFormat, "dd MMM yyyy, hh:mm a", date)

    /**
     * Format of the server timestamps compared and subtracted below.
     */
    private const val SERVER_DATE_TIME = "yyyy-MM-dd HH:mm:ss"

    /** True when now is at or after start (both "yyyy-MM-dd HH:mm:ss"). */
    fun compareDates(now: String, start: String): Boolean {
        // Equal times count as started; either string failing to parse gives false.
        val n = parse(SERVER_DATE_TIME, now) ?: return false
        val s = parse(SERVER_DATE_TIME, start) ?: return false
        return !n.before(s)
    }

    /** Milliseconds from now to end, never negative. */
    fun getTimeInMillis(now: String, end: String): Long {
        // An end already passed gives 0, as does either string failing to parse.
        val n = parse(SERVER_DATE_TIME, now) ?: return 0
        val e = parse(SERVER_DATE_TIME, end) ?: return 0
        return maxOf(0L, e.time - n.time)
    }

    /** "2d 03h 15m 20s". */
    fun getTwoDateDifference(context: Context?, millis: Long): String {
        // Example: 184,520,000 ms gives "2d 03h 15m 20s"; days are neither padded nor capped.
        val days = TimeUnit.MILLISECONDS.toDays(millis)
        val hours = TimeUnit.MILLISECONDS.toHours(millis) % 24
        val minutes = TimeUnit.MILLISECONDS.toMinutes(millis) % 60
        val seconds = TimeUnit.MILLISECONDS.toSeconds(millis) % 60
        return String.format(Locale.ENGLISH, "%dd %02dh %02dm %02ds", days, hours, minutes, seconds)
    }

    /** True for a "dd-MM-yyyy" date that is today or earlier. */
    fun compareDatesForDob(date: String): Boolean {
        // A date of birth parses to midnight, which is not after now, so today counts; a future or
        // unparseable date gives false.
        val dob = parse("dd-MM-yyyy", date) ?: return false
        return !dob.after(Date())
    }
    //endregion

    //region=======================Views
    fun showSnackBar(context: Context?, message: String?, view: View?) {
        // A null view shows nothing. The snackbar is built now, and SnackBarRunnable is posted to
        // the view's message queue, so it runs after the current work on the main thread.
        if (view == null) return
        val snackBar = TSnackbar.make(view, message ?: "", TSnackbar.LENGTH_LONG)
        view.post(SnackBarRunnable(snackBar))
    }

    fun hideKeyboard(activity: Activity?) {
        // Falls back to the window's decor view when nothing has focus; any view of the window
        // gives the same window token.
        val view = activity?.currentFocus ?: activity?.window?.decorView ?: return
        hideKeyboardView(activity, view)
    }

    fun hideKeyboardView(context: Context?, view: View?) {
        if (context == null || view == null) return
        (context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
            .hideSoftInputFromWindow(view.windowToken, 0)
    }

    /** The back arrow points the other way for right-to-left text. */
    fun setBackArrowColor(activity: Activity?, ivArrow: ImageView?, linBackArrow: View?) {
        if (activity == null) return
        ivArrow?.setColorFilter(ContextCompat.getColor(activity, R.color.primary_text_color))
        // Rotation is 0 for English and 180 for any other language.
        ivArrow?.rotation = if (isEnglishLanguage(activity)) 0f else 180f
        linBackArrow?.visibility = View.VISIBLE
    }

    fun loadImagesUsingGlide(context: Context?, url: String?, imageView: ImageView?) {
        // Glide refuses loads for a destroyed activity, so the load is skipped then, as it is for
        // a null context or view.
        if (context == null || imageView == null || (context is Activity && context.isDestroyed)) return
        Glide.with(context).load(url).placeholder(R.drawable.ic_placeholder_product).into(imageView)
    }

    fun loadImageWithOutPlaceHolder(context: Context?, url: String?, imageView: ImageView?) {
        if (context == null || imageView == null || (context is Activity && context.isDestroyed)) return
        Glide.with(context).load(url).into(imageView)
    }

    fun setHtmlTexview(html: String?): CharSequence = HtmlCompat.fromHtml(html ?: "", HtmlCompat.FROM_HTML_MODE_LEGACY)

    /** HTML page in the app's font and text direction. */
    fun getWebViewData(context: Context?, html: String?): String {
        // Text direction follows the language, and the style caps images at the page width and
        // breaks long words. The html is inserted as is, without escaping.
        val dir = if (isEnglishLanguage(context)) "ltr" else "rtl"
        return "<html dir=\"$dir\"><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">" +
                "<style>body{font-family:sans-serif;color:#333333;margin:0;padding:8px;word-wrap:break-word;}" +
                "img{max-width:100%;height:auto;}</style></head><body>" + (html ?: "") + "</body></html>"
    }

    fun getWebViewDataForProductDetail(context: Context?, html: String?): String =
        getWebViewData(context, "<div style=\"font-size:90%\">" + (html ?: "") + "</div>")

    /** One "Label: value" line for each non-empty part. */
    fun getFormattedAddressForListingWithLabel(
        context: Context, notes: String?, flat: String?, floor: String?, building: String?, avenue: String?,
        street: String?, block: String?, area: String?, governorate: String?, country: String?
    ): CharSequence {
        // Fixed order with notes last; blank parts are dropped and the rest trimmed. Example: flat
        // "3 ", floor "" and area "X" give two lines, flat then area, and all blank parts give "".
        val parts = listOf(
            R.string.address_label_flat to flat, R.string.address_label_floor to floor,
            R.string.address_label_building to building, R.string.address_label_avenue to avenue,
            R.string.address_label_street to street, R.string.address_label_block to block,
            R.string.address_label_area to area, R.string.address_label_governorate to governorate,
            R.string.address_label_country to country, R.string.address_label_notes to notes
        )
        return parts.filter { !it.second.isNullOrBlank() }
            .joinToString("\n") { context.getString(it.first) + ": " + it.second!!.trim() }
    }

    /**
     * Asks for fine and coarse location with request code 1, which the activity's permission
     * callback receives.
     */
    fun requestLocationPermission(activity: Activity) {
        ActivityCompat.requestPermissions(
            activity,
            arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION), 1
        )
    }

    /** Label with New over Out of stock over Discount, as the product cards show it. */
    fun showBadge(context: Context?, isNew: Int?, isSaleable: Int?, finalPrice: String?, regularPrice: String?, label: TextView) {
        val english = isEnglishLanguage(context)
        // The first matching case wins, so a new product that is out of stock shows New. A null
        // isSaleable is not 1, so it shows Out of stock. Each label has separate English and
        // Arabic backgrounds.
        val (text, background) = when {
            isNew == 1 -> R.string.new_label to if (english) R.drawable.bg_label_new else R.drawable.bg_label_new_ar
            isSaleable != 1 -> R.string.out_of_stock to
                    if (english) R.drawable.bg_label_out_of_stock else R.drawable.bg_label_out_of_stock_ar
            getDiscountedPrice(finalPrice, regularPrice) > 0 -> R.string.discount_label to
                    if (english) R.drawable.bg_label_discount else R.drawable.bg_label_discount_ar
            else -> {
                label.visibility = View.GONE
                return
            }
        }
        label.visibility = View.VISIBLE
        label.setText(text)
        label.setBackgroundResource(background)
    }

    fun showCustomBadge(context: Context?, customMade: Int?, label: TextView) {
        // Only a value of exactly 1 shows the label; null hides it.
        label.visibility = if (customMade == 1) View.VISIBLE else View.GONE
    }

    /** An unavailable product shows "Notify me" instead of its price row. */
    fun showNotifyMe(context: Context?, isSaleable: Int?, isNotify: Int?, notify: TextView, linPrice: LinearLayout) {
        // Example: isSaleable 1 with isNotify null still shows Notify me, since null is not 0,
        // while isSaleable null with isNotify 0 shows the price.
        if (isSaleable == 0 || isNotify != 0) {
            notify.visibility = View.VISIBLE
            linPrice.visibility = View.GONE
            notify.setText(R.string.notify_me)
        } else {
            notify.visibility = View.GONE
            linPrice.visibility = View.VISIBLE
        }
    }
    //endregion

    //region=======================Dialogs
    private fun customAlert(activity: Activity, title: String?, message: String, positive: String, negative: String?): Pair<AlertDialog, View> {
        // Shared by the three alert helpers, which attach the click listeners after this returns
        // the dialog, already shown, and its view. Back and outside taps never close it.
        val view = LayoutInflater.from(activity).inflate(R.layout.alert_dialog_custom, null)
        val dialog = AlertDialog.Builder(activity).setView(view).create()
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        val txtTitle = view.findViewById<TextView>(R.id.txtAlertTitle)
        val txtNegative = view.findViewById<TextView>(R.id.txtNegative)
        txtTitle.text = title ?: ""
        txtTitle.visibility = if (title.isNullOrEmpty()) View.GONE else View.VISIBLE
        view.findViewById<TextView>(R.id.txtAlertMessage).text = message
        view.findViewById<TextView>(R.id.txtPositive).text = positive
        txtNegative.text = negative ?: ""
        // A null negative hides that button and the divider, and weightSum 1 lets the positive
        // button fill the row; an empty title is hidden too.
        txtNegative.visibility = if (negative == null) View.GONE else View.VISIBLE
        view.findViewById<View>(R.id.viewVerticalDivLine).visibility = txtNegative.visibility
        view.findViewById<LinearLayout>(R.id.linButtons).weightSum = if (negative == null) 1f else 2f
        txtTitle.typeface = fontBold
        view.findViewById<TextView>(R.id.txtAlertMessage).typeface = fontRegular
        view.findViewById<TextView>(R.id.txtPositive).typeface = fontButton
        txtNegative.typeface = fontButton
        dialog.show()
        // The width is 230 design units through getDimension, e.g. 776 px on a 1080-wide screen.
        dialog.window?.setLayout(getDimension(activity, 230), ViewGroup.LayoutParams.WRAP_CONTENT)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        return dialog to view
    }

    fun showAlert(activity: Activity, title: String, message: String, positive: String, negative: String, listener: AlertDialogInterface) {
        val (dialog, view) = customAlert(activity, title, message, positive, negative)
        view.findViewById<TextView>(R.id.txtPositive).setOnClickListener(AlertConfirmListener(dialog, listener))
        view.findViewById<TextView>(R.id.txtNegative).setOnClickListener(AlertDismissListener(dialog))
    }

    fun alertWithOneButton(activity: Activity, message: String) {
        val (dialog, view) = customAlert(activity, null, message, activity.getString(R.string.alert_ok), null)
        view.findViewById<TextView>(R.id.txtPositive).setOnClickListener(AlertOneButtonListener(dialog))
    }

    /** OK closes the dialog and the screen behind it. */
    fun alertFinishOnOk(activity: Activity, message: String) {
        val (dialog, view) = customAlert(activity, null, message, activity.getString(R.string.alert_ok), null)
        view.findViewById<TextView>(R.id.txtPositive).setOnClickListener(AlertFinishOnOkListener(dialog, activity))
    }

    private fun showProgressDialog(activity: Activity) {
        // Dismisses any earlier dialog first, so the shared field never loses track of one that is
        // still showing.
        hideProgressDialog()
        val dialog = Dialog(activity, R.style.MyTheme)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(LayoutInflater.from(activity).inflate(R.layout.dialog_loading, null))
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        dialog.show()
        progressDialog = dialog
    }

    fun hideProgressDialog() {
        // Does nothing when no dialog is showing.
        progressDialog?.dismiss()
        progressDialog = null
    }
    //endregion

    //region=======================Notify me
    /** Form for name, e-mail and phone (pre-filled for a signed-in user); submit sends notifyUser. */
    fun showNotifyMeDialog(context: Context, productId: Int, view: View?, listener: AddRemoveInterface) {
        // The context must be an Activity, or this cast throws ClassCastException.
        val activity = context as Activity
        val dialogView = LayoutInflater.from(activity).inflate(R.layout.dialog_notify_me, null)
        val dialog = Dialog(activity)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(dialogView)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        val relMainHolder = dialogView.findViewById<RelativeLayout>(R.id.relMainHolder)
        val edtFullName = dialogView.findViewById<TextInputEditText>(R.id.edtFullName)
        val edtEmail = dialogView.findViewById<TextInputEditText>(R.id.edtEmail)
        val edtContactNumber = dialogView.findViewById<TextInputEditText>(R.id.edtContactNumber)
        val ilFullName = dialogView.findViewById<TextInputLayout>(R.id.ilFullName)
        val ilEmail = dialogView.findViewById<TextInputLayout>(R.id.ilEmail)
        val ilContactNumber = dialogView.findViewById<TextInputLayout>(R.id.ilContactNumber)
        val txtSubmit = dialogView.findViewById<TextView>(R.id.txtSubmit)

        // Missing preferences read as "", so a signed-out user gets empty fields.
        edtFullName.setText(getStringFromSharedPref(activity, Constants.PREFS_USER_FULL_NAME))
        edtEmail.setText(getStringFromSharedPref(activity, Constants.PREFS_USER_EMAIL))
        edtContactNumber.setText(getStringFromSharedPref(activity, Constants.PREFS_USER_PHONE))
        dialogView.findViewById<TextView>(R.id.txtNotifyTitle).typeface = fontBold
        txtSubmit.typeface = fontButton
        for (edt in listOf(edtFullName, edtEmail, edtContactNumber)) edt.typeface = fontRegular

        edtFullName.onFocusChangeListener = NotifyFullNameFocusListener(
            edtFullName, ilFullName, activity, dialogView.findViewById(R.id.viewDivLineFullName))
        edtEmail.onFocusChangeListener = NotifyEmailFocusListener(
            edtEmail, ilEmail, activity, dialogView.findViewById(R.id.viewDivLineEmail))
        edtContactNumber.onFocusChangeListener = NotifyContactNumberFocusListener(
            edtContactNumber, ilContactNumber, activity, dialogView.findViewById(R.id.viewDivLineContactNumber))
        // Submit receives the three fields, the dialog and the product id; this method only shows
        // the dialog and never dismisses it.
        txtSubmit.setOnClickListener(NotifyMeClickListener(
            edtFullName, activity, relMainHolder, edtEmail, dialog, productId, edtContactNumber, listener))
        dialogView.findViewById<ImageView>(R.id.imgClose).setOnClickListener(NotifyDismissListener(dialog))

        dialog.show()
        // The width is set after show(), at 290 design units.
        dialog.window?.setLayout(getDimension(activity, 290), ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    /** [view] is the form's own holder, gone once the form closes, so the answer's messages go on the screen. */
    fun notifyUser(activity: Activity, productId: Int, email: String, name: String, phone: String, view: View, listener: AddRemoveInterface) {
        val screen = activity.findViewById<View>(android.R.id.content)
        // Replaces any progress dialog already showing through the shared field.
        showProgressDialog(activity)
        // The URL is NotifyMeWs plus the language code plus the store and currency suffix, and the
        // product id travels as a String.
        apiService.notifyMe(
            WebServices.NotifyMeWs + getLanguage(activity) + getCountryCurrencyForUrl(activity),
            NotifyRequestModel(productId.toString(), getUserID(activity), email, phone, name)
        ).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe(NotifyUserResponseConsumer(listener, activity, screen), NotifyUserErrorConsumer(activity, screen, listener))
    }
    //endregion

    //region=======================Wishlist
    /** Adds or removes on the server; on success the local wishlist table follows (see WishlistAddRemoveConsumer). */
    fun addOrRemoveWishlist(
        activity: Activity, isAdd: Boolean, productId: Int, brand: String?, name: String?, finalPrice: String?,
        view: View, listener: AddRemoveInterface
    ) {
        // Each call replaces the shared DBHelper, built on the application context so it does not
        // hold the activity.
        productDbHelper = DBHelper(activity.applicationContext)
        val suffix = getLanguage(activity) + getCountryCurrencyForUrl(activity)
        // Adding sends the user id as a String; deleting sends it as an Int through getUserIdInt,
        // so an empty id becomes 0 there.
        val request = if (isAdd) {
            apiService.addToWishList(WebServices.AddToWishlistWs + suffix, AddToWishListRequestModel(productId, getUserID(activity)))
        } else {
            apiService.deleteFromWishlist(WebServices.DeleteFromWishlistWs + suffix,
                DeleteFromWishlistRequestModel(getUserIdInt(activity), productId))
        }
        // A null name, brand or price reaches the consumer as "".
        request.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
            WishlistAddRemoveConsumer(productId, isAdd, activity, name ?: "", brand ?: "", finalPrice ?: "", listener, view),
            WishlistErrorConsumer(activity, view, listener)
        )
    }
    //endregion
}

package com.lanrevan.myathath.shop

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.lanrevan.myathath.R
import com.lanrevan.myathath.Shop
import com.lanrevan.myathath.helper.Constants
import com.lanrevan.myathath.helper.Global
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.net.HttpURLConnection
import java.net.URL

/** The shop jobs' test helpers: a fresh signed-in buyer, data set up as the buyer's other device would, screens and results. */
object Buyer {
    /** POSTs [body] as JSON to the backend's [path] under /api/v1/ and returns its answer. */
    fun api(path: String, vararg body: Pair<String, Any?>): JsonObject {
        val c = URL("http://127.0.0.1:${Shop.backend.port()}/api/v1/$path").openConnection() as HttpURLConnection
        c.requestMethod = "POST"
        c.doOutput = true
        c.setRequestProperty("Content-Type", "application/json")
        c.outputStream.use { it.write(Gson().toJson(mapOf(*body)).toByteArray()) }
        return JsonParser.parseString(c.inputStream.reader().readText()).asJsonObject
    }

    /** Registers a new account in the Kuwait store and signs it in; returns its id. */
    fun newBuyer(wallet: Double = 0.0): Int {
        val email = "b${System.nanoTime()}@shop.example"
        val id = api("register", "email" to email, "password" to "secret1", "name" to "Test Buyer")["data"].asJsonObject["id"].asInt
        Shop.backend.user(id).addProperty("wallet", wallet)
        Shop.signIn(email)
        Global.saveStringInSharedPref(Shop.app, Constants.PREFS_COUNTRY_CODE, "KW")
        return id
    }

    fun addAddress(uid: Int, name: String, areaId: Int = 1) = api("add-address", "userId" to uid, "name" to name, "mobileNumber" to "55512345",
        "countryId" to 9, "stateId" to 1, "areaId" to areaId, "blockId" to 1, "street" to "Main St")

    fun addToCart(uid: Int, productId: Int, qty: Int = 1) = api("add-to-cart", "userId" to uid, "products" to "$productId", "quantity" to "$qty")

    /** The activity the app started last, launched, with the intent it was started by. */
    fun next(): Pair<Intent, Activity> {
        assertTrue("a screen was started", Shop.settle { shadowOf(Shop.app).peekNextStartedActivity() != null })
        val intent = shadowOf(Shop.app).peekNextStartedActivity()
        return intent to Shop.next()
    }

    /** Hands the result [callee] finished with back to [caller], which started it with [request]. */
    fun back(caller: Activity, request: Intent, callee: Activity) {
        assertTrue("${callee.javaClass.simpleName} finished", Shop.settle { callee.isFinishing })
        shadowOf(caller).receiveResult(request, shadowOf(callee).resultCode, shadowOf(callee).resultIntent)
    }

    fun seen(a: Activity, vararg text: String) = Shop.settle { Shop.texts(a).let { t -> text.all { x -> t.any { it.contains(x) } } } }

    fun string(id: Int, vararg args: Any) = Shop.app.getString(id, *args)

    /** Clicks the clickable view that holds the text [text] (a row, a button label). */
    fun click(root: View, text: String) {
        fun find(v: View): TextView? = if (v is TextView && v.text.toString() == text && v.isShown) v
            else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        assertTrue("'$text' shows", Shop.settle { find(root) != null })
        var v: View = find(root)!!
        while (!v.hasOnClickListeners()) v = v.parent as View
        v.performClick()
        Shop.settle(300)
    }

    fun click(a: Activity, text: String) = click(a.window.decorView, text)

    /** Plays the payment page as its user would: follows its [link] ("pay" or "cancel") and hands where the page goes to the screen's WebViewClient. */
    fun pay(web: Activity, link: String) {
        val view = web.findViewById<WebView>(R.id.wvPayment)
        val page = URL(shadowOf(view).lastLoadedUrl).readText()
        var target = Regex("id=\"$link\" href=\"([^\"]+)\"").find(page)!!.groupValues[1]
        if (link == "pay") target = (URL(target).openConnection() as HttpURLConnection).apply { instanceFollowRedirects = false }.getHeaderField("Location")
        shadowOf(view).webViewClient.shouldOverrideUrlLoading(view, target)
    }

    /** The dialog shown last: its texts, and a click on [text] in it. */
    fun dialog(text: String? = null): List<String> {
        val d = ShadowDialog.getLatestDialog()
        val t = Shop.texts(d.window!!.decorView)
        if (text != null) click(d.window!!.decorView, text)
        return t
    }
}

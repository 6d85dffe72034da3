package com.lanrevan.myathath

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Looper
import android.os.Parcel
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.lanrevan.myathath.backend.Backend
import com.lanrevan.myathath.helper.Constants
import com.lanrevan.myathath.helper.Global
import com.lanrevan.myathath.home.activity.HomeActivity
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.net.HttpURLConnection
import java.net.URL
import java.time.Duration

/** Shared by the job tests: the in-process backend, the main looper, accounts, screens, texts, dialogs and results. */
object Shop {
    private val server: Backend by lazy { Backend.start(0) }

    /**
     * The replacement server of this Robolectric sandbox (tests with other shadows get a sandbox, and so a server, of
     * their own); each use points the app's myathath.server setting at it.
     */
    val backend: Backend get() = server.also { System.setProperty("myathath.server", "http://127.0.0.1:${it.port()}") }

    val app get() = ApplicationProvider.getApplicationContext<android.app.Application>()

    /** Runs the main looper (and its clock) until [done] holds, letting the Rx io threads answer. */
    fun settle(maxMs: Long = 8000, done: () -> Boolean = { false }): Boolean {
        val end = System.currentTimeMillis() + maxMs
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (done()) return true
            Thread.sleep(10)
        }
        return done()
    }

    fun <A : Activity> launch(type: Class<A>, intent: Intent = Intent(app, type)): A {
        backend
        return Robolectric.buildActivity(type, intent.setClass(app, type)).setup().get()
    }

    /** Waits for the screen the app starts next and takes its intent. */
    fun started(): Intent {
        if (shadowOf(app).peekNextStartedActivity() == null) settle { shadowOf(app).peekNextStartedActivity() != null }
        return shadowOf(app).nextStartedActivity ?: error("no activity was started")
    }

    /** Starts the activity the app asked for next, as Android would, and returns it (its intent is the request). */
    fun next(): Activity {
        val intent = started()
        @Suppress("UNCHECKED_CAST")
        return launch(Class.forName(intent.component!!.className) as Class<Activity>, intent)
    }

    /** The simple name of the screen an intent opens. */
    fun Intent.screen() = component?.className?.substringAfterLast('.')

    /** Hands the result [callee] finished with back to [caller], which started it; the data travels parcelled, as on a device. */
    fun returnTo(caller: Activity, callee: Activity) {
        assertTrue("${callee.javaClass.simpleName} finished", settle { callee.isFinishing })
        val data = shadowOf(callee).resultIntent?.let {
            val p = Parcel.obtain()
            try {
                it.writeToParcel(p, 0)
                p.setDataPosition(0)
                Intent.CREATOR.createFromParcel(p).apply { setExtrasClassLoader(caller.classLoader) }
            } finally { p.recycle() }
        }
        shadowOf(caller).receiveResult(callee.intent, shadowOf(callee).resultCode, data)
        settle(300)
    }

    /** POSTs [body] as JSON to the backend's [path] under /api/v1/ (as the user's other device would) and returns its answer. */
    fun api(path: String, vararg body: Pair<String, Any?>): JsonObject {
        val c = URL("http://127.0.0.1:${backend.port()}/api/v1/$path").openConnection() as HttpURLConnection
        c.requestMethod = "POST"
        c.doOutput = true
        c.setRequestProperty("Content-Type", "application/json")
        c.outputStream.use { it.write(Gson().toJson(mapOf(*body)).toByteArray()) }
        return JsonParser.parseString(c.inputStream.reader().readText()).asJsonObject
    }

    /** Signs a seeded account in: the preferences the login screen stores on success. */
    fun signIn(email: String = "demo@shop.example") {
        backend
        val user = backend.user(email)
        Global.saveStringInSharedPref(app, Constants.PREFS_isUSER_LOGGED_IN, "yes")
        Global.saveStringInSharedPref(app, Constants.PREFS_USER_ID, user.get("id").asString)
        Global.saveStringInSharedPref(app, Constants.PREFS_USER_EMAIL, email)
        Global.saveStringInSharedPref(app, Constants.PREFS_USER_FULL_NAME, user.get("name").asString)
    }

    /** Registers a new account (password "secret12") and, unless told not to, signs it in; returns its id. */
    fun freshUser(name: String = "Test User", signIn: Boolean = true): Int {
        val email = "u${System.nanoTime()}@shop.example"
        val id = api("register", "email" to email, "password" to "secret12", "name" to name)["data"].asJsonObject["id"].asInt
        if (signIn) signIn(email)
        return id
    }

    fun email(uid: Int): String = backend.user(uid)["email"].asString

    fun addAddress(uid: Int, name: String = "Home") = api("add-address", "userId" to uid, "name" to name, "mobileNumber" to "55512345",
        "countryId" to 9, "stateId" to 1, "areaId" to 1, "blockId" to 1, "street" to "Main St")

    fun addToCart(uid: Int, productId: Int, qty: Int = 1) = api("add-to-cart", "userId" to uid, "products" to "$productId", "quantity" to "$qty")

    /** A gift registry of [uid] holding [products]; returns its id. */
    fun registry(uid: Int, title: String, vararg products: Int): Int {
        val id = api("create-big-list", "titleAr" to title, "titleEn" to title, "userId" to uid)["data"].asJsonArray.last().asJsonObject["id"].asInt
        for (p in products) api("add-to-big-list", "bigListId" to id, "productId" to p, "userId" to uid)
        return id
    }

    fun bigList(id: Int): JsonObject = backend.bigLists.first { it["id"].asInt == id }

    fun welcomed() = Global.saveStringInSharedPref(app, Constants.PREFS_IS_WELCOME_SHOWN, "yes")

    fun pref(key: String) = Global.getStringFromSharedPref(app, key)

    /** The home page of a returning user, its rows loaded from the backend (or routing a link when [rows] is false). */
    fun home(intent: Intent = Intent(), rows: Boolean = true): HomeActivity {
        welcomed()
        val h = launch(HomeActivity::class.java, intent)
        assertTrue("home rows: ${texts(h)}", !rows || settle { texts(h).any { it.equals("Best sellers", true) } })
        return h
    }

    /** Taps row [pos] of the drawer list (0 is the header) and lets the delayed switch run. */
    fun drawer(h: HomeActivity, pos: Int) {
        h.findViewById<ListView>(R.id.lvLeftDrawerMenu).performItemClick(null, pos, 0)
        settle(700)
    }

    /** Taps "Explore" on the home row titled [title]. */
    fun explore(h: HomeActivity, title: String) {
        var v: View = find(h.window.decorView, title)!!
        while (v.findViewById<View>(R.id.tvExplore) == null) v = v.parent as View
        v.findViewById<View>(R.id.tvExplore).performClick()
    }

    /** The texts a user sees in [root]. */
    fun texts(root: View): List<String> = when {
        !root.isShown -> emptyList()
        root is TextView -> listOf(root.text.toString()).filter { it.isNotBlank() }
        root is ViewGroup -> (0 until root.childCount).flatMap { texts(root.getChildAt(it)) }
        else -> emptyList()
    }

    fun texts(activity: Activity) = texts(activity.window.decorView)

    fun shownFragments(activity: Activity) = (activity as? FragmentActivity)?.supportFragmentManager
        ?.fragments?.filter { it.isVisible }?.map { it.javaClass.simpleName } ?: emptyList()

    fun views(v: View): List<View> = listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { views(v.getChildAt(it)) } else emptyList()

    /** The shown text view reading [text] under [root]. */
    fun find(root: View, text: String): TextView? = views(root).filterIsInstance<TextView>().firstOrNull { it.isShown && it.text.toString() == text }

    fun dialogs() = ShadowDialog.getShownDialogs().filter { it.isShowing }

    /** Waits until [root], with any dialog over it, shows each of [text]; fails with what it shows instead. */
    fun sees(root: View, vararg text: String): Boolean {
        fun seen() = texts(root) + dialogs().flatMap { texts(it.window!!.decorView) }
        assertTrue("${text.toList()} not in ${seen()}", settle { seen().let { s -> text.all { t -> s.any { it.contains(t) } } } })
        return true
    }

    fun sees(a: Activity, vararg text: String) = sees(a.window.decorView, *text)

    /** Taps the view, or the nearest enclosing one that reacts to taps. */
    fun tap(v: View) {
        var x: View? = v
        while (x != null && !x.hasOnClickListeners()) x = x.parent as? View
        (x ?: error("nothing to tap at $v")).performClick()
        settle(300)
    }

    /** Taps the text [text] once [root] shows it. */
    fun tap(root: View, text: String) {
        sees(root, text)
        tap(find(root, text) ?: error("'$text' is not shown in ${texts(root)}"))
    }

    fun tap(a: Activity, text: String) = tap(a.window.decorView, text)

    fun tap(a: Activity, id: Int) {
        a.findViewById<View>(id).performClick()
        settle(300)
    }

    fun type(a: Activity, id: Int, text: String) = a.findViewById<EditText>(id).setText(text)

    fun price(a: Activity, v: String): String = Global.setPriceWithCurrency(a, v)

    /** The list item (a RecyclerView child) that shows [text]. */
    fun item(root: View, text: String): View {
        sees(root, text)
        var v: View = find(root, text) ?: error("'$text' is not shown in ${texts(root)}")
        while (v.parent !is RecyclerView) v = v.parent as View
        return v
    }

    /** Row [pos] of [rv] once listed (laid out, if the screen has not been), or its child [id]. */
    fun row(rv: RecyclerView, pos: Int, id: Int = 0): View {
        if ((rv.adapter?.itemCount ?: 0) <= pos) settle(4000) { (rv.adapter?.itemCount ?: 0) > pos }
        if (rv.findViewHolderForAdapterPosition(pos) == null) {
            rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST))
            rv.layout(0, 0, 1080, rv.measuredHeight)
        }
        val v = rv.findViewHolderForAdapterPosition(pos)!!.itemView
        return if (id == 0) v else v.findViewById(id)
    }

    fun dialog(): Dialog = ShadowDialog.getLatestDialog()

    /** The view [id] of the showing dialog that holds it, once one does. */
    fun <V : View> inDialog(id: Int): V {
        fun hit() = dialogs().lastOrNull { it.findViewById<View>(id) != null }
        settle { hit() != null }
        return (hit() ?: error("no dialog with ${app.resources.getResourceEntryName(id)}")).findViewById(id)
    }

    /** Answers the showing dialog's question with its positive button. */
    fun yes() = tap(inDialog<View>(R.id.txtPositive))

    fun string(id: Int, vararg args: Any): String = app.getString(id, *args)

    /** Plays the payment page as its user would: follows its [link] ("pay" or "cancel") and hands where the page goes to the screen's WebViewClient. */
    fun pay(web: Activity, link: String) {
        val view = web.findViewById<WebView>(R.id.wvPayment)
        val page = URL(shadowOf(view).lastLoadedUrl).readText()
        var target = Regex("id=\"$link\" href=\"([^\"]+)\"").find(page)!!.groupValues[1]
        if (link == "pay") target = (URL(target).openConnection() as HttpURLConnection).apply { instanceFollowRedirects = false }.getHeaderField("Location")
        shadowOf(view).webViewClient.shouldOverrideUrlLoading(view, target)
    }
}

package com.lanrevan.myathath.lists

import android.Manifest
import android.app.Activity
import android.view.View
import android.widget.ListView
import androidx.fragment.app.FragmentPagerAdapter
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.lanrevan.myathath.R
import com.lanrevan.myathath.Shop
import com.lanrevan.myathath.home.activity.HomeActivity
import io.branch.referral.Branch
import org.json.JSONObject
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.net.HttpURLConnection
import java.net.URL

/** Helpers of the lists/profile/info job tests: accounts and setup through the backend, dialogs, rows, results. */
object Kit {
    /** POSTs (or GETs, without a body) one API call to the in-process backend. */
    fun api(path: String, body: String? = null): JsonObject {
        val c = URL("http://127.0.0.1:${Shop.backend.port()}/api/v1/$path").openConnection() as HttpURLConnection
        if (body != null) {
            c.requestMethod = "POST"; c.doOutput = true
            c.setRequestProperty("Content-Type", "application/json")
            c.outputStream.use { it.write(body.toByteArray()) }
        }
        return JsonParser.parseString(c.inputStream.reader().readText()).asJsonObject
    }

    /** Registers a new account through the backend and signs it in; returns its id. */
    fun freshUser(name: String = "Lena Test", signIn: Boolean = true): Int {
        val email = "u${System.nanoTime()}@shop.example"
        val id = api("register", """{"email":"$email","password":"secret1","name":"$name"}""")["data"].asJsonObject["id"].asInt
        if (signIn) Shop.signIn(email)
        return id
    }

    fun email(uid: Int): String = Shop.backend.user(uid).get("email").asString

    /** A default delivery address for [uid]. */
    fun address(uid: Int) = api("add-address", """{"userId":"$uid","name":"Home","mobileNumber":"5550101","countryId":
        ${Shop.backend.seed["countries"].asJsonArray[0].asJsonObject["id"]},"isDefault":1}""")

    /** A registry of [uid] holding [products]; returns its id. */
    fun registry(uid: Int, title: String, vararg products: Int): Int {
        val id = api("create-big-list", """{"titleAr":"$title","titleEn":"$title","userId":"$uid"}""")["data"].asJsonArray
            .last().asJsonObject["id"].asInt
        for (p in products) api("add-to-big-list", """{"bigListId":$id,"productId":$p,"userId":"$uid"}""")
        return id
    }

    fun list(id: Int): JsonObject = Shop.backend.bigLists.first { it["id"].asInt == id }

    fun home(): HomeActivity { Shop.welcomed(); return Shop.launch(HomeActivity::class.java) }

    /** Taps a drawer row (0 is the header) and waits for its delayed switch. */
    fun drawer(home: HomeActivity, position: Int) {
        home.findViewById<ListView>(R.id.lvLeftDrawerMenu).performItemClick(null, position, 0)
        Shop.settle(600)
    }

    fun dialogs() = ShadowDialog.getShownDialogs().filter { it.isShowing }

    /** What the user sees: the screen and any dialogs over it. */
    fun seen(a: Activity) = Shop.texts(a) + dialogs().flatMap { Shop.texts(it.window!!.decorView) }

    fun see(a: Activity, text: String) =
        assertTrue("'$text' not in ${seen(a)}", Shop.settle { seen(a).any { it.contains(text) } })

    fun str(id: Int): String = Shop.app.getString(id)

    fun <T : View> inDialog(id: Int): T = dialogs().last().findViewById(id)

    fun row(rv: RecyclerView, i: Int): View {
        Shop.settle(4000) { rv.findViewHolderForAdapterPosition(i) != null }
        return rv.findViewHolderForAdapterPosition(i)!!.itemView
    }

    /** The row of [rv] that shows [text]. */
    fun row(rv: RecyclerView, text: String): View {
        Shop.settle(4000) { (rv.adapter?.itemCount ?: 0) > 0 }
        return (0 until rv.adapter!!.itemCount).map { row(rv, it) }.first { Shop.texts(it).contains(text) }
    }

    /** The view of page [i] of a tab screen's ViewPager. */
    fun page(a: Activity, i: Int): View =
        ((a.findViewById<ViewPager>(R.id.viewPager).adapter as FragmentPagerAdapter).getItem(i)).requireView()

    /** Hands the finished [child]'s result back to [parent], as Android does. */
    fun returnTo(parent: Activity, child: Activity) =
        shadowOf(parent).receiveResult(child.intent, shadowOf(child).resultCode, shadowOf(child).resultIntent)

    const val LINK = "https://myathath.test-app.link/r1"

    /**
     * Branch's link service can't be reached here. While [action] runs, the SDK's own link cache
     * answers every short-link request with [LINK]; returns the link data the app asked for.
     */
    fun branchLink(action: () -> Unit): JSONObject {
        var asked: JSONObject? = null
        shadowOf(Shop.app).grantPermissions(Manifest.permission.INTERNET)
        val cache = Branch::class.java.getDeclaredField("linkCache_").apply { isAccessible = true }
        val real = cache.get(Branch.getInstance())
        cache.set(Branch.getInstance(), object : HashMap<Any, String>() {
            override fun containsKey(key: Any): Boolean { asked = key as JSONObject; return true }
            override fun get(key: Any) = LINK
        })
        try { action() } finally { cache.set(Branch.getInstance(), real) }
        return asked!!.getJSONObject("data")
    }

    fun started() = shadowOf(Shop.app).peekNextStartedActivity()

    /** Waits for the screen the app starts next, and starts it. */
    fun next(): Activity { Shop.settle { started() != null }; return Shop.next() }
}

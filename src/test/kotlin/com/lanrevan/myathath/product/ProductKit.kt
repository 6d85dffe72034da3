package com.lanrevan.myathath.product

import android.app.Activity
import android.content.Intent
import android.os.Parcel
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.gson.JsonObject
import com.lanrevan.myathath.R
import com.lanrevan.myathath.Shop
import com.lanrevan.myathath.product_details.activity.ProductDetailActivity
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Small helpers the product job tests share: a fresh account, finding and tapping what is shown, results between screens. */
object ProductKit {
    val be get() = Shop.backend

    /** A new account on the backend, signed in on the device; returns its id. */
    fun newUser(): Int {
        val id = synchronized(be) {
            (810000 + be.users.size).also {
                be.users.add(JsonObject().apply {
                    addProperty("id", it); addProperty("email", "shopper$it@shop.example"); addProperty("name", "Shopper $it")
                    addProperty("password", "secret1"); addProperty("phone", "55512345"); addProperty("isGuest", 0); addProperty("wallet", 0)
                })
            }
        }
        Shop.signIn("shopper$id@shop.example")
        return id
    }

    fun views(v: View): List<View> = if (v is ViewGroup) listOf(v) + (0 until v.childCount).flatMap { views(v.getChildAt(it)) } else listOf(v)

    fun find(root: View, text: String): TextView? =
        views(root).filterIsInstance<TextView>().firstOrNull { it.isShown && it.text.toString() == text }

    fun shows(root: View, text: String) = Shop.settle { find(root, text) != null }

    fun shows(a: Activity, text: String) = shows(a.window.decorView, text)

    /** Taps the view, or the nearest enclosing one that reacts to taps. */
    fun tap(v: View) {
        var x: View? = v
        while (x != null && !x.hasOnClickListeners()) x = x.parent as? View
        (x ?: error("nothing to tap at $v")).performClick()
        Shop.settle(200)
    }

    fun tap(root: View, text: String) {
        shows(root, text)
        tap(find(root, text) ?: error("'$text' is not shown in ${Shop.texts(root)}"))
    }

    fun tap(a: Activity, text: String) = tap(a.window.decorView, text)

    /** The list item (a RecyclerView child) that shows [text]. */
    fun item(root: View, text: String): View {
        shows(root, text)
        var v: View = find(root, text) ?: error("'$text' is not shown in ${Shop.texts(root)}")
        while (v.parent !is androidx.recyclerview.widget.RecyclerView) v = v.parent as View
        return v
    }

    /** The catalogue names [root] shows, in order. */
    fun names(root: View): List<String> {
        val all = be.seed.getAsJsonArray("products").map { it.asJsonObject["name"].asString }.toSet()
        return Shop.texts(root).filter { it in all }
    }

    fun str(id: Int, vararg args: Any): String = Shop.app.getString(id, *args)

    /** The showing dialog that holds the view [id], once it shows. */
    fun dialog(id: Int): View {
        fun hit() = ShadowDialog.getShownDialogs().lastOrNull { it.isShowing && it.findViewById<View>(id)?.isShown == true }
        Shop.settle { hit() != null }
        return (hit() ?: error("no dialog with ${Shop.app.resources.getResourceEntryName(id)}")).window!!.decorView
    }

    /** The intent of the screen the app started last (consumed). */
    fun started(): Intent = shadowOf(Shop.app).nextStartedActivity ?: error("no screen was started")

    /** Starts the screen the app asked for last and returns it with its intent. */
    fun open(): Pair<Activity, Intent> {
        val intent = shadowOf(Shop.app).peekNextStartedActivity() ?: error("no screen was started")
        return Shop.next() to intent
    }

    /** Hands the result [callee] set back to [caller], which started it with [intent]; the data travels parcelled, as on a device. */
    fun back(caller: Activity, intent: Intent, callee: Activity) {
        val data = shadowOf(callee).resultIntent?.let {
            val p = Parcel.obtain()
            try {
                it.writeToParcel(p, 0)
                p.setDataPosition(0)
                Intent.CREATOR.createFromParcel(p).apply { setExtrasClassLoader(caller.classLoader) }
            } finally { p.recycle() }
        }
        shadowOf(caller).receiveResult(intent, shadowOf(callee).resultCode, data)
        Shop.settle(300)
    }

    /** The loading spinner a screen showed last has gone, as a user waits for it before tapping on. */
    fun spinnerGone() = Shop.settle { ShadowDialog.getLatestDialog()?.isShowing != true }

    /** A product page as the standalone screens open it (extras productID, strName), loaded. */
    fun product(id: String, name: String): ProductDetailActivity {
        val a = Shop.launch(ProductDetailActivity::class.java, Intent().putExtra("productID", id).putExtra("strName", name))
        assertTrue("$name loaded", shows(a, str(R.string.sku, "SKU-$id")) && spinnerGone())
        return a
    }
}

package com.lanrevan.myathath.account

import android.app.Dialog
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import com.google.gson.JsonObject
import com.lanrevan.myathath.R
import com.lanrevan.myathath.Shop
import com.lanrevan.myathath.home.activity.HomeActivity
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Home, drawer, tabs and dialogs as the account/drawer tests drive them. */
object Acc {
    /** A returning user's home screen, its rows loaded from the backend. */
    fun home(): HomeActivity {
        Shop.welcomed()
        val h = Shop.launch(HomeActivity::class.java)
        Shop.settle { Shop.texts(h).any { it.equals("Best sellers", true) } }
        return h
    }

    /** A new account on the backend, signed in on the device; returns its id. */
    fun fresh(): Int {
        val id = 900000 + Shop.backend.users.size
        Shop.backend.users.add(JsonObject().apply {
            addProperty("id", id); addProperty("name", "Tess $id"); addProperty("email", "t$id@shop.example"); addProperty("password", "secret1")
        })
        Shop.signIn("t$id@shop.example")
        return id
    }

    /** Taps row [pos] of the drawer list (0 is the header) and lets the delayed switch run. */
    fun drawer(h: HomeActivity, pos: Int) {
        h.findViewById<ListView>(R.id.lvLeftDrawerMenu).performItemClick(null, pos, 0)
        Shop.settle(700)
    }

    fun click(h: HomeActivity, id: Int) {
        h.findViewById<View>(id).performClick()
        Shop.settle(300)
    }

    fun shown(h: HomeActivity) = Shop.shownFragments(h)

    fun dialog(): Dialog = ShadowDialog.getLatestDialog()

    fun yes() = dialog().findViewById<View>(R.id.txtPositive).performClick().also { Shop.settle(300) }

    fun started(): Intent? = shadowOf(Shop.app).nextStartedActivity

    fun startedClass() = started()?.screen()

    /** The simple name of the screen an intent opens. */
    fun Intent.screen() = component?.className?.substringAfterLast('.')

    /** The first view under [root] showing exactly [text]. */
    fun find(root: View, text: String): View? = when (root) {
        is TextView -> root.takeIf { it.text.toString() == text }
        is ViewGroup -> (0 until root.childCount).asSequence().mapNotNull { find(root.getChildAt(it), text) }.firstOrNull()
        else -> null
    }

    /** Taps the enclosing view [id] of the text [text], as a finger on that card would. */
    fun tap(h: HomeActivity, text: String, id: Int) {
        var v = find(h.window.decorView, text) ?: error("no \"$text\" on screen")
        while (v.id != id) v = v.parent as View
        v.performClick()
        Shop.settle(300)
    }

    fun seen(h: HomeActivity, text: String) = Shop.settle { Shop.texts(h).any { it.contains(text) } }
}

package com.lanrevan.myathath.home

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lanrevan.myathath.R
import com.lanrevan.myathath.Shop
import com.lanrevan.myathath.helper.Global
import com.lanrevan.myathath.home.activity.HomeActivity
import com.lanrevan.myathath.login.model.RegisterRequestModel
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Small view and account helpers for the start, login and home job tests. */
internal object Ui {
    fun views(v: View): List<View> = listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { views(v.getChildAt(it)) } else emptyList()

    fun text(root: View, t: String): TextView =
        views(root).filterIsInstance<TextView>().firstOrNull { it.isShown && it.text.toString() == t } ?: error("no '$t' in ${Shop.texts(root)}")

    /** Taps the text's nearest clickable view, as a finger on that text would. */
    fun tap(root: View, t: String) {
        var v: View? = text(root, t)
        while (v != null && !v.hasOnClickListeners()) v = v.parent as? View
        v!!.performClick()
    }

    fun sees(root: View, vararg t: String) = Shop.settle { Shop.texts(root).containsAll(t.toList()) }

    fun sees(a: Activity, vararg t: String) = sees(a.window.decorView, *t)

    fun started(): Intent? = shadowOf(Shop.app).peekNextStartedActivity()

    fun awaitStart() = Shop.settle { started() != null }

    fun str(id: Int): String = Shop.app.getString(id)

    fun dialog(): Dialog = ShadowDialog.getLatestDialog()

    /** The home page of a returning user, filled from the backend. */
    fun home(intent: Intent = Intent(), rows: Boolean = true): HomeActivity {
        Shop.welcomed()
        val h = Shop.launch(HomeActivity::class.java, intent)
        check(!rows || Shop.settle { Shop.texts(h).contains("Best sellers") })
        return h
    }

    fun header(h: Activity): String = h.findViewById<TextView>(R.id.txtToolbarHeader).text.toString()

    /** The screen HomeActivity shows in its frame. */
    fun shown(h: HomeActivity): View = h.supportFragmentManager.fragments.lastOrNull { it.isVisible }?.view ?: h.window.decorView

    /** What HomeActivity shows, for failure messages. */
    fun state(h: HomeActivity) = "${header(h)} ${Shop.shownFragments(h)} ${Shop.texts(shown(h))}"

    /** The home row under the given title. */
    fun row(h: HomeActivity, title: String): View {
        var v: View = text(h.window.decorView, title)
        while ((v.parent as View).id != R.id.linViewHolder) v = v.parent as View
        return v
    }

    /** The card holding this text in a row's list. */
    fun card(row: View, t: String): View {
        var v: View = text(row, t)
        while (v.parent !is RecyclerView) v = v.parent as View
        return v
    }

    /** A fresh account made through the register endpoint; returns its e-mail and id. */
    fun newUser(): Pair<String, Int> {
        Shop.backend
        val email = "u${System.nanoTime()}@shop.example"
        val r = Global.apiService.registerApi("register", RegisterRequestModel("en", 0, "Test User", email, "secret12",
            "01-01-1990", "M", "", "A", "", "1.0", "")).blockingFirst()
        return email to r.data!!.id!!
    }

    fun signedIn(): Int = newUser().let { Shop.signIn(it.first); it.second }
}

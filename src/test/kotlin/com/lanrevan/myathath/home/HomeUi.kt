package com.lanrevan.myathath.home

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lanrevan.myathath.R
import com.lanrevan.myathath.Shop
import com.lanrevan.myathath.helper.Global
import com.lanrevan.myathath.home.activity.HomeActivity
import com.lanrevan.myathath.login.activity.LoginActivity
import com.lanrevan.myathath.login.model.RegisterRequestModel
import com.lanrevan.myathath.splash.activity.SplashActivity
import kotlinx.android.synthetic.main.activity_login.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** View, screen and account helpers for the start, login and home job tests. */
internal object Ui {
    fun views(v: View): List<View> = listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { views(v.getChildAt(it)) } else emptyList()

    fun text(root: View, t: String): TextView =
        views(root).filterIsInstance<TextView>().firstOrNull { it.isShown && it.text.toString() == t } ?: error("no '$t' in ${Shop.texts(root)}")

    /** Taps the text's nearest clickable view. */
    fun tap(root: View, t: String) {
        var v: View? = text(root, t)
        while (v != null && !v.hasOnClickListeners()) v = v.parent as? View
        v!!.performClick()
    }

    fun sees(root: View, vararg t: String) = Shop.settle { Shop.texts(root).containsAll(t.toList()) }

    fun sees(a: Activity, vararg t: String) = sees(a.window.decorView, *t)

    fun started(): Intent? = shadowOf(Shop.app).peekNextStartedActivity()

    fun awaitStart() = Shop.settle { started() != null }

    fun startedName() = started()?.component?.className

    fun str(id: Int): String = Shop.app.getString(id)

    fun pref(key: String) = Global.getStringFromSharedPref(Shop.app, key)

    fun dialog() = ShadowDialog.getLatestDialog()

    /** Starts the app from the launcher and waits for the splash to open the next screen. */
    fun launcher(intent: Intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)): Intent {
        Shop.launch(SplashActivity::class.java, intent)
        check(awaitStart())
        return started()!!
    }

    fun LoginActivity.logIn(email: String, password: String) {
        edtEmailAddress.setText(email)
        edtPassword.setText(password)
        relLogin.performClick()
    }

    /** The home page of a returning user, filled from the backend (or routing a link when [rows] is false). */
    fun home(intent: Intent = Intent(), rows: Boolean = true): HomeActivity {
        Shop.welcomed()
        val h = Shop.launch(HomeActivity::class.java, intent)
        check(!rows || Shop.settle { Shop.texts(h).contains("Best sellers") })
        return h
    }

    fun header(h: Activity): String = h.findViewById<TextView>(R.id.txtToolbarHeader).text.toString()

    fun shown(h: HomeActivity): View = h.supportFragmentManager.fragments.lastOrNull { it.isVisible }?.view ?: h.window.decorView

    /** Waits until Home shows [title] in the toolbar (if given) and [texts] on its current screen. */
    fun opened(h: HomeActivity, title: String?, vararg texts: String) =
        Shop.settle { (title == null || header(h) == title) && Shop.texts(shown(h)).containsAll(texts.toList()) }
            .also { if (!it) error("${header(h)} ${Shop.shownFragments(h)} ${Shop.texts(shown(h))}") }

    fun row(h: HomeActivity, title: String): View {
        var v: View = text(h.window.decorView, title)
        while ((v.parent as View).id != R.id.linViewHolder) v = v.parent as View
        return v
    }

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

package com.lanrevan.myathath.home

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import com.lanrevan.myathath.R
import com.lanrevan.myathath.Shop
import com.lanrevan.myathath.home.activity.HomeActivity
import com.lanrevan.myathath.login.activity.LoginActivity
import com.lanrevan.myathath.splash.activity.SplashActivity
import kotlinx.android.synthetic.main.activity_login.*

/** Steps of the start, login and home job tests: the launcher, the login form, Home's toolbar and rows. */
internal object Ui {
    /** Starts the app from the launcher and returns the screen the splash opens next. */
    fun launcher(intent: Intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)): Activity {
        Shop.launch(SplashActivity::class.java, intent)
        return Shop.next()
    }

    fun LoginActivity.logIn(email: String, password: String) {
        edtEmailAddress.setText(email)
        edtPassword.setText(password)
        relLogin.performClick()
    }

    fun header(h: Activity): String = h.findViewById<TextView>(R.id.txtToolbarHeader).text.toString()

    fun shown(h: HomeActivity): View = h.supportFragmentManager.fragments.lastOrNull { it.isVisible }?.view ?: h.window.decorView

    /** Waits until Home shows [title] in the toolbar (if given) and [texts] on its current screen. */
    fun opened(h: HomeActivity, title: String?, vararg texts: String) =
        Shop.settle { (title == null || header(h) == title) && Shop.texts(shown(h)).containsAll(texts.toList()) }
            .also { if (!it) error("${header(h)} ${Shop.shownFragments(h)} ${Shop.texts(shown(h))}") }

    /** The home row titled [title]. */
    fun row(h: HomeActivity, title: String): View {
        var v: View = Shop.find(h.window.decorView, title)!!
        while ((v.parent as View).id != R.id.linViewHolder) v = v.parent as View
        return v
    }
}

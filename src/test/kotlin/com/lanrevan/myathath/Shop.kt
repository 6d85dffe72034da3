package com.lanrevan.myathath

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.test.core.app.ApplicationProvider
import com.lanrevan.myathath.backend.Backend
import com.lanrevan.myathath.helper.Constants
import com.lanrevan.myathath.helper.Global
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Shared by the job tests: the in-process backend, the main looper, screens and the signed-in user. */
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

    /** Starts the activity the app asked for last, as Android would, and returns it. */
    fun next(): Activity {
        val intent = shadowOf(app).nextStartedActivity ?: error("no activity was started")
        @Suppress("UNCHECKED_CAST")
        return launch(Class.forName(intent.component!!.className) as Class<Activity>, intent)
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

    fun welcomed() = Global.saveStringInSharedPref(app, Constants.PREFS_IS_WELCOME_SHOWN, "yes")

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
}

package com.lanrevan.myathath

import android.content.Intent
import com.lanrevan.myathath.splash.activity.SplashActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The README's start command (not a test: surefire runs it only when asked with -Dtest=StartApp).
 * Starts the replacement backend, launches the app as Android would (AppController, then the launcher
 * intent to SplashActivity), follows the screens it opens until the first one settles, and prints it.
 * -Dwelcome=yes starts as a returning user, whose first screen is the home page.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        if (System.getProperty("welcome") == "yes") Shop.welcomed()
        var shown: android.app.Activity =
            Shop.launch(SplashActivity::class.java, Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER))
        while (Shop.settle { shadowOf(Shop.app).peekNextStartedActivity() != null }) shown = Shop.next()
        Shop.settle(3000)
        println("Activity: ${shown.javaClass.name}")
        println("Fragments: ${Shop.shownFragments(shown)}")
        println("Texts:")
        Shop.texts(shown).forEach { println("  $it") }
    }
}

package com.lanrevan.myathath.app

import android.content.Intent
import com.lanrevan.myathath.Shop
import com.lanrevan.myathath.home.activity.HomeActivity
import com.lanrevan.myathath.intro.IntroSliderActivity
import com.lanrevan.myathath.splash.activity.SplashActivity
import kotlinx.android.synthetic.main.activity_intro.*
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The program's start: splash, then the intro on a fresh install; skipping it reaches the home rows. */
@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Test
    fun freshStartShowsIntroAndSkipReachesHomeRowsFromTheBackend() {
        Shop.launch(SplashActivity::class.java, Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER))
        Shop.settle { org.robolectric.Shadows.shadowOf(Shop.app).peekNextStartedActivity() != null }
        val intro = Shop.next() as IntroSliderActivity
        intro.txtSkip.performClick()
        val home = Shop.next() as HomeActivity
        assertTrue(Shop.settle { Shop.texts(home).any { it.equals("Best sellers", true) } })
    }
}

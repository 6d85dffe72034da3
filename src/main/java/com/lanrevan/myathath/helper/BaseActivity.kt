/*
 * Base activity that locks every subclass to portrait. On API 26 and later it rebuilds its base
 * context with a Locale taken from the language saved under PREFS_APP_LANG, so resources load in
 * that language.
 */
package com.lanrevan.myathath.helper

import android.content.Context
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.content.res.Resources
import android.os.Build
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import java.util.Locale

open class BaseActivity : AppCompatActivity()  {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    }

    override fun attachBaseContext(newBase: Context) {
        var context: Context = newBase
        // Below API 26 the incoming context is passed on unchanged. The saved code is lowercased
        // first, so "EN" becomes Locale("en").
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val res: Resources = newBase.resources
            val config: Configuration = res.configuration
            config.setLocale((Locale(Global.getStringFromSharedPref(this, Constants.PREFS_APP_LANG).toLowerCase())))
            context = newBase.createConfigurationContext(config)
        }
        super.attachBaseContext(context)

    }
}

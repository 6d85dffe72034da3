/*
 * Application subclass that, at process start, stores itself as a global instance, starts Firebase
 * Remote Config and several SDKs, settles the app language and registers for push notifications.
 * The language lives in SharedPreferences under PREFS_APP_LANG as "en" or "ar". changeLanguage,
 * arabicLanguage, englishLanguage and setLocale read or write that value and apply it to the
 * application Resources and to Global's fonts. The class also owns a lazily built Volley
 * RequestQueue that other code reaches through instance. MultiDex is installed in
 * attachBaseContext, which runs before onCreate.
 */
package com.lanrevan.myathath.helper

import android.app.Application
import android.content.ContentValues.TAG
import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.text.TextUtils
import android.util.DisplayMetrics
import android.util.Log
import androidx.multidex.MultiDex
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.toolbox.HurlStack
import com.android.volley.toolbox.Volley
import com.lanrevan.myathath.api_manager.WebServices
import com.facebook.FacebookSdk
import com.freshchat.consumer.sdk.Freshchat
import com.freshchat.consumer.sdk.FreshchatConfig
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.FirebaseApp
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.instabug.library.Feature
import com.instabug.library.Instabug
import com.instabug.library.invocation.InstabugInvocationEvent
import com.lanrevan.myathath.helper.events.CustomEvents
import com.pushwoosh.Pushwoosh
import com.twitter.sdk.android.core.DefaultLogger
import com.twitter.sdk.android.core.Twitter
import com.twitter.sdk.android.core.TwitterAuthConfig
import com.twitter.sdk.android.core.TwitterConfig
import io.branch.referral.Branch
import java.util.HashMap
import java.util.Locale

class AppController : Application() {
    /**
     * Backing field for requestQueue; it stays null until the getter first builds it.
     */
    private var mRequestQueue: RequestQueue? = null

    override fun onCreate() {
        super.onCreate()
        // Set before anything else so code reached during startup can use AppController.instance;
        // because it is lateinit, reading it before this line throws.
        instance = this

        initializeFirebase()

        // Facebook SDK Initialization
        FacebookSdk.sdkInitialize(this)

        //Branches Initialization
        Branch.getAutoInstance(this)
        Branch.disableDebugMode()
        Branch.disableLogging()

        // initialize the Twitter kit with debug logging
        Twitter.initialize(
            TwitterConfig.Builder(this)
                .logger(DefaultLogger(Log.DEBUG))
                .twitterAuthConfig(TwitterAuthConfig(Global.TWITTER_CONSUMER_KEY, Global.TWITTER_CONSUMER_SECRET))
                .debug(true)
                .build()
        )

        //FreshChat initialization
        val freshchatConfig = FreshchatConfig(
            Global.FRESH_DESK_APP_ID,
            Global.FRESH_DESK_APP_KEY
        )
        freshchatConfig.domain = Global.FRESH_DESK_APP_DOMAIN
        freshchatConfig.setCameraCaptureEnabled(true)
        freshchatConfig.setGallerySelectionEnabled(true)
        freshchatConfig.setResponseExpectationEnabled(true)

        Freshchat.getInstance(applicationContext).init(freshchatConfig)


        //check if there's a selected language from before
        val language: String = Global.getStringFromSharedPref(this, Constants.PREFS_APP_LANG)


        // With no saved choice, the language comes from the device, but changeLanguage flips
        // whatever was just saved. On an English device "ar" is stored, changeLanguage sees it is
        // not "en" and calls englishLanguage, which ends on "en". On any other device "en" is
        // stored, and the flip ends on "ar".
        if (language.isNullOrEmpty()){

            val locale: Locale = Locale.getDefault()
            // displayLanguage names the language in the device's display language, for example
            // "English" for English or "français" for French, so the check below matches English
            // devices.
            val lang = locale.displayLanguage // get the language of the phone

            if (lang.equals("English", ignoreCase = true)) {
                Global.saveStringInSharedPref( this, Constants.PREFS_APP_LANG, "ar")
                changeLanguage()
            } else {
                Global.saveStringInSharedPref( this, Constants.PREFS_APP_LANG, "en")
                changeLanguage()
            }


        } else {
            // A saved choice is applied as it is, with no flip: locale first, then the matching
            // fonts.
            setLocale()
            Global.setFont(Global.getStringFromSharedPref(this, Constants.PREFS_APP_LANG), this)
        }

        CustomEvents.setFirebaseAnalytics(this)

        Pushwoosh.getInstance().registerForPushNotifications()

    }

    /**
     * Registers defaults for the listed Remote Config keys so lookups have a fallback before any
     * fetch. It then fetches with a 60-second cache expiration and, when that fetch succeeds,
     * calls fetchAndActivate so fetched values become the active ones.
     */
    private fun initializeFirebase() {
        //Firebase Initialization
        FirebaseApp.initializeApp(this)
        val firebaseRemoteConfig = FirebaseRemoteConfig.getInstance()
        val configDefaults: MutableMap<String, Any> = HashMap()
        configDefaults["secret_key_live"] = ""
        configDefaults["secret_key_dev"] = ""
        configDefaults["initial_vector_dev"] = ""
        configDefaults["initial_vector_live"] = ""
        configDefaults["auth_token"] = ""
        configDefaults["update_priority"] = ""
        configDefaults["version_code"] = ""

        firebaseRemoteConfig.setDefaultsAsync(configDefaults)
        // In seconds; a fetch within this window of the last successful one may be answered from
        // the cache.
        val cacheExpiration: Long = 60

        firebaseRemoteConfig.fetch(cacheExpiration).addOnCompleteListener(

            object: OnCompleteListener<Void>{
                override fun onComplete(task: Task<Void>) {
                    if (task.isSuccessful) {
                        firebaseRemoteConfig.fetchAndActivate()

                    }
                }
            })
    }

    /**
     * Toggles the language rather than reapplying it: a saved "en" switches to Arabic, and any
     * other value, an empty one included, switches to English.
     */
    fun changeLanguage(){
        val language: String = Global.getStringFromSharedPref(this, Constants.PREFS_APP_LANG)

        if (language == "en") {
            arabicLanguage()
        } else {
            englishLanguage()
        }
    }

    /**
     * Saves "ar" and then applies it to resources and fonts; the save has to come first because
     * setLocale reads the preference.
     */
    fun arabicLanguage() {
        Global.saveStringInSharedPref( this, Constants.PREFS_APP_LANG, "ar")
        setLocale()
        Global.setFont("ar", this)

    }

    /**
     * Same steps as arabicLanguage, with "en".
     */
    fun englishLanguage() {
        Global.saveStringInSharedPref( this, Constants.PREFS_APP_LANG, "en")
        setLocale()
        Global.setFont("en", this)

    }

    /**
     * Changes the application Resources configuration in place from the saved language. Only "en"
     * gives English; every other value, an empty one included, gives Arabic.
     */
    fun setLocale(){
        val res: Resources = this.resources
        // Change locale settings in the app.
        val dm: DisplayMetrics = res.displayMetrics
        val conf: Configuration = res.configuration

        when (Global.getStringFromSharedPref(this, Constants.PREFS_APP_LANG)) {
            "en" -> {
                conf.setLocale(Locale("en"))

            }
            else -> {
                conf.setLocale(Locale("ar"))

            }
        }
        res.updateConfiguration(conf, dm)
    }

    private fun initInstaBug(){
        val locale: Locale = Locale(Global.getStringFromSharedPref(this, Constants.PREFS_APP_LANG))

        Instabug.Builder(this, Global.INSTABUG_KEY_DEBUG)
            .setInvocationEvents(InstabugInvocationEvent.SHAKE)
            .build(Feature.State.ENABLED)
        Instabug.setLocale(locale)
    }


    companion object {
        lateinit var instance: AppController
            private set
    }

    /**
     * Built on first access while mRequestQueue is null, then the same queue is returned
     * afterwards. HurlStack passes each request URL through WebServices.route before it opens the
     * connection.
     */
    val requestQueue: RequestQueue?
        get() {
            if (mRequestQueue == null) {
                // Volley requests follow the myathath.server setting too (WebServices.route).
                mRequestQueue = Volley.newRequestQueue(applicationContext, HurlStack { WebServices.route(it) })
            }
            return mRequestQueue
        }

    /**
     * Volley's cancelAll(tag) matches requests by this tag. An empty tag falls back to
     * ContentValues.TAG, so all untagged requests share one tag.
     */
    fun <T> addToRequestQueue(req: Request<T>, tag: String) {
        // set the default tag if tag is empty
        req.tag = if (TextUtils.isEmpty(tag)) TAG else tag
        requestQueue?.add(req)
    }

    override fun attachBaseContext(base: Context?) {
        super.attachBaseContext(base)
        // Lets classes load from secondary dex files on platforms without native multidex support;
        // it has to run here, before onCreate uses those classes.
        MultiDex.install(this)
    }
}

/*
 * Runs the launch screen: after a two-stage logo animation it records the push token and a screen
 * density factor, makes sure a country and currency are stored in shared preferences, then
 * forwards to the home or intro screen. Country setup runs setUpLocation, then getCurrentLocation,
 * then countryID, then setUpStore, then initializeFields. Each network step falls back to
 * setUpStore when offline or on error, so navigation happens once the chain reaches setUpStore.
 * Separately, onStart stores deferred app link and Branch deep link details in shared preferences
 * for later screens to read. KeyChecker hands values back through onUpdateNeeded, which copies
 * them into Global.
 */
package com.lanrevan.myathath.splash.activity

import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.content.pm.PackageManager.NameNotFoundException
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.util.Base64
import android.util.Log
import android.view.Window
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.Animation.AnimationListener
import android.view.animation.AnimationUtils
import android.widget.ImageView
import androidx.lifecycle.LifecycleObserver
import com.facebook.applinks.AppLinkData
import com.google.android.play.core.install.InstallStateUpdatedListener
import com.lanrevan.myathath.R
import com.lanrevan.myathath.api_manager.WebServices
import com.lanrevan.myathath.helper.BaseActivity
import com.lanrevan.myathath.helper.Constants
import com.lanrevan.myathath.helper.Global
import com.lanrevan.myathath.helper.KeyChecker
import com.lanrevan.myathath.helper.NetworkUtil
import com.lanrevan.myathath.home.activity.HomeActivity
import com.lanrevan.myathath.intro.IntroSliderActivity
import com.lanrevan.myathath.splash.model.CountryDetailResponseModel
import com.lanrevan.myathath.splash.model.CurrentLocationResponseModel
import com.pushwoosh.Pushwoosh
import io.branch.referral.Branch
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

/**
 * Acts as the KeyChecker listener itself, so the check started in initializeFields reports back to
 * onUpdateNeeded on this activity.
 */
class SplashActivity : BaseActivity(), KeyChecker.OnUpdateNeededListener, LifecycleObserver {

    /**
     * Holds only the most recent network subscription; getCurrentLocation and countryID each
     * overwrite it, and onDestroy disposes whatever it holds then.
     */
    private var disposable: Disposable? = null
    /**
     * Created in initializeFields to post the delayed navigation; onDestroy clears its queue.
     */
    private var handler: Handler? = null

    private var installStateUpdatedListener: InstallStateUpdatedListener? = null
    /**
     * Request code matched in onActivityResult; results with any other code are ignored there.
     */
    private val REQ_CODE_VERSION_UPDATE = 530

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Window features must be requested before setContentView, so this order is required.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )

        setContentView(R.layout.activity_splash)

        // Nothing else is set up here; the token, density and country steps all wait for the
        // animation chain to finish.
        animateImage()


    }

    // Zoom the logo out, then back in, before continuing with the setup
    private fun animateImage() {
        // The second animation is started only from this one's end callback, so the two run one
        // after the other rather than together.
        val myFadeInAnimation: Animation = AnimationUtils.loadAnimation(this, R.anim.zoom_out)
        myFadeInAnimation.setAnimationListener(object : AnimationListener {
            override fun onAnimationStart(p0: Animation?) {
            }

            override fun onAnimationRepeat(p0: Animation?) {
            }

            override fun onAnimationEnd(animation: Animation?) {
                val myFadeInAnimation: Animation =
                    AnimationUtils.loadAnimation(applicationContext, R.anim.zoom_in)
                myFadeInAnimation.setAnimationListener(object : AnimationListener {
                    override fun onAnimationStart(p0: Animation?) {
                    }

                    override fun onAnimationRepeat(p0: Animation?) {
                    }

                    override fun onAnimationEnd(animation: Animation?) {
                        // Runs only after both animations end, so the whole setup and navigation
                        // chain starts from this callback.
                        setUpToken()
                        setDeviceDensity()
                        setUpLocation()
                    }
                })
                findViewById<ImageView>(R.id.ivLogo).startAnimation(myFadeInAnimation)
            }
        })
        findViewById<ImageView>(R.id.ivLogo).startAnimation(myFadeInAnimation)
    }

    internal fun setUpToken() {
        // A missing Pushwoosh token is stored as an empty string, so later readers of DEVICE_TOKEN
        // never see null.
        Constants.DEVICE_TOKEN = Pushwoosh.getInstance().getPushToken() ?: ""
        println("TOKEN :::: " + Constants.DEVICE_TOKEN)
    }

    /**
     * Computes a SHA digest of each signing certificate, Base64-encodes it and logs it under
     * "KeyHash:"; if the package lookup or digest algorithm fails, the exception is swallowed and
     * nothing is logged.
     */
    fun printHashKey() {
        try {
            val info: PackageInfo = packageManager.getPackageInfo(
                packageName, PackageManager.GET_SIGNATURES
            )
            for (signature in info.signatures) {
                val md: MessageDigest = MessageDigest.getInstance("SHA")
                md.update(signature.toByteArray())
                Log.d("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT))
            }
        } catch (e: NameNotFoundException) {
        } catch (e: NoSuchAlgorithmException) {
        }
    }

    /**
     * A stored country code skips both network requests and goes straight to setUpStore; only a
     * null or empty code triggers location lookup.
     */
    internal fun setUpLocation() {
        val countryCode = Global.getStringFromSharedPref(
            this,
            Constants.PREFS_COUNTRY_CODE
        )
        if (countryCode == null || countryCode.length == 0
        ) {
            getCurrentLocation()
        } else {
            setUpStore()
        }
    }

    private fun initializeFields() {
        // Starts the KeyChecker check, which reports through onUpdateNeeded; navigation below does
        // not wait for that result.
        KeyChecker.with(this).onUpdateNeeded(this).check()

        handler = Handler()
        if (handler != null) {

            // The 100 ms delay posts navigation to the message queue; if the activity is destroyed
            // first, onDestroy removes this runnable so it never fires.
            handler!!.postDelayed(object : Runnable {
                override fun run() {

                    // Only the exact value "yes" leads to Home; empty, missing or any other value
                    // sends the user to the intro slider.
                    if (Global.getStringFromSharedPref(
                            this@SplashActivity,
                            Constants.PREFS_IS_WELCOME_SHOWN
                        )
                            .equals("yes")
                    ) {
                        val intent = Intent(this@SplashActivity, HomeActivity::class.java)
                        // A push opens the launcher; its PUSH_RECEIVE_EVENT extra goes on to Home.
                        getIntent().extras?.let { intent.putExtras(it) }
                        // CLEAR_TASK with NEW_TASK makes the target the sole activity in the task,
                        // so Back cannot return to the splash.
                        intent.flags = (Intent.FLAG_ACTIVITY_CLEAR_TASK
                                or Intent.FLAG_ACTIVITY_NEW_TASK)
                        startActivity(intent)
                        finish()
                    } else {
                        val intent = Intent(this@SplashActivity, IntroSliderActivity::class.java)
                        intent.flags = (Intent.FLAG_ACTIVITY_CLEAR_TASK
                                or Intent.FLAG_ACTIVITY_NEW_TASK)
                        startActivity(intent)
                        finish()
                    }
                    // Called after finish so the fade resources replace the default transition for
                    // this switch.
                    overridePendingTransition(R.anim.fadein, R.anim.fadeout)

                }
            }, 100)
        }
    }

    internal fun setDeviceDensity() {
        // Scales against a 320 baseline: a width of 640 gives 2.0, a width of 480 gives 1.5.
        Constants.DEVICE_DENSITY = Global.getDeviceWidthInDouble(this) / 320
    }

    // Falls back to Kuwait when no country has been stored yet
    private fun setUpStore() {
        // Reads the code again because countryID may have just stored an empty ISO; in that case
        // the defaults below overwrite every country and currency value.
        val countryCode = Global.getStringFromSharedPref(this, Constants.PREFS_COUNTRY_CODE)
        if (countryCode == null || countryCode.length == 0
        ) {
            Global.saveStringInSharedPref(this, Constants.PREFS_COUNTRY_ID, "9")
            Global.saveStringInSharedPref(this, Constants.PREFS_COUNTRY_NAME_EN, "Kuwait")
            Global.saveStringInSharedPref(this, Constants.PREFS_COUNTRY_NAME_AR, "الكويت")
            Global.saveStringInSharedPref(this, Constants.PREFS_COUNTRY_CODE, "KW")
            Global.saveStringInSharedPref(this@SplashActivity, Constants.PREFS_CURRENCY_EN, "KD")
            Global.saveStringInSharedPref(this@SplashActivity, Constants.PREFS_CURRENCY_AR, "د.ك")
            Global.saveStringInSharedPref(
                this,
                Constants.PREFS_COUNTRY_FLAG,
                WebServices.IMAGE_DOMAIN + "uploads/Img_1613132015830.png"
            )

            Global.saveStringInSharedPref(
                this@SplashActivity,
                Constants.PREFS_CURRENCY_FLAG,
                WebServices.IMAGE_DOMAIN + "uploads/Img_1613132015830.png"
            )

            Global.saveStringInSharedPref(this, Constants.PREFS_CURRENCY_STORE_CODE, "KW")
        }
        // Reached on every path through the country setup, so navigation depends on this call.
        initializeFields()

    }

    private fun getCurrentLocation() {
        // Offline, no request is made and setUpStore applies the defaults.
        if (NetworkUtil.getConnectivityStatus(this) == 0) {
            return setUpStore()
        }

        // On success the reported country code goes to countryID; on failure an empty code is
        // passed, so the detail request still runs and its result decides what is stored.
        disposable = Global.apiService.getCurrentLocation(
            "http://ip-api.com/json"
        )
            ?.subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe(Consumer<CurrentLocationResponseModel> { currentLocationResponseModel ->
                countryID(currentLocationResponseModel.countryCode)

            } /* onNext*/, Consumer<Throwable> { error ->
                countryID("")
            } /* onError*/)
    }


    private fun countryID(country_code: String?) {
        // Offline, the detail request is skipped and setUpStore decides whether defaults are
        // needed.
        if (NetworkUtil.getConnectivityStatus(this) == 0) {
            return setUpStore()
        }

        disposable = Global.apiService.countryDetail(
            "get-county-details?iso=$country_code"
        )?.subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe(Consumer<CountryDetailResponseModel> { currentLocationResponseModel ->

                if (currentLocationResponseModel?.data != null) {
                    Global.saveStringInSharedPref(
                        this,
                        Constants.PREFS_COUNTRY_ID,
                        Global.intToString(currentLocationResponseModel.data.id)
                    )
                    Global.saveStringInSharedPref(
                        this,
                        Constants.PREFS_COUNTRY_NAME_EN,
                        currentLocationResponseModel.data.nameEn ?: ""
                    )
                    Global.saveStringInSharedPref(
                        this,
                        Constants.PREFS_COUNTRY_NAME_AR,
                        currentLocationResponseModel.data.nameAr ?: ""
                    )
                    Global.saveStringInSharedPref(
                        this,
                        Constants.PREFS_COUNTRY_CODE,
                        currentLocationResponseModel.data.iso ?: ""
                    )
                    Global.saveStringInSharedPref(
                        this,
                        Constants.PREFS_CURRENCY_EN,
                        currentLocationResponseModel.data.currencyEn ?: ""
                    )
                    Global.saveStringInSharedPref(
                        this,
                        Constants.PREFS_CURRENCY_AR,
                        currentLocationResponseModel.data.currencyAr ?: ""
                    )
                    Global.saveStringInSharedPref(
                        this,
                        Constants.PREFS_COUNTRY_FLAG,
                        currentLocationResponseModel.data.flag ?: ""
                    )
                    // The same flag value is stored for both the country flag and the currency
                    // flag.
                    Global.saveStringInSharedPref(
                        this,
                        Constants.PREFS_CURRENCY_FLAG,
                        currentLocationResponseModel.data.flag ?: ""
                    )
                    // The store code is set from the ISO code, matching the default path, which
                    // stores "KW" for both.
                    Global.saveStringInSharedPref(
                        this,
                        Constants.PREFS_CURRENCY_STORE_CODE,
                        currentLocationResponseModel.data.iso ?: ""
                    )
                }

                // Runs whether or not data was present, so the flow continues into
                // initializeFields.
                setUpStore()

            } /* onNext*/, Consumer<Throwable> { error ->
                setUpStore()

            } /* onError*/)
    }

    override fun onStart() {
        // Runs on every start, so returning to this activity triggers both link lookups again.
        super.onStart()
        // getQueryParameter returns null for an absent parameter. An empty string is stored in
        // its place, and the !! checks below never throw.
        AppLinkData.fetchDeferredAppLinkData(
            this
        ) { appLinkData ->
            Log.e("SPLASH", "universal Link:" + appLinkData?.targetUri)
            if (appLinkData?.targetUri != null) {
                val uri = Uri.parse(appLinkData.targetUri?.toString())
                val targetID = uri.getQueryParameter("target_id") ?: ""
                val target = uri.getQueryParameter("target") ?: ""
                val nameEn = uri.getQueryParameter("name_en") ?: ""
                val nameAr = uri.getQueryParameter("name_ar") ?: ""
                // Records that the launch came from a deferred link; the target, id and
                // language-dependent name follow for later screens.
                Global.saveStringInSharedPref(this, "is_from_deferred", "yes")
                Global.saveStringInSharedPref(this, "deferredlink_target", target!!)
                Global.saveStringInSharedPref(this, "deferredlink_id", targetID!!)
                Global.saveStringInSharedPref(
                    this,
                    "deferredlink_name",
                    if (Global.isEnglishLanguage(this)) nameEn!! else nameAr!!
                )
            }
        }

        val branch = Branch.getInstance()


        // Branch init
        branch.initSession(
            Branch.BranchReferralInitListener { referringParams, error ->
                if (error == null) {
                    // The has check keeps getString from throwing on a missing key.
                    if (referringParams != null && referringParams.has("target_id")) {
                        val target_id = referringParams.getString("target_id")
                        if (target_id != null && target_id.isNotEmpty()) {
                            // Marks a deep link launch and stores its fields, using empty strings
                            // for any that are absent.
                            Global.saveStringInSharedPref(this, "is_from_deeplink", "yes")
                            Global.saveStringInSharedPref(
                                this,
                                "deeplink_target",
                                referringParams.optString("target", "")
                            )
                            Global.saveStringInSharedPref(
                                this,
                                "deeplink_id",
                                referringParams.optString("target_id", "")
                            )
                            Global.saveStringInSharedPref(
                                this,
                                "deeplink_name",
                                referringParams.optString("title", "")
                            )
                            Global.saveStringInSharedPref(
                                this,
                                "deeplink_creator_id",
                                referringParams.optString("creator_id", "")
                            )

                        } else {
                            // Clears every deep link key so values from an earlier launch are not
                            // reused when this session carries no target.
                            Global.saveStringInSharedPref(this, "is_from_deeplink", "")
                            Global.saveStringInSharedPref(this, "deeplink_target", "")
                            Global.saveStringInSharedPref(this, "deeplink_id", "")
                            Global.saveStringInSharedPref(this, "deeplink_creator_id", "")
                            Global.saveStringInSharedPref(this, "deeplink_name", "")
                        }
                    } else {
                        Global.saveStringInSharedPref(this, "is_from_deeplink", "")
                        Global.saveStringInSharedPref(this, "deeplink_target", "")
                        Global.saveStringInSharedPref(this, "deeplink_id", "")
                        Global.saveStringInSharedPref(this, "deeplink_creator_id", "")
                        Global.saveStringInSharedPref(this, "deeplink_name", "")
                    }
                }
            },
            intent.data,
            this // `this` is your current activity
        )
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replaces the stored intent so the delayed navigation copies extras from the newest
        // intent rather than the first one.
        setIntent(intent)
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQ_CODE_VERSION_UPDATE) {
            if (resultCode != RESULT_OK) {
                // Only a non-OK result is logged; no retry or other handling follows.
                Log.d("SPLASH", "Update flow failed! Result code: $resultCode")
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        if (handler != null) {
            // Removes the pending navigation runnable so it cannot start an activity after this
            // one is destroyed.
            if (handler != null) handler!!.removeCallbacksAndMessages(null)
        }
        if (disposable != null) {
            if (disposable != null && !disposable!!.isDisposed()) {
                // Cancels an in-flight request so its callbacks do not write preferences or
                // navigate after destruction.
                if (disposable != null) disposable!!.dispose()
            }
        }


    }

    /**
     * Called by KeyChecker; it copies the two secret keys, the two IVs, the auth header, the
     * version code and the priority into Global for other code to read, and does not compare the
     * version or act on the priority itself.
     */
    override fun onUpdateNeeded(
        secretKeyDev: String,
        secretKeyLive: String,
        ivDev: String,
        ivLive: String,
        auth: String,
        versionCode: String,
        priority: String
    ) {
        Global.SECRET_KEY_DEV = secretKeyDev
        Global.SECRET_KEY_LIVE = secretKeyLive
        Global.INITIAL_VECTOR_DEV = ivDev
        Global.INITIAL_VECTOR_LIVE = ivLive
        Global.UPDATE_PRIORITY = priority
        Global.VERSION_CODE = versionCode
        Global.AUTH_HEADER = auth
    }
}

/*
 * Holds app-wide values: device and OS details, social profile addresses, and the string keys used
 * for SharedPreferences, such as PREFS_APP_LANG, which AppController reads. Members declared var
 * can be reassigned at runtime and are seen by every reader. const and val members are fixed.
 */
package com.lanrevan.myathath.helper

import android.os.Build

object Constants {

    /**
     * Starts at 0.0 and stays there until something assigns a density.
     */
    var DEVICE_DENSITY = 0.0
    const val APP_VERSION = "1.0"
    var DEVICE_TOKEN = ""
    const val DEVICE_TYPE = "A" //A for android
    const val DEVICE_NAME = "android"
    /**
     * Read from Build once, when the Constants object is first initialized, and not on each
     * access.
     */
    val DEVICE_MODEL = Build.MODEL
    val OS_VERSION = Build.VERSION.RELEASE

    //Social Media Links
    var INSTAGRAM_LINK = "https://www.instagram.com/example.store/"
    var TWITTER_LINK = "https://twitter.com/ExampleStore"
    var FACEBOOK_LINK =  "https://www.facebook.com/ExampleStore/"


    //Shared Preferences
    var PREFS_isUSER_LOGGED_IN = "no"
    var PREFS_USER_ID = "id"
    var PREFS_USER_FULL_NAME = "full_name"
    var PREFS_USER_DOB = "date_of_birth"
    var PREFS_USER_GENDER = "gender"
    var PREFS_USER_EMAIL = "email"
    var PREFS_USER_IMAGE = "image"
    var PREFS_USER_PHONE = "phone_number"
    var PREFS_IS_WELCOME_SHOWN = "welcome_page"
    var PREFS_SOCIAL_REGISTER = "social_register_type"
    val PREFS_COUNTRY_ID = "country_id"
    val PREFS_APP_LANG = "app_language"
    val PREFS_COUNTRY_NAME_EN = "country_name_en"
    val PREFS_COUNTRY_NAME_AR = "country_name_ar"
    var PREFS_CURRENCY_EN = "currency_en"
    val PREFS_CURRENCY_AR = "currency_ar"
    val PREFS_COUNTRY_CODE = "country_code"
    val PREFS_COUNTRY_FLAG = "country_flag"
    val PREFS_CURRENCY_FLAG = "currency_flag"
    val PREFS_CURRENCY_STORE_CODE = "currency_store_code"
    val PREFS_USER_WALLET = "user_wallet"
    /**
     * The deep link and deferred link keys are compile-time constants, unlike the other keys
     * above.
     */
    const val PREFS_DEEPLINK_ID = "deeplink_id"
    const val PREFS_DEEPLINK_NAME = "deeplink_name"
    const val PREFS_DEEPLINK_TARGET = "deeplink_target"
    const val PREFS_DEEPLINK_CREATOR_ID = "deeplink_creator_id"
    const val PREFS_DEFERREDLINK_ID = "deferredlink_id"
    const val PREFS_DEFERREDLINK_NAME = "deferredlink_name"
    const val PREFS_DEFERREDPLINK_TARGET = "deferredlink_target"
    const val PREFS_isFROM_DEEPLINK = "is_from_deeplink"
    const val PREFS_isFROM_DEFERRED = "is_from_deferred"



}

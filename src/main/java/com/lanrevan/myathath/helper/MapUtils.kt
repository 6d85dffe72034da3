/*
 * Reports whether device location is switched on and holds the keys and result codes for passing
 * location data between components.
 */
package com.lanrevan.myathath.helper

import android.content.Context
import android.os.Build
import android.provider.Settings
import android.text.TextUtils

class MapUtils {
    companion object {
        fun isLocationEnabled(context: Context): Boolean {
            // On KitKat and later, the single LOCATION_MODE setting decides. If the setting is
            // missing, locationMode stays 0, which equals LOCATION_MODE_OFF, so it reports
            // disabled.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                var locationMode = 0
                try {
                    locationMode = Settings.Secure.getInt(context.contentResolver, Settings.Secure.LOCATION_MODE)
                } catch (e: Settings.SettingNotFoundException) {
                }
                return if (locationMode == Settings.Secure.LOCATION_MODE_OFF)
                    false
                else
                    true
            } else {
                // On older versions, any non-empty allowed-providers string counts as enabled.
                val locationProviders: String = Settings.Secure.getString(context.contentResolver, Settings.Secure.LOCATION_PROVIDERS_ALLOWED)
                return !TextUtils.isEmpty(locationProviders)
            }
        }
    }

    object LocationConstants {
        val SUCCESS_RESULT = 0
        val FAILURE_RESULT = 1
        val PACKAGE_NAME = "com.sample.demo.maplocation"

        /**
         * Each key is PACKAGE_NAME plus a suffix, so sender and receiver must share these
         * constants to match.
         */
        val RECEIVER = PACKAGE_NAME + ".RECEIVER"
        val RESULT_DATA_KEY = PACKAGE_NAME + ".RESULT_DATA_KEY"
        val LOCATION_DATA_EXTRA = PACKAGE_NAME + ".LOCATION_DATA_EXTRA"
        val LOCATION_DATA_AREA = PACKAGE_NAME + ".LOCATION_DATA_AREA"
        val LOCATION_DATA_CITY = PACKAGE_NAME + ".LOCATION_DATA_CITY"
        val LOCATION_DATA_STREET = PACKAGE_NAME + ".LOCATION_DATA_STREET"
        val LOCATION_DATA_COUNTRY = PACKAGE_NAME + ".LOCATION_DATA_COUNTRY"
        val LOCATION_DATA_POSTAL_CODE = PACKAGE_NAME + ".LOCATION_DATA_POSTAL_CODE"
        val LOCATION_DATA_STATE = PACKAGE_NAME + ".LOCATION_DATA_STATE"
        val LOCATION_DATA_LATITUDE = PACKAGE_NAME + ".LOCATION_DATA_LATITUDE"
        val LOCATION_DATA_LONGITUDE = PACKAGE_NAME + ".LOCATION_DATA_LONGITUDE"
    }
}

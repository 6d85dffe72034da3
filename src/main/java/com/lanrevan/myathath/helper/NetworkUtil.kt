/*
 * Maps the connectivity service's active network to one of three status constants.
 */
package com.lanrevan.myathath.helper

import android.content.Context
import android.net.ConnectivityManager

/**
 * 0 = no connection, 1 = wifi, 2 = mobile (or any other connected network).
 */
object NetworkUtil {
    const val TYPE_NOT_CONNECTED = 0
    const val TYPE_WIFI = 1
    const val TYPE_MOBILE = 2

    @Suppress("DEPRECATION")
    fun getConnectivityStatus(context: Context?): Int {
        // A null context, or a service that is not a ConnectivityManager, reports no connection.
        val manager = context?.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
            ?: return TYPE_NOT_CONNECTED
        val info = manager.activeNetworkInfo
        // A network that is still connecting also counts as not connected.
        if (info == null || !info.isConnected) return TYPE_NOT_CONNECTED
        return if (info.type == ConnectivityManager.TYPE_WIFI) TYPE_WIFI else TYPE_MOBILE
    }
}

/*
 * Serializable settings record holding support contacts, app versions and paired En/Ar texts, with
 * every field optional.
 */
package com.lanrevan.myathath.home.model

import java.io.Serializable

data class HomeSettingsModel(
    val supportEmail: String? = null,
    val supportPhone: String? = null,
    val androidAppVersion: String? = null,
    val iosAppVersion: String? = null,
    val forceUpdate: Int = 0,
    val workingTimesEn: String? = null,
    val workingTimesAr: String? = null,
    val addressEn: String? = null,
    val addressAr: String? = null,
    val notifyMsgEn: String? = null,
    val notifyMsgAr: String? = null,
    val assistanceTextEn: String? = null,
    val assistanceTextAr: String? = null,
    val bufferQuantity: Int? = null,
    val whatsappNumber: String? = null
) : Serializable

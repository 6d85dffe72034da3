/*
 * Holds one country's details, with English and Arabic names and currencies.
 */
package com.lanrevan.myathath.splash.model

/**
 * Every field defaults to null; phonecode is typed Any?, so it accepts any value.
 */
data class CountryDetailDataModel(
    
    val id: Int? = null,
    val nameEn: String? = null,
    val nameAr: String? = null,
    val flag: String? = null,
    val nicename: String? = null,
    val iso: String? = null,
    val iso3: String? = null,
    val numcode: String? = null,
    val phonecode: Any? = null,
    val currencyEn: String? = null,
    val currencyAr: String? = null,
    val isCodEnable: Int? = null,
    val hasState: Boolean? = null
)

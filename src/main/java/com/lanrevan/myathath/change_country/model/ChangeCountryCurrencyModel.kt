/*
 * Holds one currency's id, English and Arabic names and codes, rate and base flag, all nullable.
 */
package com.lanrevan.myathath.change_country.model

data class ChangeCountryCurrencyModel(
    val currencyId: Int? = null,
    val nameEn: String? = null,
    val nameAr: String? = null,
    val codeEn: String? = null,
    val codeAr: String? = null,
    val currencyRate: String? = null,
    val isBaseCurrency: Int? = null
)

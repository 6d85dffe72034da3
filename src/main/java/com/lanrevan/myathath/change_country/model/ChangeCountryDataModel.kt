/*
 * Describes one country row: ids, names, flag image reference, codes, currency details and default
 * marker, all nullable. isSelected is the only mutable field, starts false and controls the
 * adapter's tick.
 */
package com.lanrevan.myathath.change_country.model

data class ChangeCountryDataModel(
    val id: Int? = null,
    val name: String? = null,
    val flag: String? = null,
    val iso: String? = null,
    val currencyId: Int? = null,
    val countryCode: Int? = null,
    val currencyName: String? = null,
    val nameEn: String? = null,
    val nameAr: String? = null,
    val currency: ChangeCountryCurrencyModel? = null,
    val isDefault: Int? = null,
    var isSelected: Boolean? = false,
)

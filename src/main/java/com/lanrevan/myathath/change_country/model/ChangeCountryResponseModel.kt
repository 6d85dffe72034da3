/*
 * Holds a change-country reply: a status code, a message and a list of country entries.
 */
package com.lanrevan.myathath.change_country.model

import java.util.ArrayList

data class ChangeCountryResponseModel(
    val status: Int? = null,
    val message: String? = null,
    val data: ArrayList<ChangeCountryDataModel>? = null
)

/*
 * Wraps a status and message around an optional CountryDetailDataModel payload.
 */
package com.lanrevan.myathath.splash.model

data class CountryDetailResponseModel(

    val status: Int? = null,
    val message: String? = null,
    val data: CountryDetailDataModel? = null
)

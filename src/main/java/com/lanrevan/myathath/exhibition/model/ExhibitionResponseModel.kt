/*
 * Wraps a status code, a message and a nullable ArrayList of exhibition records.
 */
package com.lanrevan.myathath.exhibition.model

import java.util.ArrayList

data class ExhibitionResponseModel(
    val status: Int? = null,
    val message: String? = null,
    val data: ArrayList<ExhibitionModel>? = null
)

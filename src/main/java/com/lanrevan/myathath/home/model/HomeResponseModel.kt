/*
 * Serializable response wrapper with a status code, a message and an optional home data payload.
 */
package com.lanrevan.myathath.home.model

import java.io.Serializable

data class HomeResponseModel(
    val status: Int? = null,
    val message: String? = null,
    val data: HomeDataModel? = null
) : Serializable

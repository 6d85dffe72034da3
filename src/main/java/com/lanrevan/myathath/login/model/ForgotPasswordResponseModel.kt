/*
 * Wraps a status, message and ForgotPasswordDataModel payload, all of which default to null.
 */
package com.lanrevan.myathath.login.model

data class ForgotPasswordResponseModel(
    val status: Int? = null,
    val message: String? = null,
    val data: ForgotPasswordDataModel? = null
)

/*
 * Holds the optional token nested in ForgotPasswordResponseModel's data; it defaults to null.
 */
package com.lanrevan.myathath.login.model

data class ForgotPasswordDataModel(
    val token: String? = null
)

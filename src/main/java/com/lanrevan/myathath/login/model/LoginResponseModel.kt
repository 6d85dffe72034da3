/*
 * Wraps a login reply: status, message and an optional LoginDataModel, all nullable.
 */
package com.lanrevan.myathath.login.model

data class LoginResponseModel(
    val status: Int? = null,
    val message: String? = null,
    val data: LoginDataModel? = null
)

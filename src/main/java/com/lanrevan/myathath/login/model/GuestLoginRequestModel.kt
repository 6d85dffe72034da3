/*
 * Groups eight required strings: language, email, name, device token, type and model, and app and
 * OS versions.
 */
package com.lanrevan.myathath.login.model

data class GuestLoginRequestModel(
    val lang: String,
    val email: String,
    val name: String,
    val deviceToken: String,
    val deviceType: String,
    val deviceModel: String,
    val appVersion: String,
    val osVersion: String,
)

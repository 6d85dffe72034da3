/*
 * Carries login credentials together with device and app details; all eight properties are
 * required and non-null.
 */
package com.lanrevan.myathath.login.model

class LoginRequestModel(
    val email: String,
    val password: String,
    val deviceToken: String,
    val deviceType: String,
    val deviceModel: String,
    val appVersion: String,
    val osVersion: String,
    val lang: String,
)

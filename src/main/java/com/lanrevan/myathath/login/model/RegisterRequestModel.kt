/*
 * Holds the fields of a registration request as one immutable value, where socialRegisterType
 * stays null unless a social sign-up type is given.
 */
package com.lanrevan.myathath.login.model

data class RegisterRequestModel(
    val lang: String,
    val newsletterSubscribed: Int,
    val name: String,
    val email: String,
    val password: String,
    val dob: String,
    val gender: String,
    val deviceToken: String,
    val deviceType: String,
    val deviceModel: String,
    val appVersion: String,
    val osVersion: String,
    val socialRegisterType: String? = null,
)

/*
 * Holds the user record found in the data property of LoginResponseModel; every property is
 * nullable with a null default, so any subset of values may be absent.
 */
package com.lanrevan.myathath.login.model

/**
 * Flags such as isPhoneVerified are Int? not Boolean, dates and walletAmountTotal are strings, and
 * phoneCode and passwordResetToken are Any?, so callers convert or cast before use.
 */
data class LoginDataModel(
    val id                  : Int?    = null,
    val name                : String? = null,
    val email               : String? = null,
    val dob                 : String? = null,
    val image               : String? = null,
    val phoneCode           : Any?    = null,
    val phone               : String? = null,
    val code                : String? = null,
    val isPhoneVerified     : Int?    = null,
    val isEmailVerified     : Int?    = null,
    val isSocialRegister    : Int?    = null,
    val socialRegisterType  : String? = null,
    val deviceToken         : String? = null,
    val deviceType          : String? = null,
    val deviceModel         : String? = null,
    val appVersion          : String? = null,
    val osVersion           : String? = null,
    val pushEnabled         : Int?    = null,
    val newsletterSubscribed : Int? = null,
    val isDeleted           : Int?    = null,
    val createDate          : String? = null,
    val gender              : String? = null,
    val walletAmountTotal   : String? = null,
    val passwordExpireDate  : String? = null,
    val passwordResetToken  : Any?    = null
)

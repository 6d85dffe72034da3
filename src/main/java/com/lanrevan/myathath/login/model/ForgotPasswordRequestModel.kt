/*
 * Pairs a required email with a language string; neither can be null.
 */
package com.lanrevan.myathath.login.model

class ForgotPasswordRequestModel(
    val email: String,
    val lang: String
)

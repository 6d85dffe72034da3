/*
 * Wraps an account balance payload with a status and message, each nullable and defaulting to
 * null.
 */
package com.lanrevan.myathath.account_balance.model

import java.io.Serializable

data class AccountBalanceResponseModel(
    val status: Int? = null,
    val message: String? = null,
    val data: AccountBalanceModel? = null

):Serializable

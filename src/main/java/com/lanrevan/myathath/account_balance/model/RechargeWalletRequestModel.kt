/*
 * Holds the user ID, payment mode, amount and code for a wallet recharge, all as strings.
 */
package com.lanrevan.myathath.account_balance.model

data class RechargeWalletRequestModel(
        val userId: String,
        val payMode: String,
        val amount: String,
        val code: String
)

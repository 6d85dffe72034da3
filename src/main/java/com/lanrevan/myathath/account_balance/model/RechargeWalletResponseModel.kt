/*
 * Carries a wallet recharge reply: status, message, amounts, wallet balance and payment URLs, each
 * nullable and defaulting to null.
 */
package com.lanrevan.myathath.account_balance.model

data class RechargeWalletResponseModel(
        val status: Int? = null,
        val message: String? = null,
        val payAmount: Int? = null,
        val giftAmount: Int? = null,
        val walletAmount: String? = null,
        val paymentUrl: String? = null,
        val successUrl: String? = null,
        val errorUrl: String? = null
)

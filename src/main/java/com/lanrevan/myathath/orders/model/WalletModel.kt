/*
 * Carries three optional wallet amounts as doubles, each null when absent.
 */
package com.lanrevan.myathath.orders.model

data class WalletModel(
    val walletAmountTotal: Double? = null,
    val walletAmountApplied: Double? = null,
    val walletRemainingAmount: Double? = null,
)

/*
 * Groups wallet amounts as nullable doubles: the full total, the amount applied and the amount
 * remaining.
 */
package com.lanrevan.myathath.cart.model

import java.io.Serializable

data class CheckItemStockWalletModel(
	val walletAmountTotal: Double? = null,
	val walletAmountApplied: Double? = null,
	val walletRemainingAmount: Double? = null
):Serializable

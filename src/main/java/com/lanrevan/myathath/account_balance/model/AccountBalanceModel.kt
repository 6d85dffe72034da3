/*
 * Holds a wallet amount plus lists of gift cards and payment options; every field defaults to
 * null.
 */
package com.lanrevan.myathath.account_balance.model

import java.io.Serializable

data class AccountBalanceModel(
    val userWalletAmount: Double? = null,
    val giftCards: List<GiftCardModel>? = null,
    val paymentTypes: List<PaymentOptions>? = null

): Serializable

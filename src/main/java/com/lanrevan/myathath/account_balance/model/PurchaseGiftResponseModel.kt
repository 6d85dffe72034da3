/*
 * Pairs a required status and message with optional stock-check data from the cart package.
 */
package com.lanrevan.myathath.account_balance.model

import com.lanrevan.myathath.cart.model.CheckItemStockDataModel

data class PurchaseGiftResponseModel(
    val status: Int,
    val message: String,
    val data: CheckItemStockDataModel? = null
)

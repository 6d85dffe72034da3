/*
 * Wraps a stock-check reply: a status, a message and the nullable data payload.
 */
package com.lanrevan.myathath.cart.model

import java.io.Serializable

data class CheckItemStockResponseModel(
	val status: Int? = null,
	val message: String? = null,
	val data: CheckItemStockDataModel? = null
):Serializable

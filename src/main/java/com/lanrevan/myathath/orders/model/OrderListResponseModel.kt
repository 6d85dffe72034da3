/*
 * Wraps a list of order summaries with a response message and status code.
 */
package com.lanrevan.myathath.orders.model

import java.util.ArrayList

data class OrderListResponseModel(
    val data: ArrayList<OrderListDataModel>? = null,
    val message: String? = null,
    val status: Int? = null
)

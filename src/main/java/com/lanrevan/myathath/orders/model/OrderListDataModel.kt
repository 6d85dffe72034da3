/*
 * Holds one order's summary values and its line items, every field nullable with a null default,
 * so an instance can be built from partial data.
 */
package com.lanrevan.myathath.orders.model

import java.util.ArrayList

data class OrderListDataModel(
    val total: Double? = null,
    val orderNumber: String? = null,
    val statusId: Int? = null,
    val orderId: Int? = null,
    val isBigList: Int? = null,
    val statusColor: String? = null,
    val baseCurrencyName: String? = null,
    val items: ArrayList<ItemsDataModel>? = null,
    val status: String? = null,
    val createDate: String? = null
)

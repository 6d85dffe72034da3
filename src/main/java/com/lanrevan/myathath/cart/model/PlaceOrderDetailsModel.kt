/*
 * Holds an order's ID, number, date, status, status colour and items; every field is nullable and
 * defaults to null.
 */
package com.lanrevan.myathath.cart.model

import java.io.Serializable

/**
 * Java serialization also writes each element of items, so CheckItemStockItemModel must be
 * Serializable too.
 */
data class PlaceOrderDetailsModel(
    val orderId: Int? = null,
    val orderNumber: String? = null,
    val orderDate: String? = null,
    val items: ArrayList<CheckItemStockItemModel>? = null,
    val orderStatus: String? = null,
    val statusColor: String? = null
) : Serializable

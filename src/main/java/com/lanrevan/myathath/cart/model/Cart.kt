/*
 * Cart snapshot with id, creation date, order number and stock-check items, marked Serializable.
 */
package com.lanrevan.myathath.cart.model

import java.io.Serializable

data class Cart(val id: Int? = null,
                val createDate: String? = null,
                val orderNumber: String? = null,
                val items: ArrayList<CheckItemStockItemModel>? = null

) : Serializable

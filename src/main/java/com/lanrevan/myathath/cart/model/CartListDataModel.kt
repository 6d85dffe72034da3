/*
 * Cart listing payload holding the items plus their charge figures; every field is nullable and
 * defaults to null.
 */
package com.lanrevan.myathath.cart.model

data class CartListDataModel(
    val id: Int? = null,
    val createDate: String? = null,
    val orderNumber: String? = null,
    val items: ArrayList<CartListItemModel>? = null,
    val installationCharges: Double? = null,
    val shippingCost: String? = null,
    val vatPct: Double? = null,
    val vatCharges: Double? = null,
    val subTotal: Double? = null,
    val orderTotal: Double? = null
)

package com.lanrevan.myathath.cart.model

import java.io.Serializable

/**
 * Only selected can change after construction; it starts false.
 */
data class CheckItemStockPaymentMethods(
    val code: String? = null,
    val name: String? = null,
    val isEnable: Int? = null,
    val icon: String? = null,
    var selected: Boolean = false
) : Serializable

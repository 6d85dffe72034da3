package com.lanrevan.myathath.cart.model

import java.io.Serializable

/**
 * Only isSelected can change after construction; it starts false.
 */
data class CheckItemStockPaymentMethods(
    val code: String? = null,
    val name: String? = null,
    val isEnable: Int? = null,
    val icon: String? = null,
    var isSelected: Boolean = false
) : Serializable

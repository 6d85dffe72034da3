/*
 * Describes one gift card. isSelected is its only mutable field and starts false, so a selection
 * can be toggled on the same instance.
 */
package com.lanrevan.myathath.account_balance.model

import java.io.Serializable

data class GiftCardModel(
    val id: Int? = null,
    val name: String? = null,
    val amount: Double? = null,
    val message: String? = null,
    val image: String? = null,
    var isSelected : Boolean = false,
): Serializable

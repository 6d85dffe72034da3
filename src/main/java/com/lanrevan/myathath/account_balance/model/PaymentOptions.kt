/*
 * Describes a payment option by code, name and icon, with a mutable isSelected flag that starts
 * false.
 */
package com.lanrevan.myathath.account_balance.model

import java.io.Serializable

data class PaymentOptions(
    val code: String? =  null,
    val name: String? =  null,
    val icon : String? =  null,
    var isSelected : Boolean = false

): Serializable

/*
 * Holds the recorded fields of one payment, such as amount, mode, date and several reference
 * identifiers, each nullable.
 */
package com.lanrevan.myathath.orders.model

data class PaymentDetails(
    val amount: Double? = null,
    val auth: String? = null,
    val id: Int? = null,
    val paymentDate: String? = null,
    val paymentID: String? = null,
    val paymode: String? = null,
    val ref: String? = null,
    val result: String? = null,
    val trackId: String? = null,
    val transactionId: String? = null
)

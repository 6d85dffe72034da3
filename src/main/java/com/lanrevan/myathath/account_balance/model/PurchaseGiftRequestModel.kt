/*
 * Carries the fields of a gift purchase request. All are required and non-null, ids are passed as
 * strings, and needsDelivery is an Int.
 */
package com.lanrevan.myathath.account_balance.model

data class PurchaseGiftRequestModel(
    val userId: String,
    val payMode: String,
    val giftCardId: String,
    val recipientName: String,
    val recipientEmail: String,
    val message: String,
    val senderName: String,
    val needsDelivery: Int,
    val code: String,
    val recipientContactNumber: String,
    val shippingAddressId: String
)

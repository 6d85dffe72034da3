/*
 * Carries big list, user and shipping address ids, each defaulting to an empty string.
 */
package com.lanrevan.myathath.list_details.model

data class BigListCompleteRequestModel(
    val bigListId: String? = "",
    val userId: String? = "",
    val shippingAddressId: String? = ""
)

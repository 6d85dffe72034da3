/*
 * Carries the big list and product ids as Ints and the user id as a String; no field may be null.
 */
package com.lanrevan.myathath.product_details.model

data class AddToBigListRequestModel(
    val bigListId: Int,
    val productId: Int,
    val userId: String
)

/*
 * Response wrapper whose three fields are all non-null; data uses the member-less Data class.
 */
package com.lanrevan.myathath.product_details.model

data class AddToBigListResponseModel(
    val `data`: Data,
    val message: String,
    val status: Int
)

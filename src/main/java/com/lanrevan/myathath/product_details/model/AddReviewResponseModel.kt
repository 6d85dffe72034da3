/*
 * Wraps a status code, a message and one review's data; each field is nullable and defaults to
 * null.
 */
package com.lanrevan.myathath.product_details.model

data class AddReviewResponseModel(
    val status: Int? = null,
    val message: String? = null,
    val data: AddReviewDataModel? = null
)

/*
 * Wraps a status code, a message and an optional FeedbackDataModel; every field may be null.
 */
package com.lanrevan.myathath.contact_us.model

data class FeedbackResponseModel(
    val status: Int? = null,
    val message: String? = null,
    val data: FeedbackDataModel? = null
)

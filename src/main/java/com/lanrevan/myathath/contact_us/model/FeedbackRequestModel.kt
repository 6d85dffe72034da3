/*
 * Pairs a user id with a feedback message; both fields are required and non-null.
 */
package com.lanrevan.myathath.contact_us.model

class FeedbackRequestModel(
    val userId: String,
    val message: String
)

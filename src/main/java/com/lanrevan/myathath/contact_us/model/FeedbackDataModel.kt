/*
 * A feedback record with an optional id, name, email and message, each defaulting to null.
 */
package com.lanrevan.myathath.contact_us.model

data class FeedbackDataModel(
    val id: Int? = null,
    val name: String? = null,
    val email: String? = null,
    val message: String? = null
)

/*
 * Wraps a list of FAQ entries with a message and a status code, each nullable and defaulting to
 * null.
 */
package com.lanrevan.myathath.faq.model

class FaqResponseModel(
    val data: ArrayList<FaqItemModel>? = null,
    val message: String? = null,
    val status: Int? = null
)

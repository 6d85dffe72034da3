/*
 * Holds one review's data; every field is nullable and defaults to null, so any of them may be
 * left out when an instance is built.
 */
package com.lanrevan.myathath.product_details.model

data class AddReviewDataModel(
    val id: Int? = null,
    val name: Int? = null,
    val title: String? = null,
    val comment: String? = null,
    val rating: Int? = null,
    val createDate: String? = null
)

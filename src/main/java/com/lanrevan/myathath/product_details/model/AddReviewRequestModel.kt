/*
 * Plain class, not a data class, so it has no generated equals or copy; every review field, rating
 * included, is a non-null String.
 */
package com.lanrevan.myathath.product_details.model

class AddReviewRequestModel(
        val userId: String, val productId: String, val title: String, val comment: String, val rating: String
)

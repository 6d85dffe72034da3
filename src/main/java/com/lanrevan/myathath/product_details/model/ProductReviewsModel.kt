/*
 * Holds one review with its id, title, comment, rating, creation date and reviewing user, each
 * nullable.
 */
package com.lanrevan.myathath.product_details.model

import java.io.Serializable

/**
 * Serializing a review also writes out its ProductUserModel, which works because that class is
 * Serializable as well.
 */
data class ProductReviewsModel(
    val id: Int? = null,
    val title: String? = null,
    val comment: String? = null,
    val rating: Int? = null,
    val createDate: String? = null,
    val user: ProductUserModel? = null
): Serializable

/*
 * Holds a nullable list of product details plus a message and status, each defaulting to null.
 */
package com.lanrevan.myathath.big_lists.model

import com.lanrevan.myathath.product_details.model.ProductDetailDataModel

data class DeleteProductResponse(
    val data: ArrayList<ProductDetailDataModel>? = null,
    val message: String? = null,
    val status: Int? = null
)

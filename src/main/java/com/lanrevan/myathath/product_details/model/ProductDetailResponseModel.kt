/*
 * Wraps a product detail reply as a nullable status, message and ProductDetailDataModel payload.
 */
package com.lanrevan.myathath.product_details.model

data class ProductDetailResponseModel(
    val status: Int? = null,
    val message: String? = null,
    val data: ProductDetailDataModel? = null
)

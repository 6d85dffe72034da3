package com.lanrevan.myathath.product_listing.model

import java.io.Serializable

//response model
data class ProductListResponseModel(
    val status: Int? = null,
    val message: String? = null,
    val data: ProductListModel? = null
) : Serializable

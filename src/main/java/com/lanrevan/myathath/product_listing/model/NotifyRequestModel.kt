/*
 * Request body where productId defaults to null, while the other four fields have non-null
 * defaults.
 */
package com.lanrevan.myathath.product_listing.model

data class NotifyRequestModel(
    val productId: String?=null,
    val userId: String?="",
    val email: String?="",
    val phone: String?="",
    val name: String?=""
)

/*
 * Immutable holder of six non-null strings; as a data class it gets value equality and copy.
 */
package com.lanrevan.myathath.become_seller.model

data class BecomeSellerRequestModel(
    val categories: String,
    val email: String,
    val comment: String,
    val phone: String,
    val name: String,
    val contactedFrom: String
)

/*
 * Groups bigListId, email and userId as required non-null values with no defaults.
 */
package com.lanrevan.myathath.mylist.model

data class ShareBigListRequestModel(
        val bigListId: Int,
        val email: String,
        val userId: String
)

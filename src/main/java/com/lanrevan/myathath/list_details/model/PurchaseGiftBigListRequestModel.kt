/*
 * Request body for buying a gift on a big list; every field is nullable and defaults to an empty
 * string.
 */
package com.lanrevan.myathath.list_details.model

data class PurchaseGiftBigListRequestModel(
        val userId: String?="",
        val payMode:String?="",
        val message:String?="",
        val bigListId:String?="",
        val ownerId:String?="",
        val amount:String?=""
)

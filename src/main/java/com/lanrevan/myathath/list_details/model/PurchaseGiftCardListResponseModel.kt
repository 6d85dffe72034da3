/*
 * Purchase response holding payment, success and error URLs, a status and a message; every field
 * defaults to null.
 */
package com.lanrevan.myathath.list_details.model

data class PurchaseGiftCardListResponseModel (
        val paymentUrl: String? = null,
        val successUrl: String?=null,
        val errorUrl:String?=null,
        val status:Int?=null,
        val message:String?= null
)

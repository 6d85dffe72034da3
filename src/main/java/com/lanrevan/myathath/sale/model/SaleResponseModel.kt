/*
 * The top-level sale response: a status, a message and a read-only list of sale records, all
 * nullable.
 */
package com.lanrevan.myathath.sale.model

data class SaleResponseModel
(
    val status: Int?=null,
    val message:String?=null,
    val data: List<SaleRDataModel>?=null
)

/*
 * Wraps a list of featured sale entries with a status and a message, all of them nullable.
 */
package com.lanrevan.myathath.sale.model

import java.util.ArrayList

data class FeaturedSalesResponseModel
(
    val data:ArrayList<FeaturedSalesDataModel>?=null,
    val message:String?=null,
    val status:Int?=null
)

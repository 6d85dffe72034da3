/*
 * Holds one featured sale entry, with the image held as an Int, and every field defaulting to
 * null.
 */
package com.lanrevan.myathath.sale.model

data class FeaturedSalesDataModel
(
    val name:String?=null,
    val sale_end_period:String?=null,
    val label:String?=null,
    val image: Int?=null
)

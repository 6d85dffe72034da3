/*
 * Same fields as Brand, but data-class equality checks the class, so instances never equal a
 * Brand.
 */
package com.lanrevan.myathath.orders.model

data class BrandDataModel(

    val image: String? = null,

    val name: String? = null,

    val id: Int? = null
)

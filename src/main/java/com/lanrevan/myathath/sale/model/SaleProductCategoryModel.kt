/*
 * A minimal product category reference holding only a nullable id and name.
 */
package com.lanrevan.myathath.sale.model

data class SaleProductCategoryModel
(
    val id: Int?=null,
    val name: String?=null
)

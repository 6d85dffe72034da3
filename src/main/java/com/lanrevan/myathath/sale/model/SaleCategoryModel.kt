/*
 * A sale category with an id, a name, and icon and image strings, all nullable.
 */
package com.lanrevan.myathath.sale.model

data class SaleCategoryModel
(
    val id:Int?=null,
    val name: String?=null,
    val icon: String?=null,
    val image: String?=null
)

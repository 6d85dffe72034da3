/*
 * One sale record with its start and end dates kept as raw strings, nesting its sale category and
 * product category models.
 */
package com.lanrevan.myathath.sale.model

data class SaleRDataModel
(
    val id: Int? = null,
    val title:String? = null,
    val image:String? = null,
    val startDate:String? = null,
    val endDate:String? = null,
    val isFeatured:Int? = null,
    val isTopPick:Int? = null,

    val saleCategory: SaleCategoryModel? = null,
    val productCategory: SaleProductCategoryModel? = null
)

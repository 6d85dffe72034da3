/*
 * Groups bigListId, titleAr, titleEn and userId as required non-null values with no defaults.
 */
package com.lanrevan.myathath.mylist.model

data class RenameBigListRequestModel(
    val bigListId: Int,
    val titleAr: String,
    val titleEn: String,
    val userId: String
)

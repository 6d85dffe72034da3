/*
 * Groups two required titles and a userId into one list-creation request.
 */
package com.lanrevan.myathath.mylist.model

data class CreateListRequestModel(
    val titleAr: String,
    val titleEn: String,
    val userId: String
)

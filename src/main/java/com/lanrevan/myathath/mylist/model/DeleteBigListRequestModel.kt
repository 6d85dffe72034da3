/*
 * Pairs a required bigListId with the userId whose list is deleted.
 */
package com.lanrevan.myathath.mylist.model

data class DeleteBigListRequestModel(
    val bigListId: Int,
    val userId: String

)

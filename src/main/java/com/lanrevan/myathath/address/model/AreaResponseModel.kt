/*
 * Wraps a response status, message and nullable list of areas.
 */
package com.lanrevan.myathath.address.model

data class AreaResponseModel(
    val status: Int?= null,
    val message: String?= null,
    val data: ArrayList<AreaDataModel>?= null
)

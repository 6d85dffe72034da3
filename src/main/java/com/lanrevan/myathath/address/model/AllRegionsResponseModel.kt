/*
 * Wraps one nullable regions record with a message and numeric status.
 */
package com.lanrevan.myathath.address.model

data class AllRegionsResponseModel(
    val status: Int? = null,
    val message: String? = null,
    val data: AllRegionsDataModel? = null
)

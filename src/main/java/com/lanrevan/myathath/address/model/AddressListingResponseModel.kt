/*
 * Wraps a nullable list of addresses with a message and numeric status.
 */
package com.lanrevan.myathath.address.model

import java.io.Serializable

data class AddressListingResponseModel(

    val data: List<AddressListingDataModel>? = null,

    val message: String? = null,

    val status: Int? = null
) : Serializable

/*
 * Holds a status code, a message and an optional list of AddressListingDataModel entries.
 */
package com.lanrevan.myathath.address.model

class AddAddressResponseModel(
    val data: List<AddressListingDataModel>? = null,
    val message: String? = null,
    val status: Int? = null
)

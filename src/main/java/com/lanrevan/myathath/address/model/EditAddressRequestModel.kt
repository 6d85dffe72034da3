/*
 * Holds a full shipping-address edit as one immutable value, together with the language, user id
 * and shippingAddressId that pick the stored address.
 */
package com.lanrevan.myathath.address.model

/**
 * Every property is non-null with no default, so callers must supply all of them, including
 * isDefault as an Int.
 */
data class EditAddressRequestModel(
    val lang: String,
    val shippingAddressId: String,
    val name: String,
    val countryId: Int,
    val userId: String,
    val stateId: Int,
    val stateName: String,
    val areaName: String,
    val areaId: Int,
    val blockId: Int,
    val street: String,
    val avenue: String,
    val building: String,
    val floor: String,
    val flat: String,
    val addressline_1: String,
    val blockName: String,
    val mobileNumber: String,
    val altPhoneNumber: String,
    val locationType: String,
    val notes: String,
    val location: String,
    val isDefault: Int
)

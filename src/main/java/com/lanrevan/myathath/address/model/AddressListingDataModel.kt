/*
 * Holds one saved address as flat fields, each nullable and defaulting to null, so any value
 * missing from the source simply stays null.
 */
package com.lanrevan.myathath.address.model

import java.io.Serializable

/**
 * Region ids come paired with names (country, state, area, block), and implementing Serializable
 * lets instances pass through Java serialization.
 */
data class AddressListingDataModel(
    val notes: String? = null,
    val blockName: String? = null,
    val mobileNumber: String? = null,
    val stateId: Int? = null,
    val locationType: String? = null,
    val countryId: Int? = null,
    val building: String? = null,
    val blockId: Int? = null,
    val isDefault: Int? = null,
    val areaId: Int? = null,
    val altPhoneNumber: String? = null,
    val addressline_1: String? = null,
    val stateName: String? = null,
    val governorateName: String? = null,
    val areaName: String? = null,
    val street: String? = null,
    val flat: String? = null,
    val name: String? = null,
    val avenue: String? = null,
    val location: String? = null,
    val id: Int? = null,
    val countryName: String? = null,
    val floor: String? = null
) : Serializable

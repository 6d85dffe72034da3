/*
 * Holds one address, with its country, state, area and block given both as numeric ids and as
 * names, plus street-level parts, contact numbers, location and notes. Every field is nullable
 * with a null default, so any field may be left out. Serializable lets it be put into an Intent or
 * a Bundle.
 */
package com.lanrevan.myathath.address.model

import java.io.Serializable

data class AddAddressDataItemModel(
    val notes: String? = null,
    val blockName: String? = null,
    val mobileNumber: String? = null,
    val stateId: Int? = null,
    val locationType: String? = null,
    val countryId: Int? = null,
    val blockId: Int? = null,
    val isDefault: Int? = null,
    val areaId: Int? = null,
    val altPhoneNumber: String? = null,
    val addressline_1: String? = null,
    val stateName: String? = null,
    val areaName: String? = null,
    val street: String? = null,
    val name: String? = null,
    val location: String? = null,
    val id: Int? = null,
    val countryName: String? = null,
    val avenue: String? = null,
    val building: String? = null,
    val floor: String? = null,
    val flat: String? = null
): Serializable

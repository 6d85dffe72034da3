/*
 * Holds the values for a new address in a data class with value equality and copy(); every field
 * is nullable and defaults to null, so a caller sets only what it has by named arguments.
 */
package com.lanrevan.myathath.address.model

data class AddAddressRequestModel(
    val lang: String? = null,
    val name: String? = null,
    val userId: String? = null,
    val countryId: Any? = null,
    val stateId: Any? = null,
    val stateName:String?=null,
    val areaId: Any? = null,
    val areaName:String?=null,
    val blockId: Any? = null,
    val blockName:String?=null,
    val street: String? = null,
    val avenue: String? = null,
    val building: String? = null,
    val floor: String? = null,
    val flat: String? = null,
    val addressline_1: String? = null,
    val mobileNumber: String? = null,
    val altPhoneNumber: String? = null,
    val locationType: String? = null,
    val notes: String? = null,
    val location: String? = null,
    val isDefault:Int?=null,
)

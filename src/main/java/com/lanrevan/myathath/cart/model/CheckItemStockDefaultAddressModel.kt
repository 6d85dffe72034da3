/*
 * Holds an address together with its shipping, express shipping, cash-on-delivery and VAT amounts
 * as one Serializable value. Every field is nullable and defaults to null, so an instance can be
 * built from any subset of values.
 */
package com.lanrevan.myathath.cart.model

import java.io.Serializable

/**
 * As a data class it compares, hashes and copies by all fields; blockId is typed Any? and so
 * accepts a value of any type.
 */
data class CheckItemStockDefaultAddressModel(
    val id: Int?=null,
    val firstName: String?=null,
    val lastName: String?=null,
    val areaName: String?=null,
    val governorateName: String?=null,
    val countryId: Int?=null,
    val countryName: String?=null,
    val phonecode: String?=null,
    val blockId: Any?=null,
    val blockName: String?=null,
    val street: String?=null,
    val addressline_1: String?=null,
    val mobileNumber: String?=null,
    val altPhoneNumber: String?=null,
    val locationType: String?=null,
    val notes: String?=null,
    val shippingCost: Double?=null,
    val expressShippingCost: Double?=null,
    val shippingCostKw: Double?=null,
    val expressShippingCostKw: Double?=null,
    val codCost: Double?=null,
    val codCostKw: Double?=null,
    val isCodEnable: Int?=null,
    val vat: Double?=null,
    val flat: String?=null,
    val floor: String?=null,
    val building: String?=null,
    val avenue: String?=null
):Serializable

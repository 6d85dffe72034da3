/*
 * Gathers a recipient's name, location parts, contact numbers, delivery notes and cost figures
 * into one immutable record in which every field is nullable and defaults to null.
 */
package com.lanrevan.myathath.orders.model

data class ShippingAddress (

	val id : Int? = null,
	val firstName : String? = null,
	val lastName : String? = null,
	val areaName : String? = null,
	val stateName : String? = null,
	val governorateName : String? = null,
	val countryId : Int? = null,
	val countryName : String? = null,
	val phonecode : String? = null,
	val blockId : Any? = null,
	val blockName : String? = null,
	val street : String? = null,
	val addressline_1 : String? = null,
	val mobileNumber : String? = null,
	val altPhoneNumber : String? = null,
	val locationType : String? = null,
	val notes : String? = null,
	val flat : String? = null,
	val floor : String? = null,
	val building : String? = null,
	val avenue : String? = null,
	val codCost : Double? = null,
	val isCodEnable : Int? = null,
	val vat : Double? = null
)

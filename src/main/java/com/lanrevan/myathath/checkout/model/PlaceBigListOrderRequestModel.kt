package com.lanrevan.myathath.checkout.model

/**
 * Every field is a required non-null String; payMode is the chosen payment method code.
 */
data class PlaceBigListOrderRequestModel(val bigListId:String,val userId:String,val shippingAddressId:String,val payMode:String) {
}

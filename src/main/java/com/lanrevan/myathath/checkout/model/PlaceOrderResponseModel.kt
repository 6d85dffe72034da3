/*
 * Holds a numeric status and a message, both null unless given.
 */
package com.lanrevan.myathath.checkout.model

data class PlaceOrderResponseModel(val status:Int?=null,val message:String?=null) {
}

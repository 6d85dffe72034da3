/*
 * Immutable value type holding the fifteen strings sent when placing an order, with generated
 * equality and copy.
 */
package com.lanrevan.myathath.checkout.model

/**
 * No field has a default, so callers must pass all fifteen, including flags such as isGift as
 * text.
 */
data class PlaceOrderRequestModel(val userId:String,val orderId:String,val payMode:String,val shippingAddressId:String,
                                  val deviceType:String,val deviceModel:String,val deliveryOption:String,val appVersion:String,
                                  val osVersion:String,val deviceToken:String , val isGift:String ,val hideInvoice:String,
                                  val receiverName:String,val receiverPhone:String,val message:String ) {
}

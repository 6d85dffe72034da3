/*
 * Groups a user, coupon code, shipping address id and an Int order id.
 */
package com.lanrevan.myathath.checkout.model

data class RedeemCouponRequestModel(val userId:String,val orderId:Int,val couponCode:String,val shippingAddressId:String) {
}

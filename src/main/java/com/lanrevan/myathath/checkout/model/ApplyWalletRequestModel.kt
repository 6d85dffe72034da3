package com.lanrevan.myathath.checkout.model

/**
 * bigListId is "" for a cart order.
 */
data class ApplyWalletRequestModel(val userId:String,val orderId:Int,val bigListId:String) {
}

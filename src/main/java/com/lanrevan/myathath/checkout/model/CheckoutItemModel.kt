package com.lanrevan.myathath.checkout.model

/**
 * One sample row of the multiple-address checkout; every field is a display String.
 */
data class CheckoutItemModel(val name:String,val final_price:String,val image:String,val color:String,val size:String,
                             val delivery_charge:String,val installation_charge:String,val address_name:String,
                             val phone:String,val address:String) {
}

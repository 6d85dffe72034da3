package com.lanrevan.myathath.checkout.model

/**
 * A payment method row; only is_checked changes after construction.
 */
data class PaymentModel(val name:String,val code:String,var is_checked:Boolean,val icon:String) {
}

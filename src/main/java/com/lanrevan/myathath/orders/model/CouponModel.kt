/*
 * Coupon with title, discount and code as nullable strings; discount is kept as text, not a
 * number.
 */
package com.lanrevan.myathath.orders.model

data class CouponModel(
    val title:String? = null,
    val discount: String? = null,
    val code: String? = null
)

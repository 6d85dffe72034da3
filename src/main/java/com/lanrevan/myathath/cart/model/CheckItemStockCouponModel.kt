/*
 * Holds a coupon's title, code and discount, the discount kept as a String; Serializable, all
 * fields null by default.
 */
package com.lanrevan.myathath.cart.model

import java.io.Serializable

data class CheckItemStockCouponModel(
    val title:String? = null,
    val discount:String?=null,
    val code:String?=null,
):Serializable

/*
 * Holds one attribute option with its value and color code; Serializable, and every field defaults
 * to null.
 */
package com.lanrevan.myathath.cart.model

import java.io.Serializable

data class CheckItemStockAttributeValueModel(
    val optionId:Int?=null,
    val value:String?=null,
    val colorCode:String?=null
):Serializable

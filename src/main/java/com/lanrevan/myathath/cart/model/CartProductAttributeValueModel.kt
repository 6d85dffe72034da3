/*
 * Groups a list of attribute value entries under one attribute id and code; every field defaults
 * to null.
 */
package com.lanrevan.myathath.cart.model

data class CartProductAttributeValueModel(
    val type:String? = null,
    val attributeId:Int? = null,
    val attributeCode:String?=null,
    val attributes : ArrayList<CartListAttributeValueModel>?=null,
)

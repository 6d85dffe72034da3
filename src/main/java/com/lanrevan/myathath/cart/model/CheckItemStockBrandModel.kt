/*
 * Holds a brand's id, name and image; Serializable, and every field defaults to null.
 */
package com.lanrevan.myathath.cart.model

import java.io.Serializable

data class CheckItemStockBrandModel(
    val id:Int?=null,
    val name:String?=null,
    val image:String?=null,
):Serializable

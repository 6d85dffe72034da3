/*
 * Holds one room idea: its category, name, image with width and height, tags and linked product
 * details.
 */
package com.lanrevan.myathath.home.model

import com.lanrevan.myathath.product_details.model.ProductDetailDataModel

/**
 * Every field is nullable and defaults to null.
 */
data class RoomIdeaDetailsDataModel(
    val id:Int?=null,
    val categoryId:Int?=null,
    val categoryName:String?=null,
    val name:String?=null,
    val image:String?=null,
    val width:Int?=null,
    val height:Int?=null,
    val tags:List<RoomIdeaDetailsTagModel>?=null,
    val products:List<ProductDetailDataModel>?=null,
)

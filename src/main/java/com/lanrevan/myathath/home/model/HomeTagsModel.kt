/*
 * Holds one tag on a room idea, linking a product name and prices to a point.
 */
package com.lanrevan.myathath.home.model

import java.io.Serializable

/**
 * Serializable allows Java serialization; every field defaults to null except isSelected, which
 * defaults to false.
 */
data class HomeTagsModel(
    val id: Int? = null,
    val roomIdeaId: Int? = null,
    val productId: Int? = null,
    val productName: String? = null,
    val pointX: Float? = null,
    val regularPrice: String? = null,
    val finalPrice: String? = null,
    val pointY: Float? = null,
    var isSelected:Boolean? = false
) : Serializable

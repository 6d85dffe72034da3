/*
 * Holds one list item's product, price, shop and rating details as a Serializable data class.
 * Every field has a default, mostly null, so partially filled data still constructs.
 */
package com.lanrevan.myathath.mylist.model

import java.io.Serializable

/**
 * isChecked is the only var, so it can change after construction, and as a data class property it
 * also changes equals and hashCode. quantity defaults to 1 rather than null when omitted.
 */
data class MyListDetailDataModel(
    val id: Int? = null,
    val bigListProductId: Int? = null,
    val purchased: Int? = null,
    val purchasedBy: String? = null,
    var isChecked: Boolean = false,
    val name: String? = null,
    val shortDescription: String? = null,
    val description: String? = null,
    val regularPrice: String? = null,
    val finalPrice: String? = null,
    val brand: BrandDataModel? = null,

    val quantity: Int? = 1,
    val shop: ShopDataModel? = null,
    val remainingQuantity: Int? = null,
    val productImages: List<String>? = null,
    val productDefaultImage: String? = null,
    val overallRatings: Double? = null,
    val totalReviews: Int? = null
) : Serializable

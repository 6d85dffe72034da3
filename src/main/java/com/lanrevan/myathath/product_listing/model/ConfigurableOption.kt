/*
 * Serializable option group holding its attribute list, images, prices and sku, with every field
 * nullable.
 */
package com.lanrevan.myathath.product_listing.model

import java.io.Serializable
import java.util.ArrayList

data class ConfigurableOption(
    val attributeId: Int?=null,
    val type: String?=null,
    val attributeCode: String?=null,
    val entityId: Int?=null,
    val attributes: ArrayList<Attribute>?=null,
    val images: ArrayList<String>?=null,
    val regularPrice: Double?=null,
    val finalPrice: Double?=null,
    val sku: String?=null,
    val remainingQuantity: Int?=0,
) : Serializable

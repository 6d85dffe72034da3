/*
 * Holds one record with Int flags, String prices and nested brand, shop and tag data; every field
 * defaults to null except hasChildren, which defaults to false, so callers can build any subset
 * with named arguments.
 */
package com.lanrevan.myathath.home.model

import java.io.Serializable

/**
 * Java serialization of an instance works only if the brand, shop and tag types are Serializable
 * too; itemInWishlist, avgRatingPoint and tags are var and feed equals and hashCode, so changing
 * them on an instance used as a hash key breaks lookups.
 */
data class HomeCollectionModel(

        val typeId: Int? = null,
    val id: Int? = null,
    val title: String? = null,

        val subTitle: String? = null,
    val image: String? = null,
    val icon: String? = null,
    val logo: String? = null,
    val background: String? = null,
    val type: String? = null,

        val externalUrl: String? = null,

        val navbarPatternImage: String? = null,
        val backgroundPatternImage: String? = null,
        val displayType: Any? = null,
        val categoryId: Int? = null,
        val buttonTextEn: Any? = null,
        val buttonTextAr: Any? = null,
        val hideText: Int? = null,

    val name: String? = null,
        val exhibitionDate: String? = null,
        val productDefaultImage: String? = null,
        val regularPrice: String? = null,
        val finalPrice: String? = null,

    val brand: HomeBrandDataModel? = null,
    val shop: HomeShopModel? = null,

    var itemInWishlist: Int? = null,
    var avgRatingPoint: Double? = null,
    val width: Int? = null,
    val height: Int? = null,

        val isNew: Int? = null,
        val customMade: Int? = null,
        val isSaleable: Int? = null,
        val isNotify: Int? = null,
        val hasChildren: Boolean = false,

    var tags: ArrayList<HomeTagsModel>? = null

) : Serializable

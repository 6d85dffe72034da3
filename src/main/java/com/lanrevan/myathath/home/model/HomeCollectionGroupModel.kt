/*
 * Serializable holder for a titled group of HomeCollectionModel entries with layout numbers and
 * flags; every property is nullable and defaults to null.
 */
package com.lanrevan.myathath.home.model

import java.io.Serializable

data class HomeCollectionGroupModel(
    val title: String? = null,
    val imageWidth: Int? = null,
    val imageHeight: Int? = null,
    val imageMargin: Int? = null,
    val marginTop: Int? = null,
    val marginBottom: Int? = null,
    val hideTitle: Int? = null,
    val hideCollectionTitle: Int? = null,
    val hideCollectionSubTitle: Int? = null,
    val textAlignment: String? = null,
    val hideExplore: Int? = null,
    val showShadow: Int? = null,
    val viewPager: Int? = null,
    val groupType: String? = null,
    val flashSaleId: Any? = null,
    val saleFromDate: Any? = null,
    val saleToDate: Any? = null,
    val collection: ArrayList<HomeCollectionModel>? = null
) : Serializable

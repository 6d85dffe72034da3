/*
 * Serializable home payload pairing optional collection groups with optional settings, both
 * defaulting null.
 */
package com.lanrevan.myathath.home.model

import java.io.Serializable

data class HomeDataModel(
    val collectionGroup: ArrayList<HomeCollectionGroupModel>? = null,
    val settings: HomeSettingsModel? = null
) : Serializable

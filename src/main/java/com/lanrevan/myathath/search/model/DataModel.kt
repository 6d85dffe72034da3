/*
 * Groups search results into four nullable lists of SearchDataModel, each null by default.
 */
package com.lanrevan.myathath.search.model

data class DataModel(
    val categories: List<SearchDataModel>? = null,

    val brands: List<SearchDataModel>? = null,

    val products: List<SearchDataModel>? = null,

    val shops: List<SearchDataModel>? = null
)

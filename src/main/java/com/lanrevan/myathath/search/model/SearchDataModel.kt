/*
 * One search result entry, with every field nullable and null by default.
 */
package com.lanrevan.myathath.search.model

data class SearchDataModel(
    val id: String? = null,

    val name: String? = null,

    val productTotal: Int? = null,

    val type: String? = null,

    val image: String? = null
)

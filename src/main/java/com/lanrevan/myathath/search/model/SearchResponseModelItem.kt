/*
 * One response entry pairing a status and message with its grouped DataModel results.
 */
package com.lanrevan.myathath.search.model

data class SearchResponseModelItem(
    val status: Int? = null,

    val message: String? = null,

    val data: DataModel? = null
)

/*
 * Carries the optional keyword for a search request, null by default.
 */
package com.lanrevan.myathath.search.model

class SearchRequestModel(
    val keyword: String? = null
)

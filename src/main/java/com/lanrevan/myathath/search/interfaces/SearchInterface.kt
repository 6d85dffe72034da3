/*
 * Callback for a tapped search result, given its type, position and model.
 */
package com.lanrevan.myathath.search.interfaces

import com.lanrevan.myathath.search.model.SearchDataModel

interface SearchInterface {
    fun onSearchClick(type: String, position: Int, searchDataModel: SearchDataModel)
}

/*
 * Callback contract for filter clicks, passing either the clicked model or a type string with a
 * position.
 */
package com.lanrevan.myathath.product_listing.interfaces

import com.lanrevan.myathath.product_listing.model.FilterResponseModel

interface FilterInterface {
    fun onClickEvent(position : Int, item : FilterResponseModel)
    fun onClickFilterItem(type : String,position: Int)
}

/*
 * Serializable filter entry with a nullable name and a mutable selection flag that starts false.
 */
package com.lanrevan.myathath.product_listing.model

import java.io.Serializable

data class FilterResponseModel (
    val name : String? = null,
    var isSelected : Boolean = false
) : Serializable

/*
 * Holds a brand's image, name and id; each may be null.
 */
package com.lanrevan.myathath.mylist.model

import java.io.Serializable

data class BrandDataModel (
    val image: String? = null,
    val name: String? = null,
    val id: Int? = null
) : Serializable

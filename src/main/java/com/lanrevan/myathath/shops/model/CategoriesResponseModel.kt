/*
 * Serializable response holding a category list, a message and a status.
 */
package com.lanrevan.myathath.shops.model

import java.io.Serializable

data class CategoriesResponseModel(

    val data: List<CategoriesDataItemModel>? = null,

    val message: String? = null,

    val status: Int? = null
) : Serializable

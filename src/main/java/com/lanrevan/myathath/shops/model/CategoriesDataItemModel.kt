/*
 * Serializable category entry whose fields are all nullable and default to null; children holds
 * the same type, so categories can nest to any depth.
 */
package com.lanrevan.myathath.shops.model

import java.io.Serializable
import java.util.ArrayList

data class CategoriesDataItemModel(

    val image: String? = null,

    val showInHome: Int? = null,

    val children: ArrayList<CategoriesDataItemModel>? = null,

    val hasChildren: Boolean? = null,

    val metaTitle: Any? = null,

    val name: String? = null,

    val icon: String? = null,

    val hideCategoryInApp: Int? = null,

    val id: Int? = null,

    val metaDescription: Any? = null
) : Serializable

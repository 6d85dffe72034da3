/*
 * Holds a shop's image, name and id, each nullable and null unless given.
 */
package com.lanrevan.myathath.mylist.model

import java.io.Serializable

data class ShopDataModel(
    val image: String? = null,
    val name: String? = null,
    val id: Int? = null
) : Serializable

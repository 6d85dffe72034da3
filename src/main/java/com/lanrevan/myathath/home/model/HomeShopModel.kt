/*
 * Serializable shop entry with an optional id, name and image, all defaulting to null.
 */
package com.lanrevan.myathath.home.model

import java.io.Serializable

data class HomeShopModel(
    val id: Int? = null,
    val name: String? = null,
    val image: String? = null
) : Serializable

/*
 * Serializable room idea record with name, brands and image value.
 */
package com.lanrevan.myathath.shops.model

import java.io.Serializable

data class DummyRoomIdeasDataModel(
    val name: String? = null,
    val brands: String? = null,
    val image: Int? = null
) : Serializable

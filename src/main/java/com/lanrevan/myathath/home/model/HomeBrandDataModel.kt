/*
 * Serializable holder whose id, name and image are nullable and default to null.
 */
package com.lanrevan.myathath.home.model

import java.io.Serializable

data class HomeBrandDataModel(
    val id: Int? = null,
    val name: String? = null,
    val image: String? = null
) : Serializable

/*
 * Pairs a nullable id with a nullable image string, both null unless given.
 */
package com.lanrevan.myathath.mylist.model

import java.io.Serializable

data class ProductImage(
    val id: Int? = null,
    val image: String? = null
) : Serializable

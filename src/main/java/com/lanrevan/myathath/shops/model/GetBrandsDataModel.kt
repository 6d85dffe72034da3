/*
 * Holds one brand entry with nullable fields, and can be written with Java serialization.
 */
package com.lanrevan.myathath.shops.model

import java.io.Serializable

data class GetBrandsDataModel(
	val id: Int? = null,
	val name: String? = null,
	val image: String? = null,
	val backgroundImage: String? = null
) : Serializable

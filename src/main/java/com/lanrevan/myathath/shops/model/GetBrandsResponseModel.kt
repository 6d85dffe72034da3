/*
 * Wraps a status, a message and a nullable list of brand entries.
 */
package com.lanrevan.myathath.shops.model

import java.util.ArrayList

data class GetBrandsResponseModel(
	val status: Int? = null,
	val message: String? = null,
	val data: ArrayList<GetBrandsDataModel>? = null
)

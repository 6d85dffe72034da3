/*
 * Wraps the big list detail data with a message and a numeric status, all nullable.
 */
package com.lanrevan.myathath.list_details.model

data class BigListDetailsResponseModel(
    val data: BigListDetailDataModel? = null,
    val message: String? = null,
    val status: Int? = null
)

/*
 * Request body for checking out a big list: ids, products and quantity as strings, plus device and
 * app details.
 */
package com.lanrevan.myathath.big_lists.model

data class BigListCheckoutRequestModel(
    val bigListId: String,
    val bigListProducts: String,
    val quantity: String,
    val userId: String,
    val deviceType: String,
    val deviceModel: String,
    val appVersion: String,
    val osVersion: String,
    val deviceToken: String
)

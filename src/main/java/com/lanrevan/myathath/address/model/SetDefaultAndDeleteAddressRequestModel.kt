/*
 * Names a user, a language and a shipping address id, and needs nothing else for either operation
 * its name covers.
 */
package com.lanrevan.myathath.address.model

data class SetDefaultAndDeleteAddressRequestModel(
    val lang: String,
    val userId: String,
    val shippingAddressId: String
)

/*
 * Request fields for completing a big list; each one defaults to an empty string.
 */
package com.lanrevan.myathath.big_lists.model

data class BigListCompleteRequestModel(
    val bigListId     : String?   = "",
    val userId     : String?   = "",
    val shippingAddressId     : String?   = "",

    )

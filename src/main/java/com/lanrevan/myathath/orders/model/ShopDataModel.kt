/*
 * Holds the same fields as Shop but in a different order, so positional arguments are not
 * interchangeable between the two.
 */
package com.lanrevan.myathath.orders.model

data class ShopDataModel (

    val image : String? = null,
    val name : String? = null,
    val id : Int? = null
)

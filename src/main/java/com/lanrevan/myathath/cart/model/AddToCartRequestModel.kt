/*
 * Holds add-to-cart request fields as nullable strings, each defaulting to null.
 */
package com.lanrevan.myathath.cart.model

class AddToCartRequestModel (
    val userId: String? = null,
    val products: String? = null,
    val quantity: String?= null,
    val widths: String?= null,
    val lengths: String?= null
)

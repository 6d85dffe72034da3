/*
 * Pairs a user ID with a product ID, both non-null strings, and equality compares both.
 */
package com.lanrevan.myathath.cart.model

data class MoveToWishlistRequestModel(val userId: String, val productId: String)

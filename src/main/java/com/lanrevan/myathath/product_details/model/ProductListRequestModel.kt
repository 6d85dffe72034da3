/*
 * Carries the attribute, category and brand ids for a product list request.
 */
package com.lanrevan.myathath.product_details.model

/**
 * This is a plain class rather than a data class, so equality is by reference, and all three ids
 * must be given as non-null strings.
 */
class ProductListRequestModel(val attributeId:String, val categoryId: String, val brandId: String) {
}

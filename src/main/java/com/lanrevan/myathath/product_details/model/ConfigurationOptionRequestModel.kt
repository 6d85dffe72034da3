/*
 * Holds the same three ids as ConfigChangeRequest, but in camelCase and non-null, so all three
 * must be supplied.
 */
package com.lanrevan.myathath.product_details.model

data class ConfigurationOptionRequestModel(
        val productId: String,
        val attributeId: String,
        val optionId: String
)

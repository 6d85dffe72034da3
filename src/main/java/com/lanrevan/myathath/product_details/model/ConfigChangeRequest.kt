/*
 * Names a product, attribute and option in snake_case; all three are nullable Strings that default
 * to null.
 */
package com.lanrevan.myathath.product_details.model

data class ConfigChangeRequest(
    val product_id: String? = null,
    val attribute_id: String? = null,
    val option_id: String? = null
)

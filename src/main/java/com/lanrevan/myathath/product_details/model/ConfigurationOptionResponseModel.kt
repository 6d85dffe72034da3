/*
 * Wraps a status, a message and a mutable ArrayList of ConfigurableOption; every field is nullable
 * and defaults to null.
 */
package com.lanrevan.myathath.product_details.model

import com.lanrevan.myathath.product_listing.model.ConfigurableOption

data class ConfigurationOptionResponseModel(
    val status: Int? = null,
    val message: String? = null,
    val data: ArrayList<ConfigurableOption>? = null
)

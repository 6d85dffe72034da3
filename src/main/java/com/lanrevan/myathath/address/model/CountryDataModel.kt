/*
 * A country row; only isSelected is mutable and it starts false.
 */
package com.lanrevan.myathath.address.model

data class CountryDataModel(
    val id: Int? = null,
    val name: String? = null,
    val iso: String? = null,
    val hasState: Boolean? = null,
    var isSelected: Boolean = false
)

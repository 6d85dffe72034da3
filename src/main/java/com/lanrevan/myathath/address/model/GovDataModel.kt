/*
 * Holds one region with its nested areas; every field defaults to null except isSelected, which
 * stays mutable for selection state.
 */
package com.lanrevan.myathath.address.model

import java.util.ArrayList

data class GovDataModel(
    val id: Int? = null,
    val name: String? = null,
    val hasArea: Boolean? = null,
    val areas: ArrayList<AreaDataModel>? = null,
    var isSelected: Boolean = false,
)

/*
 * One region record with name, id, iso and iso3 codes plus a nullable states list.
 */
package com.lanrevan.myathath.address.model

import java.util.ArrayList

data class AllRegionsDataModel(
    val states: ArrayList<GovDataModel>? = null,
    val name: String? = null,
    val id: Int? = null,
    val iso: String? = null,
    val iso3: String? = null
)

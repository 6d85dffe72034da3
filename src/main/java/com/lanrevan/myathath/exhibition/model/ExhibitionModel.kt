/*
 * Holds one exhibition record with every field nullable and defaulting to null, so an instance can
 * be built from any subset of values, while the data class supplies equals, hashCode and copy.
 */
package com.lanrevan.myathath.exhibition.model

data class ExhibitionModel(
    val id: Int? = null,
    val name: String? = null,
    val venue: String? = null,
    val exhibitionDate: String? = null,
    val categoryId: Int? = null,
    val categoryName: String? = null,
    val image: String? = null,
    val type: String? = null,
    val typeId: String? = null,
    val navbarPatternImage: String? = null,
    val backgroundPatternImage: String? = null
)

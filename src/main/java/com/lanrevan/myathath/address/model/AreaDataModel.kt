/*
 * Holds one area, its optional blocks, and a mutable selection flag.
 */
package com.lanrevan.myathath.address.model

data class AreaDataModel(
    val id: Int?= null,
    val name: String?= null,
    val hasBlock: Boolean?= null,
    val block: ArrayList<BlockDataModel>?= null,
    var isSelected: Boolean = false
)

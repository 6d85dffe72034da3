package com.lanrevan.myathath.address.model

/**
 * A block of an area; id and name may be null. The selection flag is not part of equals/hashCode
 * and starts false.
 */
data class BlockDataModel(
    val id: Int? = null,
    val name: String? = null
) {
    private var selected: Boolean = false

    val isSelected: Boolean
        get() = selected

    fun setSelected(selected: Boolean) {
        this.selected = selected
    }
}

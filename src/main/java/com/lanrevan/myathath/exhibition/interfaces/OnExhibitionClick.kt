/*
 * Callback reporting a clicked item's type string and its position.
 */
package com.lanrevan.myathath.exhibition.interfaces

interface OnExhibitionClick {

    fun onItemClick(type: String, position: Int)

}

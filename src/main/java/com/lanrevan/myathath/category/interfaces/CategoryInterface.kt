/*
 * Callback contract for taps on category list rows, identified by position.
 */
package com.lanrevan.myathath.category.interfaces

interface CategoryInterface {
    fun onClickSubCategory(position: Int)
    fun onClickSubSubCategory(position: Int)
    fun onClickShopOtherCategory(position: Int)
}

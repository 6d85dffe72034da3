/*
 * Callback for a category click carrying a type and position.
 */
package com.lanrevan.myathath.shops.interfaces

interface CategoriesInterfaces {

    fun onCategoriesClickEvent(type: String, positions: Int)
}

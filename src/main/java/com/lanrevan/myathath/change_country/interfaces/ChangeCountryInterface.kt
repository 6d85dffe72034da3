/*
 * Callback for country-row taps, given a type tag and row index.
 */
package com.lanrevan.myathath.change_country.interfaces

interface ChangeCountryInterface {
    fun onCountryClick(type: String, position: Int)
}

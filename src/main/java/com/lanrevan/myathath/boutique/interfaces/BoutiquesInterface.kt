/*
 * Receives row taps as a type label and position, and filter taps as a type label.
 */
package com.lanrevan.myathath.boutique.interfaces

interface BoutiquesInterface {
    fun onBoutiqueClickEvent(type: String,positions: Int)
    fun onFilterClicked(type: String)
}

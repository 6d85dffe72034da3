/*
 * Receives a tapped item from a list adapter, with a string tag such as "govClick".
 */
package com.lanrevan.myathath.address.interfaces

interface CountryInterface {
    fun onCountryClick(type:String,dataModel:Any?)
}

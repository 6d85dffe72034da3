/*
 * Lets list rows report an action name and a row position to a listener.
 */
package com.lanrevan.myathath.big_lists.interfaces

interface BigListingInterface {
    fun onItemClick(type:String,position: Int)
}

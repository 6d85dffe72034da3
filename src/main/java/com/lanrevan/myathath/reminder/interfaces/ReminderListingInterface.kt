/*
 * Callback receiving a clicked list item's position and a type string.
 */
package com.lanrevan.myathath.reminder.interfaces

interface ReminderListingInterface {
    fun onItemClick(type: String, position: Int)
}

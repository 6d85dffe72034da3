/*
 * Pairs a string user id with an integer reminder id.
 */
package com.lanrevan.myathath.reminder.model

data class DeleteReminderRequestModel(val userId: String, val reminderId: Int)

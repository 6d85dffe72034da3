/*
 * Holds the same four string fields as AddReminderRequestModel plus an integer reminderId.
 */
package com.lanrevan.myathath.reminder.model

data class EditReminderRequestModel(val notes: String,
                                    val reminderDatetime: String,
                                    val reminderId: Int,
                                    val title: String,
                                    val userId: String)

/*
 * Holds reminder notes, date-time, title and user id, all as plain strings.
 */
package com.lanrevan.myathath.reminder.model

data class AddReminderRequestModel(
    val notes: String,
    val reminderDatetime: String,
    val title: String,
    val userId: String)

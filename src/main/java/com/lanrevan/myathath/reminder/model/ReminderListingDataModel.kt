/*
 * Reminder record with every field nullable and defaulting to null; implements Serializable for
 * Java serialization.
 */
package com.lanrevan.myathath.reminder.model

import java.io.Serializable

data class ReminderListingDataModel(
    val id: Int? = null,
    val title: String? = null,
    val reminderDatetime: String? = null,
    val notes: String? = null,
    val createdAt: String? = null,
    val updatedAt: String? = null) : Serializable

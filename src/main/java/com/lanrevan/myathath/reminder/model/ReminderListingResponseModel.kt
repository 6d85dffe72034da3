/*
 * Nullable list of reminder records plus message and status, each defaulting to null.
 */
package com.lanrevan.myathath.reminder.model

import java.io.Serializable

data class ReminderListingResponseModel(
    val data: List<ReminderListingDataModel>? = null,
    val message: String? = null,
    val status: Int? = null
) : Serializable

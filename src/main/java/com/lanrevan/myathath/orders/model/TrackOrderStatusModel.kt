package com.lanrevan.myathath.orders.model

/**
 * Plain class, not a data class: equality is by identity, and all three arguments are required
 * even when null.
 */
class TrackOrderStatusModel(

        val status_id: String?,
        val status: String?,
        val status_note: String?

)

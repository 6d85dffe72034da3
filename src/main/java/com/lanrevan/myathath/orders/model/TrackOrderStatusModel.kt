/*
 * Copies the id, title and description constructor arguments into read-only status_id, status and
 * status_note properties; as a plain class it has no generated equals or copy.
 */
package com.lanrevan.myathath.orders.model

class TrackOrderStatusModel(

        id: String?,
        title: String?,
        description: String?

) {
    val status_id: String? = id
    val status: String? = title
    val status_note: String? = description
}

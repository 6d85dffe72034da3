/*
 * Holds a big list's numeric id, owner user id and title, all nullable.
 */
package com.lanrevan.myathath.list_details.model

data class BigListDetails(
    val id: Int? = null,
    val userId: Int? = null,
    val title: String? = null,
)

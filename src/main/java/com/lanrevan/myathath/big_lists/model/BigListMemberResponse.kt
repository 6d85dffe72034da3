/*
 * Reply carrying a status, a message and the member list; any of them may be null.
 */
package com.lanrevan.myathath.big_lists.model

data class BigListMemberResponse(
    val status: Int? = null,

    val message: String? = null,

    val data: ArrayList<BigListMemberModel>? = null,
)

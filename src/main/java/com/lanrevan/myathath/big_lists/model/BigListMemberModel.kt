/*
 * One big-list member as shown in a row; every field is nullable and defaults to null.
 */
package com.lanrevan.myathath.big_lists.model

data class BigListMemberModel(
    val id: Int? = null,

    val name: String? = null,

    val email: String? = null,

    val image: String? = null,
)

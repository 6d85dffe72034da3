/*
 * Carries the user, creator and big list ids for a join request.
 */
package com.lanrevan.myathath.home.model

class JoinBigListRequestModel(
    val userId: String? = null,
    val creatorId: Int? = null,
    val bigListId: Int? = null
)

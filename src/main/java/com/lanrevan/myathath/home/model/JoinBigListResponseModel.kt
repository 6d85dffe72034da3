/*
 * Holds a join reply's status, message and untyped data, which callers must cast.
 */
package com.lanrevan.myathath.home.model

data class JoinBigListResponseModel(
    val status: Int? = null,
    val message: String? = null,
    val data: Any? = null
)

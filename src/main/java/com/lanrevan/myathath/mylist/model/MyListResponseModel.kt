/*
 * Wraps a nullable list of MyListDataModel entries with a nullable message and status.
 */
package com.lanrevan.myathath.mylist.model

import java.io.Serializable

data class MyListResponseModel(
    val data: List<MyListDataModel>? = null,
    val message: String? = null,
    val status: Int? = null
) : Serializable

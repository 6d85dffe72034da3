/*
 * A status, message and block list; any field may be null.
 */
package com.lanrevan.myathath.address.model

import java.util.ArrayList

data class BlockResponseModel(
    val status: Int? = null,
    val message: String? = null,
    val data: ArrayList<BlockDataModel>? = null
)

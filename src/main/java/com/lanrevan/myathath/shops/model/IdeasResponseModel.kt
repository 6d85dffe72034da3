/*
 * Wraps status, message and DummyRoomIdeasDataModel entries; serializing it also needs every list
 * element serializable.
 */
package com.lanrevan.myathath.shops.model

import java.io.Serializable
import java.util.ArrayList

data class IdeasResponseModel(
	val data: ArrayList<DummyRoomIdeasDataModel>? = null,
	val message: String? = null,
	val status: Int? = null
):Serializable

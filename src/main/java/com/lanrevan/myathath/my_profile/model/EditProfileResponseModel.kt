/*
 * Wraps a profile-edit reply: nullable profile data, message and status.
 */
package com.lanrevan.myathath.my_profile.model

/**
 * Unlike the data classes, equality here is by reference.
 */
class EditProfileResponseModel(
	val data: EditProfileDataModel? = null,
	val message: String? = null,
	val status: Int? = null
)

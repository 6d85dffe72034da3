/*
 * Holds a user profile record, which EditProfileResponseModel carries as its data field. Every
 * property is nullable and defaults to null, so an instance can be built with no arguments.
 */
package com.lanrevan.myathath.my_profile.model

/**
 * As a data class, equals, hashCode, toString and copy use all 24 properties; socialRegisterType,
 * code, passwordResetToken and phoneCode are typed Any?, so they accept a value of any type.
 */
data class EditProfileDataModel(
	val deviceType: String? = null,
	val image: String? = null,
	val socialRegisterType: Any? = null,
	val appVersion: String? = null,
	val code: Any? = null,
	val isPhoneVerified: Int? = null,
	val passwordExpireDate: String? = null,
	val gender: String? = null,
	val passwordResetToken: Any? = null,
	val isEmailVerified: Int? = null,
	val deviceToken: String? = null,
	val osVersion: String? = null,
	val isDeleted: Int? = null,
	val phone: String? = null,
	val dob: String? = null,
	val newsletterSubscribed: Int? = null,
	val name: String? = null,
	val pushEnabled: Int? = null,
	val phoneCode: Any? = null,
	val deviceModel: String? = null,
	val id: Int? = null,
	val isSocialRegister: Int? = null,
	val email: String? = null,
	val createDate: String? = null
)

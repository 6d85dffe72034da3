/*
 * Carries the inputs for a profile edit, including old and new passwords, all as non-null strings.
 */
package com.lanrevan.myathath.my_profile.model

data class EditProfileRequestModel(
    val lang: String,
    val userId: String,
    val name: String,
    val dob: String,
    val phone: String,
    val image: String,
    val gender: String,
    val old_password: String,
    val new_password: String
)

/*
 * Serializable user record whose optional id and name both default to null.
 */
package com.lanrevan.myathath.mylist.model

import java.io.Serializable

data class User(
    val id: Int? = null,
    val name: String? = null
) : Serializable

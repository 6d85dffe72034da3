/*
 * Wraps a nullable shop list with a message and status, and is Serializable so it can travel in a
 * Bundle.
 */
package com.lanrevan.myathath.boutique.model

import java.io.Serializable

data class ShopsResponseModel(val data: ArrayList<ShopsDataModel>?=null,
val message: String?=null,
val status: Int?=null) :
    Serializable

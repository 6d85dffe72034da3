/*
 * Describes one shop by logo, name, id and background, all optional and Serializable.
 */
package com.lanrevan.myathath.boutique.model

import java.io.Serializable

data class ShopsDataModel(val logo: String? = null, val name: String? = null, val id: Int? = null, val background:String? = null) :
    Serializable

/*
 * Describes a link by id, title and type, each defaulting to empty.
 */
package com.lanrevan.myathath.shops.model

data class LinkModel(
	val id: String? = "",
	val title: String? = "",
	val type: String? = ""
)

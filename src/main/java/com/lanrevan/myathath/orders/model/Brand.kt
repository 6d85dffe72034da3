/*
 * Brand record of id, image string and name, all nullable with null defaults.
 */
package com.lanrevan.myathath.orders.model

data class Brand(

	val id: Int? = null,

	val image: String? = null,

	val name: String? = null
)

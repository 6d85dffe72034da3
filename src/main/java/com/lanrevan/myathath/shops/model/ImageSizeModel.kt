/*
 * Holds a height and width pair that defaults to 0, not null.
 */
package com.lanrevan.myathath.shops.model

data class ImageSizeModel(

	val height: Int? = 0,
	val width: Int? = 0
)

/*
 * Pairs an image size and link with points; the points list starts empty rather than null.
 */
package com.lanrevan.myathath.shops.model

data class TagsModel(
    val image_size: ImageSizeModel? = null,
    val link: LinkModel? = null,
    val points: ArrayList<PointModel>? = ArrayList()
)

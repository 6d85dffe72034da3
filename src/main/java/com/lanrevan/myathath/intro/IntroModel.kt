/*
 * Holds one intro entry of id, title and subTitle, with image typed as an Int, all defaulting to
 * null.
 */
package com.lanrevan.myathath.intro

data class IntroModel(
    val id: Int? = null,
    val title: String? = null,
    val subTitle: String? = null,
    val image: Int? = null
)

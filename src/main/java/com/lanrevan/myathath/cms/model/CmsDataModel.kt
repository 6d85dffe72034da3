/*
 * Holds an optional title and content, both defaulting to null.
 */
package com.lanrevan.myathath.cms.model

data class CmsDataModel(
    val title: String? = null,
    val content: String? = null
)

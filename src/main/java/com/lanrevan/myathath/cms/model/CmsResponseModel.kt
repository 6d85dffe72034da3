/*
 * Wraps an optional status code, message and CmsDataModel payload, all nullable.
 */
package com.lanrevan.myathath.cms.model

data class CmsResponseModel (
    val status:Int? = null,
    val message: String? =  null,
    val data : CmsDataModel? = null
)

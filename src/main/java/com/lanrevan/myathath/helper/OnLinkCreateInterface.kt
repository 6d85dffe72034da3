/*
 * Callback delivering a created link URL, or signalling that creation failed.
 */
package com.lanrevan.myathath.helper

interface OnLinkCreateInterface {
    fun onCreate(url: String)

    fun onError(error: Void?)
}

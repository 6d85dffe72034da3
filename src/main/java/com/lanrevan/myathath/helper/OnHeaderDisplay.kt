/*
 * Callback telling a listener whether a header should be shown.
 */
package com.lanrevan.myathath.helper

interface OnHeaderDisplay {
    fun isHeaderDisplay(display: Boolean)
}

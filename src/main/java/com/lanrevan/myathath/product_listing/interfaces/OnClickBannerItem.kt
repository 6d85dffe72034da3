/*
 * Click callback with no arguments, so neither a position nor an item is passed.
 */
package com.lanrevan.myathath.product_listing.interfaces

interface OnClickBannerItem {
    fun clickItem()
}

/*
 * Callback through which a recently viewed list reports a click, with a type string and a
 * position.
 */
package com.lanrevan.myathath.recently_viewed.interfaces

interface RecentlyViewedInterface {
    fun onClickRecentlyViewed(type: String, position: Int)
}

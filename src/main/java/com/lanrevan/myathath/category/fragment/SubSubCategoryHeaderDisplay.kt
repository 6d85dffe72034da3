package com.lanrevan.myathath.category.fragment

import com.lanrevan.myathath.helper.OnHeaderDisplay

/**
 * Implements OnHeaderDisplay with no effect, for callers that require one.
 */
class SubSubCategoryHeaderDisplay : OnHeaderDisplay {

    // Header visibility is not changed on this screen
    override fun isHeaderDisplay(isHeaderDisplay: Boolean) {
    }
}

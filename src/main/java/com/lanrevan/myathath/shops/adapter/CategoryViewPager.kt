package com.lanrevan.myathath.shops.adapter

import com.lanrevan.myathath.big_lists.activity.BigListTabActivity

/** The Shops tab's pages use the same adapter as the big-list tabs. */
typealias CategoryViewPager = BigListTabActivity.BigListViewPager

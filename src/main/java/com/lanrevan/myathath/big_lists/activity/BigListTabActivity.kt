/*
 * Shows a two-tab screen of gift registry lists, with a cart shortcut in the toolbar. onCreate
 * sets up the toolbar, then reads the starting tab from the intent and the cart count from
 * DBHelper, then applies fonts and click listeners, and finally runs setData. setData fills the
 * BigListViewPager adapter, binds it to the TabLayout and selects the starting tab. Each page
 * switch restyles the tab fonts after a delay and calls onUpdate on the fragment now shown.
 * Fragments can call updateCount to show an item count in their tab title.
 */
package com.lanrevan.myathath.big_lists.activity

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager

import com.google.android.material.card.MaterialCardView
import com.google.android.material.tabs.TabLayout
import com.lanrevan.myathath.R
import com.lanrevan.myathath.cart.activity.CartActivity
import com.lanrevan.myathath.db.DBHelper
import com.lanrevan.myathath.helper.BaseActivity
import com.lanrevan.myathath.helper.Global
import com.lanrevan.myathath.mylist.fragment.BigListFragment
import com.lanrevan.myathath.shared_list.fragment.SharedListFragment

class BigListTabActivity : BaseActivity() {
    private lateinit var dataPagerAdapter: BigListViewPager
    private lateinit var productsDBHelper: DBHelper
    /**
     * Holds the index of the tab to open, kept as a string. It is "0" unless the intent carries a
     * "selectedTab" extra, and setData parses it with toInt, so it must hold a number within the
     * tab range.
     */
    private var selectedTab = "0"
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_big_list_tabs)
        initializeToolbar()
        initializeFields()
        setFonts()
        onClickListeners()
        setData()
    }

    private fun initializeToolbar() {
        findViewById<TextView>(R.id.txtToolbarHeader).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.imgLogoHorizontal).visibility = View.GONE
        findViewById<ImageView>(R.id.ivSearch).visibility = View.GONE
        findViewById<MaterialCardView>(R.id.cvSearch).visibility = View.GONE
        findViewById<RelativeLayout>(R.id.relCart).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.ivShare).visibility = View.GONE
        findViewById<TextView>(R.id.txtToolbarHeader).text =
            resources.getString(R.string.gift_registry)
        findViewById<LinearLayout>(R.id.linBackArrow).visibility = View.VISIBLE
        findViewById<RelativeLayout>(R.id.relDrawerIcon).visibility = View.GONE
        findViewById<TextView>(R.id.txtToolbarSave).visibility = View.GONE
        // When the app language is not English, the back arrow image is turned half a turn so it
        // points the other way.
        if (!Global.isEnglishLanguage(this)) {
            findViewById<ImageView>(R.id.ivArrow).rotation = 180f
        }
    }

    private fun setFonts() {
        findViewById<TextView>(R.id.txtToolbarHeader).typeface = Global.fontNavBar
        findViewById<TextView>(R.id.txtCount).typeface = Global.fontEnglishOnly
    }

    /**
     * This must run before setData, which reads selectedTab, and before updateCartCount, which
     * needs productsDBHelper.
     */
    private fun initializeFields() {
        productsDBHelper = DBHelper(this)
        if (intent.hasExtra("selectedTab")) {
            val bundle = intent.extras
            selectedTab = bundle?.getString("selectedTab").toString()
        }
        updateCartCount()
    }

    /**
     * The badge takes its text from totalCartProductCount, so a count of 3 shows "3" and a count
     * of 0 hides the badge. Any exception leaves the badge as it was.
     */
    private fun updateCartCount() {
        try {
            if (productsDBHelper.totalCartProductCount > 0) {
                findViewById<TextView>(R.id.txtCount).text =
                    productsDBHelper.totalCartProductCount.toString()
                findViewById<TextView>(R.id.txtCount).visibility = View.VISIBLE
            } else
                findViewById<TextView>(R.id.txtCount).visibility = View.GONE
        } catch (ex: Exception) {

        }
    }

    private fun onClickListeners() {
        findViewById<LinearLayout>(R.id.linBackArrow).setOnClickListener {
            onBackPressed()
        }
        findViewById<RelativeLayout>(R.id.relCart).setOnClickListener {
            startActivity(Intent(this@BigListTabActivity, CartActivity::class.java))
        }
    }

    /**
     * The adapter is filled before it is set on the ViewPager. setupWithViewPager then builds one
     * tab per page from getPageTitle, and the custom tab views can be attached only after those
     * tabs exist.
     */
    private fun setData() {
        dataPagerAdapter = BigListViewPager(supportFragmentManager)
        val listTitle = ArrayList<String>()
        listTitle.add(resources.getString(R.string.my_gift_registry))
        listTitle.add(resources.getString(R.string.shared_gift_registry))
        // Index 0 gets BigListFragment and index 1 gets SharedListFragment. The page-change
        // listener casts by these same positions.
        for (i in listTitle.indices) {
            when (i) {
                0 -> dataPagerAdapter.add(BigListFragment.newInstance(), listTitle[i])
                1 -> dataPagerAdapter.add(SharedListFragment.newInstance(), listTitle[i])
            }
        }
        findViewById<ViewPager>(R.id.viewPager).adapter = dataPagerAdapter
        findViewById<ViewPager>(R.id.viewPager).offscreenPageLimit = 0
        findViewById<TabLayout>(R.id.tabLayout).setupWithViewPager(findViewById<ViewPager>(R.id.viewPager))
        // Each tab gets a custom TextView, and only the tab matching selectedTab starts bold. For
        // example, selectedTab "1" makes the second tab bold and the first regular.
        for (i in 0 until findViewById<TabLayout>(R.id.tabLayout).tabCount) {
            val tab = LayoutInflater.from(this).inflate(R.layout.custom_tab, null) as TextView
            if (i == selectedTab.toInt()) {
                tab.typeface = Global.fontBold
            } else {
                tab.typeface = Global.fontRegular
            }
            findViewById<TabLayout>(R.id.tabLayout).getTabAt(i)?.customView = tab
        }

        findViewById<ViewPager>(R.id.viewPager).addOnPageChangeListener(object :
            ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {

            }

            override fun onPageSelected(position: Int) {
                // Restyle the tab fonts shortly after the page switch
                Handler().postDelayed({
                    // Uses the position captured when the page was selected, so each quick swipe
                    // schedules its own restyle.
                    Global.setTabLayoutFont(findViewById<TabLayout>(R.id.tabLayout), position)
                }, 300)
                // The casts hold because getItem returns fragments of the types added in setData:
                // position 0 is BigListFragment, 1 is SharedListFragment.
                when (position) {
                    0 -> {
                        (dataPagerAdapter.getItem(0) as BigListFragment).onUpdate()
                    }
                    1 -> {
                        (dataPagerAdapter.getItem(1) as SharedListFragment).onUpdate()
                    }
                }
            }

        })
        // The listener is already attached, so moving to tab 1 here fires onPageSelected and runs
        // that fragment's onUpdate. A value of "0" matches the current page and fires nothing.
        if (selectedTab.isNotEmpty()) {
            findViewById<ViewPager>(R.id.viewPager).currentItem = selectedTab.toInt()
        }
    }

    /**
     * Sets the tab title to its registry name and adds the count in parentheses when it is above
     * zero. For example, position 0 with count 4 gives the my_gift_registry text followed by
     * "(4)", while a count of 0 or less shows the bare name. Any position other than 0 uses the
     * shared registry name.
     */
    fun updateCount(position: Int, count: Int) {
        val tabLayout = findViewById<TabLayout>(R.id.tabLayout)
        val myetab = tabLayout.getTabAt(position)
        if (count > 0) {
            if (position == 0) {
                myetab?.text = resources.getString(R.string.my_gift_registry) + "($count)"
            } else {
                myetab?.text =
                    resources.getString(R.string.shared_gift_registry) + "($count)"
            }
        } else {
            if (position == 0) {
                myetab?.text = resources.getString(R.string.my_gift_registry)
            } else {
                myetab?.text = resources.getString(R.string.shared_gift_registry)
            }
        }

    }

    /**
     * Keeps titles and fragments in two parallel lists filled by add, so index i in each list
     * belongs to the same page.
     */
    class BigListViewPager(fm: FragmentManager) : FragmentPagerAdapter(fm) {
        private val tabNames = ArrayList<String>()
        private val fragments = ArrayList<Fragment>()


        fun add(fragment: Fragment, title: String) {
            tabNames.add(title)
            fragments.add(fragment)
        }

        override fun getCount(): Int {
            return fragments.size
        }

        override fun getItem(position: Int): Fragment {
            return fragments[position]
        }

        /**
         * The FragmentManager may return an existing fragment, such as one restored after
         * recreation, instead of the one in the list. Storing it at its position makes getItem
         * return the instance actually shown, and the onPageSelected casts and onUpdate calls rely
         * on this.
         */
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val fragment = super.instantiateItem(container, position) as Fragment
            fragments[position] = fragment
            return fragment
        }

        override fun getPageTitle(position: Int): CharSequence? {
            return tabNames[position]
        }
    }
}

/*
 * Shows a two-tab pager of shop lists, vendors first and brands second, inside HomeActivity.
 * onCreate stores the host activity, and onViewCreated fills a CategoryViewPager adapter, links it
 * to the TabLayout and registers a page listener. When a page is selected, or the fragment is
 * shown again through onHiddenChanged, that page's fragment is asked to onUpdate(). A page change
 * also copies the tab index into the activity's strSelectedShopTab. Showing and hiding switch the
 * window's soft input mode between adjust-nothing and adjust-resize.
 */
package com.lanrevan.myathath.shops.fragment

import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.lanrevan.myathath.R
import com.lanrevan.myathath.helper.Global
import com.lanrevan.myathath.home.activity.HomeActivity
import com.lanrevan.myathath.shops.adapter.CategoryViewPager
import java.util.ArrayList

class ShopsFragment : Fragment() {

    /********************** Variables Declaration  */
    private var selectedShopTab = "0"

    /**
     * Null until setData runs, which is why onHiddenChanged checks it before asking it for page
     * fragments.
     */
    var dataPagerAdapter: CategoryViewPager? = null
    private lateinit var mActivity: HomeActivity

    /********************** Overrides Methods  */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The cast requires the host to be a HomeActivity; the reference is later used to record
        // the selected tab.
        mActivity = activity as HomeActivity
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(
            R.layout.fragment_shops, container, false
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // setData calls requireView(), so it has to run here, after onCreateView has returned the
        // inflated layout.
        initializeFields()
        setFonts()
        onClickListeners()
        setData()
    }

    /** Set viewPager with Data  */
    private fun setData() {
        dataPagerAdapter = CategoryViewPager(childFragmentManager)

        val titles = ArrayList<String>()
        titles.add(resources.getString(R.string.vendors_caps))
        titles.add(resources.getString(R.string.brands_caps))


        val fragmentCount = titles.size
        // The index ties each title to its page: 0 gives the vendors title with
        // ShopBoutiquesFragment, 1 gives brands with ShopBrandsFragment; a title without a
        // matching branch gets no page.
        for (i in 0 until fragmentCount) {
            when (i) {
                0 -> dataPagerAdapter?.add(ShopBoutiquesFragment.newInstance(), titles[i])
                1 -> dataPagerAdapter?.add(ShopBrandsFragment.newInstance(), titles[i])
            }
        }


        requireView().findViewById<ViewPager>(R.id.viewPager).adapter = dataPagerAdapter
        requireView().findViewById<ViewPager>(R.id.viewPager).offscreenPageLimit = 0
        // The tabs come from the pager's adapter, so this has to follow setting the adapter.
        requireView().findViewById<TabLayout>(R.id.tabLayout).setupWithViewPager(requireView().findViewById<ViewPager>(R.id.viewPager))
        // Tab 0 is the page shown first, so its font is applied up front.
        Global.setTabLayoutFont(requireView().findViewById<TabLayout>(R.id.tabLayout), 0)
        requireView().findViewById<ViewPager>(R.id.viewPager)
            .addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrolled(
                    position: Int,
                    positionOffset: Float,
                    positionOffsetPixels: Int
                ) {

                }

                override fun onPageSelected(position: Int) {
                    // After 300 ms the view is looked up again with a null-safe call, so nothing
                    // happens if the fragment has lost its view by then.
                    Handler().postDelayed({
                        this@ShopsFragment.view?.findViewById<TabLayout>(R.id.tabLayout)?.let {
                            Global.setTabLayoutFont(
                                it,
                                position
                            )
                        }
                    }, 300)

                    // The casts expect page 0 to be a ShopBoutiquesFragment and page 1 a
                    // ShopBrandsFragment, matching the order in which they were added above.
                    when (position) {
                        0 -> {
                            mActivity.strSelectedShopTab = "0"
                            (dataPagerAdapter?.getItem(0) as ShopBoutiquesFragment).onUpdate()
                        }

                        1 -> {
                            mActivity.strSelectedShopTab = "1"
                            (dataPagerAdapter?.getItem(1) as ShopBrandsFragment).onUpdate()
                        }

                    }

                }

                override fun onPageScrollStateChanged(state: Int) {

                }
            })
    }


    /********************** Helping Methods  */
    private fun initializeFields() {

    }

    private fun setFonts() {

    }

    private fun onClickListeners() {

    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            // A "selectedShopTab" argument of "1" moves the pager to the brands page each time the
            // fragment is shown.
            if (arguments != null && requireArguments().containsKey("selectedShopTab")) {
                selectedShopTab = requireArguments().getString("selectedShopTab").toString()
                requireView().findViewById<ViewPager>(R.id.viewPager).currentItem =
                    selectedShopTab.toInt()
            }
            activity?.window?.setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING
            )
            // Refreshes whichever page is current, so a page opened from the argument above is
            // updated too.
            if (dataPagerAdapter != null && requireView().findViewById<ViewPager>(R.id.viewPager) != null) {
                try {
                    when (requireView().findViewById<ViewPager>(R.id.viewPager).currentItem) {
                        0 -> (dataPagerAdapter?.getItem(0) as ShopBoutiquesFragment).onUpdate()

                        1 -> (dataPagerAdapter?.getItem(1) as ShopBrandsFragment).onUpdate()

                    }
                } catch (e: Exception) {
                }


            }
        } else {
            // While hidden, the window goes back to resizing for the soft keyboard.
            activity?.window?.setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
            )
        }
    }
}

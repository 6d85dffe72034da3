package com.lanrevan.myathath.home.activity

import android.content.Context
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.google.android.material.card.MaterialCardView
import com.lanrevan.myathath.R
import com.lanrevan.myathath.big_lists.activity.BigListTabActivity
import com.lanrevan.myathath.currency.fragment.CurrencyFragment
import com.lanrevan.myathath.helper.BaseActivity
import com.lanrevan.myathath.helper.Constants
import com.lanrevan.myathath.helper.ExtendedBottomNavigationView
import com.lanrevan.myathath.helper.Global
import com.lanrevan.myathath.helper.KeyChecker
import com.lanrevan.myathath.helper.NavDrawerDataModel
import com.lanrevan.myathath.home.fragment.HomeFragment
import de.hdodenhof.circleimageview.CircleImageView

class HomeActivity : BaseActivity(), AdapterView.OnItemClickListener, KeyChecker.OnUpdateNeededListener {

    private var toggle: ActionBarDrawerToggle? = null
    private lateinit var drawerItem: ArrayList<NavDrawerDataModel>
    private lateinit var adapterDrawerItem: DrawerItemCustomAdapter
    private lateinit var homeFragment: Fragment
    private lateinit var currencyFragment: Fragment
    private var activeFragment: Fragment? = null
    private lateinit var fm: FragmentManager
    private var selectedTabPosition = 0
    private var isHomeLoaded = false
    private var isCurrencyLoaded = false
    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        selectItem(position)
    }

    // Position 0 is the list header, so menu items start at 1
    private fun selectItem(position: Int) {
        // Any position not matched below, including the header at 0, only closes the drawer and
        // changes nothing else. The screen switch runs 300 ms after the close is requested.
        findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(findViewById<RelativeLayout>(R.id.relDrawer))
        findViewById<DrawerLayout>(R.id.drawer_layout).postDelayed({
            when(position){
                1 -> {
                    // Home is tracked as tab 0, so choosing Home while it is already shown does
                    // nothing.
                    if (selectedTabPosition != 0){
                        findViewById<LinearLayout>(R.id.linBackArrow).visibility = View.GONE
                        findViewById<DrawerLayout>(R.id.drawer_layout).setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED)
                        findViewById<TextView>(R.id.txtToolbarHeader).visibility = View.GONE
                        findViewById<ImageView>(R.id.imgLogoHorizontal).visibility = View.VISIBLE
                        findViewById<RelativeLayout>(R.id.relDrawerIcon).visibility = View.VISIBLE
                        findViewById<RelativeLayout>(R.id.relCart).visibility = View.GONE
                        findViewById<ImageView>(R.id.ivShare).visibility = View.GONE
                        findViewById<ImageView>(R.id.ivSearch).visibility = View.VISIBLE
                        findViewById<MaterialCardView>(R.id.cvSearch).visibility = View.GONE
                        findViewById<TextView>(R.id.txtToolbarSave).visibility = View.GONE

                        // The home fragment is added only once, with tag "0". Later visits reuse
                        // that instance instead of adding a second copy.
                        if (!isHomeLoaded) {
                            fm.beginTransaction().add(R.id.fragment_frame, homeFragment,
                                "0").commit()
                            isHomeLoaded = true
                        } else
                            fm.beginTransaction().hide(activeFragment!!).commit()

                        activeFragment = HomeFragment()
                        selectedTabPosition = 0
                        hideAllFragment(homeFragment)
                        activeFragment = homeFragment

                        findViewById<ExtendedBottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.action_home

                    }
                }
                2 -> {
                    loadCategoryFragment("")
                }
                3 -> {
                    // Reminders, wishlist, gift registry (5) and orders (6) need a signed-in user,
                    // and otherwise go to login instead.
                    if (!Global.isUserLoggedIn(this))
                        goToLogin()
                    else
                        loadReminderFragment()
                }
                4 -> {
                    if (!Global.isUserLoggedIn(this))
                        goToLogin()
                    else
                        loadWishlistFragment()
                }
                5 -> {
                    if (Global.isUserLoggedIn(this)) {
                        val intent = Intent(this, BigListTabActivity::class.java)
                        startActivity(intent)
                    } else {
                        goToLogin()
                    }
                }
                6 -> {
                    if (!Global.isUserLoggedIn(this))
                        goToLogin()
                    else
                        loadMyOrderFragment()
                }
                7 -> {
                    loadJoinMyAthathFragment()
                }
                8 -> {
                    loadChangeCountryFragment(true)
                }
                9 -> {
                    // Currency is tracked as tab 12, matching its fragment tag, so reselecting it
                    // while shown does nothing.
                    if (selectedTabPosition != 12) {
                        findViewById<TextView>(R.id.txtToolbarHeader).visibility = View.VISIBLE
                        findViewById<ImageView>(R.id.imgLogoHorizontal).visibility = View.GONE
                        findViewById<RelativeLayout>(R.id.relDrawerIcon).visibility = View.GONE
                        findViewById<RelativeLayout>(R.id.relCart).visibility = View.GONE
                        findViewById<ImageView>(R.id.ivShare).visibility = View.GONE
                        findViewById<ImageView>(R.id.ivSearch).visibility = View.GONE
                        findViewById<MaterialCardView>(R.id.cvSearch).visibility = View.GONE
                        findViewById<TextView>(R.id.txtToolbarHeader).text = resources.getString(R.string.change_currency)
                        findViewById<LinearLayout>(R.id.linBackArrow).visibility = View.VISIBLE
                        // The drawer stays locked closed while the currency screen is shown, and
                        // the back arrow is the way out. Choosing Home unlocks it again.
                        findViewById<DrawerLayout>(R.id.drawer_layout).setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
                        findViewById<TextView>(R.id.txtToolbarSave).text = resources.getString(R.string.save)
                        findViewById<TextView>(R.id.txtToolbarSave).visibility = View.VISIBLE

                        // The currency fragment is added only once, with tag "12". After that only
                        // the previously active fragment is hidden.
                        if (!isCurrencyLoaded) {
                            fm.beginTransaction().add(R.id.fragment_frame, currencyFragment,
                                "12").commit()
                            isCurrencyLoaded = true
                        } else
                            fm.beginTransaction().hide(activeFragment!!).commit()

                        activeFragment = CurrencyFragment()
                        selectedTabPosition = 12
                        hideAllFragment(currencyFragment)
                        activeFragment = currencyFragment
                    }
                }
                10 -> {
                    changeLanguageAlert()
                }
            }
        }, 300)
    }

    private fun initializeDrawer() {
        val mDrawerLayout = findViewById<DrawerLayout>(R.id.drawer_layout)
        val toggle = object : ActionBarDrawerToggle(this, mDrawerLayout, null, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
            override fun onDrawerClosed(view: View) {
                super.onDrawerClosed(view)
            }
            // The soft keyboard is hidden when the drawer opens and on every slide step, so it
            // never covers the drawer.
            override fun onDrawerOpened(drawerView: View) {
                super.onDrawerOpened(drawerView)
                val inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                inputMethodManager.hideSoftInputFromWindow(currentFocus!!.windowToken, 0)
            }

            override fun onDrawerSlide(drawerView: View, slideOffset: Float) {
                super.onDrawerSlide(drawerView, slideOffset)
                val inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                inputMethodManager.hideSoftInputFromWindow(currentFocus!!.windowToken, 0)
            }

        }
        findViewById<DrawerLayout>(R.id.drawer_layout).setDrawerListener(toggle)
        toggle.syncState()

        /** Initialize NavigationDrawerItem **/
        drawerItem = ArrayList()

        // The order of these entries must match the positions in selectItem. The header added
        // below takes list position 0, so index 0 here ("Home") is clicked as position 1, and
        // index 8 ("Change currency") as 9.
        drawerItem.add(NavDrawerDataModel(R.drawable.ic_search, resources.getString(R.string.home_title), false, "", ""))
        drawerItem.add(NavDrawerDataModel(R.drawable.ic_search, resources.getString(R.string.categories), false, "", ""))
        drawerItem.add(NavDrawerDataModel(R.drawable.ic_search, resources.getString(R.string.my_reminders), false, "", ""))
        drawerItem.add(NavDrawerDataModel(R.drawable.ic_search, resources.getString(R.string.my_wishlist), false, "", ""))
        drawerItem.add(NavDrawerDataModel(R.drawable.ic_search, resources.getString(R.string.gift_registry), false, "", ""))
        drawerItem.add(NavDrawerDataModel(R.drawable.ic_search, resources.getString(R.string.my_orders), false, "", ""))
        drawerItem.add(NavDrawerDataModel(R.drawable.ic_search, resources.getString(R.string.join_myathath_family), false, "", ""))
        // The country flag, currency and language shown in the menu are read once, when the drawer
        // is built.
        drawerItem.add(NavDrawerDataModel(R.drawable.ic_search, resources.getString(R.string.change_country), false, "", Global.getCountryFlag(this)))
        drawerItem.add(NavDrawerDataModel(R.drawable.ic_search, resources.getString(R.string.change_currency), false, Global.getCurrency(this), Global.getCurrencyFlag(this)))
        drawerItem.add(NavDrawerDataModel(R.drawable.ic_search, resources.getString(R.string.change_language), false, Global.getLanguage(this), ""))

        adapterDrawerItem = DrawerItemCustomAdapter(this, R.layout.lv_item_nav_drawer, drawerItem)

        findViewById<ListView>(R.id.lvLeftDrawerMenu).adapter = adapterDrawerItem
        findViewById<ListView>(R.id.lvLeftDrawerMenu).onItemClickListener = this

        findViewById<DrawerLayout>(R.id.drawer_layout).setDrawerListener(this.toggle)

        val header = (layoutInflater.inflate(R.layout.nav_header_home, findViewById<ListView>(R.id.lvLeftDrawerMenu), false) as ViewGroup)
        // The header is added as not selectable and shifts every menu item's click position up by
        // one.
        findViewById<ListView>(R.id.lvLeftDrawerMenu).addHeaderView(header, null, false)

        findViewById<TextView>(R.id.txtTitle).typeface = Global.fontSemiBold
        findViewById<TextView>(R.id.txtSubTitle).typeface = Global.fontRegular
        findViewById<TextView>(R.id.txtHeaderSignIn).typeface = Global.fontButton

        // A signed-in user sees their picture, name and email in the header. Anyone else sees only
        // the sign-in prompt.
        if (Global.isUserLoggedIn(this)) {
            // A null or empty stored image path shows the placeholder instead of loading an image.
            if (Global.getStringFromSharedPref(this, Constants.PREFS_USER_IMAGE).isNullOrEmpty())
                findViewById<CircleImageView>(R.id.imgLogo).setImageResource(R.drawable.ic_user_place_holder)
            else
                Global.loadImagesUsingGlide(this, Global.getStringFromSharedPref(this, Constants.PREFS_USER_IMAGE), findViewById<CircleImageView>(R.id.imgLogo))
            findViewById<TextView>(R.id.txtTitle).text = Global.getStringFromSharedPref(this, Constants.PREFS_USER_FULL_NAME)
            findViewById<TextView>(R.id.txtSubTitle).text = Global.getStringFromSharedPref(this, Constants.PREFS_USER_EMAIL)
            findViewById<TextView>(R.id.txtHeaderSignIn).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.relHeaderHolder).visibility = View.VISIBLE
        } else {
            findViewById<TextView>(R.id.txtHeaderSignIn).visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.relHeaderHolder).visibility = View.GONE
        }
    }

}

package com.lanrevan.myathath.home.activity

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.google.android.material.card.MaterialCardView
import com.lanrevan.myathath.R
import com.lanrevan.myathath.account.fragment.AccountFragment
import com.lanrevan.myathath.account.fragment.HelpFragment
import com.lanrevan.myathath.cart.fragment.CartFragment
import com.lanrevan.myathath.helper.AppController
import com.lanrevan.myathath.helper.BaseActivity
import com.lanrevan.myathath.helper.ExtendedBottomNavigationView
import com.lanrevan.myathath.helper.Global
import com.lanrevan.myathath.helper.KeyChecker
import com.lanrevan.myathath.home.fragment.HomeFragment
import com.lanrevan.myathath.login.activity.LoginActivity
import com.lanrevan.myathath.shops.fragment.ShopsFragment

/**
 * Hosts the bottom-navigation tabs. Each tab fragment is created once, added on its first visit
 * under a tag equal to its tab position, and afterwards hidden or shown instead of replaced, so
 * its state survives tab switches.
 */
class HomeActivity : BaseActivity(), AdapterView.OnItemClickListener, KeyChecker.OnUpdateNeededListener {

    /**
     * Results from LoginActivity come back to onActivityResult under this code.
     */
    private val LOGIN_REQUEST_CODE: Int = 0 //request code for login

    /**
     * Set once the matching fragment has been added to fragment_frame. Adding an already added
     * fragment again makes FragmentManager throw IllegalStateException.
     */
    private var isHomeLoaded = false
    private var isShopLoaded = false
    private var isCartLoaded = false
    private var isAccountLoaded = false
    private var isHelpLoaded = false

    /**
     * Tab positions in use: home 0, shops 1, cart 3, account 5, help 29. These match the tags used
     * when each fragment is added. Each load method does nothing when its own position is already
     * selected.
     */
    private var selectedTabPosition = 0

    private var isHomeProductListOnTop: Boolean = false
    private var isShopProductListOnTop: Boolean = false
    private var isShopBoutiqueDetailsOnTop: Boolean = false

    private lateinit var strSelectedShopTab: String

    private val homeFragment: Fragment = HomeFragment()
    private val shopsFragment: Fragment = ShopsFragment()
    private val cartFragment: Fragment = CartFragment()
    private val accountFragment: Fragment = AccountFragment()
    private val helpFragment: Fragment = HelpFragment()

    private val fm: FragmentManager = supportFragmentManager
    /**
     * The fragment that is on screen now. It is hidden before the next tab's fragment is shown.
     */
    private var activeFragment: Fragment = homeFragment

    /**
     * Language switch confirmation. The dialog can't be cancelled or dismissed by touching outside
     * it, so the user has to pick one of the two buttons.
     */
    private fun changeLanguageAlert() {
        val view = LayoutInflater.from(this).inflate(R.layout.alert_dialog_custom, null)
        val alertDialog = AlertDialog.Builder(this)
            .setView(view)
            .show()

        alertDialog.setCancelable(false)
        alertDialog.setCanceledOnTouchOutside(false)
        alertDialog.show()

        view.findViewById<TextView>(R.id.txtAlertTitle).text = resources.getString(R.string.change_language_alert)
        view.findViewById<TextView>(R.id.txtAlertMessage).text = resources.getString(R.string.change_language_msg)
        view.findViewById<TextView>(R.id.txtPositive).text = resources.getString(R.string.yes_lang)
        view.findViewById<TextView>(R.id.txtNegative).text = resources.getString(R.string.no_lang)
        view.findViewById<TextView>(R.id.txtAlertMessage).visibility = View.VISIBLE
        view.findViewById<TextView>(R.id.txtNegative).visibility = View.VISIBLE
        view.findViewById<View>(R.id.viewVerticalDivLine).visibility = View.VISIBLE
        view.findViewById<TextView>(R.id.txtAlertTitle).visibility = View.VISIBLE
        // Two buttons are visible, so each takes half of the row.
        view.findViewById<LinearLayout>(R.id.linButtons).weightSum = 2f

        view.findViewById<TextView>(R.id.txtAlertTitle).typeface = Global.fontBoldRev
        view.findViewById<TextView>(R.id.txtAlertMessage).typeface = Global.fontRegularRev
        view.findViewById<TextView>(R.id.txtNegative).typeface = Global.fontBoldRev
        view.findViewById<TextView>(R.id.txtPositive).typeface = Global.fontBoldRev

        alertDialog.window!!.setLayout(Global.getDimension(this, 230), ViewGroup.LayoutParams.WRAP_CONTENT)
        // A transparent window background removes the default dialog frame behind the custom
        // layout.
        alertDialog.window!!.setBackgroundDrawable(resources.getDrawable(R.color.fully_transparent))

        view.findViewById<TextView>(R.id.txtPositive).setOnClickListener {
            alertDialog.dismiss()
            AppController.getInstance().changeLanguage()
            val homeIntent = Intent(this, HomeActivity::class.java)
            // Clearing the task and starting HomeActivity again rebuilds every screen, so all of
            // them pick up the newly chosen language.
            homeIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            startActivity(homeIntent)
            finish()
        }

        view.findViewById<TextView>(R.id.txtNegative).setOnClickListener {
            alertDialog.dismiss()
        }
    }

    private fun goToLogin(){
        // LoginActivity's result is delivered under LOGIN_REQUEST_CODE.
        startActivityForResult(Intent(this, LoginActivity::class.java),LOGIN_REQUEST_CODE)
    }

    private fun setupBottomNavigation() {
        // Returning true marks the tapped item as selected. Returning false for an unknown id
        // leaves the current selection unchanged.
        findViewById<ExtendedBottomNavigationView>(R.id.bottom_navigation).setOnNavigationItemSelectedListener { item ->
            when (item.itemId) {
                R.id.action_home -> {
                    if (selectedTabPosition != 0) {
                        findViewById<TextView>(R.id.txtToolbarHeader).visibility = View.GONE
                        findViewById<RelativeLayout>(R.id.relDrawerIcon).visibility = View.VISIBLE
                        findViewById<ImageView>(R.id.imgLogoHorizontal).visibility = View.VISIBLE
                        findViewById<LinearLayout>(R.id.linBackArrow).visibility = View.GONE
                        findViewById<DrawerLayout>(R.id.drawer_layout).setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED)
                        findViewById<ImageView>(R.id.ivSearch).visibility = View.VISIBLE
                        findViewById<MaterialCardView>(R.id.cvSearch).visibility = View.GONE
                        findViewById<RelativeLayout>(R.id.relCart).visibility = View.GONE
                        findViewById<ImageView>(R.id.ivShare).visibility = View.GONE
                        findViewById<TextView>(R.id.txtToolbarSave).visibility = View.GONE

                        // Going back to home resets the product-list flag, so the home tab starts
                        // at its top level.
                        isHomeProductListOnTop = false

                        if (!isHomeLoaded) {
                            fm.beginTransaction().add(R.id.fragment_frame, homeFragment, "0").commit()
                            isHomeLoaded = true
                        } else {
                            fm.beginTransaction().hide(activeFragment).commit()
                        }

                        activeFragment = HomeFragment()
                        selectedTabPosition = 0
                        hideAllFragment(homeFragment)
                        activeFragment = homeFragment
                    }
                    return@setOnNavigationItemSelectedListener true
                }
                R.id.action_shops -> {
                    loadShopFragment(getStrSelectedShopTab())
                    return@setOnNavigationItemSelectedListener true
                }
                R.id.action_sale -> {
                    loadSaleFragment()
                    return@setOnNavigationItemSelectedListener true
                }
                R.id.action_cart -> {
                    loadCartFragment()
                    return@setOnNavigationItemSelectedListener true
                }
                R.id.action_account -> {
                    loadAccountFragment()
                    return@setOnNavigationItemSelectedListener true
                }
            }
            false
        }
    }

    /**
     * Public so other screens can open the shops tab on a given inner tab. The value is stored in
     * strSelectedShopTab and passed to ShopsFragment under the argument key "selectedShopTab". If
     * the shops tab is already selected, the call does nothing and the new value is ignored.
     */
    fun loadShopFragment(selectedShopTab: String) {
        if (selectedTabPosition != 1) {
            strSelectedShopTab = selectedShopTab

            // Entering the shops tab starts from its top level, so any boutique details or product
            // list flagged as open is cleared.
            isShopBoutiqueDetailsOnTop = false
            isShopProductListOnTop = false

            findViewById<TextView>(R.id.txtToolbarHeader).visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.relDrawerIcon).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.imgLogoHorizontal).visibility = View.GONE
            findViewById<LinearLayout>(R.id.linBackArrow).visibility = View.GONE
            findViewById<DrawerLayout>(R.id.drawer_layout).setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED)
            findViewById<ImageView>(R.id.ivSearch).visibility = View.VISIBLE
            findViewById<MaterialCardView>(R.id.cvSearch).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.relCart).visibility = View.GONE
            findViewById<ImageView>(R.id.ivShare).visibility = View.GONE
            findViewById<TextView>(R.id.txtToolbarSave).visibility = View.GONE

            findViewById<TextView>(R.id.txtToolbarHeader).text = resources.getString(R.string.shop)

            val bundle = Bundle()
            bundle.putString("selectedShopTab", selectedShopTab)

            shopsFragment.arguments = bundle

            if (!isShopLoaded) {
                // On the first visit the fragment is added under tag "1", matching its tab
                // position.
                fm.beginTransaction().add(R.id.fragment_frame, shopsFragment, "1").show(shopsFragment).commit()
                isShopLoaded = true
            } else {
                fm.beginTransaction().hide(activeFragment).show(shopsFragment).commit()
            }

            activeFragment = ShopsFragment()
            selectedTabPosition = 1
            hideAllFragment(shopsFragment)
            activeFragment = shopsFragment
        }
    }

    /**
     * Cart tab, position 3. The toolbar shows a header instead of the logo, and the drawer stays
     * usable.
     */
    private fun loadCartFragment() {
        if (selectedTabPosition != 3) {

            findViewById<TextView>(R.id.txtToolbarHeader).visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.relDrawerIcon).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.imgLogoHorizontal).visibility = View.GONE
            findViewById<LinearLayout>(R.id.linBackArrow).visibility = View.GONE
            findViewById<DrawerLayout>(R.id.drawer_layout).setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED)
            findViewById<ImageView>(R.id.ivSearch).visibility = View.VISIBLE
            findViewById<MaterialCardView>(R.id.cvSearch).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.relCart).visibility = View.GONE
            findViewById<ImageView>(R.id.ivShare).visibility = View.GONE

            findViewById<TextView>(R.id.txtToolbarHeader).text = resources.getString(R.string.cart)
            findViewById<TextView>(R.id.txtToolbarSave).visibility = View.GONE

            if (!isCartLoaded) {
                fm.beginTransaction().add(R.id.fragment_frame, cartFragment, "3").show(cartFragment).commit()
                isCartLoaded = true
            } else {
                fm.beginTransaction().hide(activeFragment).show(cartFragment).commit()
            }

            activeFragment = CartFragment()
            selectedTabPosition = 3
            hideAllFragment(cartFragment)
            activeFragment = cartFragment
        }
    }

    /**
     * Account tab, position 5. The fragment is added under tag "5" on its first visit.
     */
    private fun loadAccountFragment() {
        if (selectedTabPosition != 5) {

            findViewById<TextView>(R.id.txtToolbarHeader).visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.relDrawerIcon).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.imgLogoHorizontal).visibility = View.GONE
            findViewById<LinearLayout>(R.id.linBackArrow).visibility = View.GONE
            findViewById<DrawerLayout>(R.id.drawer_layout).setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED)
            findViewById<ImageView>(R.id.ivSearch).visibility = View.VISIBLE
            findViewById<MaterialCardView>(R.id.cvSearch).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.relCart).visibility = View.GONE
            findViewById<ImageView>(R.id.ivShare).visibility = View.GONE

            findViewById<TextView>(R.id.txtToolbarHeader).text = resources.getString(R.string.my_account)
            findViewById<TextView>(R.id.txtToolbarSave).visibility = View.GONE

            if (!isAccountLoaded) {
                fm.beginTransaction().add(R.id.fragment_frame, accountFragment, "5").show(accountFragment).commit()
                isAccountLoaded = true
            } else {
                fm.beginTransaction().hide(activeFragment).show(accountFragment).commit()
            }

            activeFragment = AccountFragment()
            selectedTabPosition = 5
            hideAllFragment(accountFragment)
            activeFragment = accountFragment
        }
    }

    /**
     * Help is not one of the bottom-navigation items. It behaves like a sub-screen: the drawer
     * icon is replaced by a back arrow, and the drawer is locked closed so it can't be swiped
     * open.
     */
    fun loadHelpFragment() {
        if (selectedTabPosition != 29) {

            findViewById<TextView>(R.id.txtToolbarHeader).visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.relDrawerIcon).visibility = View.GONE
            findViewById<ImageView>(R.id.imgLogoHorizontal).visibility = View.GONE
            findViewById<LinearLayout>(R.id.linBackArrow).visibility = View.VISIBLE
            findViewById<DrawerLayout>(R.id.drawer_layout).setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
            findViewById<ImageView>(R.id.ivSearch).visibility = View.VISIBLE
            findViewById<MaterialCardView>(R.id.cvSearch).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.relCart).visibility = View.GONE
            findViewById<ImageView>(R.id.ivShare).visibility = View.GONE

            findViewById<TextView>(R.id.txtToolbarHeader).text = resources.getString(R.string.help_center)
            findViewById<TextView>(R.id.txtToolbarSave).visibility = View.GONE

            if (!isHelpLoaded) {
                fm.beginTransaction().add(R.id.fragment_frame, helpFragment, "29").show(helpFragment).commit()
                isHelpLoaded = true
            } else {
                fm.beginTransaction().hide(activeFragment).show(helpFragment).commit()
            }

            activeFragment = HelpFragment()
            selectedTabPosition = 29
            hideAllFragment(helpFragment)
            activeFragment = helpFragment
        }
    }
}

package com.lanrevan.myathath.home.activity

import android.os.Bundle
import android.view.View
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
import com.lanrevan.myathath.become_seller.fragment.JoinMyAthathFragment
import com.lanrevan.myathath.boutique.fragment.BoutiqueDetailFragment
import com.lanrevan.myathath.category.fragment.CategoryFragment
import com.lanrevan.myathath.helper.BaseActivity
import com.lanrevan.myathath.helper.KeyChecker
import com.lanrevan.myathath.home.fragment.ChangeCountryFragment
import com.lanrevan.myathath.orders.fragment.MyOrdersFragment
import com.lanrevan.myathath.reminder.fragment.ReminderFragment

/**
 * Hosts the home screen and swaps child screens inside R.id.fragment_frame. It tracks the visible
 * one by selectedTabPosition and activeFragment.
 */
class HomeActivity : BaseActivity(), AdapterView.OnItemClickListener,
    KeyChecker.OnUpdateNeededListener {

    private val fm: FragmentManager = supportFragmentManager
    private lateinit var activeFragment: Fragment
    private var selectedTabPosition = 0
    private var isHomeBoutiqueOnTop: Boolean = false
    private var isShopBoutiqueDetailsOnTop: Boolean = false
    private var isHomeBoutiqueLoaded = false
    private var isShopBoutiqueDetailsLoaded = false
    /**
     * strShopId, strProductListTitle and shopVendorTitle are assigned only by the boutique
     * loaders. Reading them before either loader has run throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var strShopId: String
    private lateinit var strProductListTitle: String
    private lateinit var shopVendorTitle: String

    /**
     * These instances must be assigned before their loader runs. Otherwise the first call throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var wishlistFragment: Fragment
    private lateinit var reminderListFragment: Fragment
    private lateinit var myOrdersFragment: Fragment
    private lateinit var joinMyAthathFragment: Fragment
    private lateinit var changeCountryFragment: Fragment
    private lateinit var boutiqueDetailShopFragment: Fragment

    /**
     * Each flag records whether its fragment has already been added to the manager, which decides
     * between add and show.
     */
    private var isWishlistLoaded = false
    private var isReminderListLoaded = false
    private var isMyOrdersLoaded = false
    private var isJoinMyAthathLoaded = false
    private var isChangeCountryLoaded = false
    private var isHomeCountryLoaded = false

    // Each loader sets up the toolbar for its screen, then adds its fragment on first use
    // or swaps it in for the active one.
    fun loadWishlistFragment() {
        // Calling this again while position 15 is current does nothing, so repeated taps don't
        // rebuild the toolbar or queue duplicate transactions. Each loader uses its own position
        // (15 to 19), and that same number is the tag it adds its fragment under.
        if (selectedTabPosition != 15) {
            findViewById<TextView>(R.id.txtToolbarHeader).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.imgLogoHorizontal).visibility = View.GONE
            findViewById<ImageView>(R.id.ivSearch).visibility = View.GONE
            findViewById<MaterialCardView>(R.id.cvSearch).visibility = View.GONE
            findViewById<TextView>(R.id.txtToolbarHeader).text = resources.getString(R.string.my_wishlist)
            findViewById<LinearLayout>(R.id.linBackArrow).visibility = View.VISIBLE

            // The drawer is locked closed on every screen these loaders open. This leaves only the
            // back arrow as the way out.
            findViewById<DrawerLayout>(R.id.drawer_layout).setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
            findViewById<RelativeLayout>(R.id.relCart).visibility = View.GONE
            findViewById<ImageView>(R.id.ivShare).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.relDrawerIcon).visibility = View.GONE
            findViewById<TextView>(R.id.txtToolbarSave).visibility = View.GONE

            // The fragment is added only once and is shown or hidden after that, so its view and
            // state persist between visits.
            if (!isWishlistLoaded) {
                fm.beginTransaction().add(R.id.fragment_frame, wishlistFragment, "15").show(
                    wishlistFragment
                ).commit()
                isWishlistLoaded = true
            } else {
                // Hides whatever screen was last recorded in activeFragment. This requires
                // activeFragment to be initialized before any screen is reopened.
                fm.beginTransaction().hide(activeFragment).show(wishlistFragment).commit()
            }
            activeFragment = CategoryFragment()

            selectedTabPosition = 15
            hideAllFragment(wishlistFragment)
            activeFragment = wishlistFragment
        }
    }

    fun loadReminderFragment() {
        if (selectedTabPosition != 16) {
            findViewById<TextView>(R.id.txtToolbarHeader).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.imgLogoHorizontal).visibility = View.GONE
            findViewById<ImageView>(R.id.ivSearch).visibility = View.GONE
            findViewById<MaterialCardView>(R.id.cvSearch).visibility = View.GONE
            findViewById<TextView>(R.id.txtToolbarHeader).text = resources.getString(R.string.my_reminders)

            findViewById<LinearLayout>(R.id.linBackArrow).visibility = View.VISIBLE

            findViewById<DrawerLayout>(R.id.drawer_layout).setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
            findViewById<RelativeLayout>(R.id.relCart).visibility = View.GONE
            findViewById<ImageView>(R.id.ivShare).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.relDrawerIcon).visibility = View.GONE
            findViewById<TextView>(R.id.txtToolbarSave).visibility = View.GONE

            if (!isReminderListLoaded) {
                fm.beginTransaction().add(R.id.fragment_frame, reminderListFragment, "16").show(
                    reminderListFragment
                ).commit()
                isReminderListLoaded = true
            } else {
                fm.beginTransaction().hide(activeFragment).show(reminderListFragment).commit()
            }
            activeFragment = ReminderFragment()

            selectedTabPosition = 16
            hideAllFragment(reminderListFragment)
            activeFragment = reminderListFragment
        }
    }

    fun loadMyOrderFragment() {
        if (selectedTabPosition != 17) {
            findViewById<TextView>(R.id.txtToolbarHeader).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.imgLogoHorizontal).visibility = View.GONE
            findViewById<ImageView>(R.id.ivSearch).visibility = View.GONE
            findViewById<MaterialCardView>(R.id.cvSearch).visibility = View.GONE
            findViewById<TextView>(R.id.txtToolbarHeader).text = resources.getString(R.string.my_orders)

            findViewById<LinearLayout>(R.id.linBackArrow).visibility = View.VISIBLE

            findViewById<DrawerLayout>(R.id.drawer_layout).setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
            findViewById<RelativeLayout>(R.id.relCart).visibility = View.GONE
            findViewById<ImageView>(R.id.ivShare).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.relDrawerIcon).visibility = View.GONE
            findViewById<TextView>(R.id.txtToolbarSave).visibility = View.GONE

            if (!isMyOrdersLoaded) {
                fm.beginTransaction().add(R.id.fragment_frame, myOrdersFragment, "17")
                    .show(myOrdersFragment).commit()
                isMyOrdersLoaded = true
            } else {
                fm.beginTransaction().hide(activeFragment).show(myOrdersFragment).commit()
            }
            activeFragment = MyOrdersFragment()

            selectedTabPosition = 17
            hideAllFragment(myOrdersFragment)
            activeFragment = myOrdersFragment
        }
    }

    fun loadJoinMyAthathFragment() {
        if (selectedTabPosition != 18) {
            findViewById<TextView>(R.id.txtToolbarHeader).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.imgLogoHorizontal).visibility = View.GONE
            findViewById<ImageView>(R.id.ivSearch).visibility = View.GONE
            findViewById<MaterialCardView>(R.id.cvSearch).visibility = View.GONE
            findViewById<TextView>(R.id.txtToolbarHeader).text = resources.getString(R.string.join_myathath_family)

            findViewById<LinearLayout>(R.id.linBackArrow).visibility = View.VISIBLE

            findViewById<DrawerLayout>(R.id.drawer_layout).setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
            findViewById<RelativeLayout>(R.id.relCart).visibility = View.GONE
            findViewById<ImageView>(R.id.ivShare).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.relDrawerIcon).visibility = View.GONE
            findViewById<TextView>(R.id.txtToolbarSave).visibility = View.GONE

            if (!isJoinMyAthathLoaded) {
                fm.beginTransaction().add(R.id.fragment_frame, joinMyAthathFragment, "18").show(
                    joinMyAthathFragment
                ).commit()
                isJoinMyAthathLoaded = true
            } else {
                fm.beginTransaction().hide(activeFragment).show(joinMyAthathFragment).commit()
            }
            activeFragment = JoinMyAthathFragment()

            selectedTabPosition = 18
            hideAllFragment(joinMyAthathFragment)
            activeFragment = joinMyAthathFragment
        }
    }

    fun loadChangeCountryFragment(isFromSettings: Boolean) {
        if (selectedTabPosition != 19) {
            // The caller's origin is kept so that later code can tell whether the country screen
            // was opened from settings.
            isHomeCountryLoaded = isFromSettings
            findViewById<TextView>(R.id.txtToolbarHeader).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.imgLogoHorizontal).visibility = View.GONE
            findViewById<ImageView>(R.id.ivSearch).visibility = View.GONE
            findViewById<MaterialCardView>(R.id.cvSearch).visibility = View.GONE
            findViewById<TextView>(R.id.txtToolbarHeader).text = resources.getString(R.string.change_country)

            findViewById<LinearLayout>(R.id.linBackArrow).visibility = View.VISIBLE

            findViewById<DrawerLayout>(R.id.drawer_layout).setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
            findViewById<RelativeLayout>(R.id.relCart).visibility = View.GONE
            findViewById<ImageView>(R.id.ivShare).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.relDrawerIcon).visibility = View.GONE
            // Of these screens, only change country shows the Save action. The other loaders hide
            // it, so switching away from here removes it.
            findViewById<TextView>(R.id.txtToolbarSave).text = resources.getString(R.string.save)
            findViewById<TextView>(R.id.txtToolbarSave).visibility = View.VISIBLE

            if (!isChangeCountryLoaded) {
                fm.beginTransaction().add(R.id.fragment_frame, changeCountryFragment, "19").show(
                    changeCountryFragment
                ).commit()
                isChangeCountryLoaded = true
            } else {
                fm.beginTransaction().hide(activeFragment).show(changeCountryFragment).commit()
            }
            activeFragment = ChangeCountryFragment()

            selectedTabPosition = 19
            hideAllFragment(changeCountryFragment)
            activeFragment = changeCountryFragment
        }
    }

    /**
     * Unlike the tab loaders, this has no selectedTabPosition guard, so opening another shop while
     * this screen is up still replaces the arguments and toolbar title.
     */
    fun loadBoutiqueDetailShopFragment(name: String?, shopID: String?) {
        // A null name or shopID is stored as "" so these lateinit fields always hold a value.
        strProductListTitle = name ?: ""
        strShopId = shopID ?: ""
        isShopBoutiqueDetailsOnTop = true

        findViewById<TextView>(R.id.txtToolbarHeader).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.imgLogoHorizontal).visibility = View.GONE
        findViewById<ImageView>(R.id.ivSearch).visibility = View.VISIBLE
        findViewById<MaterialCardView>(R.id.cvSearch).visibility = View.GONE
        findViewById<TextView>(R.id.txtToolbarHeader).text = name ?: ""
        shopVendorTitle = name ?: ""
        findViewById<LinearLayout>(R.id.linBackArrow).visibility = View.VISIBLE

        findViewById<DrawerLayout>(R.id.drawer_layout).setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
        findViewById<RelativeLayout>(R.id.relCart).visibility = View.GONE
        findViewById<ImageView>(R.id.ivShare).visibility = View.GONE
        findViewById<RelativeLayout>(R.id.relDrawerIcon).visibility = View.GONE
        findViewById<TextView>(R.id.txtToolbarSave).visibility = View.GONE

        val bundle = Bundle()
        // The raw parameters go into the bundle, so a null name or shopID stays null here, while
        // the toolbar and the lateinit fields get "".
        bundle.putString("shopID", shopID)
        bundle.putString("name", name)
        bundle.putString("isFrom", "")
        boutiqueDetailShopFragment.arguments = bundle

        // Both boutique loaders share this one fragment instance and tag "21", so each sets both
        // loaded flags; whichever runs first adds it and the other only shows it. Adding the same
        // instance a second time makes FragmentManager throw IllegalStateException.
        if (!isShopBoutiqueDetailsLoaded) {
            fm.beginTransaction().add(R.id.fragment_frame, boutiqueDetailShopFragment, "21")
                .show(boutiqueDetailShopFragment)
                .commit()
            isShopBoutiqueDetailsLoaded = true
            isHomeBoutiqueLoaded = true
        } else {
            fm.beginTransaction().hide(activeFragment).show(boutiqueDetailShopFragment).commit()
        }
        activeFragment = BoutiqueDetailFragment()

        selectedTabPosition = 21
        hideAllFragment(boutiqueDetailShopFragment)
        activeFragment = boutiqueDetailShopFragment
    }

    fun loadBoutiqueDetailHomeFragment(name: String?, shopID: String?) {
        isHomeBoutiqueOnTop = true
        strShopId = shopID ?: ""
        strProductListTitle = name ?: ""
        findViewById<TextView>(R.id.txtToolbarHeader).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.imgLogoHorizontal).visibility = View.GONE
        findViewById<ImageView>(R.id.ivSearch).visibility = View.VISIBLE
        findViewById<MaterialCardView>(R.id.cvSearch).visibility = View.GONE
        findViewById<TextView>(R.id.txtToolbarHeader).text = name ?: ""
        shopVendorTitle = name ?: ""
        findViewById<LinearLayout>(R.id.linBackArrow).visibility = View.VISIBLE

        findViewById<DrawerLayout>(R.id.drawer_layout).setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
        findViewById<RelativeLayout>(R.id.relCart).visibility = View.GONE
        findViewById<ImageView>(R.id.ivShare).visibility = View.GONE
        findViewById<RelativeLayout>(R.id.relDrawerIcon).visibility = View.GONE
        findViewById<TextView>(R.id.txtToolbarSave).visibility = View.GONE

        val bundle = Bundle()
        // The bundle here takes the normalized fields, so the fragment sees "" rather than null,
        // and no "isFrom" key is set, unlike the shop variant.
        bundle.putString("shopID", strShopId)
        bundle.putString("name", strProductListTitle)
        boutiqueDetailShopFragment.arguments = bundle

        if (!isHomeBoutiqueLoaded) {
            fm.beginTransaction().add(
                R.id.fragment_frame,
                boutiqueDetailShopFragment, "21"
            ).show(boutiqueDetailShopFragment).commit()
            isHomeBoutiqueLoaded = true
            isShopBoutiqueDetailsLoaded = true
        } else {
            fm.beginTransaction().hide(activeFragment).show(boutiqueDetailShopFragment).commit()
        }
        activeFragment = BoutiqueDetailFragment()

        // Position 8, not 21, is what tells the rest of the activity that the shared boutique
        // screen was opened from home rather than from a shop.
        selectedTabPosition = 8
        hideAllFragment(boutiqueDetailShopFragment)
        activeFragment = boutiqueDetailShopFragment
    }
}

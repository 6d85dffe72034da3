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
import com.lanrevan.myathath.boutique.fragment.BoutiquesFragment
import com.lanrevan.myathath.category.fragment.CategoryFragment
import com.lanrevan.myathath.exhibition.fragment.ExhibitionFragment
import com.lanrevan.myathath.helper.BaseActivity
import com.lanrevan.myathath.helper.KeyChecker
import com.lanrevan.myathath.home.fragment.RoomIdeaDetailFragment
import com.lanrevan.myathath.product_listing.fragment.ProductListingFragment

/**
 * Hosts screens as fragments in R.id.fragment_frame and switches between them with show/hide.
 * selectedTabPosition holds the current screen's number, and the same number is used as that
 * fragment's tag, e.g. 6 with tag "6".
 */
class HomeActivity : BaseActivity(), AdapterView.OnItemClickListener,
    KeyChecker.OnUpdateNeededListener {
    private var strTitle: String = ""
    private var selectedTabPosition = 0
    /**
     * Each isXLoaded flag makes sure its fragment is added to the frame only once. Adding the same
     * instance a second time makes FragmentManager throw, so later visits only hide the old
     * fragment and show this one.
     */
    private var isExhibitionLoaded = false
    private var isBoutiqueLoaded = false
    private var isRoomDetailLoaded = false
    private var isExhibitionProductListLoaded = false
    private var isCategoryLoaded = false

    private var isCategoryProductListLoaded = false

    /**
     * fm, activeFragment and the fragment fields below must be assigned before any load method
     * runs. Otherwise the lateinit access throws UninitializedPropertyAccessException.
     */
    private lateinit var fm: FragmentManager
    private lateinit var activeFragment: Fragment
    private lateinit var exhibitionFragment: Fragment
    /**
     * The exhibition and category product lists are separate instances under tags "33" and "22",
     * so each keeps its own state.
     */
    private var productListExhibitionFragment: Fragment = ProductListingFragment()
    private var productListCategoryFragment: Fragment = ProductListingFragment()
    private var categoryProductTitle: String? = null
    private var isCategoryProductListOnTop = false
    private lateinit var categoryFragment: Fragment

    private lateinit var boutiqueFragment: Fragment
    private lateinit var roomIdeaDetailFragment: Fragment

    private var homeCategoryProductTitle: String? = null
    private var strCatTitle: String? = null
    private var strCategoryId: String? = null
    private var strProductListTitle: String? = null
    private var strIsFeatured: String? = null
    private var strIsBestSeller : String?= null
    private var strBrandId: String? = null
    private var strIsNew: String? = null
    private var strShopId: String? = null
    private var strInSale: String? = null
    private var strIsFrom: String? = null
    private var strTagId: String? = null

    private var strNavImg = ""
    private var strBgImg = ""
    /**
     * Unlike the other load methods, this one has no guard on selectedTabPosition. Calling it
     * while already at 33 still rewrites the arguments and runs the show transaction again.
     */
    fun loadExhibitionProductFragment(
        categoryID: String?, name: String?,
        isFeatured: String?,
        isBestSeller:String?,
        brandID: String?,
        isNew: String?,
        shopID: String?,
        isFrom: String?,
        tagId: String?,
        inSale: String,navImg: String="",bgImg: String=""
    ) {
        // Null arguments become "", so every key in the bundle below holds a non-null string.
        // inSale is already non-null.
        strCategoryId = categoryID ?: ""
        strProductListTitle = name ?: ""
        strIsFeatured = isFeatured ?: ""
        strIsBestSeller = isBestSeller ?:""
        strBrandId = brandID ?: ""
        strIsNew = isNew ?: ""
        strShopId = shopID ?: ""
        strIsFrom = isFrom ?: ""
        strInSale = inSale
        strTagId = tagId ?: ""
        strNavImg = navImg
        strBgImg = bgImg

        findViewById<TextView>(R.id.txtToolbarHeader).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.imgLogoHorizontal).visibility = View.GONE
        findViewById<ImageView>(R.id.imgNavBar).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.ivSearch).visibility = View.VISIBLE
        findViewById<MaterialCardView>(R.id.cvSearch).visibility = View.GONE
        findViewById<TextView>(R.id.txtToolbarHeader).text = strProductListTitle ?: ""
        homeCategoryProductTitle = name ?: ""
        println("HERE IS TITLE ::: $name")

        findViewById<LinearLayout>(R.id.linBackArrow).visibility = View.VISIBLE

        // Detail screens lock the drawer closed and show the back arrow in place of the drawer
        // icon.
        findViewById<DrawerLayout>(R.id.drawer_layout)
            .setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
        findViewById<RelativeLayout>(R.id.relCart).visibility = View.GONE
        findViewById<ImageView>(R.id.ivShare).visibility = View.GONE
        findViewById<RelativeLayout>(R.id.relDrawerIcon).visibility = View.GONE
        findViewById<TextView>(R.id.txtToolbarSave).visibility = View.GONE
        val bundle = Bundle()
        bundle.putString("categoryID", strCategoryId)
        bundle.putString("isFeatured", strIsFeatured)
        bundle.putString("isBestSeller", strIsBestSeller)

        bundle.putString("brandID", strBrandId)
        bundle.putString("shopID", strShopId)
        bundle.putString("inSale", strInSale)
        bundle.putString("isNew", strIsNew)
        bundle.putString("isFrom", strIsFrom)
        bundle.putString("tagId", strTagId)

        bundle.putString("navbarPatternImage", strNavImg)
        bundle.putString("backgroundPatternImage", strBgImg)

        // Tells the product list it was opened from screen 33.
        bundle.putInt("lastTab", 33)
        productListExhibitionFragment.arguments = bundle

        if (!isExhibitionProductListLoaded) {
            fm.beginTransaction().add(
                R.id.fragment_frame,
                productListExhibitionFragment, "33"
            ).show(productListExhibitionFragment).commit()
            isExhibitionProductListLoaded = true
        } else {
            // hide(activeFragment) must run before activeFragment is reassigned below, because it
            // hides the screen being left.
            fm.beginTransaction().hide(activeFragment).show(productListExhibitionFragment).commit()
        }

        activeFragment = ProductListingFragment()
        selectedTabPosition = 33
        // hideAllFragment is given the fragment that is about to become active.
        hideAllFragment(productListExhibitionFragment)
        activeFragment = productListExhibitionFragment
    }

    fun loadBoutiqueFragment() {
        // Calling this again while the boutique screen is already showing does nothing.
        if (selectedTabPosition != 6) {
            findViewById<TextView>(R.id.txtToolbarHeader).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.imgLogoHorizontal).visibility = View.GONE
            findViewById<ImageView>(R.id.ivSearch).visibility = View.GONE
            findViewById<MaterialCardView>(R.id.cvSearch).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.relCart).visibility = View.GONE
            findViewById<ImageView>(R.id.ivShare).visibility = View.GONE
            findViewById<LinearLayout>(R.id.linBackArrow).visibility = View.VISIBLE
            findViewById<DrawerLayout>(R.id.drawer_layout)
                .setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
            findViewById<RelativeLayout>(R.id.relDrawerIcon).visibility = View.GONE
            findViewById<TextView>(R.id.txtToolbarSave).visibility = View.GONE

            if (!isBoutiqueLoaded) {
                fm.beginTransaction().add(R.id.fragment_frame, boutiqueFragment, "6").commit()
                isBoutiqueLoaded = true
            } else {
                fm.beginTransaction().hide(activeFragment)
            }
            activeFragment = BoutiquesFragment()
            selectedTabPosition = 6
            hideAllFragment(boutiqueFragment)
            activeFragment = boutiqueFragment
        }
    }

    /**
     * The guard on 13 means a second call while the room detail is showing does not switch to a
     * different id.
     */
    fun loadRoomDetailsFragment(id: String, name: String) {
        if (selectedTabPosition != 13) {
            findViewById<TextView>(R.id.txtToolbarHeader).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.imgLogoHorizontal).visibility = View.GONE
            findViewById<ImageView>(R.id.ivSearch).visibility = View.VISIBLE
            findViewById<MaterialCardView>(R.id.cvSearch).visibility = View.GONE
            findViewById<TextView>(R.id.txtToolbarHeader).text = name
            findViewById<LinearLayout>(R.id.linBackArrow).visibility = View.VISIBLE
            findViewById<DrawerLayout>(R.id.drawer_layout)
                .setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
            findViewById<RelativeLayout>(R.id.relCart).visibility = View.GONE
            findViewById<ImageView>(R.id.ivShare).visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.relDrawerIcon).visibility = View.GONE
            findViewById<TextView>(R.id.txtToolbarSave).visibility = View.GONE
            val bundle = Bundle()
            // The id is stored with putSerializable under "roomID", so the fragment must read it
            // as a Serializable with that key.
            bundle.putSerializable("roomID", id)
            roomIdeaDetailFragment.arguments = bundle

            if (!isRoomDetailLoaded) {
                fm.beginTransaction()
                    .add(R.id.fragment_frame, roomIdeaDetailFragment, "13")
                    .show(roomIdeaDetailFragment).commit()
                isRoomDetailLoaded = true
            } else {
                fm.beginTransaction().hide(activeFragment).show(roomIdeaDetailFragment).commit()
            }
            activeFragment = RoomIdeaDetailFragment()
            selectedTabPosition = 13
            hideAllFragment(roomIdeaDetailFragment)
            activeFragment = roomIdeaDetailFragment
        }
    }

    /**
     * The name is kept in strTitle as well as being set on the toolbar header.
     */
    fun loadExhibitionOnHome(name: String) {
        if (selectedTabPosition != 32) {
            findViewById<TextView>(R.id.txtToolbarHeader).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.imgLogoHorizontal).visibility = View.GONE
            findViewById<ImageView>(R.id.ivSearch).visibility = View.VISIBLE
            findViewById<MaterialCardView>(R.id.cvSearch).visibility = View.GONE
            findViewById<TextView>(R.id.txtToolbarHeader).text = name
            findViewById<LinearLayout>(R.id.linBackArrow).visibility = View.VISIBLE
            findViewById<DrawerLayout>(R.id.drawer_layout)
                .setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
            findViewById<RelativeLayout>(R.id.relCart).visibility = View.GONE
            strTitle = name
            findViewById<ImageView>(R.id.ivShare).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.relDrawerIcon).visibility = View.GONE
            findViewById<TextView>(R.id.txtToolbarSave).visibility = View.GONE
            // An empty bundle replaces any earlier arguments on exhibitionFragment.
            val bundle = Bundle()
            exhibitionFragment.arguments = bundle

            if (!isExhibitionLoaded) {
                fm.beginTransaction().add(R.id.fragment_frame, exhibitionFragment, "32")
                    .show(exhibitionFragment)
                    .commit()
                isExhibitionLoaded = true
            } else {
                fm.beginTransaction().hide(activeFragment).show(exhibitionFragment).commit()
            }
            activeFragment = ExhibitionFragment()
            selectedTabPosition = 32
            hideAllFragment(exhibitionFragment)
            activeFragment = exhibitionFragment
        }
    }

    fun loadCategoryFragment(title: String) {
        // The flag is reset on every call, even when the category screen is already showing and
        // nothing else runs.
        isCategoryProductListOnTop = false
        if (selectedTabPosition != 14) {
            strCatTitle = title
            findViewById<TextView>(R.id.txtToolbarHeader).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.imgLogoHorizontal).visibility = View.GONE
            findViewById<ImageView>(R.id.ivSearch).visibility = View.VISIBLE
            findViewById<MaterialCardView>(R.id.cvSearch).visibility = View.GONE
            // title is non-null, so the string resource is used only when title is empty. For
            // example, "" shows R.string.categories and "Chairs" shows "Chairs".
            findViewById<TextView>(R.id.txtToolbarHeader).text = if (strCatTitle.isNullOrEmpty()) resources.getString(R.string.categories) else title
            findViewById<LinearLayout>(R.id.linBackArrow).visibility = View.VISIBLE
            findViewById<DrawerLayout>(R.id.drawer_layout)
                .setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
            findViewById<RelativeLayout>(R.id.relCart).visibility = View.GONE
            findViewById<ImageView>(R.id.ivShare).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.relDrawerIcon).visibility = View.GONE
            findViewById<TextView>(R.id.txtToolbarSave).visibility = View.GONE
            // This branch shows the category product list (tag "22", header categoryProductTitle)
            // in place of the category grid (tag "14"). It runs only when that list is loaded and
            // flagged as on top.
            if (isCategoryProductListLoaded && isCategoryProductListOnTop) {
                isCategoryProductListOnTop = true
                findViewById<TextView>(R.id.txtToolbarHeader).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.imgLogoHorizontal).visibility = View.GONE
                findViewById<ImageView>(R.id.ivSearch).visibility = View.VISIBLE
                findViewById<MaterialCardView>(R.id.cvSearch).visibility = View.GONE
                findViewById<LinearLayout>(R.id.linBackArrow).visibility = View.VISIBLE
                findViewById<DrawerLayout>(R.id.drawer_layout)
                    .setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
                findViewById<RelativeLayout>(R.id.relCart).visibility = View.GONE
                findViewById<ImageView>(R.id.ivShare).visibility = View.GONE
                findViewById<RelativeLayout>(R.id.relDrawerIcon).visibility = View.GONE
                findViewById<TextView>(R.id.txtToolbarSave).visibility = View.GONE
                findViewById<TextView>(R.id.txtToolbarHeader).text = categoryProductTitle

                // The product list is added only on its first display; after that it is only
                // shown.
                if (!isCategoryProductListLoaded) {
                    fm.beginTransaction().add(
                        R.id.fragment_frame,
                        productListCategoryFragment, "22"
                    ).show(productListCategoryFragment).commit()
                    isCategoryProductListLoaded = true
                } else {
                    fm.beginTransaction().hide(activeFragment).show(productListCategoryFragment)
                        .commit()
                }

                activeFragment = ProductListingFragment()
                selectedTabPosition = 22
                hideAllFragment(productListCategoryFragment)
                activeFragment = productListCategoryFragment
            } else {
                isCategoryProductListOnTop = false
                if (!isCategoryLoaded) {
                    fm.beginTransaction().add(R.id.fragment_frame, categoryFragment, "14")
                        .show(categoryFragment)
                        .commit()
                    isCategoryLoaded = true
                } else {
                    fm.beginTransaction().hide(activeFragment).show(categoryFragment).commit()
                }
                activeFragment = CategoryFragment()
                selectedTabPosition = 14
                hideAllFragment(categoryFragment)
                activeFragment = categoryFragment
            }
        }
    }

}

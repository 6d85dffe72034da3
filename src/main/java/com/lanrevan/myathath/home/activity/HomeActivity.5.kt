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
import com.lanrevan.myathath.category.fragment.SubCategoryFragment
import com.lanrevan.myathath.helper.BaseActivity
import com.lanrevan.myathath.helper.ExtendedBottomNavigationView
import com.lanrevan.myathath.helper.KeyChecker
import com.lanrevan.myathath.home.fragment.HomeFragment
import com.lanrevan.myathath.product_listing.fragment.ProductListingFragment
import com.lanrevan.myathath.shops.model.CategoriesDataItemModel

/**
 * Hosts four fragment instances created once with the activity. Each is added to fragment_frame on
 * first use and shown or hidden after that, so each keeps its own state between switches.
 */
class HomeActivity : BaseActivity(), AdapterView.OnItemClickListener,
    KeyChecker.OnUpdateNeededListener {

    private var isCategoryProductListOnTop = false
    private var isHomeProductListOnTop = false
    /**
     * The Loaded flags make sure each fragment is added at most once; a second add of the same
     * instance would fail, so later calls only switch visibility.
     */
    private var isHomeProductListLoaded = false
    private var isCategoryProductListLoaded = false
    private var isSubCategoryHome = false
    private var isHomeLoaded = false
    private var isSubCategoryLoaded = false
    private var isSubCategoryOnTop = false
    private var subCategoryData: CategoriesDataItemModel? = null

    private var selectedTabPosition = 0

    private var homeSubCategoryID: String? = null
    private var homeSubCategoryImage: String? = null
    private var homeSubCategoryName: String? = null
    /**
     * Home and category listings use two separate ProductListingFragment instances, so each keeps
     * its own arguments and state.
     */
    private val homeFragment: Fragment = HomeFragment()
    private val productListFragment: Fragment = ProductListingFragment()
    private val productListCategoryFragment: Fragment = ProductListingFragment()
    private val subCategoryFragment: Fragment = SubCategoryFragment()
    private val fm: FragmentManager = supportFragmentManager
    /**
     * The fragment currently on screen; every load method hides it before switching and then
     * points it at the new fragment.
     */
    private var activeFragment: Fragment = homeFragment

    private var categoryProductTitle: String? = null
    private var subCategoryTitle: String? = null
    private var homeCategoryProductTitle: String? = null

    /**
     * Query values from the last home product-list request. Nulls are stored as "" so the fragment
     * always gets a non-null string for each key.
     */
    private var strCategoryId: String = ""
    private var strProductListTitle: String = ""
    private var strIsFeatured: String = ""
    private var strIsBestSeller: String = ""
    private var strBrandId: String = ""
    private var strIsNew: String = ""
    private var strShopId: String = ""
    private var strInSale: String = ""
    private var strIsFrom: String = ""
    private var strTagId: String = ""
    private var strNavImg: String = ""
    private var strBgImg: String = ""


    /**
     * Home toolbar: the logo and search icon are shown, the back arrow and cart are hidden, and
     * the drawer is unlocked. The fragment is added under tag "0" on the first call.
     */
    private fun loadHomeFragment() {
        isHomeProductListOnTop = false
        findViewById<TextView>(R.id.txtToolbarHeader).visibility = View.GONE
        findViewById<ImageView>(R.id.imgLogoHorizontal).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.ivSearch).visibility = View.VISIBLE
        findViewById<MaterialCardView>(R.id.cvSearch).visibility = View.GONE
        findViewById<LinearLayout>(R.id.linBackArrow).visibility = View.GONE
        findViewById<DrawerLayout>(R.id.drawer_layout).setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED)
        findViewById<RelativeLayout>(R.id.relCart).visibility = View.GONE
        findViewById<ImageView>(R.id.ivShare).visibility = View.GONE
        findViewById<RelativeLayout>(R.id.relDrawerIcon).visibility = View.VISIBLE
        findViewById<TextView>(R.id.txtToolbarSave).visibility = View.GONE
        if (!isHomeLoaded) {
            fm.beginTransaction()
                .add(R.id.fragment_frame, homeFragment, "0").show(homeFragment).commit()
            isHomeLoaded = true
        } else {
            fm.beginTransaction().hide(activeFragment).show(homeFragment).commit()
        }
        activeFragment = HomeFragment()
        selectedTabPosition = 0

        hideAllFragment(homeFragment)
        activeFragment = homeFragment
        findViewById<ExtendedBottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.action_home
    }

    /**
     * The same number is used as the fragment tag, the "lastTab" argument and selectedTabPosition:
     * 0 home, 8 home product list, 22 category product list, 24 sub category, 31 sub category
     * opened from home.
     */
    fun loadHomeProductFragment(
        categoryID: String?,
        name: String?,
        isFeatured: String?,
        isBestSeller: String?,
        brandID: String?,
        isNew: String?,
        shopID: String?,
        isFrom: String?,
        tagId: String?,
        inSale: String,
        navImg: String = "",
        bgImg: String = "",
    ) {
        strCategoryId = categoryID ?: ""
        strProductListTitle = name ?: ""
        strIsFeatured = isFeatured ?: ""
        strIsBestSeller = isBestSeller ?: ""
        strBrandId = brandID ?: ""
        strIsNew = isNew ?: ""
        strShopId = shopID ?: ""
        strIsFrom = isFrom ?: ""
        strInSale = inSale
        strTagId = tagId ?: ""
        strNavImg = navImg
        strBgImg = bgImg
        // While this list is open, the drawer is locked closed and the back arrow replaces the
        // drawer icon.
        isHomeProductListOnTop = true
        findViewById<TextView>(R.id.txtToolbarHeader).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.imgLogoHorizontal).visibility = View.GONE
        findViewById<ImageView>(R.id.imgNavBar).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.ivSearch).visibility = View.VISIBLE
        findViewById<MaterialCardView>(R.id.cvSearch).visibility = View.GONE

        findViewById<TextView>(R.id.txtToolbarHeader).text = name ?: ""
        homeCategoryProductTitle = name ?: ""
        println("HERE IS TITLE ::: $name")
        findViewById<LinearLayout>(R.id.linBackArrow).visibility = View.VISIBLE
        findViewById<DrawerLayout>(R.id.drawer_layout).setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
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
        bundle.putInt("lastTab", 8)
        // The instance is reused, so each call replaces its arguments instead of building a new
        // fragment.
        productListFragment.arguments = bundle
        if (!isHomeProductListLoaded) {
            fm.beginTransaction()
                .add(R.id.fragment_frame, productListFragment, "8").show(productListFragment)
                .commit()
            isHomeProductListLoaded = true
        } else {
            fm.beginTransaction().hide(activeFragment).show(productListFragment).commit()
        }
        activeFragment = ProductListingFragment()
        selectedTabPosition = 8

        hideAllFragment(productListFragment)
        activeFragment = productListFragment
    }

    /**
     * Unlike the home list, these values go into the bundle as received, so a null argument
     * reaches the fragment as null rather than "". isFrom is always "categories", and the cart
     * icon stays visible.
     */
    fun loadCategoryProductFragment(
        categoryID: String?,
        name: String?,
        isFeatured: String?,
        isBestSeller: String?,
        brandID: String?,
        shopID: String?
    ) {
        isCategoryProductListOnTop = true
        strCategoryId = categoryID ?: ""
        strProductListTitle = name ?: ""
        strIsFeatured = isFeatured ?: ""
        strIsBestSeller = isBestSeller ?: ""
        strBrandId = brandID ?: ""
        strShopId = shopID ?: ""
        findViewById<TextView>(R.id.txtToolbarHeader).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.imgLogoHorizontal).visibility = View.GONE
        findViewById<ImageView>(R.id.ivSearch).visibility = View.VISIBLE
        findViewById<MaterialCardView>(R.id.cvSearch).visibility = View.GONE
        findViewById<TextView>(R.id.txtToolbarHeader).text = name ?: ""
        categoryProductTitle = name ?: ""
        findViewById<LinearLayout>(R.id.linBackArrow).visibility = View.VISIBLE
        findViewById<DrawerLayout>(R.id.drawer_layout).setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
        findViewById<RelativeLayout>(R.id.relCart).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.ivShare).visibility = View.GONE
        findViewById<RelativeLayout>(R.id.relDrawerIcon).visibility = View.GONE
        findViewById<TextView>(R.id.txtToolbarSave).visibility = View.GONE
        val bundle = Bundle()
        bundle.putString("categoryID", categoryID)
        bundle.putString("isFeatured", isFeatured)
        bundle.putString("isBestSeller", isBestSeller)
        bundle.putString("brandID", brandID)
        bundle.putString("shopID", shopID)
        bundle.putInt("lastTab", 22)
        // inSale, isNew and tagId are not passed for category listings.
        bundle.putString("isFrom", "categories")
        productListCategoryFragment.arguments = bundle
        if (!isCategoryProductListLoaded) {
            fm.beginTransaction().add(
                R.id.fragment_frame,
                productListCategoryFragment,
                "22"
            ).commit()
            isCategoryProductListLoaded = true
        } else {
            fm.beginTransaction().hide(activeFragment).commit()
        }
        activeFragment = ProductListingFragment()
        selectedTabPosition = 22
        hideAllFragment(productListCategoryFragment)
        activeFragment = productListCategoryFragment
    }

    /**
     * dataModel may be null; the title then falls back to "". putSerializable compiles only
     * because CategoriesDataItemModel is Serializable.
     */
    fun loadSubCategoryFragment(dataModel: CategoriesDataItemModel?) {
        isSubCategoryOnTop = true
        isSubCategoryHome = false
        subCategoryData = dataModel

        findViewById<TextView>(R.id.txtToolbarHeader).visibility = View.GONE
        findViewById<ImageView>(R.id.imgLogoHorizontal).visibility = View.GONE
        findViewById<ImageView>(R.id.ivSearch).visibility = View.GONE
        findViewById<TextView>(R.id.txtToolbarHeader).text = subCategoryData?.name ?: ""
        subCategoryTitle = subCategoryData?.name ?: ""
        findViewById<LinearLayout>(R.id.linBackArrow).visibility = View.VISIBLE
        findViewById<DrawerLayout>(R.id.drawer_layout).setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
        findViewById<RelativeLayout>(R.id.relDrawerIcon).visibility = View.GONE
        findViewById<ImageView>(R.id.ivShare).visibility = View.GONE
        findViewById<TextView>(R.id.txtToolbarSave).visibility = View.GONE
        findViewById<MaterialCardView>(R.id.cvSearch).visibility = View.VISIBLE
        findViewById<RelativeLayout>(R.id.relCart).visibility = View.VISIBLE
        val bundle = Bundle()
        bundle.putSerializable("subCategoryData", subCategoryData)
        bundle.putInt("lastTab", 24)
        subCategoryFragment.arguments = bundle
        // isSubCategoryLoaded and tag "24" are shared with loadSubCategoryHomeFragment. Both
        // methods drive the single subCategoryFragment, and whichever runs first adds it.
        if (!isSubCategoryLoaded) {
            fm.beginTransaction().add(R.id.fragment_frame, subCategoryFragment, "24")
                .commit()
            isSubCategoryLoaded = true
        } else {
            fm.beginTransaction().hide(activeFragment).commit()
        }
        activeFragment = SubCategoryFragment()
        selectedTabPosition = 24
        hideAllFragment(subCategoryFragment)
        activeFragment = subCategoryFragment
    }

    /**
     * Opens the shared sub category fragment from home. It passes id, name and image instead of a
     * serialized model, and isSubCategoryHome records which variant is on top.
     */
    fun loadSubCategoryHomeFragment(
        categoryID: String,
        image: String,
        name: String
    ) {
        isSubCategoryOnTop = true
        isSubCategoryHome = true
        homeSubCategoryID = categoryID
        homeSubCategoryImage = image
        homeSubCategoryName = name

        findViewById<TextView>(R.id.txtToolbarHeader).visibility = View.GONE
        findViewById<ImageView>(R.id.imgLogoHorizontal).visibility = View.GONE
        findViewById<ImageView>(R.id.ivSearch).visibility = View.GONE
        findViewById<ImageView>(R.id.ivShare).visibility = View.GONE
        findViewById<TextView>(R.id.txtToolbarHeader).text = name
        findViewById<LinearLayout>(R.id.linBackArrow).visibility = View.VISIBLE
        findViewById<DrawerLayout>(R.id.drawer_layout).setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
        findViewById<RelativeLayout>(R.id.relDrawerIcon).visibility = View.GONE
        findViewById<TextView>(R.id.txtToolbarSave).visibility = View.GONE
        findViewById<MaterialCardView>(R.id.cvSearch).visibility = View.VISIBLE
        findViewById<RelativeLayout>(R.id.relCart).visibility = View.VISIBLE
        val bundle = Bundle()
        // The key is "categoryId" here but "categoryID" in the product-list bundles.
        // homeSubCategoryID was just set from a non-null parameter, so toString() yields the id
        // itself.
        bundle.putString("categoryId", homeSubCategoryID.toString())
        bundle.putString("name", name)
        bundle.putString("image", image)
        // lastTab is 31, but the fragment tag stays "24" because there is only one sub category
        // instance.
        bundle.putInt("lastTab", 31)
        subCategoryFragment.arguments = bundle
        if (!isSubCategoryLoaded) {
            fm.beginTransaction().add(R.id.fragment_frame, subCategoryFragment, "24")
                .commit()
            isSubCategoryLoaded = true
        } else {
            fm.beginTransaction().hide(activeFragment).commit()
        }
        activeFragment = SubCategoryFragment()
        selectedTabPosition = 31
        hideAllFragment(subCategoryFragment)
        activeFragment = subCategoryFragment
    }

}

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
import com.lanrevan.myathath.category.fragment.SubSubCategoryFragment
import com.lanrevan.myathath.helper.BaseActivity
import com.lanrevan.myathath.helper.KeyChecker
import com.lanrevan.myathath.product_listing.fragment.ProductListingFragment
import com.lanrevan.myathath.sale.fragment.SaleProductListFragment
import com.lanrevan.myathath.shops.model.CategoriesDataItemModel
import java.io.Serializable

/**
 * Hosts a set of fragment instances that are created once and reused in R.id.fragment_frame. Each
 * loader keeps one visible at a time by hiding the current activeFragment, and records which one
 * is showing in selectedTabPosition.
 */
class HomeActivity : BaseActivity(), AdapterView.OnItemClickListener, KeyChecker.OnUpdateNeededListener {
    private val fm: FragmentManager = supportFragmentManager
    private var arrListSubCategory: ArrayList<CategoriesDataItemModel>? = ArrayList()
    private var subSubCategoryData: CategoriesDataItemModel? = null

    /**
     * Each is* Loaded flag guards a single add() of its fragment. Adding the same instance a
     * second time makes FragmentManager throw, so later visits only hide and show.
     */
    var isShopProductListLoaded = false
    var isSaleLoaded = false
    var isSaleProductListLoaded = false
    var isSubSubCategoryLoaded = false
    var isSubCategoryProductListLoaded = false
    var isSubSubCategoryProductListLoaded = false

    /**
     * The *OnTop flags are only ever set to true in this file.
     */
    var isSaleProductListOnTop = false
    var isSubSubCategoryOnTop = false
    var isSubCategoryProductListOnTop = false
    private var isSubSubCategoryProductListOnTop = false

    /**
     * Holds the same numbers used as fragment tags: 4, 20, 23, 25, 26 and 27. -1 means no loader
     * has run yet.
     */
    var selectedTabPosition = -1

    val saleFragment: Fragment = SaleProductListFragment()
    val productListShopFragment: Fragment = ProductListingFragment()
    val productListSaleFragment: Fragment = ProductListingFragment()
    val subSubCategoryFragment: Fragment = SubSubCategoryFragment()
    val productListSubSubCategoryFragment: Fragment = ProductListingFragment()
    val productListSubCategoryFragment: Fragment = ProductListingFragment()
    /**
     * After each loader this refers to the fragment just shown, so the next loader knows which one
     * to hide.
     */
    var activeFragment: Fragment = SaleProductListFragment()
    var shopBrandProductTitle = ""
    var saleProductTitle = ""
    var subSubCategoryTitle = ""
    var subCategoryProductTitle = ""
    var subSubCategoryProductTitle = ""
    var subCategoryID = ""
    var subSubCategoryID = ""
    var strCategoryId = ""
    var strProductListTitle = ""
    var strIsFeatured = ""
    var strIsBestSeller = ""
    var strBrandId = ""
    var strShopId = ""

    /**
     * Pushes the sub-sub-category screen. The toolbar shows a back arrow, the search card and the
     * cart, and the drawer is locked closed. This screen has no repeat-call guard, so every call
     * rebuilds its arguments.
     */
    fun loadSubSubCategoryFragment(
        dataModel: CategoriesDataItemModel?,
        shopOtherCategory: ArrayList<CategoriesDataItemModel>
    ) {
        subSubCategoryData = dataModel
        arrListSubCategory = shopOtherCategory
        isSubSubCategoryOnTop = true
        findViewById<TextView>(R.id.txtToolbarHeader).visibility = View.GONE
        findViewById<ImageView>(R.id.imgLogoHorizontal).visibility = View.GONE
        findViewById<ImageView>(R.id.ivSearch).visibility = View.GONE
        // The header is hidden just above, but its text is still set. The same title is also kept
        // in subSubCategoryTitle, with "" when the name is null.
        findViewById<TextView>(R.id.txtToolbarHeader).text = if (subSubCategoryData?.name != null) subSubCategoryData?.name else ""
        subSubCategoryTitle = if (subSubCategoryData?.name != null) subSubCategoryData?.name!! else ""
        findViewById<LinearLayout>(R.id.linBackArrow).visibility = View.VISIBLE
        findViewById<DrawerLayout>(R.id.drawer_layout).setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
        findViewById<RelativeLayout>(R.id.relDrawerIcon).visibility = View.GONE
        findViewById<ImageView>(R.id.ivShare).visibility = View.GONE
        findViewById<TextView>(R.id.txtToolbarSave).visibility = View.GONE
        findViewById<MaterialCardView>(R.id.cvSearch).visibility = View.VISIBLE
        findViewById<RelativeLayout>(R.id.relCart).visibility = View.VISIBLE
        val bundle = Bundle()
        // The model must implement Serializable, or this cast throws ClassCastException. A null
        // model is stored as null.
        bundle.putSerializable("subSubCategoryData", subSubCategoryData as Serializable?)
        bundle.putSerializable("shopOtherCategoryData", shopOtherCategory)

        subSubCategoryFragment.setArguments(bundle)

        // On the first load the current activeFragment is not hidden here, only on later loads. In
        // both cases hideAllFragment runs afterwards.
        if (!isSubSubCategoryLoaded) {
            fm.beginTransaction().add(R.id.fragment_frame, subSubCategoryFragment, "25").commit()
            isSubSubCategoryLoaded = true
        } else {
            fm.beginTransaction().hide(activeFragment).commit()
        }
        activeFragment = SubSubCategoryFragment()
        selectedTabPosition = 25
        // Called with the target fragment before activeFragment points at it.
        hideAllFragment(subSubCategoryFragment)
        activeFragment = subSubCategoryFragment
    }

    /**
     * lastTab comes from the caller and is passed to the listing as is. The sub-sub-category
     * variant always sends 27 instead.
     */
    fun loadSubCategoryProductFragment(
        categoryID: String?,
        name: String?,
        lastTab: Int
    ) {
        isSubCategoryProductListOnTop = true
        // The fields get "" for null, but the bundle below receives categoryID unchanged, which
        // may be null.
        strCategoryId = categoryID ?: ""
        strProductListTitle = name ?: ""
        findViewById<TextView>(R.id.txtToolbarHeader).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.imgLogoHorizontal).visibility = View.GONE

        findViewById<ImageView>(R.id.ivSearch).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.ivShare).visibility = View.GONE
        findViewById<RelativeLayout>(R.id.relCart).visibility = View.VISIBLE
        findViewById<TextView>(R.id.txtToolbarHeader).text = if (name != null) name else ""
        subCategoryProductTitle = if (name != null) name else ""
        subCategoryID = categoryID ?: ""
        findViewById<LinearLayout>(R.id.linBackArrow).visibility = View.VISIBLE
        findViewById<DrawerLayout>(R.id.drawer_layout).setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
        findViewById<RelativeLayout>(R.id.relDrawerIcon).visibility = View.GONE
        findViewById<TextView>(R.id.txtToolbarSave).visibility = View.GONE
        findViewById<MaterialCardView>(R.id.cvSearch).visibility = View.GONE

        val bundle = Bundle()
        bundle.putString("categoryID", categoryID)
        bundle.putString("isFrom", "categories")
        bundle.putInt("lastTab", lastTab)
        productListSubCategoryFragment.arguments = bundle
        if (!isSubCategoryProductListLoaded) {
            fm.beginTransaction().add(R.id.fragment_frame, productListSubCategoryFragment, "26")
                .commit()
            isSubCategoryProductListLoaded = true
        } else {
            fm.beginTransaction().hide(activeFragment).commit()
        }
        activeFragment = ProductListingFragment()
        selectedTabPosition = 26
        hideAllFragment(productListSubCategoryFragment)
        activeFragment = productListSubCategoryFragment
    }

    fun loadSubSubCategoryProductFragment(
        categoryID: String?,
        name: String?
    ) {
        isSubSubCategoryProductListOnTop = true
        strCategoryId = categoryID ?: ""
        strProductListTitle = name ?: ""
        findViewById<TextView>(R.id.txtToolbarHeader).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.imgLogoHorizontal).visibility = View.GONE
        findViewById<ImageView>(R.id.ivShare).visibility = View.GONE
        findViewById<ImageView>(R.id.ivSearch).visibility = View.VISIBLE
        findViewById<RelativeLayout>(R.id.relCart).visibility = View.VISIBLE
        findViewById<TextView>(R.id.txtToolbarHeader).text = if (name != null) name else ""
        subSubCategoryProductTitle = if (name != null) name else ""
        subSubCategoryID = categoryID ?: ""
        findViewById<LinearLayout>(R.id.linBackArrow).visibility = View.VISIBLE
        findViewById<DrawerLayout>(R.id.drawer_layout).setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
        findViewById<RelativeLayout>(R.id.relDrawerIcon).visibility = View.GONE
        findViewById<TextView>(R.id.txtToolbarSave).visibility = View.GONE
        findViewById<MaterialCardView>(R.id.cvSearch).visibility = View.GONE

        val bundle = Bundle()
        bundle.putString("categoryID", categoryID)
        bundle.putString("isFrom", "categories")
        // Fixed at 27, matching this fragment's tag and its selectedTabPosition.
        bundle.putInt("lastTab", 27)
        productListSubSubCategoryFragment.arguments = bundle
        if (!isSubSubCategoryProductListLoaded) {
            fm.beginTransaction().add(R.id.fragment_frame, productListSubSubCategoryFragment, "27")
                .commit()
            isSubSubCategoryProductListLoaded = true
        } else {
            fm.beginTransaction().hide(activeFragment).commit()
        }
        activeFragment = ProductListingFragment()
        selectedTabPosition = 27
        hideAllFragment(productListSubSubCategoryFragment)
        activeFragment = productListSubSubCategoryFragment
    }

    /**
     * Does nothing when the brand listing (20) is already selected, so repeated taps neither reset
     * its arguments nor rerun the transaction.
     */
    fun loadShopProductFragment(
        brandID: String?,
        name: String?
    ) {
        if (selectedTabPosition != 20) {
            strBrandId = brandID ?: ""
            // Cleared so a shop id left over from loadSaleProductFragment is not sent with a brand
            // listing.
            strShopId = ""
            strProductListTitle = name ?: ""
            findViewById<TextView>(R.id.txtToolbarHeader).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.imgLogoHorizontal).visibility = View.GONE
            findViewById<ImageView>(R.id.ivSearch).visibility = View.VISIBLE
            findViewById<MaterialCardView>(R.id.cvSearch).visibility = View.GONE
            findViewById<TextView>(R.id.txtToolbarHeader).text = if (name != null) name else ""
            shopBrandProductTitle = if (name != null) name else ""
            findViewById<LinearLayout>(R.id.linBackArrow).visibility = View.VISIBLE
            findViewById<DrawerLayout>(R.id.drawer_layout).setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
            // Unlike the category screens, the cart is hidden here.
            findViewById<RelativeLayout>(R.id.relCart).visibility = View.GONE

            findViewById<ImageView>(R.id.ivShare).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.relDrawerIcon).visibility = View.GONE
            findViewById<TextView>(R.id.txtToolbarSave).visibility = View.GONE
            val bundle = Bundle()
            bundle.putString("brandID", strBrandId)
            bundle.putString("shopID", strShopId)
            bundle.putString("isFromBrand", "yes")
            bundle.putString("isFrom", "brands")
            bundle.putString("isFeatured", "")
            bundle.putInt("lastTab", 20)

            productListShopFragment.arguments = bundle
            if (!isShopProductListLoaded) {
                // show() is chained after add() so the instance is visible even if an earlier
                // visit left it hidden.
                fm.beginTransaction().add(R.id.fragment_frame, productListShopFragment, "20")
                    .show(productListShopFragment).commit()
                isShopProductListLoaded = true
            } else {
                fm.beginTransaction().hide(activeFragment).show(productListShopFragment).commit()
            }
            activeFragment = ProductListingFragment()
            selectedTabPosition = 20
            hideAllFragment(productListShopFragment)
            activeFragment = productListShopFragment
        }
    }

    /**
     * The sale tab (4) is a top-level screen, so it shows the drawer icon, hides the back arrow
     * and unlocks the drawer. The back screens all lock the drawer closed. A repeat call while 4
     * is selected does nothing.
     */
    fun loadSaleFragment() {
        if (selectedTabPosition != 4) {
            findViewById<TextView>(R.id.txtToolbarHeader).visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.relDrawerIcon).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.imgLogoHorizontal).visibility = View.GONE
            findViewById<LinearLayout>(R.id.linBackArrow).visibility = View.GONE
            findViewById<DrawerLayout>(R.id.drawer_layout).setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED)
            findViewById<ImageView>(R.id.ivSearch).visibility = View.VISIBLE
            findViewById<MaterialCardView>(R.id.cvSearch).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.relCart).visibility = View.GONE
            findViewById<ImageView>(R.id.ivShare).visibility = View.GONE
            findViewById<TextView>(R.id.txtToolbarHeader).text = resources.getString(R.string.sale_nav)
            findViewById<TextView>(R.id.txtToolbarSave).visibility = View.GONE
            val bundle = Bundle()
            bundle.putInt("lastTab", 4)
            saleFragment.setArguments(bundle)
            if (!isSaleLoaded) {
                fm.beginTransaction().add(R.id.fragment_frame, saleFragment, "4").show(saleFragment)
                    .commit()
                isSaleLoaded = true
            } else {
                fm.beginTransaction().hide(activeFragment).show(saleFragment).commit()
            }
            activeFragment = SaleProductListFragment()
            selectedTabPosition = 4
            hideAllFragment(saleFragment)
            activeFragment = saleFragment
        }
    }

    /**
     * Every argument may be null. The str* fields store "" for null, while the bundle gets the raw
     * values, so the listing must accept null extras. For example, brandID = null leaves
     * strBrandId = "" but sends a null "brandID".
     */
    fun loadSaleProductFragment(
        categoryID: String?,
        name: String?,
        isFeatured: String?,
        isBestSeller: String?,
        brandID: String?,
        shopID: String?
    ) {
        strCategoryId = if (categoryID != null) categoryID else ""
        strProductListTitle = if (name != null) name else ""
        strIsFeatured = if (isFeatured != null) isFeatured else ""
        strIsBestSeller = if (isBestSeller != null) isBestSeller else ""
        strBrandId = if (brandID != null) brandID else ""
        strShopId = if (shopID != null) shopID else ""
        isSaleProductListOnTop = true
        findViewById<TextView>(R.id.txtToolbarHeader).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.imgLogoHorizontal).visibility = View.GONE
        findViewById<ImageView>(R.id.ivSearch).visibility = View.VISIBLE
        findViewById<MaterialCardView>(R.id.cvSearch).visibility = View.GONE
        // strProductListTitle is a non-null String, so this always takes the first branch.
        findViewById<TextView>(R.id.txtToolbarHeader).text = if (strProductListTitle != null) strProductListTitle else ""
        saleProductTitle = if (name != null) name else ""
        findViewById<LinearLayout>(R.id.linBackArrow).visibility = View.VISIBLE
        findViewById<DrawerLayout>(R.id.drawer_layout).setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
        findViewById<RelativeLayout>(R.id.relCart).visibility = View.GONE

        findViewById<ImageView>(R.id.ivShare).visibility = View.GONE
        findViewById<RelativeLayout>(R.id.relDrawerIcon).visibility = View.GONE
        findViewById<TextView>(R.id.txtToolbarSave).visibility = View.GONE
        val bundle = Bundle()
        bundle.putString("categoryID", categoryID)
        bundle.putString("isFeatured", isFeatured)
        bundle.putString("isBestSeller", isBestSeller)
        bundle.putString("brandID", brandID)
        bundle.putString("shopID", shopID)
        // The constant "1" and the empty "isFrom" set this listing apart from the brand (isFrom
        // "brands") and category (isFrom "categories") listings that share ProductListingFragment.
        bundle.putString("inSale", "1")
        bundle.putString("isFrom", "")
        // 23 matches this fragment's tag and selectedTabPosition. Unlike the brand and sale
        // loaders, this one has no guard, so each call replaces the arguments.
        bundle.putInt("lastTab", 23)
        productListSaleFragment.arguments = bundle
        if (!isSaleProductListLoaded) {
            fm.beginTransaction().add(R.id.fragment_frame, productListSaleFragment, "23")
                .show(productListSaleFragment).commit()
            isSaleProductListLoaded = true
        } else {
            fm.beginTransaction().hide(activeFragment).show(productListSaleFragment).commit()
        }
        activeFragment = ProductListingFragment()
        selectedTabPosition = 23
        hideAllFragment(productListSaleFragment)
        activeFragment = productListSaleFragment
    }

}

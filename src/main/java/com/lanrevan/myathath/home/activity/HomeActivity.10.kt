package com.lanrevan.myathath.home.activity

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.google.android.material.bottomnavigation.BottomNavigationItemView
import com.google.android.material.bottomnavigation.BottomNavigationMenuView
import com.lanrevan.myathath.R
import com.lanrevan.myathath.db.DBHelper
import com.lanrevan.myathath.helper.BaseActivity
import com.lanrevan.myathath.helper.ExtendedBottomNavigationView
import com.lanrevan.myathath.helper.Global
import com.lanrevan.myathath.helper.KeyChecker
import com.lanrevan.myathath.helper.NavDrawerDataModel
import com.lanrevan.myathath.shops.model.CategoriesDataItemModel
import de.hdodenhof.circleimageview.CircleImageView

class HomeActivity : BaseActivity(), AdapterView.OnItemClickListener, KeyChecker.OnUpdateNeededListener {


    private lateinit var productsDBHelper: DBHelper
    private var toggle: ActionBarDrawerToggle? = null
    private var strTitle = ""
    private var selectedTabPosition = 0
    private var lastSelectedTabPosition = 0
    private var isBackPressed: Long = 0

    private var isSubCategoryHome: Boolean = false
    private var homeSubCategoryID: String? = null
    private var homeSubCategoryName: String? = null
    private var homeSubCategoryImage: String? = null

    private var isHomeProductListLoaded = false
    private var isShopProductListLoaded = false
    private var isCategoryProductListLoaded = false
    private var isSaleProductListLoaded = false
    private var isSubCategoryProductListLoaded = false
    private var isSubSubCategoryProductListLoaded = false
    private var isProductDetailsLoaded = false
    private var isShopBoutiqueDetailsLoaded = false
    private var isBigListLoded = false
    private var isBoutiqueLoaded = false
    private var isSubCategoryLoaded = false
    private var isSubSubCategoryLoaded = false
    private var isHomeBoutiqueLoaded = false
    private var isFeaturedBoutiqueLoaded = false
    private var isHelpLoaded = false
    private var isUpdateDialogShown = false
    private var isCurrencyLoaded = false
    private var isRoomDetailLoaded = false

    private var isHomeCountryLoaded = false
    private var isChangeCountryLoaded = false
    private var isExhibitionLoaded = false
    private var isExhibitionProductListLoaded = false


    private var adapterDrawerItem: DrawerItemCustomAdapter? = null

    private lateinit var fm: FragmentManager
    private lateinit var drawerItem: ArrayList<NavDrawerDataModel?>

    private lateinit var homeFragment: Fragment
    private lateinit var shopBoutiquesFragment: Fragment
    private lateinit var boutiqueDetailFragment: Fragment
    private lateinit var exhibitionFragment: Fragment
    private lateinit var categoryFragment: Fragment
    private lateinit var saleFragment: Fragment
    private lateinit var cartFragment: Fragment
    private lateinit var shopsFragment: Fragment
    private lateinit var helpFragment: Fragment
    private lateinit var accountFragment: Fragment
    private lateinit var boutiqueFragment: Fragment
    private lateinit var currencyFragment: Fragment
    private lateinit var changeCountryFragment: Fragment
    private lateinit var roomIdeaDetailFragment: Fragment
    private lateinit var joinMyAthathFragment: Fragment
    private lateinit var wishlistFragment: Fragment
    private lateinit var reminderListFragment: Fragment
    private lateinit var myOrdersFragment: Fragment

    private lateinit var productDetailFragment: Fragment
    private lateinit var productListFragment: Fragment
    private lateinit var productListShopFragment: Fragment
    private lateinit var productListCategoryFragment: Fragment
    private lateinit var productListExhibitionFragment: Fragment
    private lateinit var productListSaleFragment: Fragment
    private lateinit var productListSubCategoryFragment: Fragment
    private lateinit var productListSubSubCategoryFragment: Fragment

    private lateinit var boutiqueDetailShopFragment: Fragment
    private lateinit var subCategoryFragment: Fragment
    private lateinit var subSubCategoryFragment: Fragment

    private var subCategoryData: CategoriesDataItemModel? = null
    private var subSubCategoryData: CategoriesDataItemModel? = null
    private var arrListSubCategory: ArrayList<CategoriesDataItemModel>? = null

    private var strCatTitle: String? = null
    private var strCategoryId: String? = null
    private var strProductListTitle: String? = null
    private var strIsFeatured: String? = null
    private var strIsBestSeller: String? = null
    private var strBrandId: String? = null
    private var strIsNew: String? = null
    private var strShopId: String? = null
    private var strInSale: String? = null
    private var strIsFrom: String? = null
    private var strTagId: String? = null
    private var strNavImg: String? = null
    private var strBgImg: String? = null

    /*****************************
     * Show a count badge on a bottom navigation tab.
     */
    private fun setBadgeCount(position: Int, count: Int) {
        val bottomNavigationMenuView = findViewById<ExtendedBottomNavigationView>(R.id.bottom_navigation)
            .getChildAt(0) as BottomNavigationMenuView
        val itemView = bottomNavigationMenuView.getChildAt(position) as BottomNavigationItemView
        val badge = LayoutInflater.from(this)
            .inflate(R.layout.layout_bottom_tab_badge, bottomNavigationMenuView as ViewGroup, false)
        val txtBadgeCount = badge.findViewById<View>(R.id.txtBadgeCount) as TextView
        txtBadgeCount.text = count.toString()
        txtBadgeCount.typeface = Global.fontEnglishOnly
        // Drop the badge added before, if any
        if (itemView != null && itemView.childCount != 2) {
            itemView.removeViewAt(2)
        }
        // A count of zero or less adds nothing, so passing 0 clears the badge.
        if (count > 0) {
            itemView.addView(badge)
        }
    }

    /*****************************
     * Update Wishlist Count
     */
    fun setWishlistBadgeCount() {
        val count: Int = productsDBHelper.getTotalWishlistProductCount()
        // Drawer row 3 holds the wishlist count, which the adapter shows in txtWishlistCount.
        drawerItem[3]?.count = count
        adapterDrawerItem?.notifyDataSetChanged()
    }

    /********************************
     * Hide all fragments and show the given one.
     */
    fun hideAllFragment(fragment: Fragment) {
        // All fragments are hidden and the target is shown in one transaction, so no frame shows
        // two screens at once. Every fragment here must be initialised before the call, or the
        // lateinit access throws; a fragment left out of this list would stay visible beneath the
        // new one.
        fm.beginTransaction()
            .hide(homeFragment)
            .hide(saleFragment)
            .hide(cartFragment)
            .hide(boutiqueDetailFragment)
            .hide(shopsFragment)
            .hide(accountFragment)
            .hide(boutiqueFragment)
            .hide(productListFragment)
            .hide(currencyFragment)
            .hide(roomIdeaDetailFragment)
            .hide(categoryFragment)
            .hide(wishlistFragment)
            .hide(reminderListFragment)
            .hide(myOrdersFragment)
            .hide(joinMyAthathFragment)
            .hide(changeCountryFragment)
            .hide(productListShopFragment)
            .hide(boutiqueDetailShopFragment)
            .hide(productListCategoryFragment)
            .hide(productListSaleFragment)
            .hide(subCategoryFragment)
            .hide(subSubCategoryFragment)
            .hide(productListSubSubCategoryFragment)
            .hide(productListSubCategoryFragment)
            .hide(shopBoutiquesFragment)
            .hide(helpFragment)
            .hide(productDetailFragment)
            .hide(productListExhibitionFragment)
            .hide(exhibitionFragment)
            .show(fragment).commit()
    }

    /**
     * Order matters: the reminder overlay closes first, then the drawer, then the screen-specific
     * back step; the double-press exit is reached only on tab 0 or 3, or while the update dialog
     * is shown.
     */
    override fun onBackPressed() {
        Global.hideKeyboard(this)
        findViewById<ImageView>(R.id.imgNavBar).visibility = View.GONE
        val layoutAddReminder = findViewById<View>(R.id.layoutAddReminder)
        val drawerLayout = findViewById<DrawerLayout>(R.id.drawer_layout)
        if (layoutAddReminder.visibility == View.VISIBLE) {
            layoutAddReminder.visibility = View.GONE
        } else if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START)
        } else if (selectedTabPosition != 0 && selectedTabPosition != 3 && !isUpdateDialogShown) {
            // Each branch needs both the tab number and its loaded flag; when the flag is false
            // the chain falls through to the home tab.
            if (selectedTabPosition == 8 && (isHomeProductListLoaded || isHomeBoutiqueLoaded)) {
                loadHomeFragment()
            } else if (selectedTabPosition == 20 && isShopProductListLoaded) {
                clickShopTab()
            } else if (selectedTabPosition == 21 && isShopBoutiqueDetailsLoaded) {
                clickShopTab()
            } else if (selectedTabPosition == 22 && isCategoryProductListLoaded) {
                loadCategoryFragment("")
            } else if (selectedTabPosition == 23 && isSaleProductListLoaded) {
                clickSaleTab()
            } else if (selectedTabPosition == 24 && isSubCategoryLoaded) {
                if (!isSubCategoryHome) {
                    loadCategoryFragment(strCatTitle)
                } else {
                    clickHomeTab()
                }

            } else if (selectedTabPosition == 25 && isSubSubCategoryLoaded) {
                if (!isSubCategoryHome) {
                    loadSubCategoryFragment(subCategoryData)
                } else {
                    loadSubCategoryHomeFragment(
                        homeSubCategoryID, homeSubCategoryImage,
                        homeSubCategoryName
                    )
                }
            } else if (selectedTabPosition == 26 && isSubCategoryProductListLoaded) {
                if (!isSubCategoryHome) {
                    loadSubCategoryFragment(subCategoryData)
                } else {
                    loadSubCategoryHomeFragment(
                        homeSubCategoryID, homeSubCategoryImage,
                        homeSubCategoryName
                    )
                }
            } else if (selectedTabPosition == 27 && isSubSubCategoryProductListLoaded) {
                loadSubSubCategoryFragment(subSubCategoryData, arrListSubCategory)
            } else if (selectedTabPosition == 30 && isProductDetailsLoaded) {
                handleProductDetailsBack()
            } else if (selectedTabPosition == 31) {
                clickHomeTab()
            } else if (selectedTabPosition == 10 && isBigListLoded) {
                clickHomeTab()
            } else if (selectedTabPosition == 12 && isCurrencyLoaded) {
                clickHomeTab()
            } else if (selectedTabPosition == 13 && isRoomDetailLoaded) {
                clickHomeTab()
            } else if (selectedTabPosition == 6 && isBoutiqueLoaded) {
                clickHomeTab()
            } else if (selectedTabPosition == 28 && isFeaturedBoutiqueLoaded) {
                clickHomeTab()
            } else if (selectedTabPosition == 29 && isHelpLoaded) {
                loadAccountFragment()
            } else if (selectedTabPosition == 33 && isExhibitionProductListLoaded) {
                loadExhibitionOnHome(strTitle)
            } else if (selectedTabPosition == 32 && isExhibitionLoaded) {
                clickHomeTab()
            } else if (selectedTabPosition == 19 && isChangeCountryLoaded && !isHomeCountryLoaded) {
                loadAccountFragment()
            } else {
                clickHomeTab()
            }
        } else if (isBackPressed + 2000 > System.currentTimeMillis()) {
            super.onBackPressed()
            finish()
        } else {
            val strMsg = resources.getString(R.string.press_back_message)
            Global.showSnackBar(this, strMsg, findViewById<LinearLayout>(R.id.linMainHolder))
            isBackPressed = System.currentTimeMillis()
        }
    }

    /*****************************
     * Go back from product details to the screen it was opened from.
     */
    private fun handleProductDetailsBack() {
        // Returns to the screen recorded before product details opened, reusing the stored list
        // arguments; a value not listed here leaves the details screen in place.
        if (lastSelectedTabPosition == 0) {
            clickHomeTab()
        } else if (lastSelectedTabPosition == 3) {
            loadCartFragment()
        } else if (lastSelectedTabPosition == 33) {
            loadExhibitionProductFragment(
                strCategoryId, strProductListTitle, strIsFeatured, strIsBestSeller,
                strBrandId, strIsNew, strShopId, strIsFrom, strTagId, strInSale, strNavImg, strBgImg
            )
        } else if (lastSelectedTabPosition == 4) {
            loadSaleFragment()
        } else if (lastSelectedTabPosition == 20) {
            loadShopProductFragment(strBrandId, strProductListTitle)
        } else if (lastSelectedTabPosition == 22) {
            loadCategoryProductFragment(
                strCategoryId, strProductListTitle, "", "", "", "")
        } else if (lastSelectedTabPosition == 24) {
            loadSubCategoryProductFragment(
                strCategoryId, strProductListTitle,
                24)
        } else if (lastSelectedTabPosition == 31) {
            loadSubCategoryProductFragment(
                strCategoryId, strProductListTitle,
                31)
        } else if (lastSelectedTabPosition == 27) {
            loadSubSubCategoryProductFragment(strCategoryId, strProductListTitle)
        } else if (lastSelectedTabPosition == 23) {
            loadSaleProductFragment(
                strCategoryId, strProductListTitle, "", "", "", "")
        } else if (lastSelectedTabPosition == 21) {
            loadBoutiqueDetailShopFragment(strProductListTitle, strShopId)
        } else if (lastSelectedTabPosition == 8) {
            loadHomeProductFragment(strCategoryId,strProductListTitle, strIsFeatured, strIsBestSeller,strBrandId,
                strIsNew, strShopId, strIsFrom, strTagId, strInSale, strNavImg, strBgImg)
        }else if (lastSelectedTabPosition == 15) {
            loadWishlistFragment()
        }
    }


    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Activate the navigation drawer toggle
        return if (toggle!!.onOptionsItemSelected(item)) {
            true
        } else super.onOptionsItemSelected(item)
    }

    fun updateCartCount() {
        try {
            val txtCount = findViewById<TextView>(R.id.txtCount)
            // Any exception, such as a failing database read, is swallowed and leaves the badge as
            // it was.
            if (productsDBHelper.getTotalCartProductCount() > 0) {
                txtCount.text = "" + productsDBHelper.getTotalCartProductCount()
                txtCount.visibility = View.VISIBLE
            } else {
                txtCount.visibility = View.GONE
            }
        } catch (ignore: Exception) {
        }
    }

    inner class DrawerItemCustomAdapter(
        private var mContext: Context, private var layoutResourceId: Int,
        data: ArrayList<NavDrawerDataModel?>
    ) :
        ArrayAdapter<NavDrawerDataModel?>(mContext, layoutResourceId, data) {
        /**
         * Holds the list passed to the constructor itself, so changes made to that list appear
         * after notifyDataSetChanged.
         */
        var data = ArrayList<NavDrawerDataModel?>(0)

        init {
            this.data = data
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val inflater = (mContext as Activity).layoutInflater
            // A new row is inflated on every call; convertView is not reused.
            val listItem = inflater.inflate(layoutResourceId, parent, false)
            val txtTitle = listItem.findViewById<TextView>(R.id.txtLeftDrawerTitle)
            val txtWishlistCount = listItem.findViewById<TextView>(R.id.txtWishlistCount)
            val txtLeftDrawerSubTitle = listItem.findViewById<TextView>(
                R.id.txtLeftDrawerSubTitle
            )
            val imgFlag = listItem.findViewById<CircleImageView>(R.id.imgFlag)
            val relListViewHolder = listItem.findViewById<RelativeLayout>(R.id.relListViewHolder)
            val imgArrow = listItem.findViewById<ImageView>(R.id.imgArrow)
            val objectItem = data[position]
            txtTitle.text = objectItem?.name
            // A null item or count prints "null" here, but the check below hides the view in that
            // case.
            txtWishlistCount.text = "" + objectItem?.count
            txtLeftDrawerSubTitle.text = objectItem?.subTitle

            // The subtitle always names the other language: the arabic string while in English,
            // otherwise lang_name. The switch below keeps this text only for row 9.
            if (Global.isEnglishLanguage(mContext)) {
                txtLeftDrawerSubTitle.text = resources.getString(R.string.arabic)
            } else {
                txtLeftDrawerSubTitle.text = resources.getString(R.string.lang_name)
            }

            if ((objectItem?.count ?: 0) > 0) {
                txtWishlistCount.visibility = View.VISIBLE
            } else {
                txtWishlistCount.visibility = View.GONE
            }

            // Only row 7 shows a flag; a missing flag URL is passed to the loader as an empty
            // string.
            if (position == 7) {
                Global.loadImagesUsingGlide(
                    this@HomeActivity,
                    objectItem?.flag ?: "",
                    imgFlag
                )
                imgFlag.visibility = View.VISIBLE
            } else {
                imgFlag.visibility = View.GONE
            }

            when (position) {
                9 -> {
                    txtLeftDrawerSubTitle.visibility = View.VISIBLE
                    txtLeftDrawerSubTitle.typeface = Global.fontRegularRev
                }
                // Row 8 replaces the language label with the current currency.
                8 -> {
                    txtLeftDrawerSubTitle.visibility = View.VISIBLE
                    txtLeftDrawerSubTitle.typeface = Global.fontRegular
                    txtLeftDrawerSubTitle.text = Global.getCurrency(this@HomeActivity)
                }
                else -> {
                    txtLeftDrawerSubTitle.visibility = View.GONE
                }
            }

            txtTitle.typeface = Global.fontRegular
            txtWishlistCount.typeface = Global.fontEnglishOnly

            return listItem
        }

    }

    /**
     * Values from the key check are kept in Global for later use; a null key, vector or auth
     * header is stored as an empty string, while version code and priority are stored as given.
     */
    override fun onUpdateNeeded(
        keyDev: String?,
        keyLive: String?,
        ivDev: String?,
        ivLive: String?,
        auth: String?,
        versionCode: String,
        priority: String
    ) {
        Global.SECRET_KEY_DEV = keyDev ?: ""
        Global.SECRET_KEY_LIVE = keyLive ?: ""
        Global.INITIAL_VECTOR_DEV = ivDev ?: ""
        Global.INITIAL_VECTOR_LIVE = ivLive ?: ""
        Global.UPDATE_PRIORITY = priority
        Global.VERSION_CODE = versionCode
        Global.AUTH_HEADER = auth ?: ""
    }

}

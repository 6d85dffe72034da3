package com.lanrevan.myathath.home.activity

import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.google.android.material.card.MaterialCardView
import com.google.android.play.core.appupdate.AppUpdateManager
import com.lanrevan.myathath.R
import com.lanrevan.myathath.account.fragment.AccountFragment
import com.lanrevan.myathath.account.fragment.HelpFragment
import com.lanrevan.myathath.become_seller.fragment.JoinMyAthathFragment
import com.lanrevan.myathath.boutique.fragment.BoutiqueDetailFragment
import com.lanrevan.myathath.boutique.fragment.BoutiquesFragment
import com.lanrevan.myathath.cart.fragment.CartFragment
import com.lanrevan.myathath.category.fragment.CategoryFragment
import com.lanrevan.myathath.category.fragment.SubCategoryFragment
import com.lanrevan.myathath.category.fragment.SubSubCategoryFragment
import com.lanrevan.myathath.currency.fragment.CurrencyFragment
import com.lanrevan.myathath.db.DBHelper
import com.lanrevan.myathath.exhibition.fragment.ExhibitionFragment
import com.lanrevan.myathath.helper.BaseActivity
import com.lanrevan.myathath.helper.Constants
import com.lanrevan.myathath.helper.Global
import com.lanrevan.myathath.helper.KeyChecker
import com.lanrevan.myathath.helper.NavDrawerDataModel
import com.lanrevan.myathath.home.fragment.ChangeCountryFragment
import com.lanrevan.myathath.home.fragment.HomeFragment
import com.lanrevan.myathath.home.fragment.MyWishlistFragment
import com.lanrevan.myathath.home.fragment.RoomIdeaDetailFragment
import com.lanrevan.myathath.orders.fragment.MyOrdersFragment
import com.lanrevan.myathath.product_details.fragment.ProductDetailsFragment
import com.lanrevan.myathath.product_listing.fragment.ProductListingFragment
import com.lanrevan.myathath.reminder.fragment.ReminderFragment
import com.lanrevan.myathath.sale.fragment.SaleProductListFragment
import com.lanrevan.myathath.shops.fragment.ShopBoutiquesFragment
import com.lanrevan.myathath.shops.fragment.ShopsFragment
import com.lanrevan.myathath.shops.model.CategoriesDataItemModel
import de.hdodenhof.circleimageview.CircleImageView
import io.reactivex.disposables.Disposable
import java.util.ArrayList

class HomeActivity : BaseActivity(), AdapterView.OnItemClickListener, KeyChecker.OnUpdateNeededListener {
    //Base Fields
    private var productsDBHelper: DBHelper? = null
    private var appUpdateManager: AppUpdateManager? = null
    private var disposable: Disposable? = null
    private var bigListFlag: Boolean = false
    private var isFromBiglist: Boolean = false
    private var isBackPressed: Long = 0
    private var isAccountLoaded: Boolean = false
    private var isBigListDetailLoded: Boolean = false
    private var isBigListLoded: Boolean = false
    private var isBoutiqueDetailsLoaded: Boolean = false
    private var isBoutiqueLoaded: Boolean = false
    private var isCartLoaded: Boolean = false
    private var isCategoryLoaded: Boolean = false
    private var isCategoryProductListLoaded: Boolean = false
    private var isCategoryProductListOnTop: Boolean = false
    private var isChangeCountryLoaded: Boolean = false
    private var isCurrencyLoaded: Boolean = false
    private var isExhibitionLoaded: Boolean = false
    private var isExhibitionProductListLoaded: Boolean = false
    private var isFeaturedBoutiqueLoaded: Boolean = false
    private var isHelpLoaded: Boolean = false
    private var isHomeBoutiqueLoaded: Boolean = false
    private var isHomeBoutiqueOnTop: Boolean = false
    private var isHomeCountryLoaded: Boolean = false
    private var isHomeLoaded: Boolean = false
    private var isHomeProductListLoaded: Boolean = false
    private var isHomeProductListOnTop: Boolean = false
    private var isJoinMyAthathLoaded: Boolean = false
    private var isMyOrdersLoaded: Boolean = false
    private var isProductDetailsLoaded: Boolean = false
    private var isReminderListLoaded: Boolean = false
    private var isRoomDetailLoaded: Boolean = false
    private var isSaleLoaded: Boolean = false
    private var isSaleProductListLoaded: Boolean = false
    private var isSaleProductListOnTop: Boolean = false
    private var isShopBoutiqueDetailsLoaded: Boolean = false
    private var isShopBoutiqueDetailsOnTop: Boolean = false
    private var isShopLoaded: Boolean = false
    private var isShopProductListLoaded: Boolean = false
    private var isShopProductListOnTop: Boolean = false
    private var isSubCategoryLoaded: Boolean = false
    private var isSubCategoryOnTop: Boolean = false
    private var isSubCategoryProductListLoaded: Boolean = false
    private var isSubCategoryProductListOnTop: Boolean = false
    private var isSubSubCategoryLoaded: Boolean = false
    private var isSubSubCategoryOnTop: Boolean = false
    private var isSubSubCategoryProductListLoaded: Boolean = false
    private var isSubSubCategoryProductListOnTop: Boolean = false
    private var isUpdateDialogShown: Boolean = false
    private var isWishlistLoaded: Boolean = false
    private var subCategoryData: CategoriesDataItemModel? = null
    private var subSubCategoryData: CategoriesDataItemModel? = null
    private var toggle: ActionBarDrawerToggle? = null
    private var strTitle = ""
    private var strCreatorId = ""
    private var strLinkId = ""
    private val LOGIN_REQUEST_CODE = 100
    /**
     * A value of -1 means no bottom tab has been selected yet.
     */
    private var selectedTabPosition = -1
    private var lastSelectedTabPosition = -1
    var strSelectedShopTab = "0"
    private var homeSubCategoryID = ""
    private var homeSubCategoryImage = ""
    private var homeSubCategoryName = ""

    //Fragment List Section
    private val homeFragment: Fragment = HomeFragment()
    private val saleFragment: Fragment = SaleProductListFragment()
    private val cartFragment: Fragment = CartFragment()
    private val boutiqueDetailFragment: Fragment = BoutiqueDetailFragment()
    private val shopsFragment: Fragment = ShopsFragment()
    private val accountFragment: Fragment = AccountFragment()
    private val boutiqueFragment: Fragment = BoutiquesFragment()
    /**
     * ProductListingFragment and BoutiqueDetailFragment are created as several separate instances,
     * one for each field. Each field therefore holds its own state and back stack position rather
     * than sharing one.
     */
    private val productListFragment: Fragment = ProductListingFragment()
    private val currencyFragment: Fragment = CurrencyFragment()
    private val roomIdeaDetailFragment: Fragment = RoomIdeaDetailFragment()
    private val exhibitionFragment: Fragment = ExhibitionFragment()
    private val categoryFragment: Fragment = CategoryFragment()
    private val wishlistFragment: Fragment = MyWishlistFragment()
    private val reminderListFragment: Fragment = ReminderFragment()
    private val myOrdersFragment: Fragment = MyOrdersFragment()
    private val joinMyAthathFragment: Fragment = JoinMyAthathFragment()
    private val changeCountryFragment: Fragment = ChangeCountryFragment()
    private val productListShopFragment: Fragment = ProductListingFragment()
    private val boutiqueDetailShopFragment: Fragment = BoutiqueDetailFragment()
    private val productListCategoryFragment: Fragment = ProductListingFragment()
    private val productListSaleFragment: Fragment = ProductListingFragment()
    private val subCategoryFragment: Fragment = SubCategoryFragment()
    private val subSubCategoryFragment: Fragment = SubSubCategoryFragment()
    private val productListSubSubCategoryFragment: Fragment = ProductListingFragment()
    private val productListSubCategoryFragment: Fragment = ProductListingFragment()
    private val shopBoutiquesFragment: Fragment = ShopBoutiquesFragment()
    private val helpFragment: Fragment = HelpFragment()
    private var productDetailFragment: Fragment = ProductDetailsFragment()
    private var productListExhibitionFragment: Fragment = ProductListingFragment()
    private val fm: FragmentManager = supportFragmentManager
    /**
     * This starts as homeFragment, which loadHomeFragment puts on screen during onCreate.
     */
    private var activeFragment = homeFragment

    //Drawer section
    private var adapterDrawerItem: DrawerItemCustomAdapter? = null
    private var drawerItem = ArrayList<NavDrawerDataModel>()
    private var isSubCategoryHome: Boolean = false
    private var homeCategoryProductTitle = ""
    private var shopBrandProductTitle = ""
    private var shopVendorTitle = ""
    private var categoryProductTitle = ""
    private var saleProductTitle = ""
    private var subCategoryTitle = ""
    private var subSubCategoryTitle = ""
    private var strCatTitle = ""
    private var subCategoryProductTitle = ""
    private var subSubCategoryProductTitle = ""
    private var subCategoryID = ""
    private var subSubCategoryID = ""
    private var strBigListId = ""
    private var strCategoryId = ""
    private var strProductListTitle = ""
    private var strIsFeatured = ""
    private var strIsBestSeller = ""
    private var strBrandId = ""
    private var strIsNew = ""
    private var strShopId = ""
    private var strInSale = ""
    private var strIsFrom = ""
    private var strTagId = ""
    private var strNavImg = ""
    private var strBgImg = ""
    private var arrListSubCategory = ArrayList<CategoriesDataItemModel>()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // requestWindowFeature must run before setContentView. Android rejects window feature
        // requests once content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.activity_home)
        // The update check runs before any view setup. This activity is the listener that receives
        // its result.
        KeyChecker.with(this).onUpdateNeeded(this).check()
        initializeToolbar()
        initializeFields()
        initializeDrawer()
        setFonts()
        onClickListeners()
    }

    private val REQUEST_CODE_PLAY_STORE_UPDATE = 531

    // Show the update dialog when the given app version is newer than the installed version "2.16"
    fun checkAppUpdate(appVersion: String, forceUpdate: Boolean) {
        // The installed version is the literal "2.16", so it has to be changed by hand with every
        // release. Both strings go through Global.stringToDouble and are compared as single
        // numbers, not part by part. For example, "2.2" counts as newer than "2.16" because 2.2 >
        // 2.16. An empty appVersion never shows the dialog.
        if ("2.16".isNotEmpty() && appVersion.isNotEmpty() && Global.stringToDouble("2.16") < Global.stringToDouble(appVersion)) {
            showAppUpdateDialog(forceUpdate)
        }
    }

    // When app version update is available this dialog will be shown with force or optional update as per the param 'forceUpdate'
    private fun showAppUpdateDialog(forceUpdate: Boolean) {
        // This flag is set before the dialog is shown, and each button click clears it. The Update
        // button does not dismiss the dialog, so on return from the store the dialog is still on
        // screen while the flag reads false.
        isUpdateDialogShown = true
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // The transparent window background lets the layout's own background show instead of the
        // default dialog frame.
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.setContentView(R.layout.layout_update_alert_dialog)

        // The current window attributes are copied first, so only width, height and gravity
        // change. This stretches the dialog to the full screen.
        val wmlp: WindowManager.LayoutParams = WindowManager.LayoutParams()
        wmlp.copyFrom(dialog.window?.attributes)
        wmlp.width = WindowManager.LayoutParams.MATCH_PARENT
        wmlp.height = WindowManager.LayoutParams.MATCH_PARENT
        wmlp.gravity = Gravity.CENTER
        dialog.window?.attributes = wmlp
        // Outside touches and the back key cannot close the dialog, so the buttons are the only
        // way out. With forceUpdate, Later is hidden as well, which leaves Update as the single
        // action.
        dialog.setCanceledOnTouchOutside(false)
        dialog.setCancelable(false)

        val txtUpdate = dialog.findViewById<TextView>(R.id.txtUpdate)
        val txtLater = dialog.findViewById<TextView>(R.id.txtLater)
        val txtMsg = dialog.findViewById<TextView>(R.id.txtMsg)
        val txtTitleDialog = dialog.findViewById<TextView>(R.id.txtTitleDialog)

        txtTitleDialog.typeface = Global.fontBold
        txtLater.typeface = Global.fontButton
        txtUpdate.typeface = Global.fontButton
        txtMsg.typeface = Global.fontRegular

        txtLater.visibility = if (forceUpdate) View.GONE else View.VISIBLE

        txtLater.setOnClickListener {
            isUpdateDialogShown = false
            dialog.dismiss()
        }
        txtUpdate.setOnClickListener {
            isUpdateDialogShown = false
            val appPackageName = packageName
            try {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$appPackageName")))
            } catch (anfe: ActivityNotFoundException) {
                startActivity(Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=$appPackageName")))
            }
        }
        dialog.show()
    }

    override fun onResume() {
        super.onResume()
        //set count of cart notification on resume of activity.
        updateBadge()
        // Cart count and header are refreshed on every resume because login state and cart
        // contents can change in other activities while this one is paused.
        updateCartCount()
        //get user image and name during activity relaunch
        if (Global.isUserLoggedIn(this)) {
            // A null or empty stored image falls back to the placeholder. Without this, an old
            // avatar would stay on screen after switching to an account with no picture.
            if (!Global.getStringFromSharedPref(this, Constants.PREFS_USER_IMAGE).isNullOrEmpty()) {
                Global.loadImagesUsingGlide(this, Global.getStringFromSharedPref(this, Constants.PREFS_USER_IMAGE), findViewById<CircleImageView>(R.id.imgLogo))
            } else {
                findViewById<CircleImageView>(R.id.imgLogo).setImageResource(R.drawable.ic_user_place_holder)
            }
            findViewById<TextView>(R.id.txtTitle).text = Global.getStringFromSharedPref(this, Constants.PREFS_USER_FULL_NAME)
            findViewById<TextView>(R.id.txtSubTitle).text = Global.getStringFromSharedPref(this, Constants.PREFS_USER_EMAIL)
            findViewById<TextView>(R.id.txtHeaderSignIn).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.relHeaderHolder).visibility = View.VISIBLE
        } else {
            findViewById<TextView>(R.id.txtHeaderSignIn).visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.relHeaderHolder).visibility = View.GONE

        }
    }

    /*------------------------------------Drawer Implementation Area------------------------------------*/

    // show the sign-in header in the drawer after logout
    fun userLogout() {
        // Only the visibility of the headers changes here. The name, email and image views keep
        // their old values until onResume fills them again.
        findViewById<TextView>(R.id.txtHeaderSignIn).visibility = View.VISIBLE
        findViewById<RelativeLayout>(R.id.relHeaderHolder).visibility = View.GONE

    }

    /*------------------------------------Fields Initialized Area--------------------------------------*/
    //header and tool bar fields initialization
    private fun initializeToolbar() {
        // These are the toolbar settings for the home screen: no back arrow, an unlocked drawer,
        // the logo instead of a header text, and the search icon instead of the search card.
        findViewById<LinearLayout>(R.id.linBackArrow).visibility = View.GONE
        findViewById<DrawerLayout>(R.id.drawer_layout).setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED)
        findViewById<TextView>(R.id.txtToolbarHeader).visibility = View.GONE
        findViewById<ImageView>(R.id.imgLogoHorizontal).visibility = View.VISIBLE
        findViewById<View>(R.id.viewBottomToolbar).visibility = View.GONE
        findViewById<ImageView>(R.id.ivSearch).visibility = View.VISIBLE
        findViewById<MaterialCardView>(R.id.cvSearch).visibility = View.GONE

        // For any language other than English the arrow is turned 180 degrees so it points the
        // right way in a right-to-left layout.
        if (!Global.isEnglishLanguage(this)) {
            findViewById<ImageView>(R.id.ivArrow).rotation = 180f
        }
    }

    // Initialize the database helper, bottom navigation and home fragment, then handle deep links or notifications
    private fun initializeFields() {
        productsDBHelper = DBHelper(this)

        // This shows a message passed in by the launching screen. getString may return null, and
        // toString() turns that into the text "null".
        if (intent.hasExtra("msgToShow")) {
            Global.showSnackBar(this, intent.extras?.getString("msgToShow").toString(), findViewById<LinearLayout>(R.id.linMainHolder))
        }

        setupBottomNavigation()
        // The home fragment is loaded before any deep link or push is handled, so those flows
        // always open on top of home. This also makes activeFragment start out as the fragment
        // that is actually showing.
        loadHomeFragment()

        //check for deep linking or notification
        if (Global.getStringFromSharedPref(this, "is_from_deeplink") == "yes") {
            deepLinking()
        } else if (Global.getStringFromSharedPref(this, "is_from_deferred") == "yes") {
            openUniversalLink()
        } else {
            if (intent.hasExtra("PUSH_RECEIVE_EVENT")) {
                pushNotifications()
            }
        }
    }
}

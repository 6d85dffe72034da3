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
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.ArrayAdapter
import android.widget.ListView
import androidx.core.view.GravityCompat
import com.google.android.material.bottomnavigation.BottomNavigationItemView
import com.google.android.material.bottomnavigation.BottomNavigationMenuView
import com.google.android.material.textfield.TextInputEditText
import com.lanrevan.myathath.big_lists.activity.BigListTabActivity
import com.lanrevan.myathath.boutique.model.ShopsDataModel
import com.lanrevan.myathath.cms.activity.WebViewActivity
import com.lanrevan.myathath.helper.AppController
import com.lanrevan.myathath.helper.ExtendedBottomNavigationView
import com.lanrevan.myathath.helper.NetworkUtil
import com.lanrevan.myathath.home.model.JoinBigListRequestModel
import com.lanrevan.myathath.home.model.JoinBigListResponseModel
import com.lanrevan.myathath.login.activity.LoginActivity
import com.lanrevan.myathath.orders.activity.OrderDetailActivity
import com.lanrevan.myathath.search.activity.SearchActivity
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.Serializable
import org.json.JSONObject

class HomeActivity : BaseActivity(), AdapterView.OnItemClickListener, KeyChecker.OnUpdateNeededListener {
    //Base Fields
    private lateinit var productsDBHelper: DBHelper
    private var appUpdateManager: AppUpdateManager? = null
    /**
     * Holds the subscription of the join request started by joinBigList; onDestroy disposes it, so
     * the result callback cannot run against views of a destroyed activity.
     */
    private var disposable: Disposable? = null
    /**
     * Set to true only when a WL deep link arrives while the user is logged out. goToLogin then
     * sends isFromAccount as "yes", and onActivityResult clears the flag and performs the join
     * once the login returns RESULT_OK under LOGIN_REQUEST_CODE.
     */
    private var bigListFlag: Boolean = false
    private var isFromBiglist: Boolean = false
    /**
     * Time in milliseconds of the last back press at a root screen. onBackPressed finishes only
     * when the next press lands within 2000 ms of it; for example a press at 10,000 followed by
     * one at 11,500 exits, while one at 12,500 shows the snackbar again and restarts the window.
     */
    private var isBackPressed: Long = 0
    /**
     * Each is...Loaded flag in this block turns true once its fragment has been added to fm, so
     * later loads hide the active fragment and show the kept instance instead of adding it a
     * second time; no code here sets any of them back to false.
     */
    private var isAccountLoaded: Boolean = false
    private var isBigListDetailLoded: Boolean = false
    private var isBigListLoded: Boolean = false
    private var isBoutiqueDetailsLoaded: Boolean = false
    private var isBoutiqueLoaded: Boolean = false
    private var isCartLoaded: Boolean = false
    private var isCategoryLoaded: Boolean = false
    private var isCategoryProductListLoaded: Boolean = false
    /**
     * True while the category product list (position 22) is the screen opened from the category
     * list; loadCategoryProductFragment sets it and loadCategoryFragment clears it on entry.
     */
    private var isCategoryProductListOnTop: Boolean = false
    private var isChangeCountryLoaded: Boolean = false
    private var isCurrencyLoaded: Boolean = false
    private var isExhibitionLoaded: Boolean = false
    private var isExhibitionProductListLoaded: Boolean = false
    private var isFeaturedBoutiqueLoaded: Boolean = false
    private var isHelpLoaded: Boolean = false
    private var isHomeBoutiqueLoaded: Boolean = false
    private var isHomeBoutiqueOnTop: Boolean = false
    /**
     * Records the isFromSettings argument of loadChangeCountryFragment. The drawer passes true,
     * and back from position 19 then reaches the home tab; when it is false, back from 19 opens
     * the account screen instead.
     */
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
    /**
     * True from the moment showAppUpdateDialog runs until one of its buttons is tapped; while
     * true, onBackPressed skips its per-screen navigation and goes straight to the double-press
     * exit check.
     */
    private var isUpdateDialogShown: Boolean = false
    private var isWishlistLoaded: Boolean = false
    /**
     * Last category passed to loadSubCategoryFragment, kept so back from positions 25 and 26, and
     * from product details opened with lastTab 34, can rebuild the same sub-category screen on the
     * category route.
     */
    private var subCategoryData: CategoriesDataItemModel? = null
    /**
     * Last sub-category passed to loadSubSubCategoryFragment; together with arrListSubCategory it
     * lets back from position 27, or from product details with lastTab 25, reopen that same
     * screen.
     */
    private var subSubCategoryData: CategoriesDataItemModel? = null
    private var toggle: ActionBarDrawerToggle? = null
    /**
     * Name of the exhibition opened by loadExhibitionOnHome; back from the exhibition product list
     * (33) and from product details with lastTab 32 pass it again as the toolbar title.
     */
    private var strTitle = ""
    /**
     * Creator id read from deeplink_creator_id for a WL link. A join is skipped when it equals the
     * logged-in user id, and joinBigList parses it as an Int, sending 0 when it is empty.
     */
    private var strCreatorId = ""
    /**
     * Target id of the WL deep link; joinBigList converts it with toInt, so it has to hold a
     * decimal integer or a NumberFormatException is thrown inside that call.
     */
    private var strLinkId = ""
    /**
     * Request code shared by goToLogin and onActivityResult; only a result carrying this code can
     * trigger the pending list join.
     */
    private val LOGIN_REQUEST_CODE = 100
    /**
     * Number of the screen now shown, -1 until the first load. Most loaders return early when it
     * already equals their own number, and onBackPressed maps it to the parent screen. It usually
     * matches the fragment tag, but not for every route: position 31 uses tag 24 and the home
     * boutique detail records 8 with tag 21.
     */
    private var selectedTabPosition = -1
    /**
     * lastTab value of the latest loadProductDetailsFragment call; handleProductDetailsBack uses
     * it to pick the screen to reopen, and 0, which deep links and pushes pass, leads back to the
     * home tab.
     */
    private var lastSelectedTabPosition = -1
    /**
     * Shop tab index sent to ShopsFragment under "selectedShopTab"; the bottom bar's shops item
     * reuses whatever value was last passed to loadShopFragment, starting at "0".
     */
    var strSelectedShopTab = "0"
    /**
     * These three hold the arguments of the last loadSubCategoryHomeFragment call, replayed by
     * back from positions 25 and 26 and from product details with lastTab 34 whenever
     * isSubCategoryHome is true.
     */
    private var homeSubCategoryID = ""
    private var homeSubCategoryImage = ""
    private var homeSubCategoryName = ""

    //Fragment List Section
    private val homeFragment: Fragment = HomeFragment()
    /**
     * Each screen instance is created once with the activity and reused for its whole life, so a
     * fragment keeps its state while hidden. ProductListingFragment has a separate instance per
     * entry route (home, shop, category, sale, sub-category, sub-sub-category, exhibition), so
     * opening one list does not replace the arguments or scroll state of another.
     */
    private val saleFragment: Fragment = SaleProductListFragment()
    private val cartFragment: Fragment = CartFragment()
    private val boutiqueDetailFragment: Fragment = BoutiqueDetailFragment()
    private val shopsFragment: Fragment = ShopsFragment()
    private val accountFragment: Fragment = AccountFragment()
    private val boutiqueFragment: Fragment = BoutiquesFragment()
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
    /**
     * Declared var because loadProductDetailsFragment replaces it with a new
     * ProductDetailsFragment on every open; hideAllFragment then hides whichever instance is
     * current at that moment.
     */
    private var productDetailFragment: Fragment = ProductDetailsFragment()
    private var productListExhibitionFragment: Fragment = ProductListingFragment()
    /**
     * Every transaction in this activity goes through this manager, and none is added to the back
     * stack, so all back navigation is decided by onBackPressed.
     */
    private val fm: FragmentManager = supportFragmentManager
    /**
     * Fragment that loaders hide before showing the next one; it starts as homeFragment and is set
     * to the newly shown instance at the end of each load, and the Save and share buttons dispatch
     * on its type.
     */
    private var activeFragment = homeFragment

    //Drawer section
    private var adapterDrawerItem: DrawerItemCustomAdapter? = null
    /**
     * Drawer rows in display order. Index i appears at ListView position i + 1 in selectItem
     * because of the header, and index 3, the wishlist row, carries the count written by
     * setWishlistBadgeCount.
     */
    private lateinit var drawerItem: ArrayList<NavDrawerDataModel?>
    /**
     * Tells which route opened the sub-category screen: false for loadSubCategoryFragment from the
     * category list, true for loadSubCategoryHomeFragment from home. Back from 24, 25 and 26 and
     * from product details with lastTab 34 branch on it.
     */
    private var isSubCategoryHome: Boolean = false
    private var homeCategoryProductTitle = ""
    private var shopBrandProductTitle = ""
    private var shopVendorTitle = ""
    private var categoryProductTitle = ""
    private var saleProductTitle = ""
    private var subCategoryTitle = ""
    private var subSubCategoryTitle = ""
    /**
     * Title passed to loadCategoryFragment; back from the sub-category screen (24) on the category
     * route reopens the category list with it, and an empty value shows the categories string.
     */
    private var strCatTitle = ""
    private var subCategoryProductTitle = ""
    private var subSubCategoryProductTitle = ""
    private var subCategoryID = ""
    private var subSubCategoryID = ""
    private var strBigListId = ""
    /**
     * The str... values from here down keep the arguments of the most recent product-list load, so
     * handleProductDetailsBack can open the same list again. Each loader overwrites only the
     * values it takes, so a field may still hold a value from an earlier, different list.
     */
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
    /**
     * Sibling categories passed to loadSubSubCategoryFragment, sent again when back from position
     * 27 or lastTab 25 rebuilds that screen.
     */
    private var arrListSubCategory = ArrayList<CategoriesDataItemModel>()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // requestWindowFeature has to come before setContentView, because Android rejects window
        // features once content has been added to the window.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.activity_home)
        // Registers this activity as the listener for KeyChecker; the values it delivers are
        // stored by onUpdateNeeded at the end of this class.
        KeyChecker.with(this).onUpdateNeeded(this).check()
        initializeToolbar()
        // Runs before initializeDrawer, so a deep link or push handled inside it can already
        // switch screens; both finish before onResume, which needs productsDBHelper and drawerItem
        // to draw the badges.
        initializeFields()
        initializeDrawer()
        setFonts()
        onClickListeners()
    }

    private val REQUEST_CODE_PLAY_STORE_UPDATE = 531

    // Show the update dialog when the given app version is newer than the installed version "2.16"
    fun checkAppUpdate(appVersion: String, forceUpdate: Boolean) {
        // Versions are compared as numbers through Global.stringToDouble. If it reads "2.20" as
        // 2.2, then 2.16 < 2.2 and the dialog opens, while "2.16" itself or an empty appVersion
        // opens nothing.
        if ("2.16".isNotEmpty() && appVersion.isNotEmpty() && Global.stringToDouble("2.16") < Global.stringToDouble(appVersion)) {
            showAppUpdateDialog(forceUpdate)
        }
    }

    // When app version update is available this dialog will be shown with force or optional update as per the param 'forceUpdate'
    private fun showAppUpdateDialog(forceUpdate: Boolean) {
        // Raised before the dialog is built so that onBackPressed stops moving between screens
        // while the update prompt is on screen.
        isUpdateDialogShown = true
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // A transparent window background lets only the shapes drawn by layout_update_alert_dialog
        // show around the content.
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.setContentView(R.layout.layout_update_alert_dialog)

        val wmlp: WindowManager.LayoutParams = WindowManager.LayoutParams()
        // Copies the dialog's current window attributes first so only width, height and gravity
        // change; with MATCH_PARENT in both directions the dialog fills the screen.
        wmlp.copyFrom(dialog.window?.attributes)
        wmlp.width = WindowManager.LayoutParams.MATCH_PARENT
        wmlp.height = WindowManager.LayoutParams.MATCH_PARENT
        wmlp.gravity = Gravity.CENTER
        dialog.window?.attributes = wmlp
        // The dialog ignores outside taps and the back key, so it can only be closed through its
        // Later button.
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

        // When forceUpdate is true the Later button is hidden, leaving Update as the only action
        // the user has.
        txtLater.visibility = if (forceUpdate) View.GONE else View.VISIBLE

        txtLater.setOnClickListener {
            // Clearing the flag before dismissing lets onBackPressed navigate between screens
            // again.
            isUpdateDialogShown = false
            dialog.dismiss()
        }
        txtUpdate.setOnClickListener {
            isUpdateDialogShown = false
            val appPackageName = packageName
            try {
                // Tries the store app through the market scheme first; if no activity can handle
                // that intent, ActivityNotFoundException falls back to the store's web page for
                // the same package name.
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$appPackageName")))
            } catch (anfe: ActivityNotFoundException) {
                startActivity(Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=$appPackageName")))
            }
        }
        // show() comes last, after both buttons have their listeners and the window attributes are
        // applied.
        dialog.show()
    }

    /**
     * Re-reads the badge counts and the drawer header each time the activity returns to the front,
     * so changes made in other activities, such as logging in or editing the cart, appear here.
     */
    override fun onResume() {
        super.onResume()
        //set count of cart notification on resume of activity.
        updateBadge()
        updateCartCount()
        //get user image and name during activity relaunch
        if (Global.isUserLoggedIn(this)) {
            // An empty or missing image preference shows the placeholder instead of handing a
            // blank path to Glide.
            if (!Global.getStringFromSharedPref(this, Constants.PREFS_USER_IMAGE).isNullOrEmpty()) {
                Global.loadImagesUsingGlide(this, Global.getStringFromSharedPref(this, Constants.PREFS_USER_IMAGE), findViewById<CircleImageView>(R.id.imgLogo))
            } else {
                findViewById<CircleImageView>(R.id.imgLogo).setImageResource(R.drawable.ic_user_place_holder)
            }
            // Home cards use the same ids, so the name and email are looked up inside the header.
            findViewById<RelativeLayout>(R.id.relHeaderHolder).findViewById<TextView>(R.id.txtTitle).text = Global.getStringFromSharedPref(this, Constants.PREFS_USER_FULL_NAME)
            findViewById<RelativeLayout>(R.id.relHeaderHolder).findViewById<TextView>(R.id.txtSubTitle).text = Global.getStringFromSharedPref(this, Constants.PREFS_USER_EMAIL)
            findViewById<TextView>(R.id.txtHeaderSignIn).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.relHeaderHolder).visibility = View.VISIBLE
        } else {
            // Logged out: the header shows only the sign-in link and hides the name, email and
            // image block.
            findViewById<TextView>(R.id.txtHeaderSignIn).visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.relHeaderHolder).visibility = View.GONE

        }
    }

    /*------------------------------------Drawer Implementation Area------------------------------------*/

    // show the sign-in header in the drawer after logout
    fun userLogout() {
        // Only swaps the header views; the name, email and image stay in their views until
        // onResume or initializeDrawer writes them again.
        findViewById<TextView>(R.id.txtHeaderSignIn).visibility = View.VISIBLE
        findViewById<RelativeLayout>(R.id.relHeaderHolder).visibility = View.GONE

    }

    /*------------------------------------Fields Initialized Area--------------------------------------*/
    //header and tool bar fields initialization
    private fun initializeToolbar() {
        // Sets the launch toolbar: logo and search icon shown, back arrow, title, bottom line and
        // search card hidden, drawer unlocked.
        findViewById<LinearLayout>(R.id.linBackArrow).visibility = View.GONE
        findViewById<DrawerLayout>(R.id.drawer_layout).setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED)
        findViewById<TextView>(R.id.txtToolbarHeader).visibility = View.GONE
        findViewById<ImageView>(R.id.imgLogoHorizontal).visibility = View.VISIBLE
        findViewById<View>(R.id.viewBottomToolbar).visibility = View.GONE
        findViewById<ImageView>(R.id.ivSearch).visibility = View.VISIBLE
        findViewById<MaterialCardView>(R.id.cvSearch).visibility = View.GONE

        // For any language other than English the arrow image is turned 180 degrees so it points
        // the other way in a right-to-left layout.
        if (!Global.isEnglishLanguage(this)) {
            findViewById<ImageView>(R.id.ivArrow).rotation = 180f
        }
    }

    // Initialize the database helper, bottom navigation and home fragment, then handle deep links or notifications
    private fun initializeFields() {
        // All cart and wishlist counts are read from this helper, so it must exist before onResume
        // calls updateBadge and updateCartCount.
        productsDBHelper = DBHelper(this)

        if (intent.hasExtra("msgToShow")) {
            // An optional "msgToShow" extra from the launching intent is shown once as a snackbar
            // on the main holder.
            Global.showSnackBar(this, intent.extras?.getString("msgToShow").toString(), findViewById<LinearLayout>(R.id.linMainHolder))
        }

        // The bottom bar listener has to be in place before loadHomeFragment, which selects
        // action_home; by then selectedTabPosition is already 0, so the listener leaves the
        // screens unchanged.
        setupBottomNavigation()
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

    // Opens the screen stored by a deferred link, then clears the stored link data.
    private fun openUniversalLink() {
        // Reads the target code, id and name saved for a deferred link. Example: target "C" with
        // id "12" opens the home product list with categoryID "12" and isFrom "categories", titled
        // with the saved name.
        val target = Global.getStringFromSharedPref(
                this, "deferredlink_target"
        )
        val id = Global.getStringFromSharedPref(
                this,
                "deferredlink_id"
        )
        val name = Global.getStringFromSharedPref(
                this,
                "deferredlink_name"
        )
        Log.e("HOME", "target:$target" + "id:$id" + "name:$name")

        // SL and S both pass the id as shopID, and SL also sets inSale to "1"; B passes it as
        // brandID. P opens product details with lastTab 0, so back from there goes home. An
        // unknown code opens nothing.
        when (target) {
            "RI" -> {
                loadRoomDetailsFragment(id, name)
            }
            "SL" -> {
                loadHomeProductFragment("", name, "", "", "", "", id, "", "", "1")
            }
            "S" -> {
                loadHomeProductFragment("", name, "", "", "", "", id, "", "", "")
            }
            "B" -> { // BRANDS
                loadHomeProductFragment("", name, "", "", id, "", "", "brands", "", "")
            }
            "C" -> { // CATEGORY
                loadHomeProductFragment(id, name, "", "", "", "", "", "categories", "", "")
            }
            "P" -> { // PRODUCT
                loadProductDetailsFragment(id, name, 0, false)
            }
        }

        // The four stored keys are cleared whatever the target was, so the same deferred link is
        // not opened again on the next launch.
        Global.saveStringInSharedPref(
                this,
                "is_from_deferred",
                ""
        )
        Global.saveStringInSharedPref(
                this,
                "deferredlink_target",
                ""
        )
        Global.saveStringInSharedPref(
                this,
                "deferredlink_id",
                ""
        )
        Global.saveStringInSharedPref(
                this,
                "deferredlink_name",
                ""
        )
    }

    private fun setFonts() {
        findViewById<TextView>(R.id.txtToolbarHeader).typeface = Global.fontNavBar
        findViewById<TextView>(R.id.txtToolbarSave).typeface = Global.fontMedium
        findViewById<TextInputEditText>(R.id.edtSearch).typeface = Global.fontRegular
        findViewById<TextView>(R.id.txtCount).typeface = Global.fontEnglishOnly
    }

    private fun onClickListeners() {
        // The toolbar back arrow goes through onBackPressed, so it follows the same per-screen
        // rules as the system back key.
        findViewById<LinearLayout>(R.id.linBackArrow).setOnClickListener { onBackPressed() }

        findViewById<ImageView>(R.id.imgTwitter).setOnClickListener {
            // Each social icon opens WebViewActivity with the page title under "strTitle" and the
            // address from Constants under "value".
            val intent = Intent(this@HomeActivity, WebViewActivity::class.java)
            intent.putExtra("strTitle", getString(R.string.twitter))
            intent.putExtra("value", Constants.TWITTER_LINK)
            startActivity(intent)
        }

        findViewById<ImageView>(R.id.imgFb).setOnClickListener {
            val intent = Intent(this@HomeActivity, WebViewActivity::class.java)
            intent.putExtra("strTitle", getString(R.string.facebook))
            intent.putExtra("value", Constants.FACEBOOK_LINK)
            startActivity(intent)
        }

        findViewById<ImageView>(R.id.imgInsta).setOnClickListener {
            val intent = Intent(this@HomeActivity, WebViewActivity::class.java)
            intent.putExtra("strTitle", getString(R.string.instagram))
            intent.putExtra("value", Constants.INSTAGRAM_LINK)
            startActivity(intent)
        }

        findViewById<ImageView>(R.id.ivSearch).setOnClickListener {
            // The search icon opens SearchActivity; the inline search card is used only by the
            // sub-category screens, which filter through the text watcher below.
            val intent = Intent(this@HomeActivity, SearchActivity::class.java)
            startActivity(intent)
        }

        // The toolbar cart icon opens the cart screen directly, without selecting the cart item in
        // the bottom bar.
        findViewById<RelativeLayout>(R.id.relCart).setOnClickListener { loadCartFragment() }

        findViewById<RelativeLayout>(R.id.relDrawerIcon).setOnClickListener {
            // Opens the drawer only when it is closed, hiding the keyboard first so it does not
            // stay over the menu.
            if (!findViewById<DrawerLayout>(R.id.drawer_layout).isDrawerOpen(GravityCompat.START)) {
                Global.hideKeyboard(this@HomeActivity)
                findViewById<DrawerLayout>(R.id.drawer_layout).openDrawer(GravityCompat.START)
            }
        }

        findViewById<TextView>(R.id.txtHeaderSignIn).setOnClickListener {
            // This sign-in link starts LoginActivity without a request code, so no result comes
            // back here; only goToLogin waits for one.
            val intent = Intent(this@HomeActivity, LoginActivity::class.java)
            startActivity(intent)
        }

        findViewById<TextView>(R.id.txtToolbarSave).setOnClickListener {
            // The Save button serves both the currency and the country screen; it asks the visible
            // one to confirm, and does nothing on any other screen.
            if (activeFragment is CurrencyFragment) {
                (activeFragment as CurrencyFragment).showAlertForCurrency()
            } else if (activeFragment is ChangeCountryFragment) {
                (activeFragment as ChangeCountryFragment).showAlertForCountry()
            }
        }

        findViewById<ImageView>(R.id.ivShare).setOnClickListener {
            // Share applies to the room idea and product detail screens, the two loaders that make
            // ivShare visible.
            if (activeFragment is RoomIdeaDetailFragment) {
                (activeFragment as RoomIdeaDetailFragment).shareRoomIdea()
            }
            if (activeFragment is ProductDetailsFragment) {
                (activeFragment as ProductDetailsFragment).shareProduct()
            }
        }

        // Emptying the field fires afterTextChanged, which hides this icon and, on the filtering
        // screens, passes an empty filter.
        findViewById<ImageView>(R.id.ivCancel).setOnClickListener { findViewById<TextInputEditText>(R.id.edtSearch).setText("") }

        findViewById<TextInputEditText>(R.id.edtSearch).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // The clear icon is shown only while the search field holds text.
                if (s.toString().isEmpty()) {
                    findViewById<ImageView>(R.id.ivCancel).visibility = View.GONE
                } else {
                    findViewById<ImageView>(R.id.ivCancel).visibility = View.VISIBLE
                }
                // Only tab positions 24, 31 and 25 pass the search text on as a filter. Other
                // positions just toggle the clear icon.
                if (selectedTabPosition == 24 || selectedTabPosition == 31) {
                    (subCategoryFragment as SubCategoryFragment).filter(s.toString())
                } else if (selectedTabPosition == 25) {
                    (subSubCategoryFragment as SubSubCategoryFragment).filter(s.toString())
                }
            }

            override fun beforeTextChanged(
                s: CharSequence,
                start: Int,
                before: Int,
                count: Int
            ) {
            }

            override fun onTextChanged(
                s: CharSequence,
                start: Int,
                before: Int,
                count: Int
            ) {
            }
        })
    }

    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // position counts the list header as 0, so selectItem receives 1 for the first menu row,
        // the home row.
        selectItem(position)
    }

    // Position 0 is the list header, so menu items start at 1
    private fun selectItem(position: Int) {
        // The drawer closes at once and the chosen screen opens 300 ms later through postDelayed,
        // after the close has begun.
        findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(findViewById<RelativeLayout>(R.id.relDrawer))
        findViewById<DrawerLayout>(R.id.drawer_layout).postDelayed({
            when(position){
                1 -> {
                    // Returns to home only when it is not already shown; selecting action_home
                    // afterwards moves the bottom bar highlight, and the listener sees position 0
                    // and does nothing more.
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

                        // First home load adds it with tag 0; otherwise the active fragment is
                        // hidden before hideAllFragment shows home.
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
                    // Reminders, wishlist, gift registry and orders need a logged-in user; without
                    // one goToLogin opens the login screen, and nothing here opens the row's
                    // screen after the login returns.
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
                        // The gift registry row opens BigListTabActivity as a separate activity
                        // rather than a fragment.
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
                    // true marks the country screen as opened from the drawer, so back from it
                    // goes to home rather than to account.
                    loadChangeCountryFragment(true)
                }
                9 -> {
                    // The currency screen is loaded inline here with position and tag 12; Save is
                    // shown and dispatches to CurrencyFragment.showAlertForCurrency, and back from
                    // 12 returns to the home tab.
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
                        // The drawer is locked closed on the currency screen, leaving the back
                        // arrow or back key as the way out.
                        findViewById<DrawerLayout>(R.id.drawer_layout).setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
                        findViewById<TextView>(R.id.txtToolbarSave).text = resources.getString(R.string.save)
                        findViewById<TextView>(R.id.txtToolbarSave).visibility = View.VISIBLE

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
                    // The language row asks for confirmation before switching; changeLanguageAlert
                    // restarts the activity on Yes.
                    changeLanguageAlert()
                }
            }
        }, 300)
    }

    private fun initializeDrawer() {
        val mDrawerLayout = findViewById<DrawerLayout>(R.id.drawer_layout)
        // Hides the soft keyboard whenever the drawer opens or is dragged, so it does not stay
        // above the menu.
        val toggle = object : ActionBarDrawerToggle(this, mDrawerLayout, null, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
            override fun onDrawerClosed(view: View) {
                super.onDrawerClosed(view)
            }
            override fun onDrawerOpened(drawerView: View) {
                super.onDrawerOpened(drawerView)
                val inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                inputMethodManager.hideSoftInputFromWindow(currentFocus?.windowToken, 0)
            }

            override fun onDrawerSlide(drawerView: View, slideOffset: Float) {
                super.onDrawerSlide(drawerView, slideOffset)
                val inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                inputMethodManager.hideSoftInputFromWindow(currentFocus?.windowToken, 0)
            }

        }
        findViewById<DrawerLayout>(R.id.drawer_layout).setDrawerListener(toggle)
        // syncState aligns the toggle with the drawer's current open or closed state.
        toggle.syncState()

        /** Initialize NavigationDrawerItem **/
        drawerItem = ArrayList()

        // Rows are added in the order selectItem positions 1 to 10 expect, e.g. index 7, change
        // country, is position 8. Only indexes 7, 8 and 9 carry subtitle or flag values.
        drawerItem.add(NavDrawerDataModel(R.drawable.ic_search, resources.getString(R.string.home_title), false, "", ""))
        drawerItem.add(NavDrawerDataModel(R.drawable.ic_search, resources.getString(R.string.categories), false, "", ""))
        drawerItem.add(NavDrawerDataModel(R.drawable.ic_search, resources.getString(R.string.my_reminders), false, "", ""))
        drawerItem.add(NavDrawerDataModel(R.drawable.ic_search, resources.getString(R.string.my_wishlist), false, "", ""))
        drawerItem.add(NavDrawerDataModel(R.drawable.ic_search, resources.getString(R.string.gift_registry), false, "", ""))
        drawerItem.add(NavDrawerDataModel(R.drawable.ic_search, resources.getString(R.string.my_orders), false, "", ""))
        drawerItem.add(NavDrawerDataModel(R.drawable.ic_search, resources.getString(R.string.join_myathath_family), false, "", ""))
        drawerItem.add(NavDrawerDataModel(R.drawable.ic_search, resources.getString(R.string.change_country), false, "", Global.getCountryFlag(this)))
        drawerItem.add(NavDrawerDataModel(R.drawable.ic_search, resources.getString(R.string.change_currency), false, Global.getCurrency(this), Global.getCurrencyFlag(this)))
        drawerItem.add(NavDrawerDataModel(R.drawable.ic_search, resources.getString(R.string.change_language), false, Global.getLanguage(this), ""))

        // The adapter reads drawerItem directly, so changing an item's count and calling
        // notifyDataSetChanged redraws that row.
        adapterDrawerItem = DrawerItemCustomAdapter(this, R.layout.lv_item_nav_drawer, drawerItem)

        findViewById<ListView>(R.id.lvLeftDrawerMenu).adapter = adapterDrawerItem
        findViewById<ListView>(R.id.lvLeftDrawerMenu).onItemClickListener = this

        this.toggle = toggle
        findViewById<DrawerLayout>(R.id.drawer_layout).setDrawerListener(this.toggle)

        // The header is added as a non-selectable row at position 0, which shifts the menu rows to
        // positions 1 and up.
        val header = (layoutInflater.inflate(R.layout.nav_header_home, findViewById<ListView>(R.id.lvLeftDrawerMenu), false) as ViewGroup)
        findViewById<ListView>(R.id.lvLeftDrawerMenu).addHeaderView(header, null, false)

        findViewById<TextView>(R.id.txtTitle).typeface = Global.fontSemiBold
        findViewById<TextView>(R.id.txtSubTitle).typeface = Global.fontRegular
        findViewById<TextView>(R.id.txtHeaderSignIn).typeface = Global.fontButton

        // Fills the header the same way onResume does: a stored image or the placeholder, then
        // name and email, with the sign-in link hidden.
        if (Global.isUserLoggedIn(this)) {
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

    /**
     * Confirmation dialog for switching language; Yes changes the app language and restarts
     * HomeActivity, No just closes it.
     */
    private fun changeLanguageAlert() {
        val view = LayoutInflater.from(this).inflate(R.layout.alert_dialog_custom, null)
        val alertDialog = AlertDialog.Builder(this)
            .setView(view)
            .show()

        // Not cancelable by back or outside taps, so one of the two buttons has to be used.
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
        view.findViewById<LinearLayout>(R.id.linButtons).weightSum = 2f

        view.findViewById<TextView>(R.id.txtAlertTitle).typeface = Global.fontBoldRev
        view.findViewById<TextView>(R.id.txtAlertMessage).typeface = Global.fontRegularRev
        view.findViewById<TextView>(R.id.txtNegative).typeface = Global.fontBoldRev
        view.findViewById<TextView>(R.id.txtPositive).typeface = Global.fontBoldRev

        // Width comes from Global.getDimension(this, 230) and the height wraps the content.
        alertDialog.window!!.setLayout(Global.getDimension(this, 230), ViewGroup.LayoutParams.WRAP_CONTENT)
        alertDialog.window!!.setBackgroundDrawable(resources.getDrawable(R.color.fully_transparent))

        view.findViewById<TextView>(R.id.txtPositive).setOnClickListener {
            alertDialog.dismiss()
            // After AppController changes the language, a new HomeActivity starts with NEW_TASK
            // and CLEAR_TASK and this one finishes, so every screen is rebuilt with the new
            // language.
            AppController.instance.changeLanguage()
            val homeIntent = Intent(this, HomeActivity::class.java)
            homeIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            startActivity(homeIntent)
            finish()
        }

        view.findViewById<TextView>(R.id.txtNegative).setOnClickListener {
            alertDialog.dismiss()
        }
    }

    /**
     * isFromAccount is "yes" only while a WL join is pending through bigListFlag.
     */
    private fun goToLogin(){
        // LoginActivity's result is delivered under LOGIN_REQUEST_CODE (only for a pending join;
        // otherwise the login restarts Home).
        startActivityForResult(Intent(this, LoginActivity::class.java).putExtra("isFromAccount", if (bigListFlag) "yes" else "no"),LOGIN_REQUEST_CODE)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The join runs only for a successful login started by goToLogin with a join pending; the
        // flag is cleared first so a later result cannot join twice, and the user who created the
        // list does not join it.
        if (requestCode == LOGIN_REQUEST_CODE && resultCode == Activity.RESULT_OK && bigListFlag) {
            bigListFlag = false
            if (Global.getUserID(this) != strCreatorId) joinBigList()
        }
    }

    private fun setupBottomNavigation() {
        // Each handled item returns true so the bar highlights it; any other id returns false and
        // the selection stays as it was.
        findViewById<ExtendedBottomNavigationView>(R.id.bottom_navigation).setOnNavigationItemSelectedListener { item ->
            when (item.itemId) {
                R.id.action_home -> {
                    // Guard against reloading when home is already shown, which also makes
                    // selecting action_home from code leave the screens unchanged.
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
                    // Uses the last shop tab index, so returning through the bottom bar reopens
                    // the tab that was last chosen.
                    loadShopFragment(strSelectedShopTab)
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

    fun loadShopFragment(selectedShopTab: String) {
        // Does nothing when the shop screen is already shown, so a new selectedShopTab is ignored
        // in that case.
        if (selectedTabPosition != 1) {
            strSelectedShopTab = selectedShopTab

            // Showing the shop list clears both shop drill-down flags.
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

            // The tab index reaches the fragment through its arguments, replaced on every call
            // that gets past the guard.
            shopsFragment.arguments = bundle

            if (!isShopLoaded) {
                // First use adds the fragment with tag 1 and shows it; later calls hide the active
                // fragment and show this instance again.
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

    private fun loadCartFragment() {
        // Cart is position 3, which onBackPressed treats like home: back from it uses the
        // double-press exit instead of switching screens.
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

    private fun loadAccountFragment() {
        // Account is position 5; the help screen (29) and a country screen not opened from the
        // drawer come back here.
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

    fun loadHelpFragment() {
        // Help is position 29 and locks the drawer; back from it opens the account screen.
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

    /**
     * Has no guard on selectedTabPosition, so back from position 8 can call it to reach home; it
     * also clears isHomeProductListOnTop.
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
        // selectedTabPosition is already 0, so the bottom bar listener fired by this selection
        // leaves the screens alone and only the highlight moves to home.
        findViewById<ExtendedBottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.action_home
    }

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
        // Every argument is cached in the str... fields so handleProductDetailsBack can replay
        // this exact call for lastTab 8. Example: a B deep link with id "7" stores brandID "7" and
        // isFrom "brands", with the other filters empty.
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
        isHomeProductListOnTop = true
        findViewById<TextView>(R.id.txtToolbarHeader).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.imgLogoHorizontal).visibility = View.GONE
        // The pattern bar image is shown for this list; onBackPressed and
        // loadProductDetailsFragment hide it again.
        findViewById<ImageView>(R.id.imgNavBar).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.ivSearch).visibility = View.VISIBLE
        findViewById<MaterialCardView>(R.id.cvSearch).visibility = View.GONE

        // The toolbar shows the passed name, or nothing when it is null.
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
        // lastTab 8 identifies this list; product details opened with that value return here
        // through handleProductDetailsBack.
        bundle.putInt("lastTab", 8)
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

    fun loadCategoryProductFragment(
        categoryID: String?,
        name: String?,
        isFeatured: String?,
        isBestSeller: String?,
        brandID: String?,
        shopID: String?
    ) {
        // Category product list, position and tag 22. Only category, title, featured, best-seller,
        // brand and shop are cached; the other str... fields keep earlier values. Back from it
        // reopens the category list.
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
        // The bundle takes the raw nullable arguments rather than the cached strings, and always
        // sets isFrom to "categories".
        val bundle = Bundle()
        bundle.putString("categoryID", categoryID)
        bundle.putString("isFeatured", isFeatured)
        bundle.putString("isBestSeller", isBestSeller)
        bundle.putString("brandID", brandID)
        bundle.putString("shopID", shopID)
        bundle.putInt("lastTab", 22)
        bundle.putString("isFrom", "categories")
        productListCategoryFragment.arguments = bundle
        // This first-use branch adds without show(), leaving hideAllFragment to make the fragment
        // visible.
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

    fun loadSubCategoryFragment(dataModel: CategoriesDataItemModel?) {
        // Sub-category screen reached from the category list: isSubCategoryHome false, position
        // 24, tag 24, with the search card visible so afterTextChanged can filter it.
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
        // The whole category model is sent as a Serializable under "subCategoryData".
        bundle.putSerializable("subCategoryData", subCategoryData)
        bundle.putInt("lastTab", 24)
        subCategoryFragment.arguments = bundle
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

    fun loadSubCategoryHomeFragment(
        categoryID: String,
        image: String,
        name: String
    ) {
        // Home route into the same SubCategoryFragment instance and tag 24, but recorded as
        // position 31 with separate keys categoryId, name and image; back from 31 goes to the home
        // tab.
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
        bundle.putString("categoryId", homeSubCategoryID.toString())
        bundle.putString("name", name)
        bundle.putString("image", image)
        bundle.putInt("lastTab", 31)
        // Replaces the arguments set by loadSubCategoryFragment, so the fragment sees only the
        // keys of the route used last.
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

    fun loadSubSubCategoryFragment(
        dataModel: CategoriesDataItemModel?,
        shopOtherCategory: ArrayList<CategoriesDataItemModel>
    ) {
        // Sub-sub-category screen, position and tag 25. The model and sibling list are kept so
        // back from 27 can rebuild it; back from 25 reopens the sub-category screen of the route
        // in isSubCategoryHome.
        subSubCategoryData = dataModel
        arrListSubCategory = shopOtherCategory
        isSubSubCategoryOnTop = true
        findViewById<TextView>(R.id.txtToolbarHeader).visibility = View.GONE
        findViewById<ImageView>(R.id.imgLogoHorizontal).visibility = View.GONE
        findViewById<ImageView>(R.id.ivSearch).visibility = View.GONE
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
        // Both the model and the sibling list go in as Serializable values.
        bundle.putSerializable("subSubCategoryData", subSubCategoryData as Serializable?)
        bundle.putSerializable("shopOtherCategoryData", shopOtherCategory)

        subSubCategoryFragment.setArguments(bundle)

        if (!isSubSubCategoryLoaded) {
            fm.beginTransaction().add(R.id.fragment_frame, subSubCategoryFragment, "25").commit()
            isSubSubCategoryLoaded = true
        } else {
            fm.beginTransaction().hide(activeFragment).commit()
        }
        activeFragment = SubSubCategoryFragment()
        selectedTabPosition = 25
        hideAllFragment(subSubCategoryFragment)
        activeFragment = subSubCategoryFragment
    }

    fun loadSubCategoryProductFragment(
        categoryID: String?,
        name: String?,
        lastTab: Int
    ) {
        // Product list for a sub-category, position and tag 26. lastTab is whatever the caller
        // passes, and handleProductDetailsBack passes 24 or 31 to reopen it. Back from 26 returns
        // to the sub-category screen.
        isSubCategoryProductListOnTop = true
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
        // Product list for a sub-sub-category, position and tag 27, with lastTab fixed at 27; back
        // reopens the sub-sub-category screen from the cached model and list.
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

    fun loadShopProductFragment(
        brandID: String?,
        name: String?
    ) {
        // Brand product list from the shop screen, position and tag 20; back goes to the shop tab,
        // and product details with lastTab 20 return here.
        if (selectedTabPosition != 20) {
            strBrandId = brandID ?: ""
            // strShopId is set to empty, matching the empty shopID sent in the bundle.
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
            findViewById<RelativeLayout>(R.id.relCart).visibility = View.GONE

            findViewById<ImageView>(R.id.ivShare).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.relDrawerIcon).visibility = View.GONE
            findViewById<TextView>(R.id.txtToolbarSave).visibility = View.GONE
            val bundle = Bundle()
            bundle.putString("brandID", strBrandId)
            bundle.putString("shopID", strShopId)
            // isFromBrand "yes" and isFrom "brands" mark this list as a brand listing for the
            // fragment.
            bundle.putString("isFromBrand", "yes")
            bundle.putString("isFrom", "brands")
            bundle.putString("isFeatured", "")
            bundle.putInt("lastTab", 20)

            productListShopFragment.arguments = bundle
            if (!isShopProductListLoaded) {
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

    fun loadSaleFragment() {
        // Sale tab, position and tag 4, reached from the bottom bar; lastTab 4 is the only
        // argument it receives.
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

    fun loadSaleProductFragment(
        categoryID: String?,
        name: String?,
        isFeatured: String?,
        isBestSeller: String?,
        brandID: String?,
        shopID: String?
    ) {
        // Sale product list, position and tag 23, with inSale forced to "1". Six values are
        // cached; back goes to the sale tab through clickSaleTab.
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
        bundle.putString("inSale", "1")
        bundle.putString("isFrom", "")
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
        // Exhibition product list, position and tag 33, taking the same arguments as
        // loadHomeProductFragment and caching all of them so product details with lastTab 33 can
        // replay it; back reopens the exhibition screen titled strTitle.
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

        bundle.putInt("lastTab", 33)
        productListExhibitionFragment.arguments = bundle

        if (!isExhibitionProductListLoaded) {
            fm.beginTransaction().add(
                R.id.fragment_frame,
                productListExhibitionFragment, "33"
            ).show(productListExhibitionFragment).commit()
            isExhibitionProductListLoaded = true
        } else {
            fm.beginTransaction().hide(activeFragment).show(productListExhibitionFragment).commit()
        }

        activeFragment = ProductListingFragment()
        selectedTabPosition = 33
        hideAllFragment(productListExhibitionFragment)
        activeFragment = productListExhibitionFragment
    }

    fun loadBoutiqueFragment() {
        // Boutique list, position and tag 6; back from it goes to the home tab.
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

    fun loadRoomDetailsFragment(id: String, name: String) {
        // Room idea detail, position and tag 13, shows the share icon; the id goes in as a
        // Serializable under "roomID" and back returns home.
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

    fun loadExhibitionOnHome(name: String) {
        // Exhibition screen, position and tag 32; the name is stored in strTitle for the way back
        // from its product list. The fragment gets an empty bundle.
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
        // Category list, position and tag 14. An empty title shows the categories string: the
        // drawer passes "", so the toolbar reads the categories resource.
        isCategoryProductListOnTop = false
        if (selectedTabPosition != 14) {
            strCatTitle = title
            findViewById<TextView>(R.id.txtToolbarHeader).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.imgLogoHorizontal).visibility = View.GONE
            findViewById<ImageView>(R.id.ivSearch).visibility = View.VISIBLE
            findViewById<MaterialCardView>(R.id.cvSearch).visibility = View.GONE
            findViewById<TextView>(R.id.txtToolbarHeader).text = if (strCatTitle.isNullOrEmpty()) resources.getString(R.string.categories) else title
            findViewById<LinearLayout>(R.id.linBackArrow).visibility = View.VISIBLE
            findViewById<DrawerLayout>(R.id.drawer_layout)
                .setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
            findViewById<RelativeLayout>(R.id.relCart).visibility = View.GONE
            findViewById<ImageView>(R.id.ivShare).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.relDrawerIcon).visibility = View.GONE
            findViewById<TextView>(R.id.txtToolbarSave).visibility = View.GONE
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
                // Adds the category list on first use, otherwise hides the active fragment and
                // shows it.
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

/**
 * Hosts the home screen and swaps child screens inside R.id.fragment_frame. It tracks the visible
 * one by selectedTabPosition and activeFragment.
 */
    // Each loader sets up the toolbar for its screen, then adds its fragment on first use
    // or swaps it in for the active one.
    fun loadWishlistFragment() {
        // Wishlist, position and tag 15. onBackPressed has no branch for 15, so back goes to the
        // home tab, while product details opened with lastTab 15 come back here.
        if (selectedTabPosition != 15) {
            findViewById<TextView>(R.id.txtToolbarHeader).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.imgLogoHorizontal).visibility = View.GONE
            findViewById<ImageView>(R.id.ivSearch).visibility = View.GONE
            findViewById<MaterialCardView>(R.id.cvSearch).visibility = View.GONE
            findViewById<TextView>(R.id.txtToolbarHeader).text = resources.getString(R.string.my_wishlist)
            findViewById<LinearLayout>(R.id.linBackArrow).visibility = View.VISIBLE

            findViewById<DrawerLayout>(R.id.drawer_layout).setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
            findViewById<RelativeLayout>(R.id.relCart).visibility = View.GONE
            findViewById<ImageView>(R.id.ivShare).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.relDrawerIcon).visibility = View.GONE
            findViewById<TextView>(R.id.txtToolbarSave).visibility = View.GONE

            if (!isWishlistLoaded) {
                fm.beginTransaction().add(R.id.fragment_frame, wishlistFragment, "15").show(
                    wishlistFragment
                ).commit()
                isWishlistLoaded = true
            } else {
                fm.beginTransaction().hide(activeFragment).show(wishlistFragment).commit()
            }
            activeFragment = CategoryFragment()

            selectedTabPosition = 15
            hideAllFragment(wishlistFragment)
            activeFragment = wishlistFragment
        }
    }

    fun loadReminderFragment() {
        // Reminders, position and tag 16, opened from the drawer or an R push; back falls through
        // to the home tab.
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
        // Orders, position and tag 17; back falls through to the home tab.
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
        // Seller sign-up screen, position and tag 18; back falls through to the home tab.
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
        // Country screen, position and tag 19, with the Save button showing. isFromSettings
        // decides the way back: true goes home, false goes to account.
        if (selectedTabPosition != 19) {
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
            // Save is labelled with the save string, as on the currency screen.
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

    fun loadBoutiqueDetailShopFragment(name: String?, shopID: String?) {
        // Boutique detail from the shop route, position and tag 21. It shares
        // boutiqueDetailShopFragment with loadBoutiqueDetailHomeFragment, so adding it sets both
        // loaded flags. Back goes to the shop tab, and product details with lastTab 21 return
        // here.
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
        bundle.putString("shopID", shopID)
        bundle.putString("name", name)
        bundle.putString("isFrom", "")
        boutiqueDetailShopFragment.arguments = bundle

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
        // Home route into the same boutique detail instance and tag 21, but recorded as position
        // 8, so back takes the position-8 branch and, with isHomeBoutiqueLoaded set, reloads home.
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
        // This bundle carries only shopID and name, unlike the shop route, which also sends an
        // empty isFrom.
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

        selectedTabPosition = 8
        hideAllFragment(boutiqueDetailShopFragment)
        activeFragment = boutiqueDetailShopFragment
    }

/**
 * Hosts the home screen and switches between fragments in R.id.fragment_frame; selectedTabPosition
 * records which screen is showing, and the same number is used as the fragment tag.
 */
    //for opening boutique details fragment
    fun loadBoutiqueDetailFragment(data: ShopsDataModel) {
        // Boutique detail from a ShopsDataModel, position and tag 9, using its own
        // boutiqueDetailFragment instance; the id goes through Global.intToString and is cached in
        // strShopId.
        if (selectedTabPosition != 9) {
            findViewById<TextView>(R.id.txtToolbarHeader).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.imgLogoHorizontal).visibility = View.GONE
            findViewById<ImageView>(R.id.ivSearch).visibility = View.VISIBLE
            findViewById<MaterialCardView>(R.id.cvSearch).visibility = View.GONE
            findViewById<TextView>(R.id.txtToolbarHeader).text = data.name ?: ""
            findViewById<LinearLayout>(R.id.linBackArrow).visibility = View.VISIBLE
            findViewById<DrawerLayout>(R.id.drawer_layout).setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
            findViewById<RelativeLayout>(R.id.relCart).visibility = View.GONE
            findViewById<ImageView>(R.id.ivShare).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.relDrawerIcon).visibility = View.GONE
            findViewById<TextView>(R.id.txtToolbarSave).visibility = View.GONE

            val bundle = Bundle()
            bundle.putString("shopID", Global.intToString(data.id))
            bundle.putString("name", data.name ?: "")
            bundle.putString("backgroundImage", data.background ?: "")
            boutiqueDetailFragment.arguments = bundle
            strShopId = Global.intToString(data.id)
            strProductListTitle = data.name ?: ""

            if (!isBoutiqueDetailsLoaded) {
                fm.beginTransaction().add(R.id.fragment_frame, boutiqueDetailFragment, "9").show(boutiqueDetailFragment).commit()
                isBoutiqueDetailsLoaded = true
            } else {
                fm.beginTransaction().hide(activeFragment).show(boutiqueDetailFragment).commit()
            }
            activeFragment = BoutiqueDetailFragment()
            selectedTabPosition = 9

            hideAllFragment(boutiqueDetailFragment)
            activeFragment = boutiqueDetailFragment
        }
    }

    //for opening featured boutique details fragment
    fun loadFeaturedBoutiqueFragment(title: String, arrList: ArrayList<ShopsDataModel>?) {
        // Featured boutique list, position and tag 28, receives the list as a Serializable under
        // "featuredShopsData"; back returns home.
        if (selectedTabPosition != 28) {
            findViewById<TextView>(R.id.txtToolbarHeader).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.imgLogoHorizontal).visibility = View.GONE
            findViewById<ImageView>(R.id.ivSearch).visibility = View.GONE
            findViewById<MaterialCardView>(R.id.cvSearch).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.relCart).visibility = View.GONE
            findViewById<ImageView>(R.id.ivShare).visibility = View.GONE
            findViewById<TextView>(R.id.txtToolbarHeader).text = title
            findViewById<LinearLayout>(R.id.linBackArrow).visibility = View.VISIBLE
            findViewById<DrawerLayout>(R.id.drawer_layout).setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
            findViewById<RelativeLayout>(R.id.relDrawerIcon).visibility = View.GONE
            findViewById<TextView>(R.id.txtToolbarSave).visibility = View.GONE

            val bundle = Bundle()
            bundle.putSerializable("featuredShopsData", arrList)
            shopBoutiquesFragment.arguments = bundle

            if (!isFeaturedBoutiqueLoaded) {
                fm.beginTransaction().add(R.id.fragment_frame, shopBoutiquesFragment, "28").show(shopBoutiquesFragment).commit()
                isFeaturedBoutiqueLoaded = true
            } else {
                fm.beginTransaction().hide(activeFragment).show(shopBoutiquesFragment).commit()
            }
            activeFragment = ShopBoutiquesFragment()
            selectedTabPosition = 28

            hideAllFragment(shopBoutiquesFragment)
            activeFragment = shopBoutiquesFragment
        }
    }

    //opening Product Details Fragment
    fun loadProductDetailsFragment(id: String, title: String, lastTab: Int, fromProductDetails: Boolean) {
        // Product details, position and tag 30. The guard is skipped when fromProductDetails is
        // true, so one detail screen can open another. lastTab is kept for the way back; e.g. 22
        // reopens the category product list with the cached category and title.
        if (selectedTabPosition != 30 || fromProductDetails) {
            lastSelectedTabPosition = lastTab
            // The toolbar title view is hidden although its text is set, and the cart and share
            // icons are shown.
            findViewById<TextView>(R.id.txtToolbarHeader).visibility = View.GONE
            findViewById<ImageView>(R.id.imgNavBar).visibility = View.GONE
            findViewById<ImageView>(R.id.imgLogoHorizontal).visibility = View.GONE
            findViewById<ImageView>(R.id.ivSearch).visibility = View.GONE
            findViewById<MaterialCardView>(R.id.cvSearch).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.relCart).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.ivShare).visibility = View.VISIBLE
            findViewById<TextView>(R.id.txtToolbarHeader).text = title
            findViewById<LinearLayout>(R.id.linBackArrow).visibility = View.VISIBLE
            findViewById<DrawerLayout>(R.id.drawer_layout).setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
            findViewById<RelativeLayout>(R.id.relDrawerIcon).visibility = View.GONE
            findViewById<TextView>(R.id.txtToolbarSave).visibility = View.GONE

            // Each call builds a new fragment and adds it with tag "30", removing the previous
            // detail fragment so only one holds that tag.
            val previousDetailFragment = productDetailFragment
            productDetailFragment = ProductDetailsFragment()
            val bundle = Bundle()
            bundle.putSerializable("productID", id)
            bundle.putSerializable("name", title)
            // lastTab is also handed to the fragment, next to the product id and name.
            bundle.putSerializable("lastTab", lastTab)
            productDetailFragment.arguments = bundle
            if (!isProductDetailsLoaded) {
                fm.beginTransaction().add(R.id.fragment_frame, productDetailFragment, "30").show(productDetailFragment).commit()
                isProductDetailsLoaded = true
                activeFragment = ProductDetailsFragment()
            } else {
                // Hiding the active fragment, removing the old detail and adding the new one
                // happen in one transaction, so tag 30 is held by only one fragment.
                fm.beginTransaction().hide(activeFragment).remove(previousDetailFragment).add(R.id.fragment_frame, productDetailFragment, "30").show(productDetailFragment).commit()
                isProductDetailsLoaded = true
                activeFragment = ProductDetailsFragment()
            }
            selectedTabPosition = 30

            hideAllFragment(productDetailFragment)
            activeFragment = productDetailFragment
        }
    }

    //click on home tab
    fun clickHomeTab() {
        // performClick on the item view goes through the bottom bar listener, so the highlight and
        // the screen change together; nothing changes if home is already shown.
        findViewById<ExtendedBottomNavigationView>(R.id.bottom_navigation)
            .findViewById<BottomNavigationItemView>(R.id.action_home).performClick()
    }

    //click on cart tab
    fun clickCartTab() {
        findViewById<ExtendedBottomNavigationView>(R.id.bottom_navigation)
            .findViewById<BottomNavigationItemView>(R.id.action_cart).performClick()
    }

    //click on shop tab
    fun clickShopTab() {
        // Clears the shop drill-down flags before the click; loadShopFragment then runs only if
        // the shop list is not already showing.
        isShopProductListOnTop = false
        isShopBoutiqueDetailsOnTop = false
        findViewById<ExtendedBottomNavigationView>(R.id.bottom_navigation)
            .findViewById<BottomNavigationItemView>(R.id.action_shops).performClick()
    }

    //click on sale tab
    fun clickSaleTab() {
        // Clears the sale list flag, then opens the sale tab through the bottom bar.
        isSaleProductListOnTop = false
        findViewById<ExtendedBottomNavigationView>(R.id.bottom_navigation)
            .findViewById<BottomNavigationItemView>(R.id.action_sale).performClick()
    }

    private fun deepLinking() {
        // Handles a stored deep link with the same target codes as openUniversalLink, except that
        // SL here passes no shop id, and adds WL for joining a list. The four keys are cleared
        // after any target.
        val strTarget = Global.getStringFromSharedPref(this, "deeplink_target")
        val strTargetId = Global.getStringFromSharedPref(this, "deeplink_id")
        val strCategoryName = Global.getStringFromSharedPref(this, "deeplink_name")
        if (strTarget == "RI") {
            loadRoomDetailsFragment(strTargetId, strCategoryName)
        } else if (strTarget == "SL") {
            loadHomeProductFragment("", strCategoryName, "", "", "", "", "", "", "", "1")
        } else if (strTarget == "B") {
            loadHomeProductFragment("", strCategoryName, "", "", strTargetId, "", "", "brands", "", "")
        } else if (strTarget == "S") {
            loadHomeProductFragment("", strCategoryName, "", "", "", "", strTargetId, "", "", "")
        } else if (strTarget == "C") {
            loadHomeProductFragment(strTargetId, strCategoryName, "", "", "", "", "", "categories", "", "")
        } else if (strTarget == "P") {
            loadProductDetailsFragment(strTargetId, strCategoryName, 0, false)
        } else if (strTarget == "WL") {
            strCreatorId = Global.getStringFromSharedPref(this, "deeplink_creator_id")
            strLinkId = strTargetId
            // Logged-in users join at once unless they created the list.
            if (Global.isUserLoggedIn(this)) {
                if (Global.getUserID(this) != strCreatorId) {
                    joinBigList()
                }
            } else {
                // bigListFlag records that a join is pending until the login returns.
                bigListFlag = true
                goToLogin()
            }
        }
        Global.saveStringInSharedPref(this, "is_from_deeplink", "")
        Global.saveStringInSharedPref(this, "deeplink_target", "")
        Global.saveStringInSharedPref(this, "deeplink_id", "")
        Global.saveStringInSharedPref(this, "deeplink_name", "")
    }

    //Join Big List on Deeplink
    private fun joinBigList() {
        // Skipped when NetworkUtil reports status 0. The URL is the join-big-list path with the
        // language and the country and currency suffix from Global appended.
        if (NetworkUtil.getConnectivityStatus(this) != 0) {
            val strUrl = ("join-big-list?lang=" + Global.getLanguage(this)
                    +  Global
                .getCountryCurrencyForUrl(this))
            val user_id = Global.getUserID(this)
            // toInt needs a decimal integer; an empty creator id becomes 0.
            val linkID = strLinkId.toInt()
            val creatorID = if (strCreatorId.isNotEmpty()) strCreatorId.toInt() else 0
            val joinBigListRequestModel = JoinBigListRequestModel(user_id, creatorID, linkID)
            // The request runs on the io scheduler and the result arrives on the main thread;
            // status 1 opens BigListTabActivity on tab "1", any other status shows the server
            // message, and an error shows its localized message.
            disposable = Global.getApiService().joinBigList(strUrl, joinBigListRequestModel)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ model: JoinBigListResponseModel? ->
                        if (model != null) {
                            if ( model.status != null && model.status == 1) {
                                val intent = Intent(this, BigListTabActivity::class.java)
                                intent.putExtra("selectedTab", "1")
                                startActivity(intent)
                            } else
                                Global.showSnackBar(this, model.message ?: "", findViewById<LinearLayout>(R.id.linMainHolder))
                        } else {
                            System.out.println("Big list join error" + model)
                        }
                    },
                            { error: Throwable? ->
                                error?.printStackTrace()
                                Global.showSnackBar(this, error?.localizedMessage ?: "", findViewById<LinearLayout>(R.id.linMainHolder))
                            }
                    )
        }
    }

    //On push notifications
    private fun pushNotifications() {
        // Reads the push payload from the PUSH_RECEIVE_EVENT extra as JSON. target_id must be
        // present and non-empty or nothing opens, even for CA and R, which do not use it. Example:
        // target "P" with target_id "15" opens product details for 15 with lastTab 0.
        val jsondata = JSONObject(intent.getStringExtra("PUSH_RECEIVE_EVENT").toString())
        System.out.println("HERE IS PUSHWOOSH DATA ::: $jsondata")
        var strName = ""
        var productID = ""
        if (jsondata.has("target_id")) {
            if (jsondata.getString("target_id") != null && jsondata.getString("target_id").length != 0) {
                productID = jsondata.getString("target_id")
                // The title comes from name_en in English and name_ar otherwise, empty when that
                // key is missing.
                strName = if (Global.isEnglishLanguage(this)) {
                    if (!jsondata.has("name_en")) "" else jsondata.getString("name_en") ?: ""
                } else {
                    if (!jsondata.has("name_ar")) "" else jsondata.getString("name_ar") ?: ""
                }
            }
        }
        if (productID.isNotEmpty()) {
            // S and V both open the home product list filtered by shop; T passes the id as tagId;
            // O opens OrderDetailActivity with it under "orderID"; RI uses the room_details string
            // as its title.
            if (jsondata.has("target") && (jsondata.getString("target") == "S" || jsondata.getString("target") == "V")) {
                loadHomeProductFragment("", strName, "", "", "", "", productID, "", "", "")
            } else if (jsondata.has("target") && jsondata.getString("target") == "CA") {
                clickCartTab()
            } else if (jsondata.has("target") && jsondata.getString("target") == "B") {
                loadHomeProductFragment("", strName, "", "", productID, "", "", "brands", "", "")
            } else if (jsondata.has("target") && jsondata.getString("target") == "T") {
                loadHomeProductFragment("", strName, "", "", "", "", "", "", productID, "")
            } else if (jsondata.has("target") && jsondata.getString("target") == "O") {
                val intent = Intent(this, OrderDetailActivity::class.java)
                intent.putExtra("orderID", productID)
                startActivity(intent)
            } else if (jsondata.has("target") && jsondata.getString("target") == "C") {
                loadHomeProductFragment(productID, strName, "", "", "", "", "", "categories", "", "")
            } else if (jsondata.has("target") && jsondata.getString("target") == "R") {
                loadReminderFragment()
            } else if (jsondata.has("target") && jsondata.getString("target") == "SL") {
                loadHomeProductFragment("", strName, "", "", "", "", "", "", "", "1")
            } else if (jsondata.has("target") && jsondata.getString("target") == "P") {
                loadProductDetailsFragment(productID, strName, 0, false)
            } else if (jsondata.has("target") && jsondata.getString("target") == "RI") {
                loadRoomDetailsFragment(productID, getString(R.string.room_details))
            }
        }
    }

    /* Update wishlist and cart badges */
    fun updateBadge() {
        // Refreshes the drawer wishlist count and the bottom bar badge, both from
        // productsDBHelper, and then the toolbar cart count.
        setWishlistBadgeCount()
        setBadgeCount(2, productsDBHelper.totalCartProductCount)
        updateCartCount()
    }

    /*****************************
     * Show a count badge on a bottom navigation tab.
     */
    private fun setBadgeCount(position: Int, count: Int) {
        // The bottom bar's first child is its menu view, whose children are the item views;
        // position picks the item by index.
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
        // A count of 0 or less leaves the item without a badge. Example: count 3 adds a badge
        // reading "3".
        if (count > 0) {
            itemView.addView(badge)
        }
    }

    /*****************************
     * Update Wishlist Count
     */
    fun setWishlistBadgeCount() {
        // Index 3 is the wishlist row; the adapter shows the count only when it is above 0.
        val count: Int = productsDBHelper.totalWishlistProductCount
        drawerItem[3]?.count = count
        adapterDrawerItem?.notifyDataSetChanged()
    }

    /********************************
     * Hide all fragments and show the given one.
     */
    fun hideAllFragment(fragment: Fragment) {
        // One transaction hides every screen instance and then shows the target; the operations
        // run in order, so the final show wins even though the target was also in the hide list.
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

    override fun onBackPressed() {
        // Order matters: an open reminder overlay closes first, then an open drawer, then the
        // per-screen back rules, and only at a root screen does the double-press exit apply.
        Global.hideKeyboard(this)
        // The pattern bar image shown by some product lists is hidden on every back press.
        findViewById<ImageView>(R.id.imgNavBar).visibility = View.GONE
        val layoutAddReminder = findViewById<View>(R.id.layoutAddReminder)
        val drawerLayout = findViewById<DrawerLayout>(R.id.drawer_layout)
        if (layoutAddReminder.visibility == View.VISIBLE) {
            layoutAddReminder.visibility = View.GONE
        } else if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START)
        } else if (selectedTabPosition != 0 && selectedTabPosition != 3 && !isUpdateDialogShown) {
            // Position 8 covers both the home product list and the home boutique detail, so either
            // loaded flag leads back to home.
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
                // Back from the sub-category list returns to the category list on the category
                // route and to the home tab on the home route.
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
                // 31 is the home-route sub-category; it returns home without checking a loaded
                // flag.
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
                // A country screen opened outside the drawer goes back to account; from the drawer
                // it reaches the final else and goes home.
                loadAccountFragment()
            } else {
                // Any other position, including wishlist, reminders, orders and boutique detail 9,
                // returns to the home tab.
                clickHomeTab()
            }
        } else if (isBackPressed + 2000 > System.currentTimeMillis()) {
            // Second press within 2000 ms: let the activity handle back and finish.
            super.onBackPressed()
            finish()
        } else {
            // First press: show the hint and remember the time for the next check.
            val strMsg = resources.getString(R.string.press_back_message)
            Global.showSnackBar(this, strMsg, findViewById<LinearLayout>(R.id.linMainHolder))
            isBackPressed = System.currentTimeMillis()
        }
    }

    /*****************************
     * Go back from product details to the screen it was opened from.
     */
    private fun handleProductDetailsBack() {
        // Maps lastSelectedTabPosition to the screen to reopen, replaying cached arguments.
        // Example: 20 reloads the brand list with strBrandId and strProductListTitle; 34 reopens
        // the sub-category screen of the route in isSubCategoryHome. A value with no branch leaves
        // product details on screen.
        if (lastSelectedTabPosition == 0) {
            clickHomeTab()
        } else if (lastSelectedTabPosition == 3) {
            loadCartFragment()
        } else if (lastSelectedTabPosition == 33) {
            // Lists with every argument cached (33 and 8) are replayed in full; the category and
            // sale lists get empty strings for featured, best-seller, brand and shop.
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
        } else if (lastSelectedTabPosition == 34) {
            if (!isSubCategoryHome) loadSubCategoryFragment(subCategoryData)
            else loadSubCategoryHomeFragment(homeSubCategoryID, homeSubCategoryImage, homeSubCategoryName)
        } else if (lastSelectedTabPosition == 25) {
            loadSubSubCategoryFragment(subSubCategoryData, arrListSubCategory)
        } else if (lastSelectedTabPosition == 32) {
            loadExhibitionOnHome(strTitle)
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


    override fun onDestroy() {
        // Disposing the join request here stops its callbacks from touching views of a destroyed
        // activity.
        disposable?.dispose()
        super.onDestroy()
    }

    /**
     * toggle is set in initializeDrawer during onCreate, so it exists by the time menu items
     * arrive.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Activate the navigation drawer toggle
        return if (toggle!!.onOptionsItemSelected(item)) {
            true
        } else super.onOptionsItemSelected(item)
    }

    fun updateCartCount() {
        // Shows the cart count from productsDBHelper in the toolbar badge, hidden at 0; any
        // exception is swallowed, leaving the badge as it was.
        try {
            val txtCount = findViewById<TextView>(R.id.txtCount)
            if (productsDBHelper.totalCartProductCount > 0) {
                txtCount.text = "" + productsDBHelper.totalCartProductCount
                txtCount.visibility = View.VISIBLE
            } else {
                txtCount.visibility = View.GONE
            }
        } catch (ignore: Exception) {
        }
    }

    /**
     * Drawer row adapter; inner so it can use the activity's resources and Global helpers. getView
     * inflates a new row on each call and styles it by position.
     */
    inner class DrawerItemCustomAdapter(
        private var mContext: Context, private var layoutResourceId: Int,
        data: ArrayList<NavDrawerDataModel?>
    ) :
        ArrayAdapter<NavDrawerDataModel?>(mContext, layoutResourceId, data) {
        var data = ArrayList<NavDrawerDataModel?>(0)

        init {
            this.data = data
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val inflater = (mContext as Activity).layoutInflater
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
            txtWishlistCount.text = "" + objectItem?.count
            txtLeftDrawerSubTitle.text = objectItem?.subTitle

            // Subtitle text set per language here shows only on row 9; row 8 replaces it with the
            // currency and other rows hide it. Example: in English, row 9 reads the arabic string.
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

            // Only row 7, change country, shows a flag image, loaded from the model's flag value.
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

    override fun onUpdateNeeded(
        keyDev: String?,
        keyLive: String?,
        ivDev: String?,
        ivLive: String?,
        auth: String?,
        versionCode: String,
        priority: String
    ) {
        // Receives values from KeyChecker and copies them into Global fields; null arguments are
        // stored as empty strings, and versionCode and priority as given.
        Global.SECRET_KEY_DEV = keyDev ?: ""
        Global.SECRET_KEY_LIVE = keyLive ?: ""
        Global.INITIAL_VECTOR_DEV = ivDev ?: ""
        Global.INITIAL_VECTOR_LIVE = ivLive ?: ""
        Global.UPDATE_PRIORITY = priority
        Global.VERSION_CODE = versionCode
        Global.AUTH_HEADER = auth ?: ""
    }
}

package com.lanrevan.myathath.home.activity

import android.content.Intent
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
import com.google.android.material.bottomnavigation.BottomNavigationItemView
import com.google.android.material.card.MaterialCardView
import com.lanrevan.myathath.R
import com.lanrevan.myathath.big_lists.activity.BigListTabActivity
import com.lanrevan.myathath.boutique.fragment.BoutiqueDetailFragment
import com.lanrevan.myathath.boutique.model.ShopsDataModel
import com.lanrevan.myathath.db.DBHelper
import com.lanrevan.myathath.helper.BaseActivity
import com.lanrevan.myathath.helper.ExtendedBottomNavigationView
import com.lanrevan.myathath.helper.Global
import com.lanrevan.myathath.helper.KeyChecker
import com.lanrevan.myathath.helper.NetworkUtil
import com.lanrevan.myathath.home.model.JoinBigListRequestModel
import com.lanrevan.myathath.home.model.JoinBigListResponseModel
import com.lanrevan.myathath.orders.activity.OrderDetailActivity
import com.lanrevan.myathath.product_details.fragment.ProductDetailsFragment
import com.lanrevan.myathath.shops.fragment.ShopBoutiquesFragment
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import org.json.JSONObject

/**
 * Hosts the home screen and switches between fragments in R.id.fragment_frame; selectedTabPosition
 * records which screen is showing, and the same number is used as the fragment tag.
 */
class HomeActivity : BaseActivity(), AdapterView.OnItemClickListener, KeyChecker.OnUpdateNeededListener {

    private lateinit var productsDBHelper: DBHelper
    private var disposable: Disposable? = null

    /**
     * These three flags record whether a fragment has already been added, so later calls show it
     * again instead of adding it a second time.
     */
    private var isFeaturedBoutiqueLoaded = false
    private var isBoutiqueDetailsLoaded = false
    private var isProductDetailsLoaded = false
    private var isSaleProductListOnTop = false
    private var isShopProductListOnTop = false
    private var isShopBoutiqueDetailsOnTop = false

    private var bigListFlag = false
    private var strLinkId = ""
    private var strCreatorId = ""
    private var selectedTabPosition = 0
    private var lastSelectedTabPosition = 0
    /**
     * The boutique and featured-boutique fragments are single reused instances; the product
     * details fragment is a var because every call replaces it with a new one.
     */
    private val boutiqueDetailFragment: Fragment = BoutiqueDetailFragment()
    private val shopBoutiquesFragment: Fragment = ShopBoutiquesFragment()
    private var productDetailFragment: Fragment = ProductDetailsFragment()
    private val fm: FragmentManager = supportFragmentManager
    private lateinit var activeFragment: Fragment

    //for opening boutique details fragment
    fun loadBoutiqueDetailFragment(data: ShopsDataModel) {
        // Does nothing while boutique details (9) is already showing, so opening a second boutique
        // from that screen keeps the current one.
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

            // The first call adds the fragment with tag "9"; later calls hide the current fragment
            // and show the existing instance.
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
        // Does nothing while the featured boutique list (28) is already showing.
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
            // arrList may be null; the null is stored as the argument value.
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
        // fromProductDetails skips the guard so one product can open another while details (30)
        // are already showing.
        if (selectedTabPosition != 30 || fromProductDetails) {
            lastSelectedTabPosition = lastTab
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

            // Each call builds a new fragment and adds it with tag "30", so several detail
            // fragments can hold that tag at once.
            productDetailFragment = ProductDetailsFragment()
            val bundle = Bundle()
            // The receiving fragment must read these keys; lastTab is stored as a boxed Int, not a
            // String.
            bundle.putSerializable("productID", id)
            bundle.putSerializable("name", title)
            bundle.putSerializable("lastTab", lastTab)
            productDetailFragment.arguments = bundle
            if (!isProductDetailsLoaded) {
                fm.beginTransaction().add(R.id.fragment_frame, productDetailFragment, "30").show(productDetailFragment).commit()
                isProductDetailsLoaded = true
                activeFragment = ProductDetailsFragment()
            } else {
                fm.beginTransaction().hide(activeFragment).add(R.id.fragment_frame, productDetailFragment, "30").show(productDetailFragment).commit()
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
        // Both flags are cleared before performClick, which runs the tab's click listener at once,
        // so that listener sees them cleared.
        isShopProductListOnTop = false
        isShopBoutiqueDetailsOnTop = false
        findViewById<ExtendedBottomNavigationView>(R.id.bottom_navigation)
            .findViewById<BottomNavigationItemView>(R.id.action_shops).performClick()
    }

    //click on sale tab
    fun clickSaleTab() {
        // Cleared before the click for the same reason as in clickShopTab.
        isSaleProductListOnTop = false
        findViewById<ExtendedBottomNavigationView>(R.id.bottom_navigation)
            .findViewById<BottomNavigationItemView>(R.id.action_sale).performClick()
    }

    /**
     * Opens the screen matching the stored deep link target code, then clears the stored link
     * values so it is not opened again on the next call. An unknown or empty target opens nothing.
     */
    private fun deepLinking() {
        val strTarget = Global.getStringFromSharedPref(this, "deeplink_target")
        val strTargetId = Global.getStringFromSharedPref(this, "deeplink_id")
        val strCategoryName = Global.getStringFromSharedPref(this, "deferredlink_name")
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
            // The ids are kept in fields because joinBigList reads them later, possibly after the
            // login flow.
            strCreatorId = Global.getStringFromSharedPref(this, "deeplink_creator_id")
            strLinkId = strTargetId
            if (Global.isUserLoggedIn(this)) {
                // A logged-in user never joins a list they created.
                if (Global.getUserID(this) != strCreatorId) {
                    joinBigList()
                }
            } else {
                goToLogin()
                // goToLogin runs first; bigListFlag then records that a join is still pending.
                bigListFlag = true
            }
        }
        Global.saveStringInSharedPref(this, "is_from_deeplink", "")
        Global.saveStringInSharedPref(this, "deeplink_target", "")
        Global.saveStringInSharedPref(this, "deeplink_id", "")
        Global.saveStringInSharedPref(this, "deeplink_name", "")
    }

    //Join Big List on Deeplink
    private fun joinBigList() {
        // The request is sent only when NetworkUtil reports a status other than 0; otherwise it is
        // silently skipped.
        if (NetworkUtil.getConnectivityStatus(this) != 0) {
            val strUrl = ("join-big-list?lang=" + Global.getLanguage(this)
                    +  Global
                .getCountryCurrencyForUrl(this))
            val user_id = Global.getUserID(this)
            // An empty or non-numeric link id throws NumberFormatException here; an empty creator
            // id becomes 0 instead.
            val linkID = strLinkId.toInt()
            val creatorID = if (strCreatorId.isNotEmpty()) strCreatorId.toInt() else 0
            val joinBigListRequestModel = JoinBigListRequestModel(user_id, creatorID, linkID)
            // The request runs on the IO scheduler and results arrive on the main thread, because
            // the handlers show a snackbar or start an activity.
            disposable = Global.getApiService().joinBigList(strUrl, joinBigListRequestModel)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ model: JoinBigListResponseModel? ->
                        if (model != null) {
                            // Only status 1 counts as joined and opens BigListTabActivity on tab
                            // "1"; any other status shows the server message, or an empty one if
                            // it is null.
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
                            { error: Throwable? -> error?.printStackTrace() }
                    )
        }
    }

    //On push notifications
    private fun pushNotifications() {
        // The extra must hold a JSON object string. If it is missing, toString() gives "null",
        // which JSONObject rejects with a JSONException.
        val jsondata = JSONObject(intent.getStringExtra("PUSH_RECEIVE_EVENT").toString())
        System.out.println("HERE IS PUSHWOOSH DATA ::: $jsondata")
        var strName = ""
        var productID = ""
        if (jsondata.has("target_id")) {
            // Nothing is opened unless target_id is present and non-empty, even for targets that
            // do not use it, such as CA and R.
            if (jsondata.getString("target_id") != null && jsondata.getString("target_id").length != 0) {
                productID = jsondata.getString("target_id")
                // The name follows the app language; a missing name_en or name_ar gives an empty
                // name.
                strName = if (Global.isEnglishLanguage(this)) {
                    if (!jsondata.has("name_en")) "" else jsondata.getString("name_en") ?: ""
                } else {
                    if (!jsondata.has("name_ar")) "" else jsondata.getString("name_ar") ?: ""
                }
            }
        }
        if (productID.isNotEmpty()) {
            // S and V open the same product list, with the id passed in the same argument
            // position.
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
                // RI uses a fixed string resource as the title, not the pushed name.
                loadRoomDetailsFragment(productID, getString(R.string.room_details))
            }
        }
    }

    /* Update wishlist and cart badges */
    fun updateBadge() {
        setWishlistBadgeCount()
        // The cart count is read from the local product database.
        setBadgeCount(2, productsDBHelper.totalCartProductCount)
        updateCartCount()
    }
}

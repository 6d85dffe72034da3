/*
 * Builds the scrollable home screen from a single home-data request and keeps its product rows in
 * step with the local wishlist. getHomeDataApi fetches the data on a background scheduler, copies
 * support settings into Global, and hands the group list to setData. setData clears linViewHolder
 * and appends one inflated row per non-empty group, choosing setProductView, setRoomIdeasView or
 * setHorizontalView by groupType. Item taps are routed to HomeActivity loaders or to
 * WebViewActivity. Product adapters and the full group list are kept in fields so
 * updateProductList can rewrite each item's wishlist flag from DBHelper after resume, unhiding or
 * a wishlist change, and the progress dialog and pull-to-refresh spinner share the isFromRefresh
 * flag.
 */
package com.lanrevan.myathath.home.fragment

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.github.demono.AutoScrollViewPager
import com.lanrevan.myathath.R
import com.lanrevan.myathath.cms.activity.WebViewActivity
import com.lanrevan.myathath.db.DBHelper
import com.lanrevan.myathath.helper.Global
import com.lanrevan.myathath.helper.NetworkUtil
import com.lanrevan.myathath.helper.VerticalSpaceItemDecoration
import com.lanrevan.myathath.home.activity.HomeActivity
import com.lanrevan.myathath.home.adapter.FeaturedShopAdapter
import com.lanrevan.myathath.home.adapter.HomeAdapter
import com.lanrevan.myathath.home.adapter.HomeProductAdapter
import com.lanrevan.myathath.home.adapter.HomeRoomIdeasAdapter
import com.lanrevan.myathath.home.adapter.HomeSliderAdapter
import com.lanrevan.myathath.home.adapter.ShopByDepartmentAdapter
import com.lanrevan.myathath.home.interfaces.HomeInterface
import com.lanrevan.myathath.home.model.HomeCollectionGroupModel
import com.lanrevan.myathath.home.model.HomeCollectionModel
import com.lanrevan.myathath.login.activity.LoginActivity
import com.lanrevan.myathath.my_wishlist.interfaces.AddRemoveInterface
import com.lanrevan.myathath.my_wishlist.model.WishlistResponseModel
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.fragment_home.*

class HomeFragment : Fragment()
{
    // Holds only the most recent home request; a new fetch replaces it, and onDestroy disposes
    // whatever is still pending here.
    private var disposable: Disposable? = null
    // Set in initializeFields by casting the host activity; every loader call and Global helper
    // uses it, so reading it before onViewCreated throws for an uninitialized lateinit.
    internal lateinit var mActivity: HomeActivity
    private var adapterFeaturedShops: FeaturedShopAdapter? = null
    private var adapterShopByCategory: ShopByDepartmentAdapter? = null
    private var adapterProducts: HomeProductAdapter? = null
    // Receives one entry per product row built by addProductsRecycler, including null when a group
    // has no collection; updateProductList notifies each entry after the wishlist flags change.
    private val arrListadapterProducts = ArrayList<HomeProductAdapter?>()
    // Refilled with every group from the last response whenever a product row is built, so
    // updateProductList can walk all items and not only those in the current row.
    internal var arrListcollectionGroup = ArrayList<HomeCollectionGroupModel?>()
    // True while a pull-to-refresh fetch runs: it keeps the blocking dialog from appearing and
    // tells hideProgressDialog that the spinner must be stopped, after which it is reset to false.
    private var isFromRefresh = false

    // Created once the activity is known; only read in updateProductList to list the wishlisted
    // product ids.
    private var productDbHelper: DBHelper? = null
    // Null whenever no dialog is showing; showProgressDialog creates at most one at a time and
    // hideProgressDialog dismisses and clears it.
    private var progressDialog: Dialog? = null
    private val LOGIN_REQUEST_CODE = 100


    // Only inflates the layout; views are wired in onViewCreated, where the synthetic view
    // references become usable.
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_home, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Order matters: initializeFields must run first because it assigns mActivity, which the
        // later steps and getHomeDataApi read.
        initializeFields()
        setFonts()
        onClickListeners()

        getHomeDataApi()
    }

    private fun initializeFields() {
        // Throws a ClassCastException under any other host activity; the navigation loaders used
        // throughout exist only on HomeActivity.
        mActivity = activity as HomeActivity

        productDbHelper = DBHelper(mActivity)

        // A pull marks the fetch as a refresh so the full-screen dialog is skipped; the spinner
        // keeps running until hideProgressDialog sees both isRefreshing and isFromRefresh.
        swipeRefreshLayout.setOnRefreshListener {
            isFromRefresh = true
            swipeRefreshLayout.isRefreshing = true
            getHomeDataApi()
        }

    }

    private fun onClickListeners() {

    }

    private fun setFonts() {

    }


    // Fetches the home payload and drives the whole screen from it: a success with groups rebuilds
    // the rows and triggers the update check, while other outcomes hide the content and show a
    // snackbar.
    private fun getHomeDataApi() {
        // A status of 0 from NetworkUtil skips the request; the else branch still calls
        // hideProgressDialog so a running pull-to-refresh spinner is stopped.
        if (NetworkUtil.getConnectivityStatus(mActivity) != 0) {
            if(!isFromRefresh) {
                showProgressDialog(mActivity)
            }
            // The relative path carries the language, the currency part from Global appended
            // directly after it, and the user id; the call runs on the io scheduler and both
            // callbacks run on the main thread, where view changes are allowed.
            disposable = Global.getApiService()
                .getHomeData("home?lang=${Global.getLanguage(mActivity)}${Global.getCountryCurrencyForUrl(mActivity)}&userId=${Global.getUserIdInt(mActivity)}&type=A")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // Clears the dialog or refresh spinner before any branch, so every completed
                    // request ends the loading state whatever its result.
                    hideProgressDialog()
                    it?.let {
                        // Only status 1 counts as success; any other status shows the server
                        // message, or an empty one when message is null.
                        if (it.status == 1) {
                            val collectionGroup = it.data?.collectionGroup
                            // A null or empty group list leaves nothing to draw, so the content is
                            // hidden and the update check is skipped.
                            if (collectionGroup != null && collectionGroup.isNotEmpty()) {
                                setData(collectionGroup)

                                // Defaults to an empty string when settings or its version field
                                // is missing; the force flag passed next is true only when
                                // forceUpdate is exactly 1, so null settings give a non-forced
                                // check.
                                var androidVersion = ""
                                if (it.data?.settings != null && it.data.settings.androidAppVersion != null) {
                                    androidVersion = it.data.settings.androidAppVersion
                                }
                                mActivity.checkAppUpdate(androidVersion, (it.data?.settings != null && it.data.settings.forceUpdate == 1))
                            } else {
                                nestedScrollView.visibility = View.GONE
                            }

                            // Each settings value replaces the one in Global only when present and
                            // non-empty, so a blank field keeps the value from an earlier
                            // response; these copies run for every status-1 response, even one
                            // without groups.
                            if (it.data?.settings != null && it.data.settings.supportEmail != null && it.data.settings.supportEmail.isNotEmpty()) {
                                Global.supportEmail = it.data.settings.supportEmail
                            }
                            if (it.data?.settings != null && it.data.settings.supportPhone != null && it.data.settings.supportPhone.isNotEmpty()) {
                                Global.supportPhone = it.data.settings.supportPhone
                            }
                            if (it.data?.settings != null && it.data.settings.workingTimesEn != null && it.data.settings.workingTimesEn.isNotEmpty()) {
                                Global.workingTimesEn = it.data.settings.workingTimesEn
                            }
                            if (it.data?.settings != null && it.data.settings.workingTimesAr != null && it.data.settings.workingTimesAr.isNotEmpty()) {
                                Global.workingTimesAr = it.data.settings.workingTimesAr
                            }
                            if (it.data?.settings != null && it.data.settings.addressEn != null && it.data.settings.addressEn.isNotEmpty()) {
                                Global.addressEn = it.data.settings.addressEn
                            }
                            if (it.data?.settings != null && it.data.settings.addressAr != null && it.data.settings.addressAr.isNotEmpty()) {
                                Global.addressAr = it.data.settings.addressAr
                            }
                            if (it.data?.settings != null && it.data.settings.whatsappNumber != null && it.data.settings.whatsappNumber.isNotEmpty()) {
                                Global.whatsappNumber = it.data.settings.whatsappNumber
                            }
                        } else {
                            nestedScrollView.visibility = View.GONE
                            Global.showSnackBar(mActivity, it.message ?: "", swipeRefreshLayout)
                        }
                    } ?: run {
                        // Reached when the response object itself is null; the screen falls back
                        // to the generic error string.
                        nestedScrollView.visibility = View.GONE
                        Global.showSnackBar(mActivity, mActivity.resources.getString(R.string.error), swipeRefreshLayout)
                    }
                }, {
                    // Network or parsing failures land here; the scroll content is hidden, so rows
                    // from an earlier load stay in linViewHolder but are not visible until a later
                    // success.
                    hideProgressDialog()
                    println("ERROR - Home Ws :   " + it.localizedMessage)
                    nestedScrollView.visibility = View.GONE
                    Global.showSnackBar(mActivity, mActivity.resources.getString(R.string.error), swipeRefreshLayout)
                })
        } else {
            hideProgressDialog()
        }
    }

    // Rebuilds all rows in server order. Example: groups [FP with 6 items, RI with 0 items, a
    // banner group with imageWidth set] yield a product row followed by a horizontal row, and the
    // empty RI group is dropped.
    private fun setData(collectionGroups: ArrayList<HomeCollectionGroupModel>) {

        try {
            // Clearing first keeps a refresh from stacking the new rows under the old ones.
            linViewHolder.removeAllViews()

            for (position in collectionGroups.indices) {
                val collectionGroup = collectionGroups[position]
                val collection = collectionGroup?.collection
                val groupType = collectionGroup?.groupType

                // Null or empty collections are skipped before the type is looked at, so every
                // builder below can assume at least one item.
                if (collection == null || collection.isEmpty()) {
                    // groups without items are skipped
                } else if (groupType != null && listOf("FP", "BS", "FC", "FS", "N", "T").contains(groupType)) {
                    // These six types share the product-row layout; setProductView then branches
                    // on the type again to pick the adapter and explore action.
                    setProductView(collectionGroups, position, groupType)
                } else if (groupType == "RI") {
                    setRoomIdeasView(collectionGroups, position)
                } else if (collectionGroup.imageWidth != null) {
                    // Any other type, including a null one, becomes a banner or horizontal strip,
                    // but only when imageWidth is set; groups lacking it produce no row.
                    setHorizontalView(collectionGroups, position)
                }
            }

            // Made visible only after the loop; each builder catches its own exceptions, so one
            // broken group drops just its own row.
            nestedScrollView.visibility = View.VISIBLE
        } catch (e: Exception) {
            // Errors are printed and logged under the HOME tag; the loading state was already
            // cleared by the caller's hideProgressDialog.
            e.printStackTrace()
            Log.e("HOME", "ERROR" + e.localizedMessage)
        }
    }


    // Builds one banner-style row from lv_item_non_banner and lets checkIfPaging choose between an
    // auto-scrolling pager and a horizontal list. The view is inflated with no parent, which is
    // why InflateParams is suppressed, and layout params are then set by hand.
    @SuppressLint("InflateParams")
    private fun setHorizontalView(collectionGroups: List<HomeCollectionGroupModel?>, position: Int) {
        try {
            val view = LayoutInflater.from(mActivity).inflate(R.layout.lv_item_non_banner, null)
            // The !! turns a missing view id into an exception, which the surrounding catch
            // prints, and the row is then not added.
            val relNonBanner = view.findViewById<RelativeLayout>(R.id.relNonBanner)!!
            val rvNonBanner = view.findViewById<RecyclerView>(R.id.rvNonBanner)!!
            val tvTitle = view.findViewById<TextView>(R.id.tvTitle)!!
            val relTitle = view.findViewById<RelativeLayout>(R.id.relTitle)!!
            val tvExplore = view.findViewById<TextView>(R.id.tvExplore)!!
            val relPager = view.findViewById<RelativeLayout>(R.id.relPager)!!
            val viewPagerBanner = view.findViewById<AutoScrollViewPager>(R.id.viewPagerBanner)!!
            val linViewPagerIndicator = view.findViewById<LinearLayout>(R.id.linViewPagerIndicator)!!

            // Keeps the inner list out of nested scrolling with the outer NestedScrollView.
            rvNonBanner.isNestedScrollingEnabled = false

            // SETTING FONTS ----
            tvTitle.typeface = Global.fontSemiBold
            tvExplore.typeface = Global.fontRegular

            // Missing server fields fall back to fixed defaults: shadow on, pager mode on, and
            // every hide flag below set to 1 so titles, captions and the explore link stay hidden.
            val textAlignment = collectionGroups[position]?.textAlignment ?: ""
            val showShadow = collectionGroups[position]?.showShadow ?: 1
            val viewPager = collectionGroups[position]?.viewPager ?: 1

            // Server sizes pass through Global.getDimension before being used as pixel sizes in
            // layout params; a missing value becomes 0.
            val imageWidth = collectionGroups[position]?.imageWidth?.let { Global.getDimension(mActivity, it) } ?: 0
            val imageHeight = collectionGroups[position]?.imageHeight?.let { Global.getDimension(mActivity, it) } ?: 0
            val imageMargin = collectionGroups[position]?.imageMargin?.let { Global.getDimension(mActivity, it) } ?: 0
            val marginTop = collectionGroups[position]?.marginTop?.let { Global.getDimension(mActivity, it) } ?: 0
            val marginBottom = collectionGroups[position]?.marginBottom?.let { Global.getDimension(mActivity, it) } ?: 0

            val hideTitle = collectionGroups[position]?.hideTitle ?: 1
            val hideCollectionTitle = collectionGroups[position]?.hideCollectionTitle ?: 1
            val hideCollectionSubTitle = collectionGroups[position]?.hideCollectionSubTitle ?: 1
            val hideExplore = collectionGroups[position]?.hideExplore ?: 1

            val groupType = collectionGroups[position]?.groupType ?: ""

            // OPEN EXHIBITION ...
            tvExplore.setOnClickListener {
                // Only groups of type EC react to the explore link, passing the group title to
                // HomeActivity; other types can show the link when hideExplore is 0, but a tap
                // does nothing.
                if (collectionGroups[position]?.groupType == "EC") {
                    mActivity.loadExhibitionOnHome(collectionGroups[position]?.title ?: "")
                }
            }

            if (hideExplore == 1) {
                tvExplore.visibility = View.GONE
            } else {
                tvExplore.visibility = View.VISIBLE
            }

            // Any alignment code other than L, R or C leaves the layout's own alignment untouched;
            // C centres the text while keeping start gravity.
            when (textAlignment) {
                "L" -> {
                    tvTitle.textAlignment = View.TEXT_ALIGNMENT_TEXT_START
                    tvTitle.gravity = Gravity.START
                }
                "R" -> {
                    tvTitle.textAlignment = View.TEXT_ALIGNMENT_TEXT_END
                    tvTitle.gravity = Gravity.END
                }
                "C" -> {
                    tvTitle.textAlignment = View.TEXT_ALIGNMENT_CENTER
                    tvTitle.gravity = Gravity.START
                }
            }

            // Hide flags use 1 for hidden and 0 for shown; the title text is only set when the
            // title is shown.
            if (hideTitle == 1) {
                tvTitle.visibility = View.GONE
            } else {
                tvTitle.text = collectionGroups[position]?.title.toString()
                tvTitle.visibility = View.VISIBLE
            }

            // The pager height grows by one _25sdp step for each caption line shown under the
            // images. Example: imageHeight 300 px with title and subtitle both shown gives 300
            // plus twice the _25sdp pixel size; with both hidden it stays 300.
            var imageHeightNew: Int = imageHeight
            if (hideCollectionTitle == 0) {
                imageHeightNew += resources.getDimension(R.dimen._25sdp).toInt()
            }
            if (hideCollectionSubTitle == 0) {
                imageHeightNew += resources.getDimension(R.dimen._25sdp).toInt()
            }

            // The outer layout takes the vertical margins, the pager takes the image width and
            // enlarged height, and its container is sized to the image width, placed under the
            // title bar and centred.
            val parentParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT)
            val childParams = RelativeLayout.LayoutParams(imageWidth, imageHeightNew)
            val pagerParams = RelativeLayout.LayoutParams(imageWidth, RelativeLayout.LayoutParams.WRAP_CONTENT)
            parentParams.setMargins(0, marginTop, 0, marginBottom)
            relNonBanner.layoutParams = parentParams
            viewPagerBanner.layoutParams = childParams
            pagerParams.addRule(RelativeLayout.BELOW, relTitle.id)
            pagerParams.addRule(RelativeLayout.CENTER_HORIZONTAL)
            relPager.layoutParams = pagerParams

            // ---------------------------------------------------------------------------------------------------// SETTING DATA --------------------
            checkIfPaging(position, relPager, rvNonBanner, viewPagerBanner, linViewPagerIndicator, imageHeight, imageWidth, marginTop, marginBottom, collectionGroups, hideCollectionTitle, hideCollectionSubTitle, imageMargin, textAlignment, showShadow, groupType, viewPager)

            // Rows are appended in the order setData calls the builders, which follows the
            // server's group order.
            linViewHolder.addView(view)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // Chooses how one banner group's collection is shown: viewPager 1 gives a looping,
    // auto-scrolling pager with one dot per item, any other value a horizontal RecyclerView backed
    // by HomeAdapter. Both paths route item taps through the same type-to-screen mapping in
    // onHomeClick.
    private fun checkIfPaging(position: Int, relPager: RelativeLayout, rvNonBanner: RecyclerView, viewPagerBanner: AutoScrollViewPager, linViewPagerIndicator: LinearLayout, imageHeight: Int, imageWidth: Int, marginTop: Int, marginBottom: Int, collectionGroups: List<HomeCollectionGroupModel?>, hideCollectionTitle: Int, hideCollectionSubTitle: Int, imageMargin: Int, textAlignment: String, showShadow: Int, type: String, viewPager: Int) {

        if (viewPager == 1) { // -------------------// SLIDING VIEW PAGER ----------------------
            // Only one of the two presentations is visible; the list is hidden whenever the pager
            // is used.
            rvNonBanner.visibility = View.GONE
            relPager.visibility = View.VISIBLE
            // 6000 is passed to startAutoScroll together with cycling, so the last slide wraps to
            // the first, and touching the pager does not stop the scrolling.
            viewPagerBanner.startAutoScroll(6000) // Start auto scroll
            viewPagerBanner.setCycle(true) // Loop the slides
            // The direction value is 1 for English and 0 otherwise, so slides advance the other
            // way for the non-English layout.
            viewPagerBanner.setDirection(if (Global.isEnglishLanguage(mActivity)) 1 else 0)
            viewPagerBanner.setStopWhenTouch(false)

            //-----------------------------------------------------------------------------// (SET cardAdapter)
            val startIndex: Int

            // For non-English the item list is reversed in place and the pager starts on its last
            // page, so the first server item is still shown first. Example: items A, B, C become
            // C, B, A and startIndex is 2, which shows A. The reversal changes the shared model
            // list, so the adapter and arrListcollectionGroup both see the new order.
            if (!Global.isEnglishLanguage(mActivity)) {    // AR
                collectionGroups[position]?.collection?.reverse()
                startIndex = collectionGroups[position]?.collection?.size?.minus(1) ?: 0
            } else {    // EN
                startIndex = 0
            }

            // The !! relies on setData having dropped groups with a null collection.
            viewPagerBanner.adapter = HomeSliderAdapter(
                mActivity,
                collectionGroups[position]?.collection!!,
                imageWidth,
                imageHeight,
                imageMargin,
                marginTop,
                marginBottom,
                hideCollectionTitle,
                hideCollectionSubTitle,
                0,
                "",
                textAlignment,
                showShadow,
                type,
                object : HomeInterface {
                    override fun onClickEvent(type: String, positions: Int) { }

                    override fun onRoomIdeasClickEvent(type: String, positions: Int, tagPosition: Int) { }

                    // Routes a tapped item by its type code; the id goes into a different argument
                    // of loadHomeProductFragment per type: first for C with "categories", fifth
                    // for B with "brands", seventh for S and ninth for T. SL sets a "1" in the
                    // tenth argument and FP in the third, and an unknown code does nothing.
                    override fun onHomeClick(type: String, title: String, id: String, externalUrl: String, navImg: String, bgImg: String) {
                        when (type) {
                            "P" -> {
                                (mActivity as HomeActivity).loadProductDetailsFragment(id, title, 0, false)
                            }
                            "C" -> {
                                mActivity.loadHomeProductFragment(id, title, "", "", "", "", "", "categories", "", "", navImg, bgImg)
                            }
                            "L" -> {
                                // Link items open the in-app web view, with the title and
                                // externalUrl passed in the strTitle and value extras.
                                val intent = Intent(mActivity, WebViewActivity::class.java)
                                intent.putExtra("strTitle", title)
                                intent.putExtra("value", externalUrl)
                                startActivity(intent)
                            }
                            "RI" -> {
                                // Only the pager variant handles RI; the id opens room details
                                // under a localized title.
                                mActivity.loadRoomDetailsFragment(id, resources.getString(R.string.room_details))
                            }
                            "S" -> {
                                mActivity.loadHomeProductFragment("", title, "", "", "", "", id, "", "", "", navImg, bgImg)
                            }
                            "B" -> {
                                mActivity.loadHomeProductFragment("", title, "", "", id, "", "", "brands", "", "", navImg, bgImg)
                            }
                            "T" -> {
                                mActivity.loadHomeProductFragment("", title, "", "", "", "", "", "", id, "", navImg, bgImg)
                            }
                            "SL" -> {
                                mActivity.loadHomeProductFragment("", title, "", "", "", "", "", "", "", "1", navImg, bgImg)
                            }
                            "FP" -> {
                                mActivity.loadHomeProductFragment("", title, "1", "", "", "", "", "", "", "", navImg, bgImg)
                            }
                        }
                    }
                })

            // -----------------------------------------------------------------------------// (SET ViewPager indicators)
            viewPagerBanner.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrolled(page: Int, positionOffset: Float, positionOffsetPixels: Int) {
                }

                // Marks the dot whose index equals the new page and clears all others; the ?.
                // skips any child that lacks the button.
                override fun onPageSelected(page: Int) {
                    // highlight the indicator of the current page
                    for (i in 0 until linViewPagerIndicator.childCount) {
                        linViewPagerIndicator.getChildAt(i).findViewById<ImageButton>(R.id.imgBtnIndicator)?.isSelected = i == page
                    }
                }

                override fun onPageScrollStateChanged(state: Int) {
                }
            })

            // -----------------------------------------------------------------------------// (SET ViewPager indicators)
            linViewPagerIndicator.removeAllViews()
            // The dot row was just emptied, so rebuilding cannot double it; dots are added only
            // when the group has more than one item, and a single slide gets an empty row.
            if (collectionGroups.isNotEmpty()) {
                val isIndicator = (collectionGroups[position]?.collection?.size ?: 0) > 1

                if (isIndicator) {

                    for (i in 0 until (collectionGroups[position]?.collection?.size ?: 0)) {

                        val viewIndicator = LayoutInflater.from(mActivity).inflate(R.layout.viewpager_indicator_home, null)
                        val imgBtnIndicator = viewIndicator.findViewById<ImageButton>(R.id.imgBtnIndicator)!!

                        // The first dot starts selected to match page 0 before any page change is
                        // reported.
                        if (i == 0) {
                            imgBtnIndicator.isSelected = true
                        }

                        linViewPagerIndicator.addView(viewIndicator)
                    }
                }
            }

            // Rotating the dot row mirrors it for the non-English layout, in line with the
            // reversed item order.
            if (!Global.isEnglishLanguage(mActivity))
                linViewPagerIndicator.rotation = 180f

            // Set after the adapter and listener are attached; for English this stays on page 0.
            viewPagerBanner.currentItem = startIndex
        } else {    // RECYCLER VIEW ----------------------
            // The list path is only built when the collection has items; otherwise no adapter is
            // attached.
            val isLevelTwo = collectionGroups[position]?.collection != null
            if (isLevelTwo && collectionGroups[position]?.collection!!.isNotEmpty()) {

                // -----------------------------------------------------------------------------// (SET RECYCLERVIEW HERE)
                rvNonBanner.visibility = View.VISIBLE
                relPager.visibility = View.GONE
                viewPagerBanner.visibility = View.GONE
                // Items scroll sideways inside the vertical page; HomeAdapter receives the same
                // sizing, flags and type as the pager adapter.
                rvNonBanner.layoutManager = LinearLayoutManager(mActivity, RecyclerView.HORIZONTAL, false)
                rvNonBanner.adapter = HomeAdapter(mActivity, collectionGroups[position]?.collection!!, imageWidth, imageHeight, imageMargin, marginTop, marginBottom, hideCollectionTitle, hideCollectionSubTitle, 0, "", textAlignment, showShadow, type, object : HomeInterface {
                    override fun onClickEvent(type: String, positions: Int) {
                    }

                    override fun onRoomIdeasClickEvent(type: String, positions: Int, tagPosition: Int) {
                    }

                    // Same mapping as the pager variant except that RI items are not handled here,
                    // so tapping one does nothing.
                    override fun onHomeClick(type: String, title: String, id: String, externalUrl: String, navImg: String, bgImg: String) {
                        when (type) {
                            "P" -> {
                                (mActivity as HomeActivity).loadProductDetailsFragment(id, title, 0, false)
                            }
                            "C" -> {
                                mActivity.loadHomeProductFragment(id, title, "", "", "", "", "", "categories", "", "", navImg, bgImg)
                            }
                            "L" -> {
                                val intent = Intent(mActivity, WebViewActivity::class.java)
                                intent.putExtra("strTitle", title)
                                intent.putExtra("value", externalUrl)
                                startActivity(intent)
                            }
                            "S" -> {
                                mActivity.loadHomeProductFragment("", title, "", "", "", "", id, "", "", "", navImg, bgImg)
                            }
                            "B" -> {
                                mActivity.loadHomeProductFragment("", title, "", "", id, "", "", "brands", "", "", navImg, bgImg)
                            }
                            "T" -> {
                                mActivity.loadHomeProductFragment("", title, "", "", "", "", "", "", id, "", navImg, bgImg)
                            }
                            "SL" -> {
                                mActivity.loadHomeProductFragment("", title, "", "", "", "", "", "", "", "1", navImg, bgImg)
                            }
                            "FP" -> {
                                mActivity.loadHomeProductFragment("", title, "1", "", "", "", "", "", "", "", navImg, bgImg)
                            }
                        }
                    }
                })
            }
        }
    }


    // Builds one titled product-style row from layout_home_products; the group type picks the
    // RecyclerView adapter and what the explore link opens.
    @SuppressLint("InflateParams")
    private fun setProductView(collectionGroups: List<HomeCollectionGroupModel?>, position: Int, type: String) {
        try {

            // Copies the whole response rather than only this group, so once any product row
            // exists updateProductList can reach every item; later calls just refill the same
            // content.
            arrListcollectionGroup.clear()
            arrListcollectionGroup.addAll(collectionGroups)

            val view = LayoutInflater.from(mActivity).inflate(R.layout.layout_home_products, null)
            val rvProduct = view.findViewById<RecyclerView>(R.id.rvProduct)!!
            val relNonBanner = view.findViewById<RelativeLayout>(R.id.relNonBanner)!!

            val tvTitle = view.findViewById<TextView>(R.id.tvTitle)!!
            val tvExplore = view.findViewById<TextView>(R.id.tvExplore)!!

            // As in the banner row, the inner list stays out of nested scrolling with the page.
            rvProduct.isNestedScrollingEnabled = false

            // SETTING FONTS ----
            tvTitle.typeface = Global.fontSemiBold
            tvExplore.typeface = Global.fontRegular

            // Set here and again below when the title is shown; when hideTitle is 1 the text stays
            // but the view is gone.
            tvTitle.text = collectionGroups[position]?.title ?: ""
            val textAlignment = collectionGroups[position]?.textAlignment ?: ""
            val showShadow = collectionGroups[position]?.showShadow ?: 1

            val imageWidth = collectionGroups[position]?.imageWidth?.let { Global.getDimension(mActivity, it) } ?: 0
            val imageHeight = collectionGroups[position]?.imageHeight?.let { Global.getDimension(mActivity, it) } ?: 0
            val marginTop = collectionGroups[position]?.marginTop?.let { Global.getDimension(mActivity, it) } ?: 0
            val marginBottom = collectionGroups[position]?.marginBottom?.let { Global.getDimension(mActivity, it) } ?: 0
            val imageMargin = collectionGroups[position]?.imageMargin?.let { Global.getDimension(mActivity, it) } ?: 0

            // Missing hide flags default to 1, meaning hidden.
            val hideTitle = collectionGroups[position]?.hideTitle ?: 1
            val hideCollectionTitle = collectionGroups[position]?.hideCollectionTitle ?: 1
            val hideCollectionSubTitle = collectionGroups[position]?.hideCollectionSubTitle ?: 1
            val hideExplore = collectionGroups[position]?.hideExplore ?: 1

            if (hideExplore == 1) {
                tvExplore.visibility = View.GONE
            } else {
                tvExplore.visibility = View.VISIBLE
            }

            when (textAlignment) {
                "L" -> {
                    tvTitle.textAlignment = View.TEXT_ALIGNMENT_TEXT_START
                    tvTitle.gravity = Gravity.START
                }
                "R" -> {
                    tvTitle.textAlignment = View.TEXT_ALIGNMENT_TEXT_END
                    tvTitle.gravity = Gravity.END
                }
                "C" -> {
                    tvTitle.textAlignment = View.TEXT_ALIGNMENT_CENTER
                    tvTitle.gravity = Gravity.START
                }
            }

            if (hideTitle == 1) {
                tvTitle.visibility = View.GONE
            } else {
                tvTitle.text = collectionGroups[position]?.title.toString()
                tvTitle.visibility = View.VISIBLE
            }

            // Only the vertical margins come from the server for this row; the width fills the
            // parent.
            val parentParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT)
            parentParams.setMargins(0, marginTop, 0, marginBottom)
            relNonBanner.layoutParams = parentParams

            when (type) {
                "N" -> {
                    // Each product type opens the product list with a "1" in a different argument:
                    // sixth for N, fourth for BS, third for FP, and none for T. The rows
                    // themselves are built identically by addProductsRecycler.
                    tvExplore.setOnClickListener { mActivity.loadHomeProductFragment("", collectionGroups[position]?.title ?: "", "", "", "", "1", "", "", "", "") }
                    addProductsRecycler(
                        rvProduct,
                        collectionGroups,
                        position,
                        imageWidth,
                        imageHeight,
                        imageMargin,
                        marginTop,
                        marginBottom,
                        hideCollectionTitle,
                        hideCollectionSubTitle,
                        0,
                        "",
                        textAlignment,
                        showShadow
                    )
                }
                "T" -> {
                    tvExplore.setOnClickListener { mActivity.loadHomeProductFragment("", collectionGroups[position]?.title ?: "", "", "", "", "", "", "", "", "") }
                    addProductsRecycler(
                        rvProduct,
                        collectionGroups,
                        position,
                        imageWidth,
                        imageHeight,
                        imageMargin,
                        marginTop,
                        marginBottom,
                        hideCollectionTitle,
                        hideCollectionSubTitle,
                        0,
                        "",
                        textAlignment,
                        showShadow
                    )
                }
                "BS" -> {
                    tvExplore.setOnClickListener { mActivity.loadHomeProductFragment("", collectionGroups[position]?.title ?: "", "", "1", "", "", "", "", "", "") }
                    addProductsRecycler(
                        rvProduct,
                        collectionGroups,
                        position,
                        imageWidth,
                        imageHeight,
                        imageMargin,
                        marginTop,
                        marginBottom,
                        hideCollectionTitle,
                        hideCollectionSubTitle,
                        0,
                        "",
                        textAlignment,
                        showShadow
                    )
                }
                "FP" -> {
                    tvExplore.setOnClickListener { mActivity.loadHomeProductFragment("", collectionGroups[position]?.title ?: "", "1", "", "", "", "", "", "", "") }
                    addProductsRecycler(
                        rvProduct,
                        collectionGroups,
                        position,
                        imageWidth,
                        imageHeight,
                        imageMargin,
                        marginTop,
                        marginBottom,
                        hideCollectionTitle,
                        hideCollectionSubTitle,
                        0,
                        "",
                        textAlignment,
                        showShadow
                    )
                }
                "SL" -> {
                    mActivity.loadHomeProductFragment("", collectionGroups[position]?.title ?: "", "", "", "", "", "", "", "", "1")
                }
                "FS" -> {
                    // The shop list opens with "0", and only when the group has items; on an empty
                    // group the tap does nothing.
                    tvExplore.setOnClickListener {
                        if (collectionGroups[position]?.collection != null && collectionGroups[position]?.collection!!.isNotEmpty()) {
                            val radioData = ArrayList<HomeCollectionModel>()
                            mActivity.loadShopFragment("0")

                        }
                    }
                    rvProduct.layoutManager = LinearLayoutManager(mActivity, RecyclerView.HORIZONTAL, false)
                    // A null collection leaves adapterFeaturedShops null, so the list gets no
                    // adapter; the field is overwritten by each FS row.
                    adapterFeaturedShops = collectionGroups[position]?.collection?.let {
                        FeaturedShopAdapter(
                            it,
                            swipeRefreshLayout,
                            showShadow,
                            object : HomeInterface {
                                override fun onClickEvent(type: String, positions: Int) {
                                    // The tapped position indexes the group's own collection; the
                                    // item's name and its id converted by Global.intToString open
                                    // the boutique detail screen.
                                    val boutique = collectionGroups[position]?.collection?.get(positions)
                                    mActivity.loadBoutiqueDetailHomeFragment(boutique?.name ?: "", Global.intToString(boutique?.id))
                                }

                                override fun onRoomIdeasClickEvent(type: String, positions: Int, tagPosition: Int) {
                                }

                                override fun onHomeClick(type: String, title: String, id: String, externalUrl: String, navImg: String, bgImg: String) {
                                }
                            }
                        )
                    }
                    rvProduct.adapter = adapterFeaturedShops
                }
                "FC" -> {
                    tvExplore.setOnClickListener {
                        mActivity.loadCategoryFragment(collectionGroups[position]?.title ?: "")
                    }
                    // Lays the categories out in two rows that scroll horizontally, with spacing
                    // from Global.getDimension(mActivity, 5) applied through the item decoration.
                    rvProduct.layoutManager = GridLayoutManager(mActivity, 2, RecyclerView.HORIZONTAL, false)
                    val spaceInDps = Global.getDimension(mActivity, 5)
                    rvProduct.addItemDecoration(VerticalSpaceItemDecoration(spaceInDps))

                    adapterShopByCategory = collectionGroups[position]?.collection?.let {
                        ShopByDepartmentAdapter(
                            it,
                            imageWidth,
                            imageHeight,
                            imageMargin,
                            marginTop,
                            marginBottom,
                            hideCollectionTitle,
                            hideCollectionSubTitle,
                            0,
                            "",
                            textAlignment,
                            showShadow,
                            object : HomeInterface {
                                override fun onClickEvent(type: String, positions: Int) {
                                    // A category whose hasChildren is false or null opens the
                                    // product list filtered by its id; only hasChildren true opens
                                    // the sub-category screen with the item's id, image and name.
                                    if (collectionGroups[position]?.collection?.get(positions)?.hasChildren != true) {
                                        mActivity.loadHomeProductFragment(Global.intToString(collectionGroups[position]?.collection?.get(positions)?.id), collectionGroups[position]?.collection?.get(positions)?.name ?: "", "", "", "", "", "", "categories", "", "")
                                    } else {
                                        val subCategory = collectionGroups[position]?.collection?.get(positions)
                                        mActivity.loadSubCategoryHomeFragment((subCategory?.id).toString(), subCategory?.image ?: "", subCategory?.name ?: "")
                                    }
                                }

                                override fun onHomeClick(type: String, title: String, id: String, externalUrl: String, navImg: String, bgImg: String) {
                                }

                                override fun onRoomIdeasClickEvent(type: String, positions: Int, tagPosition: Int) {
                                }
                            }
                        )
                    }

                    rvProduct.adapter = adapterShopByCategory
                }
            }

            // Row order follows the loop in setData.
            linViewHolder.addView(view)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    // Attaches a horizontal HomeProductAdapter for one group and records it for later wishlist
    // refreshes; ProductsRecyclerHomeListener is given the collection, this fragment, the row's
    // sizing and flags, and the group position.
    private fun addProductsRecycler(rvProduct: RecyclerView, collectionGroups: List<HomeCollectionGroupModel?>, position: Int, imageWidth: Int, imageHeight: Int, imageMargin: Int, marginTop: Int, marginBottom: Int, hideCollectionTitle: Int, hideCollectionSubTitle: Int, currencyConversion: Int, countryCode: String, textAlignment: String, showShadow: Int) {
        rvProduct.layoutManager = LinearLayoutManager(mActivity, RecyclerView.HORIZONTAL, false)
        // adapterProducts is reassigned by each product row, so after setData it refers to the
        // last one; the list below keeps every one of them.
        adapterProducts = collectionGroups[position]?.collection?.let { collection ->
            HomeProductAdapter(collection, imageWidth, imageHeight, imageMargin, marginTop, marginBottom, hideCollectionTitle, hideCollectionSubTitle, 0, "", textAlignment, showShadow, swipeRefreshLayout,
                ProductsRecyclerHomeListener(collection, this, imageWidth, imageHeight, imageMargin, marginTop, marginBottom, hideCollectionTitle, hideCollectionSubTitle, textAlignment, showShadow, position))
        }
        rvProduct.adapter = adapterProducts
        // Recorded so updateProductList can notify every product row, not just the one in
        // adapterProducts.
        arrListadapterProducts.add(adapterProducts)

    }

    // Builds the room-ideas row: a horizontal list of room cards whose tags can be selected, where
    // a tap on a card opens room details.
    @SuppressLint("InflateParams")
    private fun setRoomIdeasView(collectionGroups: List<HomeCollectionGroupModel?>, position: Int) {
        try {
            val view = LayoutInflater.from(mActivity).inflate(R.layout.lv_item_non_banner, null)
            val relNonBanner = view.findViewById<RelativeLayout>(R.id.relNonBanner)!!
            val rvNonBanner = view.findViewById<RecyclerView>(R.id.rvNonBanner)!!

            val tvTitle = view.findViewById<TextView>(R.id.tvTitle)!!
            val tvExplore = view.findViewById<TextView>(R.id.tvExplore)!!

            rvNonBanner.isNestedScrollingEnabled = false

            // SETTING FONTS ----
            tvTitle.typeface = Global.fontSemiBold
            tvExplore.typeface = Global.fontRegular

            val textAlignment = collectionGroups[position]?.textAlignment ?: ""
            val showShadow = collectionGroups[position]?.showShadow ?: 1

            val imageWidth = collectionGroups[position]?.imageWidth?.let { Global.getDimension(mActivity, it) } ?: 0
            val imageHeight = collectionGroups[position]?.imageHeight?.let { Global.getDimension(mActivity, it) } ?: 0
            val imageMargin = collectionGroups[position]?.imageMargin?.let { Global.getDimension(mActivity, it) } ?: 0
            val marginTop = collectionGroups[position]?.marginTop?.let { Global.getDimension(mActivity, it) } ?: 0
            val marginBottom = collectionGroups[position]?.marginBottom?.let { Global.getDimension(mActivity, it) } ?: 0

            val hideTitle = collectionGroups[position]?.hideTitle ?: 1
            val hideCollectionTitle = collectionGroups[position]?.hideCollectionTitle ?: 1
            val hideCollectionSubTitle = collectionGroups[position]?.hideCollectionSubTitle ?: 1
            val hideExplore = collectionGroups[position]?.hideExplore ?: 1


            // The explore link is always hidden for room ideas, whatever hideExplore holds.
            tvExplore.visibility = View.GONE

            when (textAlignment) {
                "L" -> {
                    tvTitle.textAlignment = View.TEXT_ALIGNMENT_TEXT_START
                    tvTitle.gravity = Gravity.START
                }
                "R" -> {
                    tvTitle.textAlignment = View.TEXT_ALIGNMENT_TEXT_END
                    tvTitle.gravity = Gravity.END
                }
                "C" -> {
                    tvTitle.textAlignment = View.TEXT_ALIGNMENT_CENTER
                    tvTitle.gravity = Gravity.START
                }
            }

            if (hideTitle == 1) {
                tvTitle.visibility = View.GONE
            } else {
                tvTitle.text = collectionGroups[position]?.title.toString()
                tvTitle.visibility = View.VISIBLE
            }

            var imageHeightNew: Int = 0
            if (hideCollectionTitle == 0) {
                imageHeightNew = imageHeight + resources.getDimension(R.dimen._20sdp).toInt()
            }
            if (hideCollectionSubTitle == 0) {
                imageHeightNew += resources.getDimension(R.dimen._20sdp).toInt()
            }

            val parentParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT)
            parentParams.setMargins(0, marginTop, 0, marginBottom)
            relNonBanner.layoutParams = parentParams

            println("HERE WE ARE ::: $imageWidth:::$imageHeight")

            var adapterHomeAdapter: HomeRoomIdeasAdapter? = null
            if (collectionGroups[position]?.collection != null && collectionGroups[position]?.collection!!.isNotEmpty()) {

                // -----------------------------------------------------------------------------// (SET RECYCLERVIEW HERE)
                rvNonBanner.layoutManager = LinearLayoutManager(mActivity, RecyclerView.HORIZONTAL, false)
                // The callbacks below run only on user taps, after the assignment has completed,
                // so adapterHomeAdapter then refers to this adapter and the notify call reaches
                // it.
                adapterHomeAdapter = HomeRoomIdeasAdapter(mActivity, collectionGroups[position]?.collection!!, imageWidth, imageHeight, imageMargin, hideCollectionTitle, hideCollectionSubTitle, 0, "", textAlignment, showShadow, object : HomeInterface {
                    override fun onClickEvent(type: String, positions: Int) {
                        // Card taps arrive with type roomDetails; the id of the item at the tapped
                        // position opens the room details screen.
                        if (type == "roomDetails") {
                            mActivity.loadRoomDetailsFragment(Global.intToString(collectionGroups[position]?.collection?.get(positions)?.id), resources.getString(R.string.room_details))
                        }
                    }

                    @SuppressLint("NotifyDataSetChanged")
                    override fun onRoomIdeasClickEvent(type: String, positions: Int, tagPosition: Int) {
                        // Tag selection is single-choice across the whole group: every tag on
                        // every card is cleared, then the tapped tag is flipped. As it was just
                        // cleared, the flip always sets it true, so tapping a selected tag keeps
                        // it selected. Example: with card 0 tag 2 selected, tapping card 1 tag 0
                        // leaves only card 1 tag 0 selected.
                        if (type == "tags") {
                            for (i in 0 until (collectionGroups[position]?.collection?.size ?: 0)) {
                                for (j in 0 until (collectionGroups[position]?.collection?.get(i)?.tags?.size ?: 0)) {
                                    collectionGroups[position]?.collection?.get(i)?.tags?.get(j)?.isSelected = false
                                }
                            }

                            collectionGroups[position]?.collection?.let {
                                it[positions]?.let { collectionModel ->
                                    collectionModel.tags?.get(tagPosition)?.let { homeTagsModel ->
                                        homeTagsModel.isSelected = !collectionGroups[position]?.collection?.get(positions)?.tags?.get(tagPosition)?.isSelected!!
                                    }
                                }
                            }
                            // A full redraw is used because selections on other cards may have
                            // changed as well.
                            adapterHomeAdapter?.notifyDataSetChanged()
                        }
                    }

                    override fun onHomeClick(type: String, title: String, id: String, externalUrl: String, navImg: String, bgImg: String) {
                    }
                })
                rvNonBanner.adapter = adapterHomeAdapter
            }

            linViewHolder.addView(view)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    // WISHLIST UPDATES ------------------------------------------------------------------------------//
    fun goToLoginPage() {
        // Starts LoginActivity with a plain startActivity, so no result is delivered back to this
        // fragment.
        startActivity(Intent(mActivity, LoginActivity::class.java))
    }

    // Shows the blocking dialog (skipped during a pull-to-refresh), asks Global to add or remove
    // the item, and on success rewrites the wishlist flags of every loaded item from the database;
    // on failure only the dialog closes.
    fun addOrRemoveWishList(wishlistCount: Int, brand: String, name: String, finalPrice: String, isAdding: Boolean) {
        showProgressDialog(mActivity)

        Global.addOrRemoveWishlist(mActivity, isAdding, wishlistCount, brand, name, finalPrice, swipeRefreshLayout, object : AddRemoveInterface {
            override fun onSuccess(data: WishlistResponseModel?) {
                hideProgressDialog()
                updateProductList()
            }

            override fun onFail() {
                hideProgressDialog()
            }
        })
    }

    // Recomputes each loaded item's itemInWishlist from DBHelper: every item is reset to 0, then
    // set to 1 when its id matches a wishlist entry. Example: wishlist ids 5 and 9 with items 3
    // and 9 give flags 0 and 1; an empty or null wishlist resets all items to 0.
    @SuppressLint("NotifyDataSetChanged")
    private fun updateProductList() {
        try {
            val productId = productDbHelper?.allWishlistProducts
            if (productId != null && productId.isNotEmpty()) {
                for (i in 0 until arrListcollectionGroup.size) {
                    for (j in 0 until (arrListcollectionGroup[i]?.collection?.size ?: 0)) {
                        arrListcollectionGroup[i]?.collection?.get(j)?.itemInWishlist = 0
                        for (k in productId.indices) {
                            // Ids are compared through toString, so the database id and model id
                            // types need not match.
                            if (productId[k].productID.toString() == arrListcollectionGroup[i]?.collection?.get(j)?.id.toString()) {
                                arrListcollectionGroup[i]?.collection?.get(j)?.itemInWishlist = 1
                            }
                        }
                    }
                }
            } else {
                for (i in 0 until arrListcollectionGroup.size) {
                    for (j in 0 until (arrListcollectionGroup[i]?.collection?.size ?: 0)) {
                        arrListcollectionGroup[i]?.collection?.get(j)?.itemInWishlist = 0
                    }
                }
            }

            // Only HomeProductAdapter rows are redrawn; featured shop and category rows keep their
            // current views.
            for (i in 0 until arrListadapterProducts.size) {
                arrListadapterProducts[i]?.notifyDataSetChanged()

            }
        } catch (e: Exception) {
            println("Error in wishlist update:${e.printStackTrace()}")
        }
        // Runs even when the update above throws, so the badge still reflects the database.
        mActivity.setWishlistBadgeCount()     // SET WISHLIST COUNT -------------------------//
    }




    // Also runs before the first response arrives, when both lists are still empty and the loops
    // do nothing.
    override fun onResume() {
        super.onResume()
        updateProductList()     // WISHLIST UPDATES PRODUCTS
    }

    // A fragment that is hidden and shown again gets no onResume, so the same refresh runs here
    // when it becomes visible.
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            updateProductList()     // WISHLIST UPDATES PRODUCTS
        }
    }



    // No dialog is created during a pull-to-refresh or while one already exists, so repeated calls
    // never stack dialogs. It uses MyTheme with a transparent window and no title, and cannot be
    // closed by back or outside taps, leaving hideProgressDialog as the only way to close it.
    private fun showProgressDialog(activity: Activity) {
        if (!isFromRefresh && progressDialog == null) {
            val layoutInflater = activity.layoutInflater
            val view = layoutInflater.inflate(R.layout.dialog_loading_bottom_bar, null)
            progressDialog = Dialog(activity, R.style.MyTheme)
            progressDialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
            progressDialog?.setContentView(view)
            progressDialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            if (progressDialog != null && !progressDialog!!.isShowing) {
                progressDialog?.show()
                progressDialog?.setCancelable(false)
                progressDialog?.setCanceledOnTouchOutside(false)
            }
        }
    }

    // Clears both loading indicators: the refresh spinner, only when it runs for a refresh this
    // fragment started, and the dialog, which is then dropped so the next showProgressDialog
    // builds a fresh one.
    private fun hideProgressDialog() {
        // The synthetic lookup can return null once the fragment has no view, as when this runs
        // from onDestroy after the view is gone.
        if (swipeRefreshLayout != null) {
            if (swipeRefreshLayout.isRefreshing && isFromRefresh) {
                swipeRefreshLayout.isRefreshing = false
                isFromRefresh = false
            }
        }
        if (progressDialog != null && progressDialog!!.isShowing) {
            progressDialog?.dismiss()
            progressDialog = null
        }
    }




    // Disposing keeps a pending home request from running its callbacks against views that no
    // longer exist, and the dialog is closed so it does not outlive the fragment.
    override fun onDestroy() {
        super.onDestroy()
        if (disposable != null && !disposable!!.isDisposed) {
            disposable!!.dispose()
        }
        hideProgressDialog()
    }

}

/*
 * Shows products from the get-products endpoint in a two-column grid that loads more pages as the
 * user scrolls, with sorting, filtering, wishlist toggling and, when opened for a big list,
 * posting a tapped product to that list. getProductList resets paging and loads page 1 into
 * arrListProducts, replacing its contents. The scroll listener advances page and currentPage and
 * calls loadNextPage, which appends to the same list. All three share the disposable, the loading
 * flags and the list the adapter renders. The sort sheet and the filter screen's result change
 * sortId or the filter strings and then call getProductList again. Each onResume re-reads wishlist
 * flags and the cart badge from the local database.
 */
package com.lanrevan.myathath.product_listing.activity

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.gson.JsonObject
import com.lanrevan.myathath.R
import com.lanrevan.myathath.cart.activity.CartActivity
import com.lanrevan.myathath.db.DBHelper
import com.lanrevan.myathath.helper.BaseActivity
import com.lanrevan.myathath.helper.Global
import com.lanrevan.myathath.helper.HidingScrollListener
import com.lanrevan.myathath.helper.NetworkUtil
import com.lanrevan.myathath.login.activity.LoginActivity
import com.lanrevan.myathath.my_wishlist.interfaces.AddRemoveInterface
import com.lanrevan.myathath.my_wishlist.model.WishlistResponseModel
import com.lanrevan.myathath.product_details.activity.ProductDetailActivity
import com.lanrevan.myathath.product_details.model.AddToBigListRequestModel
import com.lanrevan.myathath.product_details.model.ProductListRequestModel
import com.lanrevan.myathath.product_listing.adapter.ProductListingAdapter
import com.lanrevan.myathath.product_listing.interfaces.ProductListingInterface
import com.lanrevan.myathath.product_listing.model.ProductListDataModel
import com.lanrevan.myathath.product_listing.model.ProductListingAllFilterModel
import com.lanrevan.myathath.product_listing.model.ProductListingOptionsModel
import com.lanrevan.myathath.search.activity.SearchActivity

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_product_listing.*

class ProductListingActivity : BaseActivity() {

    // The span lookups compare adapter view types against these values. TYPE_HEADER and LOADING
    // rows take both grid columns, ITEM rows take one, and any other type, including the value in
    // TYPE_BANNER, also takes both.
    private var TYPE_BANNER = 0
    private val TYPE_HEADER = 1
    private val LOADING = 2
    private val ITEM = 3

    // Created in initializeFields and replaced by setRecyclerView whenever getProductList runs
    // with isFromFilter set.
    private var adapterProductListing: ProductListingAdapter? = null
    // A new Dialog is built on every showProgressDialog call, and this field holds the latest one
    // for hideProgressDialog to dismiss.
    private var progressDialog: Dialog? =null
    // Holds the most recent subscription. getProductList disposes it before starting a new one,
    // while loadNextPage and addToBigList assign theirs in its place. onDestroy disposes whichever
    // one is held last.
    private var disposable: Disposable? = null
    // The scroll listener reads this field on every event, so it sees the manager that
    // setRecyclerView installs.
    private lateinit var layoutManager: GridLayoutManager
    private lateinit var productDbHelper: DBHelper
    // The same list object is handed to every adapter built here. It is cleared and appended in
    // place, and each change is followed by notifyDataSetChanged.
    private var arrListProducts: ArrayList<ProductListDataModel> = ArrayList()
    // These three flags are set once the sale, stock or price entry has been appended to
    // arrListFilterData in the filter click handler, so each entry is added at most once. Nothing
    // resets them.
    private var isInSalePresent: Boolean = false
    private var isInStockPresent: Boolean = false
    private var isPricePresent: Boolean = false
    // isLastPage stops scroll-triggered loads. isPageLoading keeps a second next-page request from
    // starting while one is pending.
    private var isLastPage = false
    private var isPageLoading = false
    // Set when the filter result has at least one selection. It makes getProductList rebuild the
    // recycler view, and it keeps the sort/filter bar visible when the filtered result is empty.
    private var isFromFilter = false
    // Set whenever the intent carries the "isFromBigList" extra, whatever its value. Tapping a
    // product then posts it to strBigListId instead of opening its details.
    private var isFromBigList = false
    // Set by pull-to-refresh. While set, showProgressDialog shows no dialog and hideProgressDialog
    // stops the refresh spinner, then clears the flag.
    private var isFromRefresh = false
    // getProductList sets this to 10 before each request, and the response's totalPages replaces
    // it.
    private var TOTAL_PAGES = 1
    // page goes into the request URL and currentPage is compared with TOTAL_PAGES. Both start at
    // 1, rise together on each scroll-triggered load and fall together when that load fails or is
    // skipped.
    private var page = 1
    private var per_page = 20
    private var currentPage = 1
    // categoryID and brandID go in the request body as comma-joined ids of the selected filter
    // values. The strDefault pair below goes into the query string instead.
    private var categoryID = ""
    private var brandID = ""
    private var isFrom = ""
    private var shopID = ""
    // The strings from excludeRunning through isBestSeller come from the intent and are passed to
    // Global.checkProductListingParams for the query string. The filter result can overwrite
    // inSale and inStock.
    private var excludeRunning = ""
    private var tagId = ""
    private var searchTerm = ""
    private var inSale = ""
    private var inStock = ""
    private var isNew = ""
    private var isFeatured = ""
    private var isBestSeller = ""
    // addToBigList converts this with toInt, so a non-numeric value throws NumberFormatException
    // before any request is made.
    private var strBigListId = ""
    // Comma-joined ids of the selected values from filter groups other than categories, brands,
    // sale and stock. It is sent in the request body.
    private var strAttributesIds = ""
    private var strDefaultCategoryID = ""
    private var strDefaultBrandID = ""
    // Filled from the first successful non-empty page-1 response while it is still empty. After
    // that, only the filter screen's result replaces it, and that cast yields null if the extra is
    // missing or of another type.
    private var arrListFilterData: ArrayList<ProductListingAllFilterModel?>? = ArrayList()

    private val requestCodeFilter = 7
    private var jsonAttributes = JsonObject()
    // The min, max and range strings round-trip through the filter screen so it can show the
    // previous choice. strRange is also sent in the query string.
    private var strMinPrice = "0.0"
    private var strRange = ""
    private var strMaxPrice = "0.0"
    // Overwritten by maxProductPrice on every successful non-empty page-1 load. The price filter
    // entry is only added while this is non-null and non-empty.
    private var originalMaxPrice : String?="0.0"
    // selectedSortId follows taps inside the sort sheet. sortId takes that value only when the
    // apply button is pressed, and sortId is what goes into "&sort=". Values 1 to 4 match the
    // price low-high, price high-low, recommended and customer rating rows, and 0 ticks no row.
    private var selectedSortId = 0
    private var sortId = 0
    private val LOGIN_REQUEST_CODE = 100

    // initializeFields must run before getProductList, because the response callbacks use the
    // adapter, layout manager and views it prepares.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_product_listing)
        initializeToolbar()
        initializeFields()
        setFonts()
        onClickListeners()
        getProductList()
    }

    private fun initializeToolbar(){
        // The layout's default title stays when the "strTitle" extra is missing or null.
        if (intent.hasExtra("strTitle") && intent.getStringExtra("strTitle") != null) txtToolbarHeader.text = intent.getStringExtra("strTitle")
        txtToolbarHeader.visibility = View.VISIBLE
        Global.setBackArrowColor(this, ivArrow, linBackArrow)
        ivSearch.visibility = View.VISIBLE
        relCart.visibility = View.VISIBLE
    }

    private fun initializeFields() {
        // The helper must exist before updateCartCount reads the cart count from it.
        productDbHelper = DBHelper(this)
        updateCartCount()
        if (intent.hasExtra("categoryID")) strDefaultCategoryID = intent.getStringExtra("categoryID") ?: ""
        if (intent.hasExtra("brandID")) strDefaultBrandID = intent.getStringExtra("brandID") ?: ""
        if (intent.hasExtra("shopID")) shopID = intent.getStringExtra("shopID") ?: ""
        // The same "brandID" extra fills both strDefaultBrandID for the query string and brandID
        // for the request body. brandID keeps that value until a filter result overwrites or
        // clears it.
        if (intent.hasExtra("brandID")) brandID = intent.getStringExtra("brandID") ?: ""
        if (intent.hasExtra("isFrom")) isFrom = intent.getStringExtra("isFrom") ?: ""
        if (intent.hasExtra("excludeRunning")) excludeRunning = intent.getStringExtra("excludeRunning") ?: ""
        if (intent.hasExtra("tagId")) tagId = intent.getStringExtra("tagId") ?: ""
        if (intent.hasExtra("searchTerm")) searchTerm = intent.getStringExtra("searchTerm") ?: ""
        // The bigListId extra is read only when isFromBigList is present, and it becomes an empty
        // string if absent.
        if (intent.hasExtra("isFromBigList")) {
            strBigListId = intent.getStringExtra("bigListId") ?: ""
            isFromBigList = true
        }
        if (intent.hasExtra("inSale")) inSale = intent.getStringExtra("inSale") ?: ""
        if (intent.hasExtra("inStock")) inStock = intent.getStringExtra("inStock") ?: ""
        if (intent.hasExtra("isNew")) isNew = intent.getStringExtra("isNew") ?: ""
        if (intent.hasExtra("isFeatured")) isFeatured = intent.getStringExtra("isFeatured") ?: ""
        if (intent.hasExtra("isBestSeller")) isBestSeller = intent.getStringExtra("isBestSeller") ?: ""

        txtNoDataTitle.text = resources.getString(R.string.empty_title_product)
        txtNoDataSubtitle.text = resources.getString(R.string.empty_subtitle_product)
        txtGotoButton.text = resources.getString(R.string.go_back)

        layoutManager = GridLayoutManager(this, 2)
        adapterProductListing = ProductListingAdapter(arrListProducts, this, relMainHolder, productListInterface)
        // Called before the adapter is attached to rvProductListing, because RecyclerView.Adapter
        // refuses to change stable-id mode once it has registered observers.
        adapterProductListing?.setHasStableIds(true)

        // Example: an ITEM row fills one of the two columns, so products pair up side by side. The
        // LOADING footer returns 2 and occupies a full row beneath them.
        val spanSizeLookup: GridLayoutManager.SpanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                return if (adapterProductListing != null && (adapterProductListing!!.getItemViewType(position) == TYPE_HEADER
                                || adapterProductListing!!.getItemViewType(position) == LOADING)) 2 else if (adapterProductListing != null && adapterProductListing!!.getItemViewType(position) == ITEM) 1 else 2
            }
        }
        // With the cache off, span indices are recomputed from the current view types, which
        // change as the loading footer is added and removed.
        spanSizeLookup.isSpanIndexCacheEnabled = false
        layoutManager.spanSizeLookup = spanSizeLookup

        rvProductListing.layoutManager = layoutManager

        rvProductListing.adapter = adapterProductListing
        rvProductListing.clipToPadding = false
        rvProductListing.clipChildren = false
    }

    private fun setFonts() {
        txtToolbarHeader.typeface = Global.fontNavBar
        txtNoDataTitle.typeface = Global.fontSemiBold
        txtNoDataSubtitle.typeface = Global.fontRegular
        txtGotoButton.typeface = Global.fontButton
        txtSort.typeface = Global.fontMedium
        txtFilter.typeface = Global.fontMedium
        txtCount.typeface = Global.fontEnglishOnly
    }

    private fun onClickListeners() {
        linBackArrow.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                onBackPressed()
            }
        })
        relCart.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                val intent = Intent(this@ProductListingActivity, CartActivity::class.java)
                startActivity(intent)
            }
        })
        // isFromRefresh is set before getProductList, so that call shows no modal dialog and
        // hideProgressDialog later stops the spinner.
        swipeRefreshLayout.setOnRefreshListener {
            isFromRefresh = true
            swipeRefreshLayout.isRefreshing = true
            getProductList()
        }
        ivSearch.setOnClickListener {
            val intent = Intent(this@ProductListingActivity, SearchActivity::class.java)
            startActivity(intent)
        }

        // This button sits in the empty-result view and closes the screen.
        txtGotoButton.setOnClickListener {
            finish()
        }

        rvProductListing.addOnScrollListener(object : HidingScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val visibleItemCount = layoutManager.childCount
                val totalItemCount = layoutManager.itemCount
                val firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition()
                // Pull-to-refresh is allowed only while the first item is fully visible at the
                // top. Scrolling away also clears any spinner still showing.
                if (layoutManager.findFirstCompletelyVisibleItemPosition() == 0) {
                    swipeRefreshLayout.isEnabled = true
                } else {
                    swipeRefreshLayout.isEnabled = false
                    swipeRefreshLayout.isRefreshing = false
                }
                // Example: 20 products plus the footer make 21 items. With the first visible
                // position at 14 and 7 children visible, 14 + 7 >= 21 triggers a load. The >= 0
                // check skips the -1 that findFirstVisibleItemPosition returns when nothing is
                // laid out.
                if (!isPageLoading && !isLastPage) {
                    // load the next page once the end of the list is reached
                    if (visibleItemCount + firstVisibleItemPosition >= totalItemCount && firstVisibleItemPosition >= 0) {
                        // The flag is set before the request starts, so further scroll events
                        // cannot queue a second load. loadNextPage clears it on a successful
                        // non-empty page or a failed or skipped request. Otherwise it stays set
                        // until getProductList resets it.
                        isPageLoading = true
                        // Both counters move first so the request asks for the next page. After
                        // page 1 they both become 2, and loadNextPage rolls them back if the load
                        // fails or is skipped.
                        currentPage += 1
                        page++
                        loadNextPage()
                    }
                }
            }

            override fun onHide() {}
            override fun onShow() {}
        })

        linSort.setOnClickListener {
            sortDialog()
        }

        // The filter screen opens only after a page-1 response has supplied filter definitions.
        // The sale, stock and price entries are appended once each. If originalMaxPrice is empty,
        // the price entry is skipped and tried again on the next click. The current price values
        // are passed along, and the result returns through onActivityResult with
        // requestCodeFilter.
        linFilter.setOnClickListener {
            if (!arrListFilterData.isNullOrEmpty()) {
                val intent = Intent(this@ProductListingActivity, FilterActivity::class.java)
                if (!isInSalePresent) {
                    isInSalePresent = true
                    arrListFilterData?.add(ProductListingAllFilterModel(resources.getString(R.string.sale_filter), "sale", "", false, "", filterValues = ArrayList<ProductListingOptionsModel>()))
                }
                if (!isInStockPresent) {
                    isInStockPresent = true
                    arrListFilterData?.add(ProductListingAllFilterModel(resources.getString(R.string.in_stock), "stock", "", false, "", filterValues = ArrayList<ProductListingOptionsModel>()))
                }
                if (!isPricePresent) {
                    if (originalMaxPrice != null && !originalMaxPrice!!.isEmpty()) {
                        isPricePresent = true
                        arrListFilterData?.add(ProductListingAllFilterModel(resources.getString(R.string.price_range), "price", "", false, filterValues = ArrayList<ProductListingOptionsModel>()))
                    }
                }
                intent.putExtra("filterData", arrListFilterData)
                intent.putExtra("originalMaxPrice", originalMaxPrice)
                intent.putExtra("maxPrice", strMaxPrice)
                intent.putExtra("minPrice", strMinPrice)
                intent.putExtra("strPriceRange", strRange)
                intent.putExtra("isFrom", isFrom)
                startActivityForResult(intent, requestCodeFilter)
            }
        }
    }

    // Slides the toolbar up by its own height and the sort/filter bar down by its own height.
    // showViews moves both back to a translation of 0.
    private fun hideViews() {
        // A ViewPropertyAnimator starts by itself on the next frame, so this animation runs
        // without an explicit start().
        layoutToolbar.animate().translationY(-layoutToolbar.height.toFloat()).interpolator = AccelerateInterpolator(2f)
        val layoutParams = linSortFilter.layoutParams as FrameLayout.LayoutParams
        linSortFilter.animate().translationY(linSortFilter.height.toFloat()).setInterpolator(AccelerateInterpolator(2f)).start()
    }

    private fun showViews() {
        layoutToolbar.animate().translationY(0f).interpolator = DecelerateInterpolator(2f)
        linSortFilter.animate().translationY(0f).setInterpolator(DecelerateInterpolator(2f)).start()
    }

    // Builds a fresh layout manager and adapter with the same setup as initializeFields, still
    // over the same arrListProducts object. getProductList calls it before a filtered load.
    private fun setRecyclerView() {
        layoutManager = GridLayoutManager(this, 2)
        adapterProductListing = ProductListingAdapter(arrListProducts, this, relMainHolder, productListInterface)
        adapterProductListing?.setHasStableIds(true)

        val spanSizeLookup: GridLayoutManager.SpanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                return if (adapterProductListing != null && (adapterProductListing!!.getItemViewType(position) == TYPE_HEADER
                                || adapterProductListing!!.getItemViewType(position) == LOADING)) 2 else if (adapterProductListing != null && adapterProductListing!!.getItemViewType(position) == ITEM) 1 else 2
            }
        }
        spanSizeLookup.isSpanIndexCacheEnabled = false
        layoutManager.spanSizeLookup = spanSizeLookup

        rvProductListing.layoutManager = layoutManager

        rvProductListing.adapter = adapterProductListing
        rvProductListing.clipToPadding = false
        rvProductListing.clipChildren = false
    }

    private fun getProductList() {
        // The rebuild happens before the paging reset, so the fresh adapter is in place when the
        // response arrives.
        if(isFromFilter){
            setRecyclerView()
        }
        // Paging starts again from page 1 with both loading flags cleared. Without this reset, a
        // new sort or filter would continue from the old page number.
        TOTAL_PAGES = 10
        page = 1
        currentPage = 1
        isPageLoading = false
        isLastPage = false
        // A connectivity status of 0 skips the request and only ends any running refresh. No
        // other state is changed beyond the reset above.
        if (NetworkUtil.getConnectivityStatus(this) != 0) {
            showProgressDialog(this)
            // The body carries the comma-joined category, brand and attribute ids. The URL carries
            // the language, page, page size, sort, the intent-derived parameters, the user id and
            // the currency.
            val productRequest = ProductListRequestModel(strAttributesIds, categoryID, brandID)
            // Disposing first stops the held subscription, whether it is a page-1, next-page or
            // big-list call, from delivering its result after this request starts.
            disposable?.dispose()
            disposable = Global.apiService.getProductList(
                    "get-products?lang=" + Global.getLanguage(this@ProductListingActivity) + "&page=" + page + "&perPage=" + per_page + "&sort=" + sortId + Global.checkProductListingParams(shopID, strDefaultCategoryID, strDefaultBrandID, isFeatured, isBestSeller, inSale, isNew, strRange, excludeRunning, tagId, searchTerm, inStock) + "&userId=" + Global.getUserID(this@ProductListingActivity) + Global.getCountryCurrencyForUrl(this@ProductListingActivity), productRequest)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            { result ->
                                hideProgressDialog()
                                // A null result or a status other than 1 leaves arrListProducts
                                // untouched, so the previous products stay on screen with a
                                // snackbar.
                                if (result != null) {
                                    if (result.status != null && result.status!!.toInt() == 1) {
                                        // The footer is removed before the list is cleared, and
                                        // loadFooter adds it back below the new page only if more
                                        // pages exist.
                                        removeFooter()
                                        relMainHolder!!.visibility = View.VISIBLE
                                        arrListProducts.clear()
                                        if (result.data?.products?.isNotEmpty() == true) {
                                            linNoData.visibility = View.GONE
                                            linSortFilter.visibility = View.VISIBLE
                                            result.data?.products?.let { arrListProducts.addAll(it) }
                                            // Definitions are taken only while the list is empty,
                                            // so later loads do not overwrite selections the
                                            // filter screen returned.
                                            if (arrListFilterData?.isEmpty() == true) {
                                                arrListFilterData = result.data?.filter as ArrayList<ProductListingAllFilterModel?>
                                            }
                                            originalMaxPrice = result.data?.maxProductPrice
                                            isPageLoading = false
                                            TOTAL_PAGES = result.data?.totalPages!!
                                            // Example: totalPages 3 with currentPage 1 adds the
                                            // footer and allows scroll loads. totalPages 1 sets
                                            // isLastPage, so scrolling requests nothing more.
                                            if (currentPage < TOTAL_PAGES) loadFooter() else {
                                                isLastPage = true
                                                adapterProductListing?.notifyDataSetChanged()
                                            }
                                            isPageLoading = false
                                        } else {
                                            // An empty filtered result keeps the sort/filter bar
                                            // visible so the user can change the filter. An
                                            // unfiltered empty result hides it.
                                            if(isFromFilter) {
                                                linNoData.visibility = View.VISIBLE
                                                linSortFilter.visibility = View.VISIBLE
                                            }
                                            else {
                                                linNoData.visibility = View.VISIBLE
                                                linSortFilter.visibility = View.GONE
                                            }
                                        }
                                        adapterProductListing?.notifyDataSetChanged()
                                    } else {
                                        Global.showSnackBar(this@ProductListingActivity, result.message
                                                ?: "", relMainHolder)
                                    }
                                } else Global.showSnackBar(this@ProductListingActivity, resources.getString(R.string.error), relMainHolder)
                            },
                            { error ->
                                System.out.println("ERROR ::: PRODUCT LIST ::: " + error.localizedMessage)
                                // On a request error, arrListProducts and the paging counters keep
                                // the values set before the call.
                                hideProgressDialog()
                                Global.showSnackBar(this@ProductListingActivity, resources.getString(R.string.error), relMainHolder)
                            })
        } else hideProgressDialog()
    }

    private fun loadNextPage() {
        if (NetworkUtil.getConnectivityStatus(this@ProductListingActivity) != 0) {
            val productRequest = ProductListRequestModel(strAttributesIds, categoryID, brandID)
            // This replaces the disposable without disposing the held one. The query string has
            // the same parameters as getProductList, with the user id placed earlier.
            disposable = Global.apiService.getProductList(
                    "get-products?lang=" + Global.getLanguage(this@ProductListingActivity) + "&userId=" + Global.getUserID(this@ProductListingActivity) + "&page=" + page + "&perPage=" + per_page + "&sort=" + sortId + Global.checkProductListingParams(shopID, strDefaultCategoryID, strDefaultBrandID, isFeatured, isBestSeller, inSale, isNew, strRange, excludeRunning, tagId, searchTerm, inStock) + Global.getCountryCurrencyForUrl(this@ProductListingActivity), productRequest)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            { result ->
                                if (result != null) {
                                    // A successful response with no products changes nothing here,
                                    // not even the page counters.
                                    if (result.status != null && result.status!!.toInt() == 1 && result.data != null) if (result.data?.products?.isNotEmpty() == true) {
                                        // Any exception raised inside this block is caught and
                                        // ignored, and the state stays as far as the block had
                                        // reached.
                                        try {
                                            isPageLoading = false
                                            // The footer is removed before appending so that, when
                                            // it is added back, it stays the last row.
                                            removeFooter()
                                            TOTAL_PAGES = result.data?.totalPages ?: 0
                                            arrListProducts.addAll(result.data?.products!!)
                                            // Example: TOTAL_PAGES 3 with currentPage 2 adds the
                                            // footer again. At currentPage 3 the page is marked
                                            // last and scroll loads stop.
                                            if (currentPage != TOTAL_PAGES) loadFooter() else {
                                                isLastPage = true
                                                adapterProductListing?.notifyDataSetChanged()
                                            }
                                            isPageLoading = false
                                        } catch (e: Exception) {
                                        }
                                    }
                                } else Global.showSnackBar(this@ProductListingActivity, resources.getString(R.string.error), relMainHolder)
                            },
                            { error ->
                                isPageLoading = false
                                // Rolling back means the next scroll trigger asks for the same
                                // page again. For example, a failed page 3 returns both counters
                                // to 2, and the next trigger raises them to 3.
                                currentPage -= 1
                                page--
                                Global.showSnackBar(this@ProductListingActivity, resources.getString(R.string.error), relMainHolder)
                            })
        } else {
            // Without connectivity the counters roll back the same way, but no message is shown.
            isPageLoading = false
            currentPage -= 1
            page--
        }
    }

    // These two helpers delegate to the adapter and do nothing while it is null.
    private fun loadFooter() {
        if (adapterProductListing != null) adapterProductListing!!.addLoadingFooter()
    }

    private fun removeFooter() {
        if (adapterProductListing != null) adapterProductListing!!.removeLoadingFooter()
    }

    private fun addToBigList(productId: Int?) {
        // Without connectivity nothing happens, and no message is shown.
        if (NetworkUtil.getConnectivityStatus(this@ProductListingActivity) != 0) {
            showProgressDialog(this)
            // A null productId is sent as 0.
            val requestModel = AddToBigListRequestModel(strBigListId.toInt(), productId
                    ?: 0, Global.getUserID(this@ProductListingActivity))
            disposable = Global.apiService.addToBigList("add-to-big-list?lang=" + Global.getLanguage(this@ProductListingActivity), requestModel)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            { response ->
                                hideProgressDialog()
                                if (response != null) {
                                    if (response.status != null && response.status!!.toInt() == 1) {
                                        Global.showSnackBar(this@ProductListingActivity, response.message
                                                ?: "", relMainHolder)
                                        // On success the screen returns RESULT_OK to its caller
                                        // and closes right after showing the server message.
                                        setResult(RESULT_OK, Intent())
                                        finish()
                                    } else Global.showSnackBar(this@ProductListingActivity, response.message
                                            ?: "", relMainHolder)
                                } else Global.showSnackBar(this@ProductListingActivity, resources.getString(R.string.error), relMainHolder)
                            },
                            { error ->
                                hideProgressDialog()
                                Global.showSnackBar(this@ProductListingActivity, resources.getString(R.string.error), relMainHolder)
                            })
        }
    }

    // The login result arrives in onActivityResult under LOGIN_REQUEST_CODE, where its "msgToShow"
    // text is shown in a snackbar.
    private fun goToLoginPage(){
        val intent = Intent(this, LoginActivity::class.java)
        intent.putExtra("isFromAccount", "yes")
        startActivityForResult(intent, LOGIN_REQUEST_CODE)
    }

    // The dialog stays up until Global.addOrRemoveWishlist calls back. On success,
    // updateProductList re-reads the wishlist table and redraws the grid.
    private fun addOrRemoveWishList(productID: Int,productBrand: String,productName: String,productPrice: String,isAddItem: Boolean){
        showProgressDialog(this)
        Global.addOrRemoveWishlist(this,isAddItem,productID,productBrand,productName,productPrice,relMainHolder,object : AddRemoveInterface {
            override fun onSuccess(result: WishlistResponseModel?) {
                hideProgressDialog()
                updateProductList()
            }

            override fun onFail() {
                hideProgressDialog()
            }
        })
    }

    // Each product's itemInWishlist becomes 1 when any stored wishlist row has a matching id,
    // compared as text, and 0 otherwise. Example: products with ids 5 and 8 against a wishlist
    // holding 8 end with flags 0 and 1. A null or empty wishlist sets every flag to 0.
    private fun updateProductList(){
        val listAllWishlistItems = productDbHelper.allWishlistProducts
        if(listAllWishlistItems!=null && !listAllWishlistItems.isEmpty()){
            for(i in 0 until arrListProducts.size){
                arrListProducts[i]?.itemInWishlist = 0
                for (a in listAllWishlistItems.indices) {
                    if (listAllWishlistItems[a].productID.toString() == arrListProducts[i]?.id.toString()) {
                        arrListProducts[i]?.itemInWishlist = 1
                    }
                }
            }
        }
        else{
            for(i in 0 until arrListProducts.size){
                arrListProducts[i]?.itemInWishlist = 0
            }
        }
        adapterProductListing?.notifyDataSetChanged()
    }

    // Wishlist flags and the cart badge are re-read from the local database on every return to
    // this screen.
    override fun onResume() {
        super.onResume()
        updateProductList()
        updateCartCount()
    }

    // The adapter reports events by name and position, and pos is used directly as an index into
    // arrListProducts. "openProduct" adds the product to the big list or opens its details.
    // "wishlistClick" needs a logged-in user and otherwise opens the login screen.
    private val productListInterface = object : ProductListingInterface {
        override fun onClickEvent(eventName: String, pos: Int) {
            if (eventName == "openProduct") {
                if (isFromBigList) addToBigList(arrListProducts[pos]?.id) else {
                    val intent = Intent(this@ProductListingActivity, ProductDetailActivity::class.java)
                    intent.putExtra("productID", Global.intToString(arrListProducts[pos]?.id))
                    intent.putExtra("strName", if(arrListProducts[pos]?.name!=null) arrListProducts[pos]?.name else "")
                    startActivity(intent)
                }
            } else if(eventName == "wishlistClick"){
                if(Global.isUserLoggedIn(this@ProductListingActivity)){
                    // A flag of 0 adds the product to the wishlist. Any other value, including
                    // null when the product is null, removes it.
                    if(arrListProducts[pos]?.itemInWishlist==0) addOrRemoveWishList(arrListProducts[pos]?.id?:0,arrListProducts[pos]?.brand?.name?:"",arrListProducts[pos]?.name?:"",arrListProducts[pos]?.finalPrice?:"",true) else addOrRemoveWishList(arrListProducts[pos]?.id?:0,arrListProducts[pos]?.brand?.name?:"",arrListProducts[pos]?.name?:"",arrListProducts[pos]?.finalPrice?:"",false)
                }else {
                    goToLoginPage()
                }
            }
        }
    }

    // Taps inside the sheet only change selectedSortId, the tick icons and the typefaces. The
    // apply button copies that value to sortId, closes the sheet and reloads from page 1. Closing
    // the sheet another way leaves sortId unchanged.
    private fun sortDialog() {
        val bottomSheetView: View = LayoutInflater.from(this).inflate(R.layout.layout_sort_dialog, null)
        val bottomSheetDialog = BottomSheetDialog(this)
        bottomSheetDialog.setContentView(bottomSheetView)
        bottomSheetDialog.setCanceledOnTouchOutside(true)
        bottomSheetDialog.setCancelable(true)

        val txtSortBy = bottomSheetView.findViewById<TextView>(R.id.txtSortBy)
        txtSortBy.typeface = Global.fontBold

        val txtPriceLowHigh = bottomSheetView.findViewById<TextView>(R.id.txtPriceLowHigh)
        txtPriceLowHigh.typeface = Global.fontRegular
        val txtPriceHighLow = bottomSheetView.findViewById<TextView>(R.id.txtPriceHighLow)
        txtPriceHighLow.typeface = Global.fontRegular

        val txtRecommended = bottomSheetView.findViewById<TextView>(R.id.txtRecommended)
        txtRecommended.typeface = Global.fontRegular
        val txtCustomerRating = bottomSheetView.findViewById<TextView>(R.id.txtCustomerRating)
        txtCustomerRating.typeface = Global.fontRegular

        val txtSortFilter = bottomSheetView.findViewById<TextView>(R.id.txtSortFilter)
        txtSortFilter.typeface = Global.fontButton

        bottomSheetView.findViewById<RelativeLayout>(R.id.relPriceLowHigh).setOnClickListener {
            selectedSortId = 1
            handleSortTickImage(bottomSheetView.findViewById(R.id.imgPriceLowHigh), bottomSheetView.findViewById(R.id.imgPriceHighLow), bottomSheetView.findViewById(R.id.imgRecommended), bottomSheetView.findViewById(R.id.imgCustomerRating))
            handleSortText(bottomSheetView.findViewById(R.id.txtPriceLowHigh), bottomSheetView.findViewById(R.id.txtPriceHighLow), bottomSheetView.findViewById(R.id.txtRecommended), bottomSheetView.findViewById(R.id.txtCustomerRating))
        }
        bottomSheetView.findViewById<RelativeLayout>(R.id.relPriceHighLow).setOnClickListener {
            selectedSortId = 2
            handleSortTickImage(bottomSheetView.findViewById(R.id.imgPriceHighLow), bottomSheetView.findViewById(R.id.imgPriceLowHigh), bottomSheetView.findViewById(R.id.imgRecommended), bottomSheetView.findViewById(R.id.imgCustomerRating))
            handleSortText(bottomSheetView.findViewById(R.id.txtPriceHighLow), bottomSheetView.findViewById(R.id.txtPriceLowHigh), bottomSheetView.findViewById(R.id.txtRecommended), bottomSheetView.findViewById(R.id.txtCustomerRating))
        }

        bottomSheetView.findViewById<RelativeLayout>(R.id.relRecommended).setOnClickListener {
            selectedSortId = 3
            handleSortTickImage(bottomSheetView.findViewById(R.id.imgRecommended), bottomSheetView.findViewById(R.id.imgPriceLowHigh), bottomSheetView.findViewById(R.id.imgPriceHighLow), bottomSheetView.findViewById(R.id.imgCustomerRating))
            handleSortText(bottomSheetView.findViewById(R.id.txtRecommended), bottomSheetView.findViewById(R.id.txtPriceLowHigh), bottomSheetView.findViewById(R.id.txtPriceHighLow), bottomSheetView.findViewById(R.id.txtCustomerRating))
        }
        bottomSheetView.findViewById<RelativeLayout>(R.id.relCustomerRating).setOnClickListener {
            selectedSortId = 4
            handleSortTickImage(bottomSheetView.findViewById(R.id.imgCustomerRating), bottomSheetView.findViewById(R.id.imgPriceLowHigh), bottomSheetView.findViewById(R.id.imgPriceHighLow), bottomSheetView.findViewById(R.id.imgRecommended))
            handleSortText(bottomSheetView.findViewById(R.id.txtCustomerRating), bottomSheetView.findViewById(R.id.txtPriceLowHigh), bottomSheetView.findViewById(R.id.txtPriceHighLow), bottomSheetView.findViewById(R.id.txtRecommended))
        }

        bottomSheetView.findViewById<TextView>(R.id.txtSortFilter).setOnClickListener({
            bottomSheetDialog.dismiss()
            sortId = selectedSortId
            getProductList()
        })

        bottomSheetDialog.show()
        (bottomSheetView.parent as View).setBackgroundColor(resources.getColor(android.R.color.transparent))
        // The sheet opens with the committed sortId ticked. With sortId 0, no row is ticked.
        when (sortId) {
            1 -> {
                handleSortTickImage(bottomSheetView.findViewById(R.id.imgPriceLowHigh), bottomSheetView.findViewById(R.id.imgPriceHighLow), bottomSheetView.findViewById(R.id.imgRecommended), bottomSheetView.findViewById(R.id.imgCustomerRating))
                handleSortText(bottomSheetView.findViewById(R.id.txtPriceLowHigh), bottomSheetView.findViewById(R.id.txtPriceHighLow), bottomSheetView.findViewById(R.id.txtRecommended), bottomSheetView.findViewById(R.id.txtCustomerRating))
            }
            2 -> {
                handleSortTickImage(bottomSheetView.findViewById(R.id.imgPriceHighLow), bottomSheetView.findViewById(R.id.imgPriceLowHigh), bottomSheetView.findViewById(R.id.imgRecommended), bottomSheetView.findViewById(R.id.imgCustomerRating))
                handleSortText(bottomSheetView.findViewById(R.id.txtPriceHighLow), bottomSheetView.findViewById(R.id.txtPriceLowHigh), bottomSheetView.findViewById(R.id.txtRecommended), bottomSheetView.findViewById(R.id.txtCustomerRating))
            }
            3 -> {
                handleSortTickImage(bottomSheetView.findViewById(R.id.imgRecommended), bottomSheetView.findViewById(R.id.imgPriceLowHigh), bottomSheetView.findViewById(R.id.imgPriceHighLow), bottomSheetView.findViewById(R.id.imgCustomerRating))
                handleSortText(bottomSheetView.findViewById(R.id.txtRecommended), bottomSheetView.findViewById(R.id.txtPriceLowHigh), bottomSheetView.findViewById(R.id.txtPriceHighLow), bottomSheetView.findViewById(R.id.txtCustomerRating))
            }
            4 -> {
                handleSortTickImage(bottomSheetView.findViewById(R.id.imgCustomerRating), bottomSheetView.findViewById(R.id.imgPriceLowHigh), bottomSheetView.findViewById(R.id.imgPriceHighLow), bottomSheetView.findViewById(R.id.imgRecommended))
                handleSortText(bottomSheetView.findViewById(R.id.txtCustomerRating), bottomSheetView.findViewById(R.id.txtPriceLowHigh), bottomSheetView.findViewById(R.id.txtPriceHighLow), bottomSheetView.findViewById(R.id.txtRecommended))
            }
        }
    }

    // Callers pass the chosen row's icon first. It is shown and the other three are hidden.
    private fun handleSortTickImage(img1: ImageView, img2: ImageView, img3: ImageView, img4: ImageView) {
        img1.visibility = View.VISIBLE
        img2.visibility = View.GONE
        img3.visibility = View.GONE
        img4.visibility = View.GONE
    }

    // Callers pass the chosen row's text first. It gets the medium typeface and the other three
    // get the regular one.
    private fun handleSortText(txt1: TextView, txt2: TextView, txt3: TextView, txt4: TextView) {
        txt1.typeface = Global.fontMedium
        txt2.typeface = Global.fontRegular
        txt3.typeface = Global.fontRegular
        txt4.typeface = Global.fontRegular
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == LOGIN_REQUEST_CODE && resultCode == RESULT_OK) {
            if(data!=null) Global.showSnackBar(this,data.extras?.getString("msgToShow").toString(),relMainHolder)
        }
        else if (requestCode == requestCodeFilter && data != null && data.hasExtra("applyFilter")) {
            // Nothing changes unless the filter screen returned applyFilter "yes".
            if (data.extras?.getString("applyFilter") == "yes" && data.hasExtra("applyFilter")) {
                strMinPrice = data.extras?.getString("minPrice").toString()
                strMaxPrice = data.extras?.getString("maxPrice").toString()
                originalMaxPrice = data.extras?.getString("originalMaxPrice").toString()
                strRange = data.extras?.getString("priceRange").toString()
                // The cast yields null when the extra is missing or of another type. The filter
                // click handler then opens nothing, because it requires a non-empty list.
                arrListFilterData = data.getSerializableExtra("filterData") as? ArrayList<ProductListingAllFilterModel?>
                //CHECK IF ANY DATA HAS BEEN SELECTED OR NOT
                if ((data.extras?.getInt("noFilterApplied") ?: 0) > 0) {
                    isFromFilter = true
                    val jsonObject = JsonObject()
                    strAttributesIds = ""
                    categoryID = ""
                    brandID = ""
                    // Groups are matched by lowercased filterType. Example: a categories group
                    // with selected ids 4 and 9 builds ",4,9", and the leading comma is trimmed
                    // below to give "4,9".
                    for (i in 0 until (arrListFilterData?.size ?: 0)) {
                        when {
                            //FOR CATEGORIES
                            arrListFilterData?.get(i)?.filterType.toString().toLowerCase() == "categories" -> {
                                for (j in 0 until (arrListFilterData?.get(i)?.filterValues?.size ?: 0)) {
                                    if (arrListFilterData?.get(i)?.filterValues?.get(j)?.isSelected == true) {
                                        categoryID = categoryID + "," + arrListFilterData?.get(i)?.filterValues?.get(j)?.id
                                    }
                                }
                            }
                            //FOR BRANDS
                            arrListFilterData?.get(i)?.filterType.toString().toLowerCase() == "brands" -> {
                                for (j in 0 until (arrListFilterData?.get(i)?.filterValues?.size ?: 0)) {
                                    if (arrListFilterData?.get(i)?.filterValues?.get(j)?.isSelected == true) {
                                        brandID = brandID + "," + arrListFilterData?.get(i)?.filterValues?.get(j)?.id
                                    }
                                }
                            }
                            //FOR SALE
                            arrListFilterData?.get(i)?.filterType.toString().toLowerCase() == "sale" -> {
                                // inSale and inStock become "1" only when their checkbox is true,
                                // and an empty string otherwise.
                                inSale = (if (arrListFilterData?.get(i)?.inSaleChecked != true) "" else "1")
                            }
                            //FOR STOCK
                            arrListFilterData?.get(i)?.filterType.toString().toLowerCase() == "stock" -> {
                                inStock = (if (arrListFilterData?.get(i)?.inStockChecked != true) "" else "1")
                            }
                            else -> {
                                //ADDING ATTRIBUTES IDs EXCEPT CATEGORY AND BRANDS ID TO ADD IN API BODY
                                for (j in 0 until (arrListFilterData?.get(i)?.filterValues?.size ?: 0)) {
                                    if (arrListFilterData?.get(i)?.filterValues?.get(j)?.isSelected == true) {
                                        strAttributesIds = strAttributesIds + "," + arrListFilterData?.get(i)?.filterValues?.get(j)?.id
                                    }
                                }
                            }
                        }
                    }
                    jsonAttributes = jsonObject
                    // Each id is appended after a comma, so the first character is always a comma
                    // and is dropped here.
                    if (categoryID.isNotEmpty()) categoryID = categoryID.substring(1)
                    if (strAttributesIds.isNotEmpty()) strAttributesIds = strAttributesIds.substring(1)
                    if (brandID.isNotEmpty()) brandID = brandID.substring(1)
                    getProductList()
                } else {
                    isFromFilter = false
                    strAttributesIds = ""
                    categoryID = ""
                    inSale = ""
                    inStock = ""
                    brandID = ""
                    getProductList()
                }
            }
        }
    }

    private fun updateCartCount(){
        try{
            // The badge is hidden when the count is 0. Any exception leaves the badge as it was.
            // This runs from initializeFields and onResume.
            if(productDbHelper.totalCartProductCount > 0){
                txtCount.text = productDbHelper.totalCartProductCount.toString()
                txtCount.visibility = View.VISIBLE
            }else{
                txtCount.visibility = View.GONE
            }
        } catch (e: Exception) {

        }
    }

    // No dialog appears during pull-to-refresh. Otherwise a new full-screen, transparent dialog is
    // shown that cannot be cancelled by back or by touching outside it.
    private fun showProgressDialog(activity: Activity){
        if(!isFromRefresh) {
            val inflater = activity.layoutInflater
            val dialogView: View = inflater.inflate(R.layout.dialog_loading, null)
            progressDialog = Dialog(activity, R.style.MyTheme)
            progressDialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
            progressDialog?.setContentView(dialogView)
            progressDialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

            if (progressDialog != null && !progressDialog!!.isShowing) {
                progressDialog?.show()
                progressDialog?.setCancelable(false)
                progressDialog?.setCanceledOnTouchOutside(false)
            }
        }
    }

    // While isFromRefresh is set and the swipeRefreshLayout view is present, only the spinner
    // stops and the refresh mode ends. Otherwise a showing progress dialog is dismissed.
    private fun hideProgressDialog(){
        if(findViewById<View?>(R.id.swipeRefreshLayout) != null) {
            if (isFromRefresh) {
                swipeRefreshLayout.isRefreshing = false
                isFromRefresh = false
            } else if (progressDialog != null && progressDialog!!.isShowing) {
                progressDialog?.dismiss()
            }
        }
        else if(progressDialog != null && progressDialog!!.isShowing){
            progressDialog?.dismiss()
        }
    }

    // Disposing the last subscription keeps its callbacks from touching the views of a destroyed
    // activity.
    override fun onDestroy() {
        super.onDestroy()
        if (disposable != null && !disposable!!.isDisposed) {
            disposable!!.dispose()
        }
    }
}

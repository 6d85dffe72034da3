/*
 * Shows one boutique's products in a two-column grid, with a full-width shop banner row and a
 * sort/filter row above the products, paged in from the product API as the user scrolls. Loading
 * begins in onHiddenChanged when the fragment becomes visible: it reads the arguments, resets
 * filter and paging state and calls getProductList, which replaces the list with page 1.
 * loadNextPage then appends later pages, and rollBackNextPage undoes the page step when one fails.
 * The product list is one ArrayList shared with BoutiqueDetailAdapter, so each change to it is
 * followed by a notify call or a footer add or remove on the adapter. Sorting comes from a bottom
 * sheet and filtering from FilterActivity's result, and both end by calling getProductList again;
 * wishlist taps go through Global.addOrRemoveWishlist and then resync flags from the local
 * database.
 */
package com.lanrevan.myathath.boutique.fragment

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.gson.JsonObject
import com.lanrevan.myathath.R
import com.lanrevan.myathath.boutique.adapter.BoutiqueDetailAdapter
import com.lanrevan.myathath.boutique.interfaces.BoutiquesInterface
import com.lanrevan.myathath.db.DBHelper
import com.lanrevan.myathath.helper.Global
import com.lanrevan.myathath.helper.HidingScrollListener
import com.lanrevan.myathath.helper.NetworkUtil
import com.lanrevan.myathath.helper.OnHeaderDisplay
import com.lanrevan.myathath.helper.StickHeaderItemDecoration
import com.lanrevan.myathath.home.activity.HomeActivity
import com.lanrevan.myathath.login.activity.LoginActivity
import com.lanrevan.myathath.my_wishlist.interfaces.AddRemoveInterface
import com.lanrevan.myathath.my_wishlist.model.WishlistResponseModel
import com.lanrevan.myathath.product_details.model.ProductListRequestModel
import com.lanrevan.myathath.product_listing.activity.FilterActivity
import com.lanrevan.myathath.product_listing.interfaces.ProductListingInterface
import com.lanrevan.myathath.product_listing.model.ProductListDataModel
import com.lanrevan.myathath.product_listing.model.ProductListResponseModel
import com.lanrevan.myathath.product_listing.model.ProductListingAllFilterModel
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.io.Serializable
import java.util.Locale

/**
 * Its onClickEvent from ProductListingInterface is empty; the adapter's taps arrive through
 * boutiquesInterface instead.
 */
class BoutiqueDetailFragment : Fragment(),ProductListingInterface{
    /**
     * Set in initializeFields by casting the host activity, so the fragment must be hosted by
     * HomeActivity or that cast throws.
     */
    private lateinit var mActivity: HomeActivity
    /**
     * Loading dialog, non-null only while shown: hideProgressDialog clears it, and
     * showProgressDialog creates a fresh one when it is null.
     */
    private var progressDialog: Dialog? = null
    private lateinit var layoutManager: GridLayoutManager
    private var adapterProductListing: BoutiqueDetailAdapter?=null
    /**
     * The request most recently started by getProductList or loadNextPage; each new request first
     * moves the previous one into disposables.
     */
    private var disposable: Disposable? = null
    private val disposables = CompositeDisposable()
    /**
     * True after a filter result with selections; it makes getProductList rebuild the adapter and
     * keeps the sort/filter bar visible on an empty result.
     */
    private var isFromFilter = false
    /**
     * Sort choice inside the open sort sheet; it is copied into sortId only when the apply button
     * is pressed, so dismissing the sheet discards it.
     */
    private var selectedSortId: Int=0
    /**
     * Set by swipe-to-refresh so showProgressDialog skips the dialog while the swipe indicator
     * spins; hideProgressDialog clears it.
     */
    private var isFromRefresh: Boolean = false
    /**
     * isInSalePresent, isInStockPresent and isPricePresent record that the extra sale, stock and
     * price entries were already appended to arrListFilterData, so repeated filter taps do not add
     * them twice; onHiddenChanged resets all three.
     */
    private var isInSalePresent: Boolean = false
    private var isInStockPresent: Boolean = false
    /**
     * Tells the login result apart from the filter result (requestCodeFilter) in onActivityResult.
     */
    private val LOGIN_REQUEST_CODE = 100


    //variables
    private var productsDBHelper: DBHelper? = null
    /**
     * Backs the adapter directly. After a successful first page it holds the banner row at index
     * 0, a second inserted row at index 1, then products in server order.
     */
    private var arrListProducts: java.util.ArrayList<ProductListDataModel> = ArrayList()
    /**
     * From the shopID argument; it is passed to the listing URL and converted with toInt for the
     * banner row, so it must hold an integer when products arrive.
     */
    private var shopID: String = ""
    private var strShopName: String = ""
    /**
     * Background value from the latest page-1 response, stored in the banner row.
     */
    private var strBackground: String = ""
    /**
     * inSale and inStock hold either argument values or, after a filter result, "1" or empty, and
     * both go into the listing URL parameters.
     */
    private var inSale: String = ""
    private var inStock: String = ""


    /**
     * These view-type values are compared with the adapter's getItemViewType in the span lookup,
     * so they must equal the values the adapter returns.
     */
    private val TYPE_HEADER = 1
    private val TYPE_BANNER: Int = 0
    private val LOADING = 2
    private val ITEM = 3

    //variable for Pagination
    private var isLastPage = false
    /**
     * Page count from the last response; getProductList sets a placeholder of 10 until the
     * response overwrites it.
     */
    private var TOTAL_PAGES = 1
    /**
     * Guards the scroll trigger so only one next-page request runs at a time.
     */
    private var isPageLoading = false
    /**
     * page and currentPage move together: both reset to 1 in getProductList, both step up on a
     * scroll trigger and both step back in rollBackNextPage. page goes into the URL, and
     * currentPage is compared with TOTAL_PAGES.
     */
    private var page = 1
    /**
     * Page size sent as perPage on every request.
     */
    private var per_page = 20
    private var currentPage = 1


    /**
     * Filter groups sent to FilterActivity. They are filled from the first non-empty response
     * while the list is empty, then replaced by what FilterActivity returns; while this is null
     * the filter button does nothing.
     */
    private var arrListFilterData: java.util.ArrayList<ProductListingAllFilterModel>? = ArrayList()
    private val requestCodeFilter = 7
    private var sortId = 0
    /**
     * strAttributesIds, categoryID and brandID are comma-joined selected ids from the last filter
     * result and go into the request body. strDefaultCategoryID and strDefaultBrandID come from
     * the arguments and go into the URL.
     */
    private var strAttributesIds: String = ""
    private var categoryID: String = ""
    private var brandID: String = ""
    private var isFrom: String = ""
    private var isFeatured: String = ""
    private var isPricePresent: Boolean = false
    private var isBestSeller: String = ""
    private var strDefaultCategoryID: String = ""
    private var strDefaultBrandID: String = ""
    private var jsonAttributes: JsonObject = JsonObject()
    /**
     * Price bounds and range returned by FilterActivity are handed back to it on the next open,
     * and strRange is also sent in the listing URL. originalMaxPrice is replaced by each non-empty
     * page-1 response.
     */
    private var strMinPrice: String = "0.0"
    private var strRange: String = ""
    private var strMaxPrice: String = "0.0"
    private  var originalMaxPrice: String? = "0.0"


    /**
     * Receives adapter taps by type string and row position. The positions index arrListProducts
     * directly, which is the list the adapter was built on.
     */
    private val boutiquesInterface = object : BoutiquesInterface {
        override fun onBoutiqueClickEvent(type: String, position: Int) {
            when (type) {
                "openProduct" ->
                {
                    // Opens the product detail screen with the tapped row's id and name; a null
                    // name becomes empty.
                    mActivity.loadProductDetailsFragment(
                        Global.intToString(arrListProducts[position].id), arrListProducts[position].name.orEmpty(),
                        21,false)
                }
                "wishlistClick" -> {
                    // Guests are sent to login instead of changing the wishlist. Logged-in users
                    // add the product when itemInWishlist is 0 and remove it for any other value.
                    if (Global.isUserLoggedIn(mActivity)) {
                        if (arrListProducts[position].itemInWishlist == 0) {
                            // A missing id, brand name, name or price falls back to 0 or empty
                            // before the request.
                            addOrRemoveWishList(arrListProducts[position].id ?: 0,
                                arrListProducts[position].brand?.name ?: "",
                                arrListProducts[position].name ?: "",
                                arrListProducts[position].finalPrice ?: "", true)
                        } else {
                            addOrRemoveWishList(arrListProducts[position].id ?: 0,
                                arrListProducts[position].brand?.name ?: "",
                                arrListProducts[position].name ?: "",
                                arrListProducts[position].finalPrice ?: "", false)
                        }
                    } else {
                        goToLoginPage()
                    }
                }
            }
        }

        // "filter" simulates a tap on the filter bar, so both entry points share the listener that
        // prepares and launches FilterActivity. "sort" opens the sort sheet, and other types are
        // ignored.
        override fun onFilterClicked(type: String) {
            if (type == "filter") {
                requireView().findViewById<LinearLayout>(R.id.linFilter).performClick()
            } else if (type == "sort") {
                sortDialog()
            }

        }
    }

    /**
     * initializeFields must run first because it creates the adapter that the decoration and
     * listeners depend on. No request starts here: the first load comes from onHiddenChanged,
     * swipe refresh, sort or filter.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initializeFields()
        setFonts()
        onClickListeners()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_boutique_detail, container, false)
    }

    private fun initializeFields() {
        mActivity = activity as HomeActivity
        // updateProductList reads wishlist state from this database helper.
        productsDBHelper = DBHelper(mActivity)
        //set EmptyData
        requireView().findViewById<TextView>(R.id.txtNoDataTitle).text = resources.getString(R.string.empty_title_product)
        requireView().findViewById<TextView>(R.id.txtNoDataSubtitle).text = resources.getString(R.string.empty_subtitle_product)
        requireView().findViewById<TextView>(R.id.txtGotoButton).text = resources.getString(R.string.go_back)

        // The adapter must exist before the decoration below, since the decoration casts it to
        // StickyHeaderInterface; a null adapter, or one that does not implement that interface,
        // makes the cast throw.
        setRecyclerView()
        // The decoration reports whether the sticky header is displayed. The callback mirrors that
        // onto linSortFilter, changing its visibility only when it differs from the requested
        // state.
        requireView().findViewById<RecyclerView>(R.id.rvProductList).addItemDecoration(
            StickHeaderItemDecoration(adapterProductListing as StickHeaderItemDecoration.StickyHeaderInterface,
                Global.getDimension(mActivity, 1), object : OnHeaderDisplay {
                    override fun isHeaderDisplay(visible: Boolean) {
                        if (visible) {
                            if (requireView().findViewById<LinearLayout>(R.id.linSortFilter).visibility == View.GONE) {
                                requireView().findViewById<LinearLayout>(R.id.linSortFilter).visibility = View.VISIBLE
                            }
                        } else {
                            if (requireView().findViewById<LinearLayout>(R.id.linSortFilter).visibility == View.VISIBLE) {
                                requireView().findViewById<LinearLayout>(R.id.linSortFilter).visibility = View.GONE
                            }
                        }
                    }
                }, true))

    }


    /**
     * Description: set recyclerview using gridlayoutmanager
     */
    private fun setRecyclerView() {
        // Builds a fresh adapter on the same arrListProducts each time. It is called from
        // initializeFields, from onHiddenChanged and, after a filter result, from getProductList.
        layoutManager = GridLayoutManager(activity, 2)
        adapterProductListing = BoutiqueDetailAdapter(arrListProducts, mActivity,
            requireView().findViewById<LinearLayout>(R.id.linMainHolder), boutiquesInterface)
        adapterProductListing!!.setHasStableIds(true)
        // Banner, header, loading and any unknown types span both columns; only ITEM rows take one
        // column, giving two products per line. For example, rows of types banner, header, six
        // items and loading lay out as 1 + 1 + 3 + 1 lines.
        val spanSizeLookup: GridLayoutManager.SpanSizeLookup =
            object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    if (adapterProductListing != null && adapterProductListing!!.getItemViewType(
                            position
                        ) == TYPE_BANNER
                    ) {
                        return 2
                    }
                    if (adapterProductListing != null && adapterProductListing!!.getItemViewType(
                            position
                        ) == TYPE_HEADER
                    ) {
                        return 2
                    }
                    if (adapterProductListing != null && adapterProductListing!!.getItemViewType(
                            position
                        ) == LOADING
                    ) {
                        return 2
                    }
                    return if (adapterProductListing != null && adapterProductListing!!.getItemViewType(
                            position
                        ) == ITEM
                    ) 1 else 2
                }
            }
        // Span indices are recomputed on each layout instead of cached, because the row type at a
        // given position changes when the footer is added or removed or the list is replaced.
        spanSizeLookup.isSpanIndexCacheEnabled = false
        layoutManager.spanSizeLookup = spanSizeLookup
        requireView().findViewById<RecyclerView>(R.id.rvProductList).layoutManager = layoutManager
        requireView().findViewById<RecyclerView>(R.id.rvProductList).adapter = adapterProductListing
        // With clipToPadding off, rows scroll into the list's padding area instead of being
        // clipped at it.
        requireView().findViewById<RecyclerView>(R.id.rvProductList).clipToPadding = false
    }

    /**
     * Description: set fonts
     */
    private fun setFonts() {
        requireView().findViewById<TextView>(R.id.txtSort).typeface = Global.fontMedium
        requireView().findViewById<TextView>(R.id.txtFilter).typeface = Global.fontMedium
        requireView().findViewById<TextView>(R.id.txtNoDataTitle).typeface = Global.fontSemiBold
        requireView().findViewById<TextView>(R.id.txtNoDataSubtitle).typeface = Global.fontRegular
        requireView().findViewById<TextView>(R.id.txtGotoButton).typeface = Global.fontButton
    }

    /**
     * Description: onClick all click events in the class
     */
    private fun onClickListeners() {

        // Pull-to-refresh reloads page 1, and isFromRefresh suppresses the loading dialog so only
        // the swipe indicator shows.
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayoutList).setOnRefreshListener(object :
            SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                isFromRefresh = true
                requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayoutList).isRefreshing = true
                getProductList()
            }

        })
        requireView().findViewById<TextView>(R.id.txtGotoButton).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                // The empty-state button returns to the boutique list screen.
                mActivity.loadBoutiqueFragment()
            }
        })

        requireView().findViewById<RecyclerView>(R.id.rvProductList).addOnScrollListener(object : HidingScrollListener() {
            override fun onHide() {

            }

            override fun onShow() {

            }

            // Runs on every scroll: it decides whether pull-to-refresh is allowed and whether to
            // fetch the next page.
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val visibleItemCount = layoutManager.getChildCount()
                val totalItemCount = layoutManager.getItemCount()
                val firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition()
                // Pull-to-refresh is enabled only while position 0 is fully visible; scrolling
                // away also stops a running refresh indicator.
                if (layoutManager.findFirstCompletelyVisibleItemPosition() == 0) {
                    requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayoutList).isEnabled = true
                }else{
                    requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayoutList).isEnabled = false
                    requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayoutList).isRefreshing = false
                }
                // A next page is requested once the last adapter row is on screen. For example, 6
                // visible rows starting at position 16 with 22 rows in total gives 16 + 6 >= 22.
                // isPageLoading blocks repeats until a response or rollBackNextPage clears it, and
                // isLastPage stops paging after the final page.
                if (!isPageLoading && !isLastPage) {

                    // findFirstVisibleItemPosition returns -1 when no row is laid out, which the
                    // second check excludes.
                    if (visibleItemCount + firstVisibleItemPosition >= totalItemCount && firstVisibleItemPosition >= 0) {
                        isPageLoading = true
                        currentPage++
                        page += 1
                        loadNextPage()
                    }
                }
            }
        })
        requireView().findViewById<LinearLayout>(R.id.linSort).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(p0: View?) {
                sortDialog()
            }
        })
        requireView().findViewById<LinearLayout>(R.id.linFilter).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(p0: View?) {
                // Nothing happens until a response has supplied filter groups. The sale, stock and
                // price entries are appended to the same list that is sent, so they stay in it for
                // later opens.
                if (arrListFilterData != null && arrListFilterData?.isNotEmpty() == true) {
                    val filterIntent = Intent(mActivity, FilterActivity::class.java)


                    if (!isInSalePresent) {
                        isInSalePresent = true
                        arrListFilterData?.add(
                            ProductListingAllFilterModel(
                                resources.getString(R.string.sale_filter),
                                "sale",
                                "",
                                false,
                                "",
                                filterValues = ArrayList()
                            )
                        )
                    }
                    if (!isInStockPresent) {
                        isInStockPresent = true
                        arrListFilterData?.add(
                            ProductListingAllFilterModel(
                                resources.getString(R.string.in_stock),
                                "stock",
                                "",
                                false,
                                "",
                                filterValues = ArrayList()
                            )
                        )
                    }
                    // The price entry is added only when a maximum price is known.
                    if (!isPricePresent && !originalMaxPrice.isNullOrEmpty()) {
                        isPricePresent = true
                        arrListFilterData?.add(
                            ProductListingAllFilterModel(
                                resources.getString(R.string.price_range),
                                "price",
                                "",
                                false,
                                filterValues = ArrayList()
                            )
                        )
                    }
                    // The list is sent as Serializable together with the current price state and
                    // isFrom; FilterActivity's answer comes back in onActivityResult under
                    // requestCodeFilter.
                    filterIntent.putExtra("filterData", arrListFilterData as Serializable)
                    filterIntent.putExtra("originalMaxPrice", originalMaxPrice)
                    filterIntent.putExtra("maxPrice", strMaxPrice)
                    filterIntent.putExtra("minPrice", strMinPrice)
                    filterIntent.putExtra("strPriceRange", strRange)
                    filterIntent.putExtra("isFrom", isFrom)
                    startActivityForResult(filterIntent, requestCodeFilter)
                }
            }
        })
    }

    /**
     * Description: To call productList API
     */
    private fun getProductList() {

        // After a filter change, the adapter is rebuilt on the same list before reloading.
        if (isFromFilter) {
            setRecyclerView()
        }
        // Cancels any in-flight request, whether page 1 or a next page, so its response cannot
        // land after this reload; paging then restarts from page 1.
        disposable?.dispose()
        TOTAL_PAGES = 10
        page = 1
        currentPage = 1
        isPageLoading = false
        isLastPage = false
        // With no connection, no request is made, no message is shown and the current list stays
        // as it is; only a running refresh indicator is stopped.
        if (NetworkUtil.getConnectivityStatus(mActivity) != 0) {
            showProgressDialog(mActivity)
            disposable?.let { disposables.add(it) }
            // Attribute, category and brand filter ids go in the body. Language, page, page size,
            // sort, the argument-based listing parameters, user id and country currency are
            // appended to the URL path.
            val productListRequestModel = ProductListRequestModel(strAttributesIds, categoryID, brandID)
            disposable = Global.getApiService().getProductList(
                "get-products?lang=" + Global.getLanguage(mActivity) + "&page=" + page + "&perPage=" + per_page + "&sort=" +
                        sortId + Global.checkProductListingParams(shopID, strDefaultCategoryID, strDefaultBrandID, isFeatured, isBestSeller, inSale,"",strRange,"","","",inStock) + "&userId=" + Global.getUserID(
                    mActivity
                ) + Global.getCountryCurrencyForUrl(mActivity), productListRequestModel
            )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { responseModel: ProductListResponseModel? ->
                        hideProgressDialog()
                        // A null response or a status other than 1 leaves the current list
                        // untouched and shows a snackbar. A status of 1 always replaces the list,
                        // even when it comes back empty.
                        if (responseModel != null) {
                            if (responseModel.status == 1) {
                                // Drops any loading footer before the list is cleared and rebuilt.
                                removeFooter()
                                requireView().findViewById<LinearLayout>(R.id.linMainHolder).visibility = View.VISIBLE
                                arrListProducts.clear()
                                strBackground = responseModel.data?.background ?:""
                                if (responseModel.data?.products != null && responseModel.data?.products?.isNotEmpty() == true) {
                                    requireView().findViewById<LinearLayout>(R.id.linNoData).visibility = View.GONE
                                    requireView().findViewById<RecyclerView>(R.id.rvProductList).visibility = View.VISIBLE
                                    requireView().findViewById<LinearLayout>(R.id.linSortFilter).visibility = View.VISIBLE
                                    // Inserts the banner row, built from the shop id, name and
                                    // background, and then a row with id 0, ahead of the products;
                                    // these two rows are why products start at index 2.
                                    // shopID.toInt() throws if shopID is not an integer.
                                    arrListProducts.add(ProductListDataModel(shopID.toInt(),strShopName,null,null,null,null,strBackground))
                                    arrListProducts.add(
                                        ProductListDataModel(0)
                                    )
                                    arrListProducts.addAll(responseModel.data!!.products!!)
                                    // Filter groups are taken from the response only while the
                                    // current list is empty, so selections held in
                                    // arrListFilterData survive reloads.
                                    if (arrListFilterData != null && arrListFilterData?.isEmpty() == true) {
                                        arrListFilterData =
                                            responseModel.data!!.filter as java.util.ArrayList<ProductListingAllFilterModel>
                                    }

                                    // Passed to FilterActivity as originalMaxPrice and required
                                    // for the price entry to be added.
                                    originalMaxPrice = responseModel.data?.maxProductPrice

                                    isPageLoading = false
                                    // A footer is shown while more pages remain: TOTAL_PAGES 3 on
                                    // page 1 gives a footer. With TOTAL_PAGES 1, the list is
                                    // marked complete and paging stops.
                                    TOTAL_PAGES = responseModel.data!!.totalPages!!
                                    if (currentPage < TOTAL_PAGES) {
                                        loadFooter()
                                    } else {
                                        isLastPage = true
                                        adapterProductListing?.notifyDataSetChanged()
                                    }
                                    isPageLoading = false

                                } else {
                                    // On an empty result after filtering, the sort/filter bar
                                    // stays visible so the filters can be changed; without a
                                    // filter, the bar is hidden as well.
                                    when {
                                        isFromFilter -> {
                                            requireView().findViewById<LinearLayout>(R.id.linNoData).visibility = View.VISIBLE
                                            requireView().findViewById<LinearLayout>(R.id.linSortFilter).visibility = View.VISIBLE
                                            requireView().findViewById<RecyclerView>(R.id.rvProductList).visibility = View.GONE
                                        }
                                        else -> {
                                            requireView().findViewById<LinearLayout>(R.id.linNoData).visibility = View.VISIBLE
                                            requireView().findViewById<LinearLayout>(R.id.linSortFilter).visibility = View.GONE
                                            requireView().findViewById<RecyclerView>(R.id.rvProductList).visibility = View.GONE
                                        }
                                    }
                                }
                                // Runs for every status-1 result, covering both the rebuilt list
                                // and the emptied one.
                                adapterProductListing?.notifyDataSetChanged()
                            } else {
                                Global.showSnackBar(mActivity, responseModel.message ?:  "", requireView().findViewById<LinearLayout>(R.id.linMainHolder))
                            }
                        } else {
                            Global.showSnackBar(mActivity, resources.getString(R.string.error), requireView().findViewById<LinearLayout>(R.id.linMainHolder))
                        }
                    },
                    { error: Throwable ->
                        println("ERROR ::: PRODUCT LIST ::: " + error.localizedMessage)
                        hideProgressDialog()
                        Global.showSnackBar(mActivity, resources.getString(R.string.error), requireView().findViewById<LinearLayout>(R.id.linMainHolder))
                    }
                )
        } else {
            hideProgressDialog()
        }
    }

    /**
     * Description: To call productList API for pagination purpose
     */
    private fun loadNextPage() {
        // Requests the page already stepped up by the scroll listener. No dialog is shown, because
        // the footer row marks the load.
        if (NetworkUtil.getConnectivityStatus(mActivity) != 0) {
            disposable?.let { disposables.add(it) }
            val productListRequestModel = ProductListRequestModel(strAttributesIds, categoryID, brandID)
            disposable = Global.getApiService().getProductList(
                "get-products?lang=" + Global.getLanguage(mActivity) + "&userId=" + Global.getUserID(mActivity) + "&page=" + page + "&sort=" +
                        sortId + "&perPage=" + per_page + Global.checkProductListingParams(shopID, strDefaultCategoryID, strDefaultBrandID, isFeatured,
                    isBestSeller,inSale,"",strRange,"","","",inStock) + Global.getCountryCurrencyForUrl(mActivity),
                        productListRequestModel
            )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { responseModel: ProductListResponseModel? ->
                        if (responseModel != null) {
                            if (responseModel.status == 1) {
                                // An empty page ends paging. A status other than 1 steps the page
                                // back so a later scroll requests it again.
                                if (responseModel.data != null
                                    && responseModel.data!!.products != null
                                    && responseModel.data!!.products?.isNotEmpty() == true) {
                                    try {
                                        isPageLoading = false
                                        removeFooter()
                                        // Unlike page 1, the last page is detected by equality:
                                        // currentPage 3 with TOTAL_PAGES 3 stops paging, while
                                        // currentPage 2 keeps the footer.
                                        TOTAL_PAGES = responseModel.data!!.totalPages ?: 0
                                        // New products are appended after the existing rows, so
                                        // the banner and second row stay at the top.
                                        arrListProducts.addAll(responseModel.data!!.products!!)

                                        if (currentPage != TOTAL_PAGES) {
                                            loadFooter()
                                        } else {
                                            isLastPage = true
                                            adapterProductListing?.notifyDataSetChanged()
                                        }
                                        isPageLoading = false
                                    } catch (e: Exception) {
                                    }
                                } else {
                                    isPageLoading = false
                                    isLastPage = true
                                    removeFooter()
                                }
                            } else {
                                rollBackNextPage()
                            }
                        } else {
                            // A null response is handled like a failed status but also shows an
                            // error snackbar.
                            rollBackNextPage()
                            Global.showSnackBar(mActivity, resources.getString(R.string.error), requireView().findViewById<LinearLayout>(R.id.linMainHolder))

                        }
                    },
                    {
                        // Network or parse errors roll back the page step in the same way.
                        rollBackNextPage()
                        Global.showSnackBar(mActivity, resources.getString(R.string.error), requireView().findViewById<LinearLayout>(R.id.linMainHolder))
                    }
                )
        } else {
            // With no connection, the page step is undone silently, so scrolling again retries the
            // same page.
            rollBackNextPage()
        }
    }

    /**
     * Description: To step the page counters back after a failed next page, so a later scroll requests it again
     */
    private fun rollBackNextPage() {
        // For example, a scroll on page 2 sets page and currentPage to 3; a failure returns both
        // to 2 and clears isPageLoading, so the next qualifying scroll requests page 3 again.
        isPageLoading = false
        currentPage--
        page--
    }

    /**
     * Description: To load footer for the pagination data
     */
    private fun loadFooter() {
        // The adapter adds or removes the footer row itself; these helpers only skip the call when
        // no adapter exists.
        if (adapterProductListing != null && adapterProductListing != null) {
            adapterProductListing!!.addLoadingFooter()
        }
    }

    /**
     * Description: To remove footer after success of the pagination
     */
    private fun removeFooter() {
        if (adapterProductListing != null && adapterProductListing != null) {
            adapterProductListing!!.removeLoadingFooter()
        }
    }

    /**
     * Description: To show Sort options
     */
    private fun sortDialog() {
        // The sheet works on its own selectedSortId. The list is reloaded only from the apply
        // button, which copies that value into sortId and calls getProductList.
        val view = LayoutInflater.from(mActivity).inflate(R.layout.layout_sort_dialog, null)
        val dialog = BottomSheetDialog(mActivity)
        dialog.setContentView(view)
        dialog.setCanceledOnTouchOutside(true)
        dialog.setCancelable(true)
        // Starts from the current sort, so applying without a tap keeps it.
        selectedSortId = sortId

        view.findViewById<TextView>(R.id.txtSortBy).typeface = Global.fontBold
        view.findViewById<TextView>(R.id.txtPriceLowHigh).typeface = Global.fontRegular
        view.findViewById<TextView>(R.id.txtPriceHighLow).typeface = Global.fontRegular
        view.findViewById<TextView>(R.id.txtRecommended).typeface = Global.fontRegular
        view.findViewById<TextView>(R.id.txtCustomerRating).typeface = Global.fontRegular
        view.findViewById<TextView>(R.id.txtSortFilter).typeface = Global.fontButton


        // Each row sets its sort id and marks itself: its tick is shown and its text set to
        // medium, while the other three ticks are hidden and their texts set to regular. The price
        // low-high, price high-low, recommended and customer rating rows set ids 1 to 4 in that
        // order.
        view.findViewById<RelativeLayout>(R.id.relPriceLowHigh).setOnClickListener {
            selectedSortId = 1
            handleSortTickImage(view.findViewById(R.id.imgPriceLowHigh), view.findViewById(R.id.imgPriceHighLow), view.findViewById(R.id.imgRecommended), view.findViewById(R.id.imgCustomerRating))
            handleSortText(view.findViewById(R.id.txtPriceLowHigh), view.findViewById(R.id.txtPriceHighLow), view.findViewById(R.id.txtRecommended), view.findViewById(R.id.txtCustomerRating))
        }

        view.findViewById<RelativeLayout>(R.id.relPriceHighLow).setOnClickListener {
            selectedSortId = 2
            handleSortTickImage(view.findViewById(R.id.imgPriceHighLow), view.findViewById(R.id.imgPriceLowHigh), view.findViewById(R.id.imgRecommended), view.findViewById(R.id.imgCustomerRating))
            handleSortText(view.findViewById(R.id.txtPriceHighLow), view.findViewById(R.id.txtPriceLowHigh), view.findViewById(R.id.txtRecommended), view.findViewById(R.id.txtCustomerRating))

        }


        view.findViewById<RelativeLayout>(R.id.relRecommended).setOnClickListener {
            selectedSortId = 3
            handleSortTickImage(view.findViewById(R.id.imgRecommended), view.findViewById(R.id.imgPriceLowHigh), view.findViewById(R.id.imgPriceHighLow), view.findViewById(R.id.imgCustomerRating))
            handleSortText(view.findViewById(R.id.txtRecommended), view.findViewById(R.id.txtPriceLowHigh), view.findViewById(R.id.txtPriceHighLow), view.findViewById(R.id.txtCustomerRating))
        }
        view.findViewById<RelativeLayout>(R.id.relCustomerRating).setOnClickListener {
            selectedSortId = 4
            handleSortTickImage(view.findViewById(R.id.imgCustomerRating), view.findViewById(R.id.imgPriceLowHigh), view.findViewById(R.id.imgPriceHighLow), view.findViewById(R.id.imgRecommended))
            handleSortText(view.findViewById(R.id.txtCustomerRating), view.findViewById(R.id.txtPriceLowHigh), view.findViewById(R.id.txtPriceHighLow), view.findViewById(R.id.txtRecommended))
        }
        view.findViewById<TextView>(R.id.txtSortFilter).setOnClickListener {
            dialog.dismiss()
            sortId = selectedSortId
            getProductList()
        }
        dialog.show()
        (view.parent as View).setBackgroundColor(resources.getColor(android.R.color.transparent))

        // Marks the current sort when the sheet opens; sortId 0, the default, matches no case, so
        // no row is marked.
        when (sortId) {
            1 -> {
                handleSortTickImage(view.findViewById(R.id.imgPriceLowHigh), view.findViewById(R.id.imgPriceHighLow), view.findViewById(R.id.imgRecommended), view.findViewById(R.id.imgCustomerRating))
                handleSortText(view.findViewById(R.id.txtPriceLowHigh), view.findViewById(R.id.txtPriceHighLow), view.findViewById(R.id.txtRecommended), view.findViewById(R.id.txtCustomerRating))
            }
            2 -> {
                handleSortTickImage(view.findViewById(R.id.imgPriceHighLow), view.findViewById(R.id.imgPriceLowHigh), view.findViewById(R.id.imgRecommended), view.findViewById(R.id.imgCustomerRating))
                handleSortText(view.findViewById(R.id.txtPriceHighLow), view.findViewById(R.id.txtPriceLowHigh), view.findViewById(R.id.txtRecommended), view.findViewById(R.id.txtCustomerRating))
            }
            3 -> {

                handleSortTickImage(view.findViewById(R.id.imgRecommended), view.findViewById(R.id.imgPriceLowHigh), view.findViewById(R.id.imgPriceHighLow), view.findViewById(R.id.imgCustomerRating))
                handleSortText(view.findViewById(R.id.txtRecommended), view.findViewById(R.id.txtPriceLowHigh), view.findViewById(R.id.txtPriceHighLow), view.findViewById(R.id.txtCustomerRating))
            }

            4 -> {

                handleSortTickImage(view.findViewById(R.id.imgCustomerRating), view.findViewById(R.id.imgPriceLowHigh), view.findViewById(R.id.imgPriceHighLow), view.findViewById(R.id.imgRecommended))
                handleSortText(view.findViewById(R.id.txtCustomerRating), view.findViewById(R.id.txtPriceLowHigh), view.findViewById(R.id.txtPriceHighLow), view.findViewById(R.id.txtRecommended))
            }

        }
    }

    /**
     * The first argument is the selected row's tick, which is shown; the other three are hidden,
     * so callers pass the selected one first.
     */
    private fun handleSortTickImage(img1: ImageView, img2: ImageView, img3: ImageView, img4: ImageView) {
        img1.visibility = View.VISIBLE
        img2.visibility = View.GONE
        img3.visibility = View.GONE
        img4.visibility = View.GONE
    }

    /**
     * Same order as handleSortTickImage: the first text gets the medium font and the rest get
     * regular.
     */
    private fun handleSortText(txt1: TextView, txt2: TextView, txt3: TextView, txt4: TextView) {
        txt1.typeface = Global.fontMedium
        txt2.typeface = Global.fontRegular
        txt3.typeface = Global.fontRegular
        txt4.typeface = Global.fontRegular
    }

    /**
     * Description: To go to LOGIN PAGE
     */
    private fun goToLoginPage() {
        // Opened for a result; on RESULT_OK, onActivityResult shows the returned msgToShow.
        val intent = Intent(mActivity, LoginActivity::class.java)
        intent.putExtra("isFromAccount", "yes")
        startActivityForResult(intent, LOGIN_REQUEST_CODE)
    }

    /**
     * Shows the loading dialog, then lets Global perform the add or remove. On success, the flags
     * on every row are recomputed from the local wishlist table instead of toggling the one row.
     */
    private fun addOrRemoveWishList(id: Int,brand_name:String,product_name:String,product_price:String,isAdd: Boolean) {
        showProgressDialog(mActivity)
        Global.addOrRemoveWishlist(mActivity,isAdd,id,brand_name,product_name,product_price,requireView().findViewById<LinearLayout>(R.id.linMainHolder), object :AddRemoveInterface{
            override fun onSuccess(result: WishlistResponseModel?) {
                hideProgressDialog()
                updateProductList()
            }

            override fun onFail() {
                hideProgressDialog()
            }

        })
    }
    /**
     * Each row is reset to 0, then set to 1 if any stored wishlist productID matches its id as
     * text; stored ids 5 and 8 mark only the row with id 8. An empty or missing table clears every
     * flag. The loop compares all rows, inserted rows included, with all stored items.
     */
    private fun updateProductList() {
        val wishlistProducts = productsDBHelper?.allWishlistProducts
        if (wishlistProducts != null && wishlistProducts.isNotEmpty()) {
            for (i in 0 until arrListProducts.size) {
                arrListProducts[i].itemInWishlist = 0
                for (k in wishlistProducts.indices) {
                    if (wishlistProducts[k].productID.toString() == arrListProducts[i].id.toString()) {
                        arrListProducts[i].itemInWishlist = 1
                    }
                }
            }
        } else {
            for (j in 0 until arrListProducts.size) {
                arrListProducts[j].itemInWishlist = 0
            }
        }
        adapterProductListing?.notifyDataSetChanged()
    }

    /**
     * Resyncs wishlist flags with the local table each time the fragment resumes.
     */
    override fun onResume() {
        super.onResume()
        updateProductList()
    }

    /**
     * Each time the fragment is shown, the previous state is dropped and the listing reloads for
     * the current arguments. The main holder stays hidden until a successful page-1 response makes
     * it visible.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if(!hidden){
            requireView().findViewById<LinearLayout>(R.id.linMainHolder).visibility = View.GONE
            originalMaxPrice = "0.0"
            strMaxPrice = "0.0"
            strMinPrice = "0.0"
            strRange = ""
            isPricePresent = false
            isInSalePresent = false
            isInStockPresent = false
            val bundle = arguments
            // Each argument is read the same way: a missing key, a null value and an empty value
            // all become an empty string.
            strDefaultCategoryID =  if(bundle != null && bundle.containsKey("categoryID")){
                val catId = bundle.getString("categoryID")
                if(catId.isNullOrEmpty()) ""; else catId

            }else{
                ""
            }
            strDefaultBrandID =  if(bundle != null && bundle.containsKey("brandID")){
                val brandId = bundle.getString("brandID")
                if(brandId.isNullOrEmpty()) ""; else brandId
            }else{
                ""
            }
            shopID =  if(bundle != null && bundle.containsKey("shopID")){
                val shopId = bundle.getString("shopID")
                if(shopId.isNullOrEmpty()) ""; else shopId

            }else{
                ""
            }
            isFrom =  if(bundle != null && bundle.containsKey("isFrom")){
                val from = bundle.getString("isFrom")
                if(from.isNullOrEmpty()) ""; else from
            }else{
                ""
            }

            inSale =  if(bundle != null && bundle.containsKey("inSale")){
                val inSaleStatus = bundle.getString("inSale")
                if(inSaleStatus.isNullOrEmpty()) ""; else inSaleStatus
            }else{
                ""
            }
            inStock =  if(bundle != null && bundle.containsKey("inStock")){
                val inStockStatus = bundle.getString("inStock")
                if(inStockStatus.isNullOrEmpty()) ""; else inStockStatus
            }else{
                ""
            }
            // The shop name comes from the "name" argument and goes into the banner row.
            strShopName =  if(bundle != null && bundle.containsKey("name")){
                val inStockStatus = bundle.getString("name")
                if(inStockStatus.isNullOrEmpty()) ""; else inStockStatus
            }else{
                ""
            }


            isFeatured =  if(bundle != null && bundle.containsKey("isFeatured")){
                val featured = bundle.getString("isFeatured")
                if(featured.isNullOrEmpty()) ""; else featured
            }else{
                ""
            }
            isBestSeller =  if(bundle != null && bundle.containsKey("isBestSeller")){
                val bestSeller = bundle.getString("isBestSeller")
                if(bestSeller.isNullOrEmpty()) ""; else bestSeller
            }else{
                ""
            }
            // Sort, filter selections and the refresh flag are cleared, the filter groups and
            // products are emptied, and a new adapter is set before page 1 is requested.
            sortId = 0
            strAttributesIds = ""
            isFromFilter = false
            brandID = ""
            categoryID = ""
            isFromRefresh = false
            // Emptying arrListFilterData lets the next response refill it.
            arrListFilterData?.clear()
            arrListProducts.clear()
            adapterProductListing?.notifyDataSetChanged()
            setRecyclerView()
            getProductList()
        }
    }

    /**
     * Handles two results: a successful login shows its message, and a filter result whose
     * applyFilter is "yes" rebuilds the filter ids and reloads.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == LOGIN_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            if(data != null) {
                val msg  = data.extras?.getString("msgToShow").toString()
                Global.showSnackBar(mActivity, msg, requireView().findViewById<LinearLayout>(R.id.linMainHolder))
            }
        }else{
            if(requestCode == requestCodeFilter && data != null && data.hasExtra("applyFilter")){
                if(data.extras?.getString("applyFilter") == "yes" && data.hasExtra("applyFilter")){
                    strMinPrice = data.extras?.getString("minPrice").toString()
                    strMaxPrice = data.extras?.getString("maxPrice").toString()
                    originalMaxPrice = data.extras?.getString("originalMaxPrice").toString()
                    strRange = data.extras?.getString("priceRange").toString()
                    // The filter groups come back with their selections; if the extra cannot be
                    // read as that list, arrListFilterData becomes null.
                    arrListFilterData = data.getSerializableExtra("filterData") as? java.util.ArrayList<ProductListingAllFilterModel>
                    // A positive noFilterApplied rebuilds every filter id from scratch. Otherwise,
                    // all filter ids and the sale and stock flags are cleared before reloading.
                    if(data.extras?.getInt("noFilterApplied") ?: 0 > 0){
                        isFromFilter = true
                        val attributes = JsonObject()
                        strAttributesIds = ""
                        categoryID = ""
                        brandID = ""
                        val mLength = arrListFilterData?.size ?: 0
                        // Groups are matched by filterType, ignoring case. Categories and brands
                        // collect their selected value ids, sale and stock set their flag to "1"
                        // or empty, and any other type adds its selected ids to strAttributesIds.
                        for (i in 0 until mLength) {
                            when (arrListFilterData?.get(i)?.filterType.toString().lowercase(Locale.getDefault())) {
                                "categories" -> {
                                    val size = arrListFilterData?.get(i)?.filterValues?.size ?: 0
                                    for (j in 0 until size) {
                                        val subFilterModel = arrListFilterData?.get(i)?.filterValues?.get(j)
                                        if (subFilterModel != null && subFilterModel.isSelected) {
                                            categoryID += "," + subFilterModel.id.toString()
                                        }
                                    }
                                }
                                "brands" -> {
                                    val size = arrListFilterData?.get(i)?.filterValues?.size ?: 0
                                    for (j in 0 until size) {
                                        val subFilterModel = arrListFilterData?.get(i)?.filterValues?.get(j)
                                        if (subFilterModel != null && subFilterModel.isSelected) {
                                            brandID += "," + subFilterModel.id.toString()
                                        }
                                    }
                                }
                                "sale" -> {
                                    if (arrListFilterData?.get(i)?.inSaleChecked == true) {
                                        inSale = "1"
                                    } else {
                                        inSale = ""
                                    }
                                }
                                "stock" -> {
                                    if (arrListFilterData?.get(i)?.inStockChecked == true) {
                                        inStock = "1"
                                    } else {
                                        inStock = ""
                                    }
                                }
                                else -> {
                                    val size = arrListFilterData?.get(i)?.filterValues?.size ?: 0
                                    for (j in 0 until size) {
                                        val subFilterModel = arrListFilterData?.get(i)?.filterValues?.get(j)
                                        if (subFilterModel != null && subFilterModel.isSelected) {
                                            strAttributesIds += "," + subFilterModel.id.toString()
                                        }
                                    }
                                }
                            }
                        }
                        jsonAttributes = attributes
                        // Each id was added with a leading comma, so the first character is
                        // dropped: selected ids 4 and 9 give ",4,9" and then "4,9".
                        if (categoryID.isNotEmpty()) categoryID = categoryID.substring(1)
                        if (strAttributesIds.isNotEmpty()) strAttributesIds = strAttributesIds.substring(1)
                        if (brandID.isNotEmpty()) brandID = brandID.substring(1)
                        getProductList()
                    }else{
                        isFromFilter = false
                        strAttributesIds = ""
                        categoryID = ""
                        brandID = ""
                        inSale = ""
                        inStock = ""
                        getProductList()
                    }
                }
            }
        }
    }


    /**
     * Description: To show progress dialog
     */
    private fun showProgressDialog(activity: Activity) {
        // No dialog is shown during a swipe refresh, and an existing dialog is left as is, so at
        // most one exists at a time.
        if (!isFromRefresh) {
            if (progressDialog == null) {
                val itemView = activity.layoutInflater.inflate(R.layout.dialog_loading_bottom_bar, null)
                progressDialog = Dialog(activity, R.style.MyTheme)
                progressDialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
                progressDialog?.setContentView(itemView)
                progressDialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                if (progressDialog != null && !progressDialog?.isShowing!!) {
                    progressDialog?.show()
                    progressDialog?.setCancelable(false)
                    progressDialog?.setCanceledOnTouchOutside(false)
                }
            }
        }
    }

    /**
     * Description: To hide progress dialog
     */
    private fun hideProgressDialog() {
        // Stops the swipe indicator only for a refresh started by the pull, then clears the flag
        // so later loads show the dialog again.
        if (requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayoutList) != null
            && isFromRefresh){

                requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayoutList).isRefreshing = false
                isFromRefresh = false

        }
        // Dropping the reference lets the next showProgressDialog build a new dialog.
        if (progressDialog != null && progressDialog?.isShowing!!) {
            progressDialog!!.dismiss()
            progressDialog = null
        }

    }

    override fun onClickEvent(type: String, positions: Int) {

    }

    override fun onDestroy() {
        super.onDestroy()
        // disposable holds the most recently started request and disposables the earlier ones.
        // Disposing them stops their callbacks from running after destroy.
        if (disposable != null && !disposable!!.isDisposed) {
            disposable!!.dispose()
        }
        disposables.dispose()
        // Dismisses a dialog left open by a pending request.
        progressDialog?.dismiss()
    }
}

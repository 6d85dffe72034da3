/*
 * Shows a paged two-column grid of products fetched from the product API, with sorting, filtering,
 * pull-to-refresh and wishlist toggling. Each time the fragment is shown, onHiddenChanged reads
 * listing options from its arguments, resets sort and filter state, rebuilds the RecyclerView and
 * calls getProductList for page 1. Scrolling near the end calls loadNextPage, which appends pages
 * until the page count from the response is reached. The two loaders share page, currentPage,
 * isPageLoading, isLastPage and TOTAL_PAGES, and rollBackNextPage undoes a page step that produced
 * nothing. The sort bottom sheet and the FilterActivity result change query fields and restart
 * from page 1, while wishlist changes are re-read from DBHelper to mark items.
 */
package com.lanrevan.myathath.product_listing.fragment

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
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.gson.JsonObject
import com.lanrevan.myathath.R
import com.lanrevan.myathath.db.DBHelper
import com.lanrevan.myathath.helper.Global
import com.lanrevan.myathath.helper.HidingScrollListener
import com.lanrevan.myathath.helper.NetworkUtil
import com.lanrevan.myathath.home.activity.HomeActivity
import com.lanrevan.myathath.login.activity.LoginActivity
import com.lanrevan.myathath.my_wishlist.interfaces.AddRemoveInterface
import com.lanrevan.myathath.my_wishlist.model.WishlistResponseModel
import com.lanrevan.myathath.product_details.model.ProductListRequestModel
import com.lanrevan.myathath.product_listing.activity.FilterActivity
import com.lanrevan.myathath.product_listing.adapter.ProductListingAdapter
import com.lanrevan.myathath.product_listing.interfaces.ProductListingInterface
import com.lanrevan.myathath.product_listing.model.ProductListDataModel
import com.lanrevan.myathath.product_listing.model.ProductListResponseModel
import com.lanrevan.myathath.product_listing.model.ProductListingAllFilterModel
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.fragment_product_listing.view.*
import kotlinx.android.synthetic.main.layout_sort_dialog.view.*

class ProductListingFragment : Fragment() {

    // The span lookup compares these codes with adapterProductListing.getItemViewType, so banner,
    // header and loading rows take the full width only while these values agree with the ones the
    // adapter returns.
    private var TYPE_BANNER = 0
    private val TYPE_HEADER = 1
    private val LOADING = 2
    private val ITEM = 3
    private var adapterProductListing: ProductListingAdapter? = null
    // Cleared and refilled in place rather than replaced, because setRecyclerView hands this same
    // list object to every new adapter it builds.
    private var arrListProducts = ArrayList<ProductListDataModel>(0)
    // Filter groups sent to and returned from FilterActivity. They are taken from a first-page
    // response only while the list is empty, and the sale, stock and price groups are appended
    // once before the filter screen opens.
    private var arrListFilterData: ArrayList<ProductListingAllFilterModel?>? = ArrayList()
    // Set to 10 when a first-page load starts and overwritten by the totalPages value of each
    // successful response.
    private var TOTAL_PAGES = 1
    // page goes into the request URL, while currentPage is compared with TOTAL_PAGES. Both advance
    // together on scroll and step back together in rollBackNextPage, so they stay equal.
    private var page = 1
    // Number of products asked for per request, sent as perPage.
    private var per_page = 20
    private var currentPage = 1
    // Latest request subscription. getProductList disposes it before a new first-page request,
    // loadNextPage overwrites it, and onDestroy disposes it.
    private var disposable: Disposable? = null
    // Non-null only while a loading dialog exists: showProgressDialog creates it and
    // hideProgressDialog dismisses it and sets it back to null.
    private var progressDialog: Dialog? = null
    // categoryID, strAttributesIds and brandID hold comma-joined ids built from filter selections
    // and are sent in the request body, while the strDefault values below come from arguments and
    // go into the URL.
    private var categoryID = ""
    private var strAttributesIds = ""
    private var strDefaultCategoryID = ""
    private var navbarPatternImage = ""
    private var backgroundPatternImage = ""
    private var shopID = ""
    private var isFrom = ""
    private var excludeRunning = ""
    private var inSale = ""
    private var inStock = ""
    private var isNew = ""
    private var isFeatured = ""
    private var isBestSeller = ""
    private var strDefaultBrandID = ""
    // Minimum and maximum price as strings returned by FilterActivity; onHiddenChanged resets both
    // to "0.0".
    private var strMinPrice = "0.0"
    private var strRange = ""
    private var tagId = ""
    private var searchTerm = ""
    private var strMaxPrice = "0.0"
    // Taken from the maxProductPrice of a successful first page; the price group is added to the
    // filter list only while this is non-null and non-empty.
    private var originalMaxPrice: String? = "0.0"
    private var brandID = ""
    private lateinit var layoutManager: GridLayoutManager
    private lateinit var mActivity: HomeActivity
    // Identifies the FilterActivity result in onActivityResult.
    private val requestCodeFilter = 7
    private var jsonAttributes = JsonObject()
    // True after filter selections are applied: getProductList then rebuilds the RecyclerView, and
    // an empty result keeps the sort and filter bar visible.
    private var isFromFilter = false
    // True while a pull-to-refresh is running, so showProgressDialog skips the dialog and
    // hideProgressDialog stops the refresh spinner instead.
    private var isFromRefresh = false
    // sortId is sent in the URL: 0 when nothing is chosen, 1 to 4 for the four options in
    // sortDialog. selectedSortId holds the choice in the open sheet until it is applied.
    private var sortId = 0
    private var selectedSortId = 0
    // isPageLoading and isLastPage block the scroll listener: one while a next page is in flight,
    // the other once the last page has arrived.
    private var isPageLoading = false
    private var isLastPage = false
    // Request code for the login screen; after login, onResume re-reads the wishlist to mark
    // items.
    private val LOGIN_REQUEST_CODE = 100
    private var productDbHelper: DBHelper? = null
    // Read from arguments and passed unchanged to loadProductDetailsFragment.
    private var lastTab = 0
    // Each flag stops its synthetic group from being appended to arrListFilterData again;
    // onHiddenChanged sets all three back to false.
    private var isInSalePresent = false
    private var isInStockPresent = false
    private var isPricePresent = false
    private var isHideBrandFilter = false

    // Only wires up views and listeners; the first product request comes from onHiddenChanged, a
    // refresh, a sort or a filter result.
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initializeFields()
        setFonts()
        onClickListeners()
    }

    //************** METHOD TO INFLATE LAYOUT **************//
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_product_listing, container, false)
    }

    //************** METHOD TO INITIALIZE FIELDS  **************//
    private fun initializeFields() {
        // The cast requires the host to be HomeActivity; any other host throws ClassCastException
        // here.
        mActivity = activity as HomeActivity
        productDbHelper = DBHelper(mActivity)
        // isFromRefresh is set before getProductList so the loader uses the swipe spinner rather
        // than the modal dialog, and hideProgressDialog later clears both.
        requireView().swipeRefreshLayout.setOnRefreshListener(object :
            SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                isFromRefresh = true
                requireView().swipeRefreshLayout.isRefreshing = true
                getProductList()
            }
        })

        // Texts for the empty state shown when a first-page response has no products.
        requireView().txtNoDataTitle.text = resources.getString(R.string.empty_title_product)
        requireView().txtNoDataSubtitle.text = resources.getString(R.string.empty_subtitle_product)
        requireView().txtGotoButton.text = resources.getString(R.string.go_back)
        setRecyclerView()
    }

    //************** METHOD TO SET RECYCLERVIEW  **************//
    private fun setRecyclerView() {
        // Two columns: product cells take one span each, and every other row type takes both.
        layoutManager = GridLayoutManager(mActivity, 2)
        adapterProductListing = ProductListingAdapter(
            arrListProducts,
            mActivity,
            requireView().relMainHolder,
            productListInterface
        )
        // With stable ids, RecyclerView matches rows across notifyDataSetChanged by the adapter's
        // getItemId values.
        adapterProductListing?.setHasStableIds(true)
        // Example: a product row (type ITEM, 3) gets span 1, so two products sit side by side; a
        // banner, header or loading row gets 2 and fills the row, and any unknown type also falls
        // back to 2.
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                return when (adapterProductListing?.getItemViewType(position)) {
                    TYPE_BANNER -> 2
                    TYPE_HEADER -> 2
                    LOADING -> 2
                    else -> if (adapterProductListing?.getItemViewType(position) == ITEM) 1 else 2
                }
            }
        }
        // With caching off, every layout pass asks getSpanSize again, because positions change
        // type when the loading footer is added or removed.
        layoutManager.spanSizeLookup.isSpanIndexCacheEnabled = false
        requireView().rvProductListing.layoutManager = layoutManager
        requireView().rvProductListing.adapter = adapterProductListing
        // Turning off clipping lets rows draw into the RecyclerView's padding while scrolling.
        requireView().rvProductListing.clipToPadding = false
        requireView().rvProductListing.clipChildren = false
    }

    //************** METHOD TO SET FONTS **************//
    private fun setFonts() {
        requireView().txtNoDataTitle.typeface = Global.fontSemiBold
        requireView().txtNoDataSubtitle.typeface = Global.fontRegular
        requireView().txtGotoButton.typeface = Global.fontButton
        requireView().txtSort.typeface = Global.fontMedium
        requireView().txtFilter.typeface = Global.fontMedium
    }

    //************** METHOD TO SET CLICK LISTENERS **************//
    private fun onClickListeners() {
        // Handles two jobs per scroll event: enabling pull-to-refresh only at the top, and
        // starting the next page near the bottom.
        requireView().rvProductListing.addOnScrollListener(object : HidingScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Example: 20 products plus the footer give totalItemCount 21; with 6 children
                // laid out and the first visible at 15, 6 + 15 = 21 reaches the end and a load
                // starts.
                val visibleItemCount = layoutManager.childCount
                val totalItemCount = layoutManager.itemCount
                val firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition()
                val compVisibleItemPosition =
                    layoutManager.findFirstCompletelyVisibleItemPosition()

                // Refresh is possible only while the first row is fully visible, so a downward
                // drag in the middle of the list scrolls instead; leaving the top also stops any
                // running spinner.
                if (compVisibleItemPosition == 0) {
                    requireView().swipeRefreshLayout.isEnabled = true
                } else {
                    requireView().swipeRefreshLayout.isEnabled = false
                    requireView().swipeRefreshLayout.isRefreshing = false
                }


                // Both flags must be false: one request at a time, and none once the last page has
                // arrived.
                if (!isPageLoading && !isLastPage) {
                    if (visibleItemCount + firstVisibleItemPosition >= totalItemCount && firstVisibleItemPosition >= 0) {
                        // Set before the request so later scroll events don't start a second load
                        // for the same page. The success path with products, or a failed or
                        // skipped request, clears it again.
                        // A successful page with no products leaves it true, so no further pages
                        // are requested.
                        isPageLoading = true
                        // loadNextPage builds its URL from page, so both counters advance first;
                        // rollBackNextPage moves both back if the page yields nothing.
                        currentPage += 1
                        page += 1
                        loadNextPage()
                    }
                }
            }

            // The hide and show callbacks of HidingScrollListener do nothing on this screen.
            override fun onHide() {
            }

            override fun onShow() {
            }
        })

        // Opens the sort sheet; a new order is used only after its apply button is pressed.
        requireView().linSort.setOnClickListener {
            sortDialog()
        }

        // Does nothing until a first-page response has filled the filter groups, or when the list
        // is null or empty.
        requireView().linFilter.setOnClickListener {
            if (!arrListFilterData.isNullOrEmpty()) {
                val intent = Intent(mActivity, FilterActivity::class.java)
                // The group types "sale" and "stock" match the branches in onActivityResult that
                // set inSale and inStock; the flags stop a second copy being appended when the
                // screen is reopened.
                if (!isInSalePresent) {
                    isInSalePresent = true
                    arrListFilterData?.add(
                        ProductListingAllFilterModel(
                            resources.getString(R.string.sale_filter),
                            "sale",
                            "",
                            false,
                            "",
                            filterValues = arrayListOf()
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
                            filterValues = arrayListOf()
                        )
                    )
                }
                if (!isPricePresent) {
                    // The price group needs a maximum price; "0.0" counts as non-empty, so it is
                    // added even before a real price arrives.
                    if (!originalMaxPrice.isNullOrEmpty()) {
                        isPricePresent = true
                        arrListFilterData?.add(
                            ProductListingAllFilterModel(
                                resources.getString(R.string.price_range),
                                "price",
                                "",
                                false,
                                filterValues = arrayListOf()
                            )
                        )
                    }
                }
                // FilterActivity sends the edited list back under the same key, and
                // onActivityResult reads it from there.
                intent.putExtra("filterData", arrListFilterData)
                intent.putExtra("originalMaxPrice", originalMaxPrice)
                intent.putExtra("maxPrice", strMaxPrice)
                intent.putExtra("isFrom", isFrom)
                intent.putExtra("strPriceRange", strRange)
                intent.putExtra("minPrice", strMinPrice)
                // Started from the fragment, so the result reaches this fragment's
                // onActivityResult with requestCodeFilter.
                startActivityForResult(intent, requestCodeFilter)
            }
        }

        // The empty-state button returns to the previous screen.
        requireView().txtGotoButton.setOnClickListener {
            mActivity.onBackPressed()
        }
    }

    //************** METHOD TO CALL API **************//
    private fun getProductList() {
        // After a filter is applied a fresh adapter and layout manager are built before the list
        // reloads.
        if (isFromFilter) {
            setRecyclerView()
        }
        // Every first-page load resets paging: page and currentPage to 1, both flags false, and
        // TOTAL_PAGES to 10 until the response supplies totalPages.
        TOTAL_PAGES = 10
        page = 1
        currentPage = 1
        isPageLoading = false
        isLastPage = false
        // Disposing the previous subscription stops an older first-page or next-page response from
        // landing after this one.
        disposable?.dispose()
        // A status of 0 is treated as offline: no request is made, the list stays as it was, and
        // hideProgressDialog stops a running refresh spinner.
        if (NetworkUtil.getConnectivityStatus(mActivity) != 0) {
            showProgressDialog(mActivity)
            // The body carries the comma-joined filter ids, while the URL carries language, page,
            // page size, sort, the argument-based params from Global.checkProductListingParams,
            // the user id and the country and currency part.
            val model = ProductListRequestModel(strAttributesIds, categoryID, brandID)
            val service = Global.getApiService()
            disposable = service.getProductList(
                "get-products?lang=" + Global.getLanguage(mActivity)
                        + "&page=" + page
                        + "&perPage=" + per_page + "&sort=" + sortId.toString()+
                        Global.checkProductListingParams(
                            shopID,
                            strDefaultCategoryID,
                            strDefaultBrandID,
                            isFeatured,
                            isBestSeller,
                            inSale,
                            isNew,
                            strRange,
                            excludeRunning,
                            tagId,
                            searchTerm,
                            inStock)+
                        "&userId=" + Global.getUserID(mActivity)
                        + Global.getCountryCurrencyForUrl(
                    mActivity
                ),
                model
            ).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                    { productListResponseModel: ProductListResponseModel? ->
                        hideProgressDialog()
                        // A null body shows the generic error text; a non-null body with a status
                        // other than 1 shows the server message instead.
                        if (productListResponseModel != null) {
                            if (productListResponseModel.status != null
                                && productListResponseModel.status == 1
                            ) {
                                // The loading footer from earlier pages is removed before the list
                                // is cleared and refilled with page 1.
                                removeFooter()
                                requireView().relMainHolder.visibility = View.VISIBLE
                                // Page 1 replaces the old items instead of being appended to them.
                                arrListProducts!!.clear()
                                if (productListResponseModel.data != null
                                    && !productListResponseModel.data?.products.isNullOrEmpty()
                                ) {
                                    requireView().linNoData.visibility = View.GONE
                                    requireView().linSortFilter.visibility = View.VISIBLE
                                    if (productListResponseModel.data?.products != null) {
                                        productListResponseModel.data?.products?.let {
                                            arrListProducts.addAll(
                                                it
                                            )
                                        }
                                    }
                                    // Filter groups are taken from the response only while the
                                    // list is empty, so selections returned by FilterActivity
                                    // survive later reloads.
                                    if (arrListFilterData?.isEmpty() == true) {
                                        arrListFilterData = productListResponseModel.data?.filter as ArrayList<ProductListingAllFilterModel?>
                                    }
                                    isPageLoading = false
                                    originalMaxPrice =
                                        productListResponseModel.data?.maxProductPrice
                                    // Example: totalPages 3 with currentPage 1 adds the footer and
                                    // lets scrolling fetch page 2; totalPages 1 sets isLastPage
                                    // and scrolling stops loading.
                                    TOTAL_PAGES =
                                        productListResponseModel.data?.totalPages!!
                                    if (currentPage < TOTAL_PAGES) {
                                        loadFooter()
                                    } else {
                                        isLastPage = true
                                        adapterProductListing?.notifyDataSetChanged()
                                    }
                                    isPageLoading = false
                                } else {
                                    // An empty result after filtering keeps the sort and filter
                                    // bar so the user can change the filter; an empty result
                                    // without a filter hides the bar.
                                    if (isFromFilter) {
                                        requireView().linNoData.visibility = View.VISIBLE
                                        requireView().linSortFilter.visibility = View.VISIBLE
                                    } else {
                                        requireView().linNoData.visibility = View.VISIBLE
                                        requireView().linSortFilter.visibility = View.GONE
                                    }
                                }
                                // Refreshes the grid for both outcomes: the new products, or the
                                // cleared list behind the empty state.
                                adapterProductListing?.notifyDataSetChanged()
                            } else {
                                Global.showSnackBar(
                                    mActivity,
                                    productListResponseModel.message ?: "",
                                    requireView().relMainHolder
                                )
                            }
                        } else {
                            Global.showSnackBar(
                                mActivity,
                                resources.getString(R.string.error),
                                requireView().relMainHolder
                            )
                        }
                    },
                    { throwable: Throwable ->
                        println("ERROR ::: PRODUCT LIST ::: " + throwable.localizedMessage)
                        // Any error from the request or stream hides the loader and shows the
                        // generic error text; the list keeps its items and the paging counters
                        // keep the values reset above.
                        hideProgressDialog()
                        Global.showSnackBar(
                            mActivity,
                            resources.getString(R.string.error),
                            requireView().relMainHolder!!
                        )
                    })
        } else {
            // Without a connection only the loader state is undone.
            hideProgressDialog()
        }
    }

    //************** METHOD TO LOAD NEXT PAGE **************//
    private fun loadNextPage() {
        // Offline, the page step is undone at once so the next scroll tries the same page again.
        if (NetworkUtil.getConnectivityStatus(mActivity) != 0) {
            val model = ProductListRequestModel(strAttributesIds, categoryID, brandID)

            val service = Global.getApiService()
            // Same query as the first page, except that page has already been advanced by the
            // scroll listener.
            disposable = service.getProductList(
                "get-products?lang=" + Global.getLanguage(mActivity)
                        + "&userId=" + Global.getUserID(mActivity)
                        + "&page=" + page
                        + "&perPage=" + per_page
                        + "&sort=" + sortId.toString()+
                        Global.checkProductListingParams(
                            shopID,
                            strDefaultCategoryID,
                            strDefaultBrandID,
                            isFeatured,
                            isBestSeller,
                            inSale,
                            isNew,
                            strRange,
                            excludeRunning,
                            tagId,
                            searchTerm,
                            inStock)+
                        Global.getCountryCurrencyForUrl(mActivity),
                model
            ).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                { productListResponseModel: ProductListResponseModel? ->
                    if (productListResponseModel != null) {
                        // A response counts as usable only with status 1 and non-null data; any
                        // other status or missing data rolls the page step back.
                        if (productListResponseModel.status != null
                            && productListResponseModel.status == 1
                            && productListResponseModel.data != null
                        ) {
                            // A page with no products changes nothing and leaves isPageLoading
                            // set, as described where the flag is set.
                            if (!productListResponseModel.data?.products.isNullOrEmpty()) {
                                try {
                                    isPageLoading = false
                                    removeFooter()
                                    // A missing totalPages becomes 0.
                                    TOTAL_PAGES = productListResponseModel.data?.totalPages ?: 0
                                    // New products are appended after the ones already shown.
                                    arrListProducts!!.addAll(productListResponseModel.data?.products!!)

                                    // Example: currentPage 2 of TOTAL_PAGES 3 adds the footer
                                    // again; currentPage 3 of 3 sets isLastPage and no further
                                    // page is requested.
                                    if (currentPage != TOTAL_PAGES) {
                                        loadFooter()
                                    } else {
                                        isLastPage = true
                                        adapterProductListing?.notifyDataSetChanged()
                                    }
                                    isPageLoading = false
                                } catch (ignored: Exception) {
                                }
                            }
                        } else {
                            // Rolling back lets the same page be requested again on the next
                            // scroll.
                            rollBackNextPage()
                        }
                    } else {
                        // A null body also rolls back and shows the generic error text.
                        rollBackNextPage()
                        Global.showSnackBar(
                            mActivity,
                            resources.getString(R.string.error),
                            requireView().relMainHolder
                        )
                    }
                },
                {
                    // Any stream error rolls back and shows the generic error text, keeping the
                    // items already loaded.
                    rollBackNextPage()
                    Global.showSnackBar(
                        mActivity,
                        resources.getString(R.string.error),
                        requireView().relMainHolder!!
                    )
                })
        } else {
            // No connection: undo the page step without a request.
            rollBackNextPage()
        }
    }

    //************** METHOD TO UNDO NEXT PAGE STATE **************//
    private fun rollBackNextPage() {
        // Example: a scroll moved page from 2 to 3 and the request failed; this sets both counters
        // back to 2 and clears isPageLoading, so the next scroll asks for page 3 again.
        isPageLoading = false
        currentPage -= 1
        page -= 1
    }

    //************** METHOD TO LOAD FOOTER **************//
    private fun loadFooter() {
        // Adds the adapter's loading row at the end; the span lookup gives it the full width.
        adapterProductListing?.addLoadingFooter()
    }

    //************** METHOD TO REMOVE FOOTER **************//
    private fun removeFooter() {
        // Called before the list is replaced or extended, so the loading row is not left among the
        // products.
        adapterProductListing?.removeLoadingFooter()
    }

    //************** PRODUCT LIST INTERFACE LISTENER **************//
    private val productListInterface: ProductListingInterface =
        object : ProductListingInterface {
            // The adapter reports an action name and a position, and the position is used directly
            // as an index into arrListProducts.
            override fun onClickEvent(type: String, position: Int) {
                when (type) {
                    "openProduct" -> {
                        // Opens product details with the id turned into a string, the name or ""
                        // if it is null, the stored lastTab and false.
                        mActivity.loadProductDetailsFragment(
                            Global.intToString(
                                arrListProducts[position]?.id
                            ), arrListProducts[position]?.name ?: "", lastTab, false
                        )
                    }

                    "wishlistClick" -> {
                        // Wishlist changes require a login; otherwise the login screen opens and
                        // the item stays unchanged.
                        if (Global.isUserLoggedIn(mActivity)) {
                            // An itemInWishlist of 0 adds the product; any other value removes it.
                            if (arrListProducts[position]?.itemInWishlist == 0) {
                                addOrRemoveWishList(
                                    arrListProducts[position]?.id ?: 0,
                                    arrListProducts[position]?.brand?.name ?: "",
                                    arrListProducts[position]?.name ?: "",
                                    arrListProducts[position]?.finalPrice ?: "", true
                                )
                            } else {
                                addOrRemoveWishList(
                                    arrListProducts[position]?.id ?: 0,
                                    arrListProducts[position]?.brand?.name ?: "",
                                    arrListProducts[position]?.name ?: "",
                                    arrListProducts[position]?.finalPrice ?: "", false
                                )
                            }
                        } else {
                            goToLoginPage()
                        }
                    }
                }
            }
        }

    //************** GO TO LOGIN **************//
    private fun goToLoginPage() {
        // The extra isFromAccount = "yes" is passed to the login screen.
        val intent = Intent(mActivity, LoginActivity::class.java)
        intent.putExtra("isFromAccount", "yes")
        startActivityForResult(intent, LOGIN_REQUEST_CODE)
    }

    //************** METHOD TO ADD OR REMOVE WISHLIST **************//
    private fun addOrRemoveWishList(
        id: Int,
        brand: String,
        name: String,
        finalPrice: String,
        isAdd: Boolean
    ) {
        // The dialog is shown before the call, and both callbacks hide it again.
        showProgressDialog(mActivity)
        Global.addOrRemoveWishlist(
            mActivity,
            isAdd,
            id,
            brand,
            name,
            finalPrice,
            requireView().relMainHolder,
            object : AddRemoveInterface {
                override fun onSuccess(result: WishlistResponseModel?) {
                    hideProgressDialog()
                    // On success the marks are rebuilt from the local wishlist table instead of
                    // flipping the one item.
                    updateProductList()
                }

                override fun onFail() {
                    hideProgressDialog()
                }
            })
    }

    //************** METHOD TO UPDATE PRODUCT IN WISHLIST **************//
    private fun updateProductList() {
        // Every item is first set to 0 and then set to 1 if any wishlist row has the same id as a
        // string. Example: product id 15 and a row with productID 15 compare "15" == "15", so the
        // item is marked; an empty or null table leaves every item at 0.
        val arrListWishlistProducts = productDbHelper?.getAllWishlistProducts()
        if (!arrListWishlistProducts.isNullOrEmpty()) {
            for (i in arrListProducts.indices) {
                arrListProducts[i]?.itemInWishlist = 0
                for (j in arrListWishlistProducts.indices) {
                    if (arrListWishlistProducts[j].productID.toString() == arrListProducts[i]?.id.toString()) {
                        arrListProducts[i]?.itemInWishlist = 1
                    }
                }
            }
        } else {
            for (i in arrListProducts.indices) {
                arrListProducts[i]?.itemInWishlist = 0
            }
        }
        adapterProductListing?.notifyDataSetChanged()
    }

    // Re-syncs wishlist marks each time the fragment resumes, including after the login screen
    // closes.
    override fun onResume() {
        super.onResume()
        updateProductList()
    }

    //************** METHOD TO SHOW SORT DIALOG **************//
    private fun sortDialog() {
        val layoutInflater = LayoutInflater.from(mActivity)
        // Inflated without a parent because the bottom sheet becomes the parent through
        // setContentView.
        val view = layoutInflater.inflate(R.layout.layout_sort_dialog, null)
        val bottomSheerDialog = BottomSheetDialog(mActivity)
        bottomSheerDialog.setContentView(view)
        bottomSheerDialog.setCanceledOnTouchOutside(true)
        bottomSheerDialog.setCancelable(true)

        view.txtSortBy.typeface = Global.fontBold
        view.txtPriceLowHigh.typeface = Global.fontRegular
        view.txtPriceHighLow.typeface = Global.fontRegular
        view.txtRecommended.typeface = Global.fontRegular
        view.txtCustomerRating.typeface = Global.fontRegular
        view.txtSortFilter.typeface = Global.fontButton

        // Each option only records the pending choice and marks itself with a tick and medium
        // type; sortId and the list stay the same until the apply button is pressed.
        view.relPriceLowHigh.setOnClickListener {
            selectedSortId = 1
            handleSortTickImage(
                view.imgPriceLowHigh,
                view.imgPriceHighLow,
                view.imgRecommended,
                view.imgCustomerRating
            )
            handleSortText(
                view.txtPriceLowHigh,
                view.txtPriceHighLow,
                view.txtRecommended,
                view.txtCustomerRating
            )
        }

        view.relPriceHighLow.setOnClickListener {
            selectedSortId = 2
            handleSortTickImage(
                view.imgPriceHighLow,
                view.imgPriceLowHigh,
                view.imgRecommended,
                view.imgCustomerRating
            )
            handleSortText(
                view.txtPriceHighLow,
                view.txtPriceLowHigh,
                view.txtRecommended,
                view.txtCustomerRating
            )
        }

        view.relRecommended.setOnClickListener {
            selectedSortId = 3
            handleSortTickImage(
                view.imgRecommended,
                view.imgPriceLowHigh,
                view.imgPriceHighLow,
                view.imgCustomerRating
            )
            handleSortText(
                view.txtRecommended,
                view.txtPriceLowHigh,
                view.txtPriceHighLow,
                view.txtCustomerRating
            )
        }

        view.relCustomerRating.setOnClickListener {
            selectedSortId = 4
            handleSortTickImage(
                view.imgCustomerRating,
                view.imgPriceLowHigh,
                view.imgPriceHighLow,
                view.imgRecommended
            )
            handleSortText(
                view.txtCustomerRating,
                view.txtPriceLowHigh,
                view.txtPriceHighLow,
                view.txtRecommended
            )
        }

        // Applying copies the pending choice into sortId and reloads from page 1, resetting
        // paging.
        view.txtSortFilter.setOnClickListener {
            bottomSheerDialog.dismiss()
            sortId = selectedSortId
            getProductList()
        }

        bottomSheerDialog.show()
        (view.parent as View).setBackgroundColor(resources.getColor(android.R.color.transparent))

        // Marks the current sort when the sheet opens; sortId 0 matches no branch, so nothing is
        // marked.
        when (sortId) {
            1 -> {
                handleSortTickImage(
                    view.imgPriceLowHigh,
                    view.imgPriceHighLow,
                    view.imgRecommended,
                    view.imgCustomerRating
                )
                handleSortText(
                    view.txtPriceLowHigh,
                    view.txtPriceHighLow,
                    view.txtRecommended,
                    view.txtCustomerRating
                )
            }

            2 -> {
                handleSortTickImage(
                    view.imgPriceHighLow,
                    view.imgPriceLowHigh,
                    view.imgRecommended,
                    view.imgCustomerRating
                )
                handleSortText(
                    view.txtPriceHighLow,
                    view.txtPriceLowHigh,
                    view.txtRecommended,
                    view.txtCustomerRating
                )
            }

            3 -> {
                handleSortTickImage(
                    view.imgRecommended,
                    view.imgPriceLowHigh,
                    view.imgPriceHighLow,
                    view.imgCustomerRating
                )
                handleSortText(
                    view.txtRecommended,
                    view.txtPriceLowHigh,
                    view.txtPriceHighLow,
                    view.txtCustomerRating
                )
            }

            4 -> {
                handleSortTickImage(
                    view.imgCustomerRating,
                    view.imgPriceLowHigh,
                    view.imgPriceHighLow,
                    view.imgRecommended
                )
                handleSortText(
                    view.txtCustomerRating,
                    view.txtPriceLowHigh,
                    view.txtPriceHighLow,
                    view.txtRecommended
                )
            }
        }
    }

    //************** METHOD TO HANDLE SORT TICK IMAGE **************//
    private fun handleSortTickImage(
        img1: ImageView,
        img2: ImageView,
        img3: ImageView,
        img4: ImageView
    ) {
        // The first argument is the chosen option and gets the tick; the other three are hidden.
        img1.visibility = View.VISIBLE
        img2.visibility = View.GONE
        img3.visibility = View.GONE
        img4.visibility = View.GONE
    }

    //************** METHOD TO HANDLE SORT TEXT **************//
    private fun handleSortText(txt1: TextView, txt2: TextView, txt3: TextView, txt4: TextView) {
        // The first argument is the chosen option and gets the medium typeface; the other three go
        // back to regular.
        txt1.typeface = Global.fontMedium
        txt2.typeface = Global.fontRegular
        txt3.typeface = Global.fontRegular
        txt4.typeface = Global.fontRegular
    }

    //************** METHOD TO HANDLE ON ACTIVITY RESULT **************//
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the FilterActivity result is handled here.
        if (requestCode == requestCodeFilter) {
            if (data != null) {
                // Anything but applyFilter = "yes", including a result without data, leaves the
                // current filter state and the list unchanged.
                if (data.hasExtra("applyFilter") && data.extras?.getString("applyFilter") == "yes") {
                    if (data.hasExtra("applyFilter")) {
                        strMinPrice = data.extras?.getString("minPrice").toString()
                        strMaxPrice = data.extras?.getString("maxPrice").toString()
                        originalMaxPrice = data.extras?.getString("originalMaxPrice").toString()
                        strRange = data.extras?.getString("priceRange").toString()
                        // If the extra is missing or is not an ArrayList, the safe cast leaves
                        // arrListFilterData null, and the filter button then does nothing until
                        // the list is filled again.
                        arrListFilterData = data.getSerializableExtra("filterData") as? ArrayList<ProductListingAllFilterModel?>
                        // A positive noFilterApplied count rebuilds the query from the selected
                        // values; zero or a missing value clears the id lists and the sale and
                        // stock flags instead.
                        if (data.extras?.getInt("noFilterApplied") ?: 0 > 0) {
                            isFromFilter = true
                            jsonAttributes = JsonObject()

                            // The id lists are rebuilt from scratch so an earlier selection that
                            // was cleared does not stay in the request.
                            strAttributesIds = ""
                            categoryID = ""
                            brandID = ""

                            for (i in 0 until (arrListFilterData?.size ?: 0)) {
                                // Groups are sorted by lowercase filterType: categories and brands
                                // build their own id lists, sale and stock set flags, and every
                                // other type adds to the attribute ids.
                                when (arrListFilterData?.get(i)?.filterType?.toString()?.lowercase()) {
                                    "categories" -> {
                                        for (j in 0 until (arrListFilterData?.get(i)?.filterValues?.size ?: 0)) {
                                            if (arrListFilterData?.get(i)?.filterValues?.get(j)?.isSelected == true) {
                                                // Example: selected category ids 4 and 9 build ",4"
                                                // then ",4,9", and the leading comma is stripped
                                                // after the loop, leaving "4,9".
                                                categoryID =
                                                    "$categoryID," + arrListFilterData?.get(i)?.filterValues?.get(
                                                        j
                                                    )?.id.toString()
                                            }
                                        }
                                    }

                                    "brands" -> {
                                        for (j in 0 until (arrListFilterData?.get(i)?.filterValues?.size ?: 0)) {
                                            if (arrListFilterData?.get(i)?.filterValues?.get(j)?.isSelected == true) {
                                                brandID =
                                                    "$brandID," + arrListFilterData?.get(i)?.filterValues?.get(
                                                        j
                                                    )?.id.toString()
                                            }
                                        }
                                    }

                                    "sale" -> {
                                        // A checked sale box sends "1"; unchecked sends "" so the
                                        // parameter is dropped.
                                        inSale = if (arrListFilterData?.get(i)?.inSaleChecked == true) {
                                            "1"
                                        } else {
                                            ""
                                        }
                                    }

                                    "stock" -> {
                                        inStock = if (arrListFilterData?.get(i)?.inStockChecked == true) {
                                            "1"
                                        } else {
                                            ""
                                        }
                                    }

                                    else -> {
                                        // Every other group is treated as an attribute, and its
                                        // selected value ids join strAttributesIds.
                                        for (j in 0 until (arrListFilterData?.get(i)?.filterValues?.size ?: 0)) {
                                            if (arrListFilterData?.get(i)?.filterValues?.get(j)?.isSelected == true) {
                                                strAttributesIds =
                                                    "$strAttributesIds," + arrListFilterData?.get(i)?.filterValues?.get(
                                                        j
                                                    )?.id.toString()
                                            }
                                        }
                                    }
                                }
                            }

                            // drop the leading comma of each joined id list
                            if (categoryID.isNotEmpty()) categoryID = categoryID.substring(1)
                            if (strAttributesIds.isNotEmpty()) strAttributesIds =
                                strAttributesIds.substring(1)
                            if (brandID.isNotEmpty()) brandID = brandID.substring(1)
                            // Reloads page 1 with the new body ids, the sale and stock flags, and
                            // the price range.
                            getProductList()
                        } else {
                            // With no selections the body ids and the sale and stock flags are
                            // cleared, while the price values read above are kept.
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
    }

    //************** OVERRIDE METHOD TO FIND HIDDEN CHANGED **************//
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Runs each time the fragment is shown again: the whole screen is reset from its arguments
        // and reloaded.
        if (!hidden) {
            // The content stays hidden until a successful first page sets it visible, so products
            // from the previous listing are not shown.
            requireView().relMainHolder.visibility = View.GONE
            // Price values and the group flags are reset, so the sale, stock and price groups are
            // added again to the new filter list.
            originalMaxPrice = "0.0"
            strMaxPrice = "0.0"
            strMinPrice = "0.0"
            strRange = ""
            tagId = ""
            isPricePresent = false
            isInSalePresent = false
            isInStockPresent = false
            // Only the value "yes" sets the flag; it is never set back to false here.
            if (arguments != null && requireArguments().containsKey("isFromBrand")) {
                if (requireArguments().getString("isFromBrand") ?: "" == "yes") {
                    isHideBrandFilter = true
                }
            }
            // Every argument is read only when its key exists, falling back to "" (or 0 for
            // lastTab). The default category, brand and shop go into the URL through
            // Global.checkProductListingParams, separate from the filter ids in the body.
            strDefaultCategoryID =
                if (arguments != null && requireArguments().containsKey("categoryID")) {
                    requireArguments().getString("categoryID", "")
                } else ""

            navbarPatternImage =
                if (arguments != null && requireArguments().containsKey("navbarPatternImage")) {
                    requireArguments().getString("navbarPatternImage", "")
                } else ""

            backgroundPatternImage =
                if (arguments != null && requireArguments().containsKey("backgroundPatternImage")) {
                    requireArguments().getString("backgroundPatternImage", "")
                } else ""

            lastTab = if (arguments != null && requireArguments().containsKey("lastTab")) {
                requireArguments().getInt("lastTab", 0)
            } else 0

            tagId = if (arguments != null && requireArguments().containsKey("tagId")) {
                requireArguments().getString("tagId", "")
            } else ""

            searchTerm = if (arguments != null && requireArguments().containsKey("searchTerm")) {
                requireArguments().getString("searchTerm", "")
            } else ""

            strDefaultBrandID = if (arguments != null && requireArguments().containsKey("brandID")) {
                arguments?.getString("brandID", "")!!
            } else ""

            shopID = if (arguments != null && requireArguments().containsKey("shopID")) {
                arguments?.getString("shopID", "")!!
            } else ""

            isFrom = if (arguments != null && requireArguments().containsKey("isFrom")) {
                requireArguments().getString("isFrom", "")
            } else ""

            excludeRunning =
                if (arguments != null && requireArguments().containsKey("excludeRunning")) {
                    requireArguments().getString("excludeRunning", "")
                } else ""

            inSale = if (arguments != null && requireArguments().containsKey("inSale")) {
                requireArguments().getString("inSale", "")
            } else ""

            inStock = if (arguments != null && requireArguments().containsKey("inStock")) {
                requireArguments().getString("inStock", "")
            } else ""

            isNew = if (arguments != null && requireArguments().containsKey("isNew")) {
                requireArguments().getString("isNew", "")
            } else ""

            isFeatured = if (arguments != null && requireArguments().containsKey("isFeatured")) {
                requireArguments().getString("isFeatured", "")
            } else ""

            isBestSeller =
                if (arguments != null && requireArguments().containsKey("isBestSeller")) {
                    requireArguments().getString("isBestSeller", "")
                } else ""


            // Sort and filter choices from the previous listing are cleared, and the emptied list
            // is drawn at once so old products vanish before the new request answers.
            sortId = 0
            brandID = ""
            categoryID = ""
            strAttributesIds = ""
            arrListFilterData?.clear()
            isFromFilter = false
            isFromRefresh = false
            arrListProducts.clear()
            arrListFilterData?.clear()
            adapterProductListing?.notifyDataSetChanged()

            // The nav bar image belongs to the activity's layout, so it is found through mActivity
            // and hidden when no pattern is given.
            if (navbarPatternImage.isNotEmpty()) {
                Global.loadImagesUsingGlide(
                    mActivity,
                    navbarPatternImage,
                    mActivity.findViewById(R.id.imgNavBar)
                )
                mActivity.findViewById<ImageView>(R.id.imgNavBar).visibility = View.VISIBLE
            } else {
                mActivity.findViewById<ImageView>(R.id.imgNavBar).visibility = View.GONE
            }

            // The background image belongs to this fragment's view and is hidden when no pattern
            // is given.
            if (backgroundPatternImage.isNotEmpty()) {
                Global.loadImagesUsingGlide(
                    mActivity,
                    backgroundPatternImage,
                    requireView().findViewById(R.id.imgBackground)
                )
                requireView().findViewById<ImageView>(R.id.imgBackground).visibility = View.VISIBLE
            } else {
                requireView().findViewById<ImageView>(R.id.imgBackground).visibility = View.GONE
            }


            // A fresh adapter is built before the first page of the new listing is requested.
            setRecyclerView()
            getProductList()
        }
    }

    //************** OVERRIDE METHOD TO DESTROY FRAGMENT **************//
    override fun onDestroy() {
        // The pending request is disposed so its callbacks, which call requireView, do not run
        // after the fragment is destroyed.
        super.onDestroy()
        disposable?.let {
            if (!it.isDisposed) {
                it.dispose()
            }
        }
    }

    //************** METHOD TO SHOW PROGRESS DIALOG **************//
    private fun showProgressDialog(activity: Activity) {
        // Only one dialog exists at a time, and none is shown during a pull-to-refresh; it cannot
        // be cancelled by the user.
        if (!isFromRefresh && progressDialog == null) {
            val inflater = activity.layoutInflater
            val dialogView = inflater.inflate(R.layout.dialog_loading, null)
            progressDialog = Dialog(activity, R.style.MyTheme)
            progressDialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
            progressDialog?.setContentView(dialogView)
            progressDialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            if (progressDialog != null && !progressDialog?.isShowing!!) {
                progressDialog?.show()
                progressDialog?.setCancelable(false)
                progressDialog?.setCanceledOnTouchOutside(false)
            }
        }
    }

    //************** METHOD TO HIDE PROGRESS DIALOG **************//
    private fun hideProgressDialog() {
        // Does one of two things: stops the refresh spinner and clears isFromRefresh, or dismisses
        // the dialog. Clearing the flag here means the next load without a pull uses the dialog
        // again.
        if (requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout) != null && isFromRefresh
        ) {
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing =
                false
            isFromRefresh = false
        } else {
            if (progressDialog != null && progressDialog?.isShowing!!) {
                progressDialog?.dismiss()
                progressDialog = null
            }
        }
    }
}

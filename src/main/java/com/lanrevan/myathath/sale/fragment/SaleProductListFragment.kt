/*
 * Shows a paginated two-column grid of products from the product listing API, with sort and filter
 * controls, pull-to-refresh and wishlist toggling. Each time the fragment becomes visible,
 * onHiddenChanged reads the arguments, resets filter, sort and paging state, and calls
 * getProductList to load page 1. Scrolling near the end calls loadNextPage, which appends the next
 * page and, if the load fails, undoes the page increment through rollBackNextPage. The sort sheet
 * and the FilterActivity result both change the shared query fields (sortId, categoryID, brandID,
 * strAttributesIds, inStock, strRange) and then reload from page 1. After a wishlist change, the
 * products' wishlist flags are recomputed from the local database; requests share one loading
 * dialog and keep their Rx subscription in disposable.
 */
package com.lanrevan.myathath.sale.fragment

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.gson.JsonObject
import com.lanrevan.myathath.R
import com.lanrevan.myathath.db.DBHelper
import com.lanrevan.myathath.db.ProductsDataModel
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
import com.lanrevan.myathath.product_listing.model.ProductListingAllFilterModel
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.fragment_sale_product_listing.*
import java.io.Serializable

/**
 * Must be hosted by HomeActivity, because initializeFields casts the activity to it. The view
 * fields used here come from the synthetic import of fragment_sale_product_listing, so they
 * resolve only while the fragment's view exists.
 */
class SaleProductListFragment : Fragment() {

    /**
     * Assigned in initializeFields; because it is lateinit, any use before onViewCreated throws.
     */
    private lateinit var mActivity: HomeActivity
    /**
     * Created lazily by showProgressDialog and set back to null when hidden, so a non-null value
     * means a dialog has been built for the current load.
     */
    private var progressDialog: Dialog? = null
    /**
     * Used only to read the wishlist products stored on the device in updateProductList.
     */
    private var productDbHelper: DBHelper? = null
    private lateinit var layoutManager: GridLayoutManager
    private var adapterProductListing: ProductListingAdapter? = null
    /**
     * This list object is handed to every adapter setRecyclerView builds and is only changed in
     * place (clear, addAll), so the adapter sees the changes once notified.
     */
    private var arrListProducts: ArrayList<ProductListDataModel> = ArrayList(0)

    /**
     * These view-type values are compared with the adapter's getItemViewType in the span lookup;
     * LOADING and ITEM must match what the adapter returns for the footer and product rows.
     */
    private var TYPE_BANNER: Int = 0
    private val TYPE_HEADER = 1
    private val LOADING = 2
    private val ITEM = 3

    /**
     * Paging state: page goes into the request URL and currentPage is compared with TOTAL_PAGES.
     * Both always move together, up in the scroll listener and down in rollBackNextPage.
     */
    private var isPageLoading = false
    private var isLastPage = false
    private var isFromFilter = false
    private var isFromRefresh = false
    /**
     * Overwritten from the server's totalPages after each successful load.
     */
    private var TOTAL_PAGES = 1
    private var page = 1
    /**
     * Sent as perPage in both the first-page and next-page requests.
     */
    private var per_page: Int = 20
    private var currentPage = 1
    private var isHideBrandFilter = false

    /**
     * The fields from here to isBestSeller are read from the fragment arguments in onHiddenChanged
     * and become empty when a key is absent.
     */
    private var strDefaultCategoryID = ""   //CategoryID
    private var strDefaultBrandID = ""   //Brand
    /**
     * Comma-joined ids built from the FilterActivity result and sent in the request body together
     * with brandID.
     */
    private var categoryID = ""
    private var brandID = ""
    private var isFrom = ""   //isFrom
    private var shopID = ""   //shopID
    private var excludeRunning = ""
    private var inSale = ""
    private var inStock = ""
    private var isNew = ""
    private var isFeatured = ""
    private var isBestSeller = ""
    /**
     * The price fields are passed to FilterActivity and replaced from its result; onHiddenChanged
     * resets them to "0.0".
     */
    private var strMinPrice = "0.0"
    private var strRange = ""
    private var tagId = ""
    private var searchTerm = ""
    private var strMaxPrice = "0.0"
    /**
     * Taken from the response's maxProductPrice; the Price group is offered to the filter screen
     * only when this is non-empty.
     */
    private var originalMaxPrice: String? = "0.0"
    /**
     * Filter groups. The fragment copies them from a successful response only while this list is
     * empty, and the FilterActivity result can replace it.
     */
    private var arrListFilterData: ArrayList<ProductListingAllFilterModel?>? = ArrayList()
    private val requestCodeFilter = 7
    private var jsonAttributes = JsonObject()
    private var strAttributesIds = ""

    /**
     * selectedSortId holds the choice pending in the open sort sheet; sortId is the applied value
     * sent as sort, and 0 after a reset.
     */
    private var selectedSortId = 0
    private var sortId = 0
    /**
     * Each flag ensures its extra filter group (sale, stock, price) is appended to
     * arrListFilterData only once until onHiddenChanged clears them.
     */
    private var isInSalePresent = false
    private var isPricePresent = false
    private var isInStockPresent = false
    /**
     * Passed on to HomeActivity when a product's details are opened.
     */
    private var lastTab = 0
    private val LOGIN_REQUEST_CODE = 100
    /**
     * Holds the subscription of the latest product request, which getProductList disposes before
     * starting a new first-page load.
     */
    private var disposable: Disposable? = null

    /**
     * initializeFields has to run before onClickListeners, because it creates layoutManager, which
     * the scroll listener reads. No request starts here; loading comes from onHiddenChanged,
     * refresh, sort or filter.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initializeFields()
        setFonts()
        onClickListeners()
    }

    /**
     * attachToRoot is false because the fragment manager attaches the returned view itself.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_sale_product_listing, container, false)
    }

    /**
     * The cast to HomeActivity throws a ClassCastException if another activity hosts this
     * fragment.
     */
    private fun initializeFields() {
        mActivity = activity as HomeActivity
        productDbHelper = DBHelper(mActivity as Context)

        // isFromRefresh is set before loading so that showProgressDialog skips the dialog and
        // hideProgressDialog stops the refresh spinner instead.
        swipeRefreshLayout.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                isFromRefresh = true
                swipeRefreshLayout.isRefreshing = true
                getProductList()
            }
        })

        // Texts of the empty state shown when a load returns no products.
        txtNoDataTitle.text = resources.getString(R.string.empty_title_product)
        txtNoDataSubtitle.text = resources.getString(R.string.empty_subtitle_product)
        txtGotoButton.text = resources.getString(R.string.go_back)

        setRecyclerView()
    }

    /**
     * Builds a new layout manager and adapter on every call (from initializeFields,
     * onHiddenChanged and filtered reloads). All of these adapters wrap the same arrListProducts,
     * and each gets relMainHolder and productListInterface.
     */
    private fun setRecyclerView() {
        //ProductListing
        layoutManager = GridLayoutManager(mActivity as Context, 2)
        adapterProductListing = ProductListingAdapter(
            arrListProducts,
            mActivity as Activity,
            relMainHolder as View,
            productListInterface
        )
        // With stable ids, RecyclerView can match item views by id across the notifyDataSetChanged
        // calls used for every update here, provided the adapter's getItemId supplies them.
        adapterProductListing?.setHasStableIds(true)

        // Product items take one column, the loading footer and other rows span both
        val spanSizeLookup: GridLayoutManager.SpanSizeLookup =
            object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    // The grid has 2 spans. A product row (ITEM) takes 1, so two products share a
                    // row. The loading footer and any other view type take 2 and fill the whole
                    // row.
                    return if (adapterProductListing?.getItemViewType(position) == LOADING) 2 else if (adapterProductListing?.getItemViewType(
                            position
                        ) == ITEM
                    ) {
                        1
                    } else 2
                }
            }

        // Span-index caching is off because the view type at a position changes whenever the
        // loading footer is added or removed, so cached indexes could go stale.
        spanSizeLookup.isSpanIndexCacheEnabled = false
        layoutManager.spanSizeLookup = spanSizeLookup

        rvProductListing.layoutManager = layoutManager
        rvProductListing.adapter = adapterProductListing
        rvProductListing.setClipToPadding(false)
        rvProductListing.setClipChildren(false)
    }

    private fun setFonts() {
        txtNoDataTitle.typeface = Global.getFontSemiBold()
        txtNoDataSubtitle.typeface = Global.getFontRegular()
        txtGotoButton.typeface = Global.getFontButton()
        txtSort.typeface = Global.getFontMedium()
        txtFilter.typeface = Global.getFontMedium()
    }

    private fun onClickListeners() {
        // Only onScrolled does work here; onHide and onShow are left empty, and super.onScrolled
        // keeps the base listener's own handling.
        rvProductListing.addOnScrollListener(object : HidingScrollListener() {
            override fun onHide() {

            }

            override fun onShow() {

            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val visibleItemCount = layoutManager.childCount
                val totalItemCount = layoutManager.itemCount
                val firstVisibleItemPosition =
                    layoutManager.findFirstVisibleItemPosition()
                val firstCompletelyVisibleItemPosition =
                    layoutManager.findFirstCompletelyVisibleItemPosition()
                // Pull-to-refresh is enabled only while the first item is fully visible, that is,
                // at the top of the list. Further down it is disabled and any running spinner is
                // stopped.
                if (firstCompletelyVisibleItemPosition == 0) {
                    swipeRefreshLayout.isEnabled = true
                } else {
                    swipeRefreshLayout.isEnabled = false
                    swipeRefreshLayout.isRefreshing = false
                }
                // Example: with 6 children visible, first visible position 14 and 20 items in
                // total, 6 + 14 >= 20 triggers the next page. firstVisibleItemPosition >= 0
                // excludes the -1 that the layout manager returns when nothing is laid out.
                if (!isPageLoading && !isLastPage) {
                    if (visibleItemCount + firstVisibleItemPosition >= totalItemCount
                        && firstVisibleItemPosition >= 0
                    ) {
                        // Set before the request so that further scroll events cannot start a
                        // duplicate load for the same page.
                        isPageLoading = true
                        // Both counters advance together; rollBackNextPage lowers both again if
                        // the load fails.
                        currentPage += 1
                        page += 1
                        loadNextPage()
                    }
                }
            }
        })

        // Opens the sort bottom sheet; the chosen order is applied only when its confirm button is
        // pressed.
        linSort.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                sortDialog()
            }

        })

        // Does nothing until a response has supplied filter groups. It then appends the sale,
        // stock and price groups at most once each, as guarded by the flags.
        linFilter.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (!arrListFilterData.isNullOrEmpty()) {
                    val i = Intent(mActivity as Context, FilterActivity::class.java)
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
                    // The price group needs a known maximum price, so it is skipped while
                    // originalMaxPrice is null or empty.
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
                    // The whole group list, including selections made earlier, goes to
                    // FilterActivity, which returns its edited copy in onActivityResult.
                    i.putExtra("filterData", arrListFilterData as Serializable?)
                    i.putExtra("originalMaxPrice", originalMaxPrice)
                    i.putExtra("maxPrice", strMaxPrice)
                    i.putExtra("isFrom", "sale")
                    i.putExtra("strPriceRange", strRange)
                    i.putExtra("minPrice", strMinPrice)
                    // The result comes back to onActivityResult under requestCodeFilter.
                    startActivityForResult(i, requestCodeFilter)
                }
            }

        })

        // The empty-state button leaves this screen through the host activity's back handling.
        txtGotoButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                mActivity.onBackPressed()
            }

        })
    }

    /**
     * Reloads from page 1 with the current sort and filter fields and replaces the list contents
     * on success. Refresh, sort, filter and onHiddenChanged all end here.
     */
    private fun getProductList() {
        // After a filter is applied, a fresh layout manager and adapter are built before
        // reloading.
        if (isFromFilter) {
            setRecyclerView()
        }

        // TOTAL_PAGES is set to 10 before the request and overwritten from the response's
        // totalPages on success.
        TOTAL_PAGES = 10
        page = 1
        currentPage = 1
        isPageLoading = false
        isLastPage = false
        // Disposing the stored subscription stops an earlier request stored there from delivering
        // its result after this reload begins.
        disposable?.dispose()

        // A connectivity status of 0 is treated as offline. No request is made, and only the
        // dialog or refresh spinner is cleared.
        if (NetworkUtil.getConnectivityStatus(mActivity as Context) != 0) {
            showProgressDialog(mActivity as Activity)

            // The extra query string is built by Global from strRange, excludeRunning, tagId,
            // searchTerm and inStock, and is appended after the sort value.
            val strFilteredParams: String = Global.checkProductListingParams(
                "", "",
                "", "",
                "", "1",
                "", strRange, excludeRunning, tagId, searchTerm, inStock
            )

            // The URL carries language, page=1, perPage=20, sort, the filter string, userId and
            // the country/currency suffix. The body carries the attribute, category and brand id
            // lists.
            disposable = Global.getApiService().getProductList(
                "get-products?lang=" + Global.getLanguage(mActivity as Activity)
                        + "&page=" + page + "&perPage=" + per_page + "&sort=" + sortId + strFilteredParams
                        + "&userId=" + Global.getUserID(mActivity as Activity) + Global.getCountryCurrencyForUrl(
                    mActivity as Activity
                ),
                ProductListRequestModel(strAttributesIds, categoryID, brandID)
            )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    {
                        // The dialog or spinner is cleared first, whatever the outcome.
                        hideProgressDialog()
                        if (it != null) {
                            if (it.status != null && it.status == 1) {
                                // The old footer is removed before the list is cleared and
                                // refilled, so the new footer decision starts from a list without
                                // one.
                                removeFooter()
                                relMainHolder.visibility = View.VISIBLE
                                arrListProducts.clear()
                                if (it.data?.products != null && it.data.products?.isNotEmpty()!!) {
                                    linNoData.visibility = View.GONE
                                    linSortFilter.visibility = View.VISIBLE

                                    if (it.data.products != null) {
                                        arrListProducts.addAll(it.data.products)
                                    }
                                    // Filter groups are copied from the response only while the
                                    // list is empty, so selections returned by FilterActivity
                                    // survive reloads.
                                    if (arrListFilterData?.isEmpty() == true) {
                                        arrListFilterData = it.data?.filter as ArrayList<ProductListingAllFilterModel?>
                                    }
                                    isPageLoading = false
                                    originalMaxPrice = it.data?.maxProductPrice
                                    TOTAL_PAGES = it.data?.totalPages as Int
                                    // Example: totalPages 3 with currentPage 1 adds the loading
                                    // footer for more pages; totalPages 1 sets isLastPage, so
                                    // scrolling no longer requests pages.
                                    if (currentPage < TOTAL_PAGES) {
                                        loadFooter()
                                    } else {
                                        isLastPage = true
                                        adapterProductListing?.notifyDataSetChanged()
                                    }
                                    isPageLoading = false
                                } else {
                                    // An empty result after a filter keeps the sort/filter bar
                                    // visible so the filter can be changed. Otherwise the bar is
                                    // hidden along with the list.
                                    if (isFromFilter) {
                                        linNoData.visibility = View.VISIBLE
                                        linSortFilter.visibility = View.VISIBLE
                                    } else {
                                        linNoData.visibility = View.VISIBLE
                                        linSortFilter.visibility = View.GONE
                                    }
                                }

                                adapterProductListing?.notifyDataSetChanged()
                            } else {
                                // A status other than 1 shows the server's message and leaves the
                                // list as it was.
                                Global.showSnackBar(
                                    mActivity as Activity,
                                    it.message ?: "",
                                    relMainHolder
                                )
                            }
                        } else {
                            Global.showSnackBar(
                                mActivity as Activity,
                                resources.getString(R.string.error),
                                relMainHolder
                            )
                        }
                    }, {
                        // Network or parsing errors clear the dialog and show a generic error.
                        println("ERROR ::: PRODUCT LIST ::: " + it.localizedMessage)
                        hideProgressDialog()
                        Global.showSnackBar(
                            mActivity as Activity,
                            resources.getString(R.string.error),
                            relMainHolder
                        )
                    }
                )
        } else {
            hideProgressDialog()
        }
    }

    /**
     * Loads the page already advanced by the scroll listener and appends it. No dialog is shown,
     * since the loading footer is on screen. The parameters match getProductList apart from the
     * page.
     */
    private fun loadNextPage() {
        if (NetworkUtil.getConnectivityStatus(mActivity as Context) != 0) {
            disposable = Global.getApiService().getProductList(
                "get-products?lang=" + Global.getLanguage(mActivity as Activity) + "&userId="
                        + Global.getUserID(mActivity as Activity) + "&page=" + page
                        + "&perPage=" + per_page + "&sort=" + sortId +
                        Global.checkProductListingParams(
                            "",
                            "",
                            "",
                            "",
                            "",
                            "1",
                            "",
                            strRange,
                            excludeRunning,
                            tagId,
                            searchTerm,
                            inStock
                        ) +
                        Global.getCountryCurrencyForUrl(
                    mActivity as Activity
                ),
                ProductListRequestModel(strAttributesIds, categoryID, brandID)
            )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    {
                        if (it != null) {
                            if (it.status != null && it.status == 1 && it.data != null) {
                                if (it.data.products != null && it.data.products!!.isNotEmpty()) {
                                    try {
                                        isPageLoading = false
                                        removeFooter()
                                        // A missing totalPages counts as 0. Example: currentPage 2
                                        // with TOTAL_PAGES 3 re-adds the footer, while currentPage
                                        // 3 with TOTAL_PAGES 3 marks the last page.
                                        TOTAL_PAGES = it.data.totalPages ?: 0
                                        arrListProducts.addAll(it.data.products!!)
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
                                    // An empty page ends paging without rolling the counters back.
                                    isLastPage = true
                                    isPageLoading = false
                                    removeFooter()
                                }
                            } else {
                                // A failed status or missing data rolls the page back, so the next
                                // scroll to the end retries the same page.
                                rollBackNextPage()
                            }
                        } else {
                            rollBackNextPage()
                            Global.showSnackBar(
                                mActivity as Activity,
                                resources.getString(R.string.error),
                                relMainHolder
                            )
                        }
                    }, {
                        // On a request error the page is rolled back so it can be retried, and a
                        // generic error is shown.
                        rollBackNextPage()
                        Global.showSnackBar(
                            mActivity as Activity,
                            resources.getString(R.string.error),
                            relMainHolder
                        )
                    }
                )
        } else {
            // When offline, nothing is requested and the page increment is undone.
            rollBackNextPage()
        }
    }

    /**
     * Undoes the scroll listener's increment. Example: page 3 goes back to 2, and the next trigger
     * raises it to 3 again and retries.
     */
    private fun rollBackNextPage() {
        page -= 1
        currentPage -= 1
        isPageLoading = false
    }

    /**
     * Adds the adapter's loading row; the span lookup makes it as wide as the grid.
     */
    private fun loadFooter() {
        adapterProductListing?.addLoadingFooter()
    }

    private fun removeFooter() {
        adapterProductListing?.removeLoadingFooter()
    }

    /**
     * Opens login for a guest who taps the wishlist. When the host resumes, onResume refreshes the
     * wishlist flags.
     */
    private fun goToLoginPage() {
        val i: Intent = Intent(mActivity as Context, LoginActivity::class.java)
        i.putExtra("isFromAccount", "yes")
        startActivityForResult(i, LOGIN_REQUEST_CODE)
    }

    /**
     * Shows the loading dialog and lets Global add or remove the product. On success, the list's
     * wishlist flags are recomputed from the device database; on failure only the dialog is
     * hidden.
     */
    private fun addOrRemoveWishList(
        productId: Int, brandName: String, productName: String, price: String,
        isAdd: Boolean
    ) {
        showProgressDialog(mActivity as Activity)
        Global.addOrRemoveWishlist(
            mActivity as Activity, isAdd, productId, brandName, productName, price,
            relMainHolder,
            object : AddRemoveInterface {
                override fun onSuccess(result: WishlistResponseModel?) {
                    hideProgressDialog()
                    updateProductList()
                }

                override fun onFail() {
                    hideProgressDialog()
                }

            }
        )
    }

    /**
     * Every product's flag is first set to 0, then set to 1 if any wishlist row has the same id,
     * compared as strings. Example: wishlist ids 12 and 40 with products 12 and 13 give 1 and 0. A
     * null or empty wishlist sets all flags to 0.
     */
    private fun updateProductList() {
        val allWishlistProducts: ArrayList<ProductsDataModel>? =
            productDbHelper?.getAllWishlistProducts()
        if (allWishlistProducts != null && allWishlistProducts.isNotEmpty()) {
            for (i in 0 until arrListProducts.size) {
                arrListProducts[i]?.itemInWishlist = 0
                for (j in 0 until allWishlistProducts.size) {
                    if (allWishlistProducts[j].productID.toString() == arrListProducts[i]?.id.toString()) {
                        arrListProducts[i]?.itemInWishlist = 1
                    }
                }
            }
        } else {
            for (i in 0 until arrListProducts.size) {
                arrListProducts[i]?.itemInWishlist = 0
            }
        }
        adapterProductListing?.notifyDataSetChanged()
    }

    /**
     * Runs on each resume, which keeps the heart icons in step with wishlist changes made on other
     * screens or after login.
     */
    override fun onResume() {
        super.onResume()
        updateProductList()
    }

    //Sorting
    private fun sortDialog() {
        // A new sheet is built on each call. The rows set selectedSortId (1 price low-high, 2
        // price high-low, 3 recommended, 4 customer rating), and only the confirm button copies it
        // into sortId.
        val dialog = LayoutInflater.from(mActivity as Context).inflate(
            R.layout.layout_sort_dialog, null
        )
        val bottomSheetDialog =
            BottomSheetDialog(mActivity as Context)
        bottomSheetDialog.setContentView(dialog)
        bottomSheetDialog.setCanceledOnTouchOutside(true)
        bottomSheetDialog.setCancelable(true)
        dialog.findViewById<TextView>(R.id.txtSortBy).typeface = Global.getFontBold()
        dialog.findViewById<TextView>(R.id.txtPriceLowHigh).typeface = Global.getFontRegular()
        dialog.findViewById<TextView>(R.id.txtPriceHighLow).typeface = Global.getFontRegular()
        dialog.findViewById<TextView>(R.id.txtRecommended).typeface = Global.getFontRegular()
        dialog.findViewById<TextView>(R.id.txtCustomerRating).typeface = Global.getFontRegular()
        dialog.findViewById<TextView>(R.id.txtSortFilter).typeface = Global.getFontButton()

        // Each row marks itself by passing its own tick and text first to the helpers, which
        // select the first view and clear the other three.
        dialog.findViewById<RelativeLayout>(R.id.relPriceLowHigh).setOnClickListener {
            selectedSortId = 1
            handleSortTickImage(
                dialog.findViewById(R.id.imgPriceLowHigh),
                dialog.findViewById(R.id.imgPriceHighLow),
                dialog.findViewById(R.id.imgRecommended),
                dialog.findViewById(R.id.imgCustomerRating)
            )
            handleSortText(
                dialog.findViewById(R.id.txtPriceLowHigh),
                dialog.findViewById(R.id.txtPriceHighLow),
                dialog.findViewById(R.id.txtRecommended),
                dialog.findViewById(R.id.txtCustomerRating)
            )
        }

        dialog.findViewById<RelativeLayout>(R.id.relPriceHighLow).setOnClickListener {
            selectedSortId = 2
            handleSortTickImage(
                dialog.findViewById(R.id.imgPriceHighLow),
                dialog.findViewById(R.id.imgPriceLowHigh),
                dialog.findViewById(R.id.imgRecommended),
                dialog.findViewById(R.id.imgCustomerRating)
            )
            handleSortText(
                dialog.findViewById(R.id.txtPriceHighLow),
                dialog.findViewById(R.id.txtPriceLowHigh),
                dialog.findViewById(R.id.txtRecommended),
                dialog.findViewById(R.id.txtCustomerRating)
            )
        }

        dialog.findViewById<RelativeLayout>(R.id.relRecommended).setOnClickListener {
            selectedSortId = 3
            handleSortTickImage(
                dialog.findViewById(R.id.imgRecommended),
                dialog.findViewById(R.id.imgPriceLowHigh),
                dialog.findViewById(R.id.imgPriceHighLow),
                dialog.findViewById(R.id.imgCustomerRating)
            )
            handleSortText(
                dialog.findViewById(R.id.txtRecommended),
                dialog.findViewById(R.id.txtPriceLowHigh),
                dialog.findViewById(R.id.txtPriceHighLow),
                dialog.findViewById(R.id.txtCustomerRating)
            )
        }

        dialog.findViewById<RelativeLayout>(R.id.relCustomerRating).setOnClickListener {
            selectedSortId = 4
            handleSortTickImage(
                dialog.findViewById(R.id.imgCustomerRating),
                dialog.findViewById(R.id.imgPriceLowHigh),
                dialog.findViewById(R.id.imgPriceHighLow),
                dialog.findViewById(R.id.imgRecommended)
            )
            handleSortText(
                dialog.findViewById(R.id.txtCustomerRating),
                dialog.findViewById(R.id.txtPriceLowHigh),
                dialog.findViewById(R.id.txtPriceHighLow),
                dialog.findViewById(R.id.txtRecommended)
            )
        }

        // Applies the pending choice and reloads from page 1. Closing the sheet any other way
        // leaves sortId unchanged.
        dialog.findViewById<TextView>(R.id.txtSortFilter).setOnClickListener {
            bottomSheetDialog.dismiss()
            sortId = selectedSortId
            getProductList()
        }

        // The sheet's container exists only once the content is set, so its background is made
        // transparent after show.
        bottomSheetDialog.show()
        (dialog.parent as View).setBackgroundColor(resources.getColor(android.R.color.transparent))

        // Marks the sort currently in use; with sortId 0 no row is marked.
        when (sortId) {
            1 -> {
                handleSortTickImage(
                    dialog.findViewById(R.id.imgPriceLowHigh),
                    dialog.findViewById(R.id.imgPriceHighLow),
                    dialog.findViewById(R.id.imgRecommended),
                    dialog.findViewById(R.id.imgCustomerRating)
                )
                handleSortText(
                    dialog.findViewById(R.id.txtPriceLowHigh),
                    dialog.findViewById(R.id.txtPriceHighLow),
                    dialog.findViewById(R.id.txtRecommended),
                    dialog.findViewById(R.id.txtCustomerRating)
                )
            }
            2 -> {
                handleSortTickImage(
                    dialog.findViewById(R.id.imgPriceHighLow),
                    dialog.findViewById(R.id.imgPriceLowHigh),
                    dialog.findViewById(R.id.imgRecommended),
                    dialog.findViewById(R.id.imgCustomerRating)
                )
                handleSortText(
                    dialog.findViewById(R.id.txtPriceHighLow),
                    dialog.findViewById(R.id.txtPriceLowHigh),
                    dialog.findViewById(R.id.txtRecommended),
                    dialog.findViewById(R.id.txtCustomerRating)
                )
            }
            3 -> {
                handleSortTickImage(
                    dialog.findViewById(R.id.imgRecommended),
                    dialog.findViewById(R.id.imgPriceLowHigh),
                    dialog.findViewById(R.id.imgPriceHighLow),
                    dialog.findViewById(R.id.imgCustomerRating)
                )
                handleSortText(
                    dialog.findViewById(R.id.txtRecommended),
                    dialog.findViewById(R.id.txtPriceLowHigh),
                    dialog.findViewById(R.id.txtPriceHighLow),
                    dialog.findViewById(R.id.txtCustomerRating)
                )
            }
            4 -> {
                handleSortTickImage(
                    dialog.findViewById(R.id.imgCustomerRating),
                    dialog.findViewById(R.id.imgPriceLowHigh),
                    dialog.findViewById(R.id.imgPriceHighLow),
                    dialog.findViewById(R.id.imgRecommended)
                )
                handleSortText(
                    dialog.findViewById(R.id.txtCustomerRating),
                    dialog.findViewById(R.id.txtPriceLowHigh),
                    dialog.findViewById(R.id.txtPriceHighLow),
                    dialog.findViewById(R.id.txtRecommended)
                )
            }
        }
    }

    /**
     * The first image is the selected row's tick and is the only one left visible.
     */
    private fun handleSortTickImage(
        img1: ImageView, img2: ImageView,
        img3: ImageView, img4: ImageView
    ) {
        img1.visibility = View.VISIBLE
        img2.visibility = View.GONE
        img3.visibility = View.GONE
        img4.visibility = View.GONE
    }

    /**
     * The first text gets the medium font to mark the selection; the rest get the regular font.
     */
    private fun handleSortText(txt1: TextView, txt2: TextView, txt3: TextView, txt4: TextView) {
        txt1.typeface = Global.getFontMedium()
        txt2.typeface = Global.getFontRegular()
        txt3.typeface = Global.getFontRegular()
        txt4.typeface = Global.getFontRegular()
    }

    /**
     * Acts only on the filter request when the result says applyFilter is "yes". It takes the
     * price values and the edited groups from the extras.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == requestCodeFilter && data != null) {
            if (data.hasExtra("applyFilter") && data.extras?.getString("applyFilter") == "yes") {
                if (data.hasExtra("applyFilter")) {
                    strMinPrice = data.extras?.getString("minPrice").toString()
                    strMaxPrice = data.extras?.getString("maxPrice").toString()
                    originalMaxPrice = data.extras?.getString("originalMaxPrice").toString()
                    strRange = data.extras?.getString("priceRange").toString()
                    // The safe cast gives null if the extra is missing or of another type; the
                    // loops below then run zero times.
                    arrListFilterData =
                        data.getSerializableExtra("filterData") as? ArrayList<ProductListingAllFilterModel?>
                    // A positive noFilterApplied rebuilds the id lists from the selected values;
                    // otherwise every filter selection is cleared before reloading.
                    if ((data.extras?.getInt("noFilterApplied") ?: 0) > 0) {
                        isFromFilter = true
                        val obj = JsonObject()
                        strAttributesIds = ""
                        categoryID = ""
                        brandID = ""
                        // Groups are routed by filterType: categories and brands feed their own id
                        // lists, sale and stock set flags, and selected values of any other type
                        // become attribute ids.
                        for (i in 0 until (arrListFilterData?.size ?: 0)) {
                            if (arrListFilterData?.get(i)?.filterType.toString()
                                .toLowerCase() == "categories"
                            ) {
                                for (j in 0 until (arrListFilterData?.get(i)?.filterValues?.size ?: 0)) {
                                    if (arrListFilterData?.get(i)?.filterValues?.get(j)
                                            ?.isSelected == true
                                    ) {
                                        // Each id is added with a leading comma, which is stripped
                                        // afterwards. Example: selecting 5 and 9 builds ",5,9" and
                                        // ends as "5,9".
                                        categoryID += "," + arrListFilterData?.get(i)?.filterValues?.get(
                                            j
                                        )?.id.toString()
                                    }
                                }
                            } else if (arrListFilterData?.get(i)?.filterType.toString()
                                    .toLowerCase() == "brands"
                            ) {
                                for (j in 0 until (arrListFilterData?.get(i)?.filterValues?.size ?: 0)) {
                                    if (arrListFilterData?.get(i)?.filterValues?.get(j)
                                            ?.isSelected == true
                                    ) {
                                        brandID += "," + arrListFilterData?.get(i)?.filterValues?.get(j)?.id.toString()
                                    }
                                }
                            } else if (arrListFilterData?.get(i)?.filterType.toString()
                                    .toLowerCase() == "sale"
                            ) {
                                // "1" when the sale group's checkbox is ticked, otherwise empty;
                                // inStock below works the same way.
                                inSale =
                                    if (arrListFilterData?.get(i)?.inSaleChecked == true) "1" else ""
                            } else if (arrListFilterData?.get(i)?.filterType.toString()
                                    .toLowerCase() == "stock"
                            ) {
                                inStock =
                                    if (arrListFilterData?.get(i)?.inStockChecked == true) "1" else ""
                            } else {
                                for (j in 0 until (arrListFilterData?.get(i)?.filterValues?.size ?: 0)) {
                                    if (arrListFilterData?.get(i)?.filterValues?.get(j)
                                            ?.isSelected == true
                                    ) {
                                        strAttributesIds += "," + arrListFilterData?.get(i)?.filterValues?.get(
                                            j
                                        )?.id.toString()
                                    }
                                }
                            }
                        }
                        jsonAttributes = obj
                        // substring(1) drops the single leading comma that the loop leaves before
                        // the first id.
                        if (categoryID.isNotEmpty())
                            categoryID = categoryID.substring(1)        //get Category ID

                        if (strAttributesIds.isNotEmpty())
                            strAttributesIds = strAttributesIds.substring(1)    //get Attribute ID

                        if (brandID.isNotEmpty())
                            brandID = brandID.substring(1)      //get Brand ID

                        getProductList()
                    } else {
                        // The price fields read above are kept even in this branch.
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
     * Initialized when the fragment is constructed, so it already exists when setRecyclerView
     * first passes it to the adapter. position indexes arrListProducts directly.
     */
    private val productListInterface: ProductListingInterface =
        object : ProductListingInterface {
            override fun onClickEvent(
                type: String,
                position: Int
            ) {
                // "openProduct" opens the details through HomeActivity with the product id as a
                // string, its name and lastTab.
                if (type == "openProduct") {
                    (mActivity as HomeActivity).loadProductDetailsFragment(
                        Global.intToString(arrListProducts[position]?.id),
                        arrListProducts[position]?.name ?: "", lastTab, false
                    )
                } else if (type == "wishlistClick") {
                    // Guests are sent to login instead of changing the wishlist.
                    if (Global.isUserLoggedIn(mActivity as Context)) {
                        // A flag of 0 adds the product; a flag of 1 or null removes it.
                        if (arrListProducts[position]?.itemInWishlist != null
                            && arrListProducts[position]?.itemInWishlist == 0
                        ) {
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

    /**
     * During pull-to-refresh no dialog is shown. Because a dialog is created only when none
     * exists, at most one is built, and it cannot be cancelled by the user.
     */
    private fun showProgressDialog(activity: Activity) {
        if (!isFromRefresh) {
            if (progressDialog == null) {
                val view: View? = activity.getLayoutInflater().inflate(R.layout.dialog_loading, null)
                progressDialog = Dialog(activity, R.style.MyTheme)
                progressDialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
                progressDialog!!.setContentView(view)
                progressDialog!!.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                if (progressDialog != null && !progressDialog!!.isShowing()) {
                    progressDialog!!.show()
                    progressDialog!!.setCancelable(false)
                    progressDialog!!.setCanceledOnTouchOutside(false)
                }
            }
        }
    }

    /**
     * After a refresh, this stops the spinner and clears isFromRefresh but leaves any dialog
     * alone; otherwise it dismisses the dialog and drops it, so the next load builds a fresh one.
     */
    private fun hideProgressDialog() {
        if (swipeRefreshLayout != null && isFromRefresh) {
            swipeRefreshLayout.isRefreshing = false
            isFromRefresh = false
        } else {
            if (progressDialog != null && progressDialog!!.isShowing) {
                progressDialog!!.dismiss()
                progressDialog = null
            }
        }
    }

    /**
     * This is the main load trigger: each time the fragment is shown, the content is hidden until
     * a successful response shows it, the state is reset and the arguments are read again.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            relMainHolder.visibility = View.GONE
            originalMaxPrice = "0.0"
            strMaxPrice = "0.0"
            strMinPrice = "0.0"
            strRange = ""
            tagId = ""
            isPricePresent = false
            isInSalePresent = false
            isInStockPresent = false
            val bundle: Bundle? = arguments
            // isHideBrandFilter becomes true only when isFromBrand is "yes".
            if (bundle != null && bundle.containsKey("isFromBrand")) {
                val isFromBrand = bundle.getString("isFromBrand") ?: ""
                if (isFromBrand == "yes") isHideBrandFilter = true
            }

            if (bundle != null && bundle.containsKey("categoryID")) {
                strDefaultCategoryID = bundle.getString("categoryID") ?: ""
            } else {
                strDefaultCategoryID = ""
            }

            if (bundle != null && bundle.containsKey("lastTab")) {
                lastTab = bundle.getInt("lastTab")
            } else {
                lastTab = 0
            }

            if (bundle != null && bundle.containsKey("tagId")) {
                tagId = bundle.getString("tagId") ?: ""
            } else {
                tagId = ""
            }

            if (bundle != null && bundle.containsKey("searchTerm")) {
                searchTerm = bundle.getString("searchTerm") ?: ""
            } else {
                searchTerm = ""
            }

            if (bundle != null && bundle.containsKey("brandID")) {
                strDefaultBrandID = bundle.getString("brandID") ?: ""
            } else {
                strDefaultBrandID = ""
            }

            if (bundle != null && bundle.containsKey("shopID")) {
                shopID = bundle.getString("shopID") ?: ""
            } else {
                shopID = ""
            }

            if (bundle != null && bundle.containsKey("isFrom")) {
                isFrom = bundle.getString("isFrom") ?: ""
            } else {
                isFrom = ""
            }

            if (bundle != null && bundle.containsKey("excludeRunning")) {
                excludeRunning = bundle.getString("excludeRunning") ?: ""
            } else {
                excludeRunning = ""
            }

            if (bundle != null && bundle.containsKey("inSale")) {
                inSale = bundle.getString("inSale") ?: ""
            } else {
                inSale = ""
            }

            if (bundle != null && bundle.containsKey("inStock")) {
                inStock = bundle.getString("inStock") ?: ""
            } else {
                inStock = ""
            }

            if (bundle != null && bundle.containsKey("isNew")) {
                isNew = bundle.getString("isNew") ?: ""
            } else {
                isNew = ""
            }

            if (bundle != null && bundle.containsKey("isFeatured")) {
                isFeatured = bundle.getString("isFeatured") ?: ""
            } else {
                isFeatured = ""
            }

            if (bundle != null && bundle.containsKey("isBestSeller")) {
                isBestSeller = bundle.getString("isBestSeller") ?: ""
            } else {
                isBestSeller = ""
            }

            // Clears the sort and all filter selections and empties the filter groups so that the
            // next response fills them again.
            sortId = 0
            brandID = ""
            categoryID = ""
            strAttributesIds = ""
            arrListFilterData?.clear()
            isFromFilter = false
            isFromRefresh = false
            arrListProducts.clear()
            arrListFilterData?.clear()
            // Notifies the current adapter of the emptied list, then builds a new adapter and
            // loads page 1.
            adapterProductListing?.notifyDataSetChanged()
            setRecyclerView()
            getProductList()
        }
    }

    /**
     * Disposes any pending request so it cannot deliver results after destruction, and dismisses
     * the dialog so it does not outlive the fragment.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (disposable != null && !disposable!!.isDisposed) {
            disposable!!.dispose()
        }
        progressDialog?.dismiss()
        progressDialog = null
    }
}

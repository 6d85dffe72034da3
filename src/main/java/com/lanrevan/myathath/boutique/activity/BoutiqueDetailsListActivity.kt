/*
 * Shows one shop's products in a two-column grid with infinite scroll, sorting, filtering,
 * pull-to-refresh and wishlist toggles. onCreate sets up the views, then getProductList loads page
 * one and fills arrListProducts with a banner row, a second leading row and the products.
 * Scrolling near the end advances page and currentPage and calls loadNextPage, which appends items
 * and manages the loading footer until TOTAL_PAGES is reached. The sort bottom sheet and the
 * filter screen (answered in onActivityResult) change sortId, strRange, inSale, inStock and the
 * category, brand and attribute id strings, then call getProductList again. Wishlist changes go
 * through Global.addOrRemoveWishlist and show up when updateProductList rereads the local DBHelper
 * wishlist, which also happens on every onResume.
 */
package com.lanrevan.myathath.boutique.activity

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.gson.JsonObject
import com.lanrevan.myathath.R
import com.lanrevan.myathath.boutique.adapter.BoutiqueDetailAdapter
import com.lanrevan.myathath.boutique.interfaces.BoutiquesInterface
import com.lanrevan.myathath.db.DBHelper
import com.lanrevan.myathath.helper.BaseActivity
import com.lanrevan.myathath.helper.Global
import com.lanrevan.myathath.helper.Global.addOrRemoveWishlist
import com.lanrevan.myathath.helper.Global.fontBold
import com.lanrevan.myathath.helper.Global.fontButton
import com.lanrevan.myathath.helper.Global.fontMedium
import com.lanrevan.myathath.helper.Global.fontNavBar
import com.lanrevan.myathath.helper.Global.fontRegular
import com.lanrevan.myathath.helper.Global.fontSemiBold
import com.lanrevan.myathath.helper.Global.getCountryCurrencyForUrl
import com.lanrevan.myathath.helper.Global.getDimension
import com.lanrevan.myathath.helper.Global.getLanguage
import com.lanrevan.myathath.helper.Global.getUserID
import com.lanrevan.myathath.helper.Global.intToString
import com.lanrevan.myathath.helper.Global.isUserLoggedIn
import com.lanrevan.myathath.helper.Global.setBackArrowColor
import com.lanrevan.myathath.helper.Global.showSnackBar
import com.lanrevan.myathath.helper.HidingScrollListener
import com.lanrevan.myathath.helper.NetworkUtil
import com.lanrevan.myathath.helper.OnHeaderDisplay
import com.lanrevan.myathath.helper.StickHeaderItemDecoration
import com.lanrevan.myathath.login.activity.LoginActivity
import com.lanrevan.myathath.my_wishlist.interfaces.AddRemoveInterface
import com.lanrevan.myathath.my_wishlist.model.WishlistResponseModel
import com.lanrevan.myathath.product_details.activity.ProductDetailActivity
import com.lanrevan.myathath.product_details.model.ProductListRequestModel
import com.lanrevan.myathath.product_listing.activity.FilterActivity
import com.lanrevan.myathath.product_listing.model.ProductListDataModel
import com.lanrevan.myathath.product_listing.model.ProductListingAllFilterModel
import com.lanrevan.myathath.search.activity.SearchActivity

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.Locale

import kotlinx.android.synthetic.main.activity_boutique_list_details.*

class BoutiqueDetailsListActivity : BaseActivity() {
    private var TYPE_BANNER: Int = 0
    // Created in setRecyclerView over arrListProducts and reads that same list, so each change to
    // the list here is followed by a notify call on this adapter.
    private var boutiqueDetailAdapter: BoutiqueDetailAdapter? = null

    // Holds the latest product request. getProductList disposes it before starting over,
    // loadNextPage overwrites it, and onDestroy disposes it.
    private var disposable: Disposable? = null

    // Set when a filter with selections is applied. It makes getProductList rebuild the recycler
    // and keeps the sort/filter bar visible when a filtered result is empty.
    private var isFromFilter: Boolean = false
    // True while a pull-to-refresh is running. showProgressDialog then shows no dialog, and
    // hideProgressDialog stops the swipe spinner and clears this flag.
    private var isFromRefresh: Boolean = false
    // These three flags make the filter click handler append the sale, stock and price entries to
    // arrListFilterData at most once each for the life of the screen.
    private var isInSalePresent: Boolean = false
    private var isInStockPresent: Boolean = false
    // Set when the last page has arrived or a page came back with no products. The scroll listener
    // requests nothing while it is true, and getProductList clears it.
    private var isLastPage: Boolean = false
    // True from the moment the scroll listener asks for a page until a response or
    // rollBackNextPage clears it, so one scroll burst starts only one request.
    private var isPageLoading: Boolean = false
    private var isPricePresent: Boolean = false
    private lateinit var layoutManager: GridLayoutManager

    private var productsDBHelper: DBHelper? = null
    private var progressDialog: Dialog? = null
    // selectedSortId is the choice being made in the open sort sheet. sortId is the value sent in
    // the request, and it is copied from selectedSortId only when the sheet's apply text is
    // tapped. With its starting value 0, the sheet ticks no row.
    private var selectedSortId: Int = 0
    private var sortId: Int = 0

    private var maxProductPrice: String? = ""
    private var strAttributesIds: String? = ""
    // Lets onActivityResult tell LoginActivity's result apart from FilterActivity's.
    private val LOGIN_REQUEST_CODE: Int = 100

    // Backing list shared with the adapter. After a first load that has products, it holds two
    // leading rows followed by the products, and later pages are appended to it.
    private var arrListProducts: ArrayList<ProductListDataModel> =
        ArrayList()

    // Comes from the intent. It must hold an integer string when the first page has products,
    // because the banner row is built from shopID.toInt(), which throws otherwise.
    private var shopID: String = ""
    private var inSale: String = ""
    private var inStock: String = ""
    // View-type values matched against the adapter's getItemViewType in the span lookup to decide
    // how many columns a row takes.
    private val TYPE_HEADER: Int = 1
    private val LOADING: Int = 2
    private val ITEM: Int = 3
    // Page count from the last response. getProductList sets it to 10 until the first response
    // replaces it with the server's totalPages.
    private var TOTAL_PAGES = 1
    // page goes into the request URL, and currentPage is compared with TOTAL_PAGES. Both move
    // together on every advance and rollback, and both return to 1 in getProductList.
    private var page = 1
    // Page size sent as perPage in every request.
    private var per_page = 20
    private var currentPage = 1
    // Price bounds handed to FilterActivity and read back from its result. originalMaxPrice is
    // first set from maxProductPrice on the first page, and it also decides whether a price entry
    // is added to the filter list.
    private var strMinPrice: String = "0.0"
    private var strMaxPrice: String = "0.0"
    private var originalMaxPrice: String? = "0.0"
    // Filter groups. They are filled from the first successful response while the list is empty,
    // extended here with sale, stock and price entries, and replaced by the list FilterActivity
    // returns.
    private var arrListFilterData: ArrayList<ProductListingAllFilterModel>? =
        ArrayList()
    // Request code that identifies FilterActivity results in onActivityResult.
    private val requestCodeFilter: Int = 7
    private var jsonAttributes: JsonObject = JsonObject()
    // Price range string returned by FilterActivity and passed into the request URL through
    // checkProductListingParams.
    private var strRange: String = ""
    // categoryID and brandID, like strAttributesIds, are comma-joined id lists rebuilt in
    // onActivityResult and sent in the request body. brandID can also start from an intent extra.
    private var categoryID: String = ""
    private var brandID: String = ""
    private var isFrom: String = ""
    private var isFeatured: String = ""
    private var isBestSeller: String = ""
    private var strDefaultCategoryID: String = ""
    private var strDefaultBrandID: String = ""
    private var strBackgroundImage: String = ""
    private var strName: String = ""
    // Click callbacks from the adapter. position indexes arrListProducts directly, so it counts
    // the two leading rows as well as products.
    private val boutiquesInterface: BoutiquesInterface = object : BoutiquesInterface {
        override fun onBoutiqueClickEvent(type: String, position: Int) {
            // Opens the product details screen with the product's id, converted by intToString,
            // and its name, or an empty string when the name is null.
            if (type == "openProduct") {
                val intent = Intent(
                    this@BoutiqueDetailsListActivity,
                    ProductDetailActivity::class.java
                )
                intent.putExtra("productID", intToString(arrListProducts[position].id))
                intent.putExtra("strName", arrListProducts[position].name ?: "")
                startActivity(intent)
            } else if (type == "wishlistClick") {
                // Guests are sent to login instead. A logged-in user adds the product when
                // itemInWishlist is 0 and removes it for any other value.
                if (isUserLoggedIn(this@BoutiqueDetailsListActivity)) {
                    if (arrListProducts[position].itemInWishlist == 0) {
                        addOrRemoveWishList(
                            arrListProducts[position].id ?: 0,
                            arrListProducts[position].brand?.name ?: "",
                            arrListProducts[position].name ?: "",
                            arrListProducts[position].finalPrice ?: "",
                            true
                        )
                    } else {
                        addOrRemoveWishList(
                            arrListProducts[position].id ?: 0,
                            arrListProducts[position].brand?.name ?: "",
                            arrListProducts[position].name ?: "",
                            arrListProducts[position].finalPrice ?: "",
                            false
                        )
                    }
                } else {
                    goToLoginPage()
                }
            }
        }

        override fun onFilterClicked(type: String) {
            // "filter" runs linFilter's own click handler, so both entry points prepare the filter
            // list the same way. "sort" opens the same sheet as linSort.
            when (type) {
                "filter" -> linFilter.performClick()
                "sort" -> sortDialog()
            }
        }

    }

    // The order matters. initializeFields creates the layout manager and adapter that the scroll
    // listener and the decoration need, and getProductList runs last, once the adapter exists to
    // be notified.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_boutique_list_details)

        initializeToolbar()
        initializeFields()
        setFonts()
        onClickListeners()
        getProductList()


    }

    private fun initializeToolbar() {
        // The title extra is shown in the toolbar and also kept in strName, which later becomes
        // the banner row's name.
        if (intent.hasExtra("strTitle") && intent.getStringExtra("strTitle") != null) {
            txtToolbarHeader.text = intent.getStringExtra("strTitle")
            strName = intent.extras?.getString("strTitle").toString()
        }

        txtToolbarHeader.visibility = View.VISIBLE

        setBackArrowColor(this, ivArrow, linBackArrow)



        ivSearch.visibility = View.VISIBLE

    }

    private fun initializeFields() {


        // Local database that updateProductList reads to get the stored wishlist.
        productsDBHelper = DBHelper(this)

        // Each extra is copied only when present. Otherwise the field keeps its empty default,
        // which is passed on unchanged to the URL helper or the request body.
        if (intent.hasExtra("shopID")) {
            shopID = intent.getStringExtra("shopID").toString()
        }

        if (intent.hasExtra("brandID")) {
            brandID = intent.getStringExtra("brandID").toString()
        }

        if (intent.hasExtra("isFrom")) {
            isFrom = intent.getStringExtra("isFrom").toString()
        }

        if (intent.hasExtra("inStock")) {
            inStock = intent.getStringExtra("inStock").toString()
        }

        if (intent.hasExtra("inSale")) {
            inSale = intent.getStringExtra("inSale").toString()
        }
        // Texts for the empty state shown in linNoData when a load returns no products.
        txtNoDataTitle.text = resources.getString(R.string.empty_title_product)
        txtNoDataSubtitle.text = resources.getString(R.string.empty_subtitle_product)
        txtGotoButton.text = resources.getString(R.string.go_back)


        // Must run before the decoration below, which casts the adapter created here. The adapter
        // therefore has to exist and implement StickyHeaderInterface.
        setRecyclerView()
        // The sticky-header decoration reports whether its header is on screen, and the callback
        // mirrors that on the separate linSortFilter bar, changing its visibility only when it
        // differs.
        rvProductList.addItemDecoration(
            StickHeaderItemDecoration(
                (boutiqueDetailAdapter as StickHeaderItemDecoration.StickyHeaderInterface?)!!,
                getDimension(
                    this,
                    1
                ),
                object : OnHeaderDisplay {
                    override fun isHeaderDisplay(visible: Boolean) {
                        if (visible) {
                            if (linSortFilter.visibility == View.GONE) {
                                linSortFilter.visibility = View.VISIBLE
                            }

                        } else {
                            if (linSortFilter.visibility == View.VISIBLE) {
                                linSortFilter.visibility = View.GONE
                            }
                        }
                    }
                },
                true
            )
        )
    }

    private fun setFonts() {
        txtToolbarHeader.typeface = fontNavBar
        txtSort.typeface = fontMedium
        txtFilter.typeface = fontMedium
        txtNoDataTitle.typeface = fontSemiBold
        txtNoDataSubtitle.typeface = fontRegular
        txtGotoButton.typeface = fontButton
    }

    private fun onClickListeners() {
        linBackArrow.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                onBackPressed()
            }
        })

        ivSearch.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                val intent = Intent(this@BoutiqueDetailsListActivity, SearchActivity::class.java)
                startActivity(intent)
            }
        })

        // Sets the refresh flag first so showProgressDialog skips its dialog and
        // hideProgressDialog later stops the spinner. The reload starts again from page 1.
        swipeRefreshLayoutList.setOnRefreshListener(object :
            androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                isFromRefresh = true
                swipeRefreshLayoutList.isRefreshing = true
                getProductList()

            }
        })

        txtGotoButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {

                finish()
            }

        })


        // Only onScrolled does work here; onShow and onHide are left empty.
        rvProductList.addOnScrollListener(object : HidingScrollListener() {
            override fun onShow() {


            }

            override fun onHide() {

            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)

                // The next page is requested when the visible child count plus the first visible
                // index reaches the item count. Example: with 23 items (two leading rows, 20
                // products and a footer), a first visible index of 15 and 8 children give 23, so a
                // request starts.
                val childCount = layoutManager.childCount
                val totalCount = layoutManager.itemCount
                val firstVisibleItemCount = layoutManager.findFirstVisibleItemPosition()

                if (!isPageLoading) {
                    if (!isLastPage) {
                        if (childCount + firstVisibleItemCount >= totalCount) {
                            // Skips the -1 that findFirstVisibleItemPosition returns while nothing
                            // is laid out.
                            if (firstVisibleItemCount >= 0) {
                                //End of list
                                isPageLoading = true
                                // Both counters advance before the request is sent.
                                // rollBackNextPage undoes this when the request fails or cannot be
                                // sent.
                                currentPage++
                                page++
                                loadNextPage()

                            }
                        }
                    }
                }
            }
        })

        linSort.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                sortDialog()
            }

        })

        linFilter.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                // Does nothing until a first-page response has filled the filter list.
                if (!arrListFilterData.isNullOrEmpty()) {
                    val intent = Intent(this@BoutiqueDetailsListActivity, FilterActivity::class.java)
                    // The local sale, stock and price entries are added to the server's groups
                    // only once. Their flags stay set even after FilterActivity's result replaces
                    // the list.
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
                    // The price entry is offered only when a maximum price is known.
                    if (!isPricePresent && !originalMaxPrice.isNullOrEmpty()) {
                        isPricePresent = true
                        arrListFilterData?.add(
                            ProductListingAllFilterModel(
                                resources.getString(R.string.price_range),
                                "price",
                                "",
                                false,
                                "",
                                filterValues = ArrayList()
                            )
                        )
                    }
                    // Sends the filter list and the current price state. The outcome returns to
                    // onActivityResult under requestCodeFilter.
                    intent.putExtra("filterData", arrListFilterData)
                    intent.putExtra("originalMaxPrice", originalMaxPrice)
                    intent.putExtra("maxPrice", strMaxPrice)
                    intent.putExtra("minPrice", strMinPrice)
                    intent.putExtra("strPriceRange", strRange)
                    intent.putExtra("isFrom", isFrom)
                    startActivityForResult(intent, requestCodeFilter)
                }
            }

        })
        // This listener replaces the one set on txtGotoButton earlier in this method, so the
        // empty-state button goes through onBackPressed.
        txtGotoButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                onBackPressed()
            }

        })
    }

    // Builds a two-column grid. Each call creates a new adapter over the same arrListProducts, and
    // getProductList calls this again once a filter has been applied.
    private fun setRecyclerView() {
        layoutManager =
            GridLayoutManager(this, 2)


        boutiqueDetailAdapter =
            BoutiqueDetailAdapter(
                arrListProducts,
                this@BoutiqueDetailsListActivity, relMainHolder,
                boutiquesInterface
            )

        // With stable ids, the adapter must report a distinct id for each item.
        boutiqueDetailAdapter?.setHasStableIds(true)
        // Header, loading and unknown view types span both columns; only ITEM rows take one
        // column. The span index cache is off, so spans are computed again whenever the footer is
        // added or removed and positions shift.
        layoutManager.spanSizeLookup =
            object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int
                        = when (boutiqueDetailAdapter?.getItemViewType(position)) {
                    TYPE_HEADER -> 2
                    LOADING -> 2
                    ITEM -> 1

                    else -> 2
                }
            }.apply { isSpanIndexCacheEnabled = false }

        rvProductList!!.apply {
            this.layoutManager = this@BoutiqueDetailsListActivity.layoutManager
            adapter = boutiqueDetailAdapter
            clipToPadding = false
        }
    }

    // Reloads from page 1 with the current sort, filter and price state. It serves the first load,
    // pull-to-refresh, applying a sort and applying a filter.
    private fun getProductList() {
        if (isFromFilter) {
            setRecyclerView()
        }

        // Cancels any request still pending, so a late page response cannot append to the list
        // being replaced.
        disposable?.dispose()
        // The paging state is reset before the connectivity check, so even an offline call leaves
        // the counters at page 1 with isLastPage false.
        TOTAL_PAGES = 10
        page = 1
        currentPage = 1
        isPageLoading = false
        isLastPage = false

        val networkStatus = NetworkUtil.getConnectivityStatus(this)
        // When the status is 0, no request is made and only the progress UI is hidden, leaving the
        // current list as it was.
        if (networkStatus != 0) {
            showProgressDialog(this@BoutiqueDetailsListActivity)

            // Attribute ids, category and brand travel in the request body. Page, sort, page size,
            // price range, sale, stock and the other listing parameters go into the URL, followed
            // by the country/currency suffix.
            val model = ProductListRequestModel(
                strAttributesIds ?: "",
                categoryID,
                brandID
            )

            disposable = Global.apiService.getProductList(
                "get-products?lang=${getLanguage(this)}&userId=${getUserID(
                    this
                )}&page=$page&sort=$sortId&perPage=${per_page}${Global.checkProductListingParams(
                    shopID,
                    strDefaultCategoryID,
                    strDefaultBrandID,
                    isFeatured,
                    isBestSeller,
                    inSale, "", strRange, "", "", "", inStock
                )}${getCountryCurrencyForUrl(this)}",
                model
            )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ responseModel ->
                    if (responseModel != null) {
                        hideProgressDialog()
                        if (responseModel.status == 1) {
                            // Removes any footer left from earlier paging before the list is
                            // rebuilt.
                            removeFooter()

                            relMainHolder.visibility = View.VISIBLE

                            // The list is cleared for every status-1 response, so an empty result
                            // leaves no earlier products behind.
                            arrListProducts.clear()


                            strBackgroundImage = responseModel.data?.background ?: ""
                            if (!responseModel.data?.products.isNullOrEmpty()) {
                                // Two leading rows come first: a banner built from shopID, the
                                // title and the response's background image, and a row with id 0.
                                // Products start at index 2.
                                arrListProducts.add(
                                    ProductListDataModel(
                                        shopID.toInt(), strName, productDefaultImage = strBackgroundImage
                                    )
                                )
                                arrListProducts.add(ProductListDataModel(0))
                                arrListProducts.addAll(responseModel.data!!.products!!)

                                // The server's filter groups are taken only while the local list
                                // is empty, so selections returned by FilterActivity survive later
                                // reloads and sorts.
                                if (arrListFilterData?.isEmpty() == true) {
                                    @Suppress("UNCHECKED_CAST")
                                    arrListFilterData =
                                        responseModel.data!!.filter as ArrayList<ProductListingAllFilterModel>

                                }

                                isPageLoading = false

                                originalMaxPrice = responseModel.data!!.maxProductPrice

                                // totalPages must be present here, because the non-null assertion
                                // throws when it is missing.
                                TOTAL_PAGES = (responseModel.data!!.totalPages)!!

                                // Example: with totalPages 3, a footer is added now, and
                                // loadNextPage keeps adding one until currentPage reaches 3. With
                                // totalPages 1, the list is marked as the last page and no footer
                                // appears.
                                if (currentPage < TOTAL_PAGES) {

                                    loadFooter()
                                } else {

                                    isLastPage = true

                                    boutiqueDetailAdapter?.notifyDataSetChanged()
                                }

                                isPageLoading = false

                                linNoData.visibility = View.GONE
                                rvProductList.visibility = View.VISIBLE
                                if (linSortFilter.visibility == View.GONE) {
                                    linSortFilter.visibility = View.VISIBLE
                                }
                            } else {
                                // With a filter applied, the sort/filter bar stays visible so the
                                // user can change the filter. Without one, the bar is hidden
                                // together with the list.
                                if (isFromFilter) {
                                    linNoData.visibility = View.VISIBLE
                                    linSortFilter.visibility = View.VISIBLE
                                    rvProductList.visibility = View.GONE
                                } else {
                                    linNoData.visibility = View.VISIBLE
                                    linSortFilter.visibility = View.GONE
                                    rvProductList.visibility = View.GONE
                                }

                            }

                            if (boutiqueDetailAdapter != null) {
                                boutiqueDetailAdapter?.notifyDataSetChanged()
                            }

                        } else {
                            // For any status other than 1, the server's message is shown and the
                            // list keeps its earlier contents.
                            showSnackBar(
                                this@BoutiqueDetailsListActivity,
                                responseModel.message ?: "",
                                relMainHolder
                            )
                        }
                    } else {
                        hideProgressDialog()
                        showSnackBar(
                            this@BoutiqueDetailsListActivity,
                            resources.getString(R.string.error), relMainHolder
                        )
                    }

                }, { e ->
                    println("Error :" + e.localizedMessage)

                    // A network or parsing failure ends the loading UI and shows the generic error
                    // text.
                    hideProgressDialog()
                    showSnackBar(
                        this@BoutiqueDetailsListActivity,
                        resources.getString(R.string.error), relMainHolder
                    )
                })
        } else {
            // No request was made, so only the dialog and the refresh spinner are cleared.
            hideProgressDialog()
        }
    }

    //Pagination
    private fun loadNextPage() {
        // Only the scroll listener calls this, after it has advanced page and currentPage and set
        // isPageLoading. Each failure path below calls rollBackNextPage.
        val networkStatus = NetworkUtil.getConnectivityStatus(this)
        if (networkStatus != 0) {
            val model = ProductListRequestModel(
                strAttributesIds ?: "",
                categoryID,
                brandID
            )
            disposable = Global.apiService.getProductList(
                "get-products?lang=${Global.getLanguage(this)}&userId=${Global.getUserID(
                    this
                )}&page=$page&sort=$sortId&perPage=${per_page}${Global.checkProductListingParams(
                    shopID,
                    strDefaultCategoryID,
                    strDefaultBrandID,
                    isFeatured,
                    isBestSeller,
                    inSale, "", strRange, "", "", "", inStock
                )}${getCountryCurrencyForUrl(this)}",
                model
            )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ responseModel ->
                    if (responseModel != null) {
                        if (responseModel.status == 1) {
                            // A response with no products ends paging and removes the loading
                            // footer.
                            if (responseModel.data != null && !responseModel.data!!.products.isNullOrEmpty()) {
                                // The footer is removed before appending, so new products follow
                                // the old ones directly. A missing totalPages counts as 0.
                                try {
                                    isPageLoading = false
                                    removeFooter()
                                    TOTAL_PAGES = responseModel.data!!.totalPages ?: 0
                                    arrListProducts.addAll(responseModel.data!!.products!!)
                                    // Example: with totalPages 3, page 2 adds the footer again and
                                    // page 3 marks the list as the last page.
                                    if (currentPage != TOTAL_PAGES) {
                                        loadFooter()
                                    } else {
                                        isLastPage = true
                                        boutiqueDetailAdapter!!.notifyDataSetChanged()
                                    }
                                    isPageLoading = false


                                } catch (e: Exception) {

                                }
                            } else {
                                // An empty page ends paging entirely, with no rollback, so
                                // scrolling requests nothing more until the next getProductList.
                                isPageLoading = false
                                isLastPage = true
                                removeFooter()
                            }
                        } else {
                            // A status other than 1 rolls back silently, so a later scroll asks
                            // for the same page again.
                            rollBackNextPage()
                        }
                    } else {
                        rollBackNextPage()
                        showSnackBar(
                            this@BoutiqueDetailsListActivity,
                            resources.getString(R.string.error), relMainHolder
                        )
                    }
                }, {
                    rollBackNextPage()
                    showSnackBar(
                        this@BoutiqueDetailsListActivity,
                        resources.getString(R.string.error), relMainHolder
                    )
                })
        } else {
            rollBackNextPage()
        }
    }

    // Steps the page counters back and clears the loading flag, so a later scroll requests the
    // same page again.
    private fun rollBackNextPage() {
        currentPage--
        page--
        isPageLoading = false
    }

    // Asks the adapter to append its loading row at the end of the list.
    private fun loadFooter() {
        if (boutiqueDetailAdapter != null)
            boutiqueDetailAdapter?.addLoadingFooter()
    }

    private fun removeFooter() {
        if (boutiqueDetailAdapter != null) {
            boutiqueDetailAdapter?.removeLoadingFooter()
        }
    }

    //Pagination Ends

    /*
    Goto Login page
```````````````*/

    private fun goToLoginPage() {
        // The request code lets onActivityResult show LoginActivity's message after a successful
        // login. The wishlist flags are refreshed when onResume runs on return.
        val intent = Intent(this, LoginActivity::class.java)
        intent.putExtra("isFromAccount", "yes")
        startActivityForResult(intent, LOGIN_REQUEST_CODE)
    }

    // isAdd chooses between adding and removing, and the progress dialog stays up until the
    // callback. On success, updateProductList recomputes every flag from the local database; on
    // failure, only the dialog is hidden.
    private fun addOrRemoveWishList(
        productID: Int,
        brandName: String,
        productName: String,
        productPrice: String,
        isAdd: Boolean
    ) {
        showProgressDialog(this@BoutiqueDetailsListActivity)
        addOrRemoveWishlist(
            this@BoutiqueDetailsListActivity,
            isAdd,
            productID,
            brandName,
            productName,
            productPrice,
            relMainHolder,
            object : AddRemoveInterface {
                override fun onSuccess(result: WishlistResponseModel?) {
                    hideProgressDialog()
                    updateProductList()
                }

                override fun onFail() {
                    hideProgressDialog()
                }
            })
    }

    // Builds a new bottom sheet on every call. Its row taps change only selectedSortId until the
    // apply text is tapped.
    private fun sortDialog() {
        val dialogView = LayoutInflater.from(this).inflate(R.layout.layout_sort_dialog, null)
        val dialog = BottomSheetDialog(this)
        dialog.setContentView(dialogView)
        dialog.setCanceledOnTouchOutside(true)
        dialog.setCancelable(true)
        selectedSortId = sortId

        val txtSortBy: TextView = dialogView.findViewById(R.id.txtSortBy)
        val txtPriceLowHigh: TextView = dialogView.findViewById(R.id.txtPriceLowHigh)
        val txtPriceHighLow: TextView = dialogView.findViewById(R.id.txtPriceHighLow)
        val txtRecommended: TextView = dialogView.findViewById(R.id.txtRecommended)

        val txtCustomerRating: TextView = dialogView.findViewById(R.id.txtCustomerRating)
        val txtSortFilter: TextView = dialogView.findViewById(R.id.txtSortFilter)

        val imgPriceLowHigh: ImageView = dialogView.findViewById(R.id.imgPriceLowHigh)
        val imgPriceHighLow: ImageView = dialogView.findViewById(R.id.imgPriceHighLow)
        val imgRecommended: ImageView = dialogView.findViewById(R.id.imgRecommended)
        val imgCustomerRating: ImageView = dialogView.findViewById(R.id.imgCustomerRating)

        txtSortBy.typeface = fontBold
        txtPriceLowHigh.typeface = fontRegular
        txtPriceHighLow.typeface = fontRegular
        txtRecommended.typeface = fontRegular

        txtCustomerRating.typeface = fontRegular
        txtSortFilter.typeface = fontButton

        // Each row stores its pending id (1 price low to high, 2 price high to low, 3 recommended,
        // 4 customer rating) and gives only its own row the tick and the medium font.
        dialogView.findViewById<RelativeLayout>(R.id.relPriceLowHigh).setOnClickListener {

            selectedSortId = 1
            handleSortTickImage(imgPriceLowHigh, imgPriceHighLow, imgRecommended, imgCustomerRating)
            handleSortText(txtPriceLowHigh, txtPriceHighLow, txtRecommended, txtCustomerRating)
        }
        dialogView.findViewById<RelativeLayout>(R.id.relPriceHighLow).setOnClickListener {
            selectedSortId = 2
            handleSortTickImage(imgPriceHighLow, imgPriceLowHigh, imgRecommended, imgCustomerRating)
            handleSortText(txtPriceHighLow, txtPriceLowHigh, txtRecommended, txtCustomerRating)

        }
        dialogView.findViewById<RelativeLayout>(R.id.relRecommended).setOnClickListener {
            selectedSortId = 3
            handleSortTickImage(imgRecommended, imgPriceLowHigh, imgPriceHighLow, imgCustomerRating)
            handleSortText(txtRecommended, txtPriceLowHigh, txtPriceHighLow, txtCustomerRating)


        }
        dialogView.findViewById<RelativeLayout>(R.id.relCustomerRating).setOnClickListener {
            selectedSortId = 4
            handleSortTickImage(imgCustomerRating, imgPriceLowHigh, imgPriceHighLow, imgRecommended)
            handleSortText(txtCustomerRating, txtPriceLowHigh, txtPriceHighLow, txtRecommended)

        }

        // Closes the sheet, commits the pending id and reloads from page 1. Closing the sheet any
        // other way discards the pending choice.
        dialogView.findViewById<TextView>(R.id.txtSortFilter).setOnClickListener {
            dialog.dismiss()
            sortId = selectedSortId
            getProductList()
        }
        dialog.show()

        (dialogView.parent as View).setBackgroundColor(resources.getColor(android.R.color.transparent))

        // When the sheet opens, it marks the row for the current sortId. A value of 0, or any
        // value outside 1 to 4, marks no row.
        when (sortId) {
            1 -> {
                handleSortTickImage(
                    imgPriceLowHigh,
                    imgPriceHighLow,
                    imgRecommended,
                    imgCustomerRating
                )
                handleSortText(txtPriceLowHigh, txtPriceHighLow, txtRecommended, txtCustomerRating)
            }
            2 -> {
                handleSortTickImage(
                    imgPriceHighLow,
                    imgPriceLowHigh,
                    imgRecommended,
                    imgCustomerRating
                )
                handleSortText(txtPriceHighLow, txtPriceLowHigh, txtRecommended, txtCustomerRating)
            }
            3 -> {
                handleSortTickImage(
                    imgRecommended,
                    imgPriceLowHigh,
                    imgPriceHighLow,
                    imgCustomerRating
                )
                handleSortText(txtRecommended, txtPriceLowHigh, txtPriceHighLow, txtCustomerRating)

            }
            4 -> {
                handleSortTickImage(
                    imgCustomerRating,
                    imgPriceLowHigh,
                    imgPriceHighLow,
                    imgRecommended
                )
                handleSortText(txtCustomerRating, txtPriceLowHigh, txtPriceHighLow, txtRecommended)

            }
        }


    }

    // Shows the tick on the first image and hides the other three, so exactly one row looks
    // selected.
    private fun handleSortTickImage(
        currentShownImage: ImageView,
        img2: ImageView,
        img3: ImageView,
        img4: ImageView
    ) {
        currentShownImage.visibility = View.VISIBLE
        img2.visibility = View.GONE
        img3.visibility = View.GONE
        img4.visibility = View.GONE
    }

    // Gives the first text the medium font and resets the other three to regular.
    private fun handleSortText(
        txtToBold: TextView,
        txt2: TextView,
        txt3: TextView,
        txt4: TextView
    ) {
        txtToBold.typeface = fontMedium
        txt2.typeface = fontRegular
        txt3.typeface = fontRegular
        txt4.typeface = fontRegular
    }

    // Recomputes itemInWishlist for every row from the wishlist stored in DBHelper, comparing ids
    // as strings. A null or empty stored list clears every flag, and the work grows with products
    // times wishlist entries.
    private fun updateProductList() {
        val wishlistArrList =
            productsDBHelper?.allWishlistProducts

        if (!(wishlistArrList.isNullOrEmpty())) {
            for (j in arrListProducts.indices) {
                arrListProducts[j].itemInWishlist = 0
                for (i in wishlistArrList.indices) {
                    if (wishlistArrList[i].productID.toString() == arrListProducts[j].id.toString()
                    ) {
                        arrListProducts[j].itemInWishlist = 1
                    }
                }
            }
        } else {
            for (j in arrListProducts.indices) {
                arrListProducts[j].itemInWishlist = 0
            }
        }

        if (boutiqueDetailAdapter != null) {
            boutiqueDetailAdapter?.notifyDataSetChanged()
        }

    }


    // Runs on every return to this screen, so wishlist changes made elsewhere appear in the grid.
    override fun onResume() {
        super.onResume()
        updateProductList()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A login result only shows the message LoginActivity returned, when it sent data back.
        if (requestCode == LOGIN_REQUEST_CODE && resultCode == RESULT_OK) {
            if (data != null) {
                showSnackBar(
                    this@BoutiqueDetailsListActivity,
                    "${data.extras?.getString("msgToShow")}",
                    relMainHolder
                )
            }
        } else if (requestCode == requestCodeFilter) {
            // Only a result with applyFilter set to "yes" changes anything. Any other result, such
            // as leaving the filter screen without applying, leaves the state as it was.
            if (data != null && data.hasExtra("applyFilter")) {
                if (data.extras?.getString("applyFilter") == "yes") {
                    if (data.hasExtra("applyFilter")) {
                        // The price fields are taken from the result whether or not any selection
                        // is counted below.
                        strMinPrice = data.extras?.getString("minPrice").toString()
                        strMaxPrice = data.extras?.getString("maxPrice").toString()
                        originalMaxPrice = data.extras?.getString("originalMaxPrice").toString()
                        strRange = data.extras?.getString("priceRange").toString()
                        @Suppress("UNCHECKED_CAST")
                        val filterData =
                            data.getSerializableExtra("filterData") as? ArrayList<ProductListingAllFilterModel>
                        arrListFilterData = filterData
                        // A positive noFilterApplied count rebuilds the id strings from the
                        // selections. A count of zero, or a missing one, clears category, brand,
                        // attribute, sale and stock and reloads.
                        if ((data.extras?.getInt("noFilterApplied") ?: 0) > 0) {
                            isFromFilter = true
                            val jsonObject = JsonObject()
                            // Ids start empty, and each selected value is appended with a leading
                            // comma that is stripped afterwards. Example: selected categories 5
                            // and 9 build ",5,9", which becomes "5,9".
                            strAttributesIds = ""
                            categoryID = ""
                            brandID = ""
                            for (i in 0 until (arrListFilterData?.size ?: 0)) {
                                // Group types are compared in lower case. Categories and brands
                                // feed their own strings, sale and stock set their flag to "1" or
                                // "", and every other type counts as attributes.
                                if (arrListFilterData?.get(i)?.filterType.toString()
                                        .lowercase(Locale.getDefault()) == "categories"
                                ) {
                                    for (j in 0 until (arrListFilterData?.get(i)?.filterValues?.size
                                        ?: 0)) {
                                        if (arrListFilterData?.get(i)?.filterValues?.get(j) != null) {
                                            // Each present value must have a non-null isSelected,
                                            // because the non-null assertion throws otherwise.
                                            if (arrListFilterData?.get(i)?.filterValues?.get(j)?.isSelected!!) {
                                                categoryID =
                                                    categoryID + "," + arrListFilterData?.get(i)?.filterValues?.get(
                                                        j
                                                    )?.id
                                            }
                                        }
                                    }
                                } else if (arrListFilterData?.get(i)?.filterType.toString()
                                        .lowercase(Locale.getDefault()) == "brands"
                                ) {
                                    for (j in 0 until (arrListFilterData?.get(i)?.filterValues?.size
                                        ?: 0)) {
                                        if (arrListFilterData?.get(i)?.filterValues?.get(j) != null) {
                                            if (arrListFilterData?.get(i)?.filterValues?.get(j)?.isSelected!!) {
                                                brandID =
                                                    brandID + "," + arrListFilterData?.get(i)?.filterValues?.get(
                                                        j
                                                    )?.id
                                            }
                                        }
                                    }
                                } else if (arrListFilterData?.get(i)?.filterType.toString()
                                        .lowercase(Locale.getDefault()) == "sale"
                                ) {
                                    inSale =
                                        if (arrListFilterData?.get(i)?.inSaleChecked == true) "1" else ""
                                } else if (arrListFilterData?.get(i)?.filterType.toString()
                                        .lowercase(Locale.getDefault()) == "stock"
                                ) {
                                    inStock =
                                        if (arrListFilterData?.get(i)?.inStockChecked == true) "1" else ""
                                } else {
                                    for (j in 0 until (arrListFilterData?.get(i)?.filterValues?.size
                                        ?: 0)) {
                                        if (arrListFilterData?.get(i)?.filterValues?.get(j) != null) {
                                            if (arrListFilterData?.get(i)?.filterValues?.get(j)?.isSelected!!) {
                                                strAttributesIds =
                                                    strAttributesIds + "," + arrListFilterData?.get(i)?.filterValues?.get(
                                                        j
                                                    )?.id
                                            }
                                        }
                                    }
                                }
                            }
                            jsonAttributes = jsonObject
                            // The empty checks keep substring(1) from throwing when nothing was
                            // selected in that group.
                            if (categoryID.isNotEmpty()) {
                                categoryID = categoryID.substring(1)
                            }
                            if (strAttributesIds!!.isNotEmpty()) {
                                strAttributesIds = strAttributesIds!!.substring(1)
                            }
                            if (brandID.isNotEmpty()) {
                                brandID = brandID.substring(1)
                            }
                            // Reloads with the new ids. isFromFilter is already set, so the
                            // recycler is rebuilt first.
                            getProductList()
                        } else {
                            // No selections are counted, so every filter value that goes into the
                            // request is cleared before reloading. The price fields read above are
                            // kept.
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

    // During a pull-to-refresh, only the swipe spinner shows loading. Otherwise a new dialog is
    // built on each call and kept in progressDialog, which is the only one hideProgressDialog can
    // dismiss.
    private fun showProgressDialog(activity: Activity) {
        if (!isFromRefresh) {
            val inflater = activity.layoutInflater
            val layout = inflater.inflate(R.layout.dialog_loading_bottom_bar, null)
            progressDialog = Dialog(activity, R.style.MyTheme)
            progressDialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
            progressDialog!!.setContentView(layout)
            progressDialog!!.window?.setBackgroundDrawable(
                ColorDrawable(Color.TRANSPARENT) as Drawable?
            )
            if (progressDialog != null && !progressDialog!!.isShowing) {
                progressDialog!!.show()
                progressDialog!!.setCancelable(false)
                progressDialog!!.setCanceledOnTouchOutside(false)
            }
        }
    }

    // Stops the spinner only when it was started by pull-to-refresh, then dismisses the stored
    // dialog if it is showing. With nothing shown, the call has no effect.
    private fun hideProgressDialog() {
        if (swipeRefreshLayoutList != null) {
            if (swipeRefreshLayoutList.isRefreshing && isFromRefresh) {
                swipeRefreshLayoutList.isRefreshing = false
                isFromRefresh = false
            }
        }

        if (progressDialog != null && progressDialog!!.isShowing) {
            progressDialog!!.dismiss()
        }
    }

    // Disposing the request keeps a pending response from reaching views after the screen is gone,
    // and the stored dialog is dismissed as well.
    override fun onDestroy() {
        super.onDestroy()
        if (disposable != null && !disposable!!.isDisposed)
            disposable!!.dispose()
        hideProgressDialog()
    }
}

/*
 * Shows one category's children as a searchable three-column grid above a two-column, paged list
 * of that category's products. Taps lead on to deeper category screens, product listings, product
 * details, cart, search, login and a filter screen. initializeFields reads the category from the
 * intent, fills both grids and sends the first product request. onClickListeners then wires the
 * search box, the sort sheet, the filter screen and the scroll listener that asks loadNextPage for
 * more pages. getProductList resets the shared paging state (page, currentPage, TOTAL_PAGES,
 * isPageLoading, isLastPage) and loadNextPage advances it, while sort and filter choices are kept
 * in fields and read each time a request is built.
 */
package com.lanrevan.myathath.category.activity

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.GridLayoutManager
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.gson.JsonObject
import com.lanrevan.myathath.R
import com.lanrevan.myathath.boutique.interfaces.BoutiquesInterface
import com.lanrevan.myathath.cart.activity.CartActivity
import com.lanrevan.myathath.category.adapter.CategoryProductAdapter
import com.lanrevan.myathath.category.adapter.SubCategoryAdapter
import com.lanrevan.myathath.category.interfaces.CategoryInterface
import com.lanrevan.myathath.db.DBHelper
import com.lanrevan.myathath.db.ProductsDataModel
import com.lanrevan.myathath.helper.BaseActivity
import com.lanrevan.myathath.helper.Global
import com.lanrevan.myathath.helper.GridSpacingItemDecoration
import com.lanrevan.myathath.helper.NetworkUtil
import com.lanrevan.myathath.helper.OnHeaderDisplay
import com.lanrevan.myathath.helper.StickHeaderItemDecoration
import com.lanrevan.myathath.login.activity.LoginActivity
import com.lanrevan.myathath.my_wishlist.interfaces.AddRemoveInterface
import com.lanrevan.myathath.my_wishlist.model.WishlistResponseModel
import com.lanrevan.myathath.product_details.activity.ProductDetailActivity
import com.lanrevan.myathath.product_details.model.ProductListRequestModel
import com.lanrevan.myathath.product_listing.activity.FilterActivity
import com.lanrevan.myathath.product_listing.activity.ProductListingActivity
import com.lanrevan.myathath.product_listing.model.ProductListDataModel
import com.lanrevan.myathath.product_listing.model.ProductListingAllFilterModel
import com.lanrevan.myathath.search.activity.SearchActivity
import com.lanrevan.myathath.shops.model.CategoriesDataItemModel
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_sub_category.*
import kotlinx.android.synthetic.main.header_category_boutique.view.*
import java.io.Serializable

class SubCategoryActivity : BaseActivity() {

    /**
     * Request code for each child screen opened from the category grid or banner; a RESULT_OK
     * under it makes this activity finish with RESULT_OK too, so the chain of category screens
     * closes.
     */
    private val ADD_PRODUCT_REQUEST = 400

    /**
     * View type the product adapter reports for the header row; getSpanSize gives it both columns.
     */
    private var TYPE_HEADER:Int = 0

    private lateinit var subCategoryData: CategoriesDataItemModel
    private lateinit var productsDBHelper: DBHelper
    private lateinit var layoutManager : GridLayoutManager

    /**
     * Full child list of subCategoryData, filled once in initializeFields; the search filter reads
     * from it and never changes it.
     */
    private var arrListSubCategory:ArrayList<CategoriesDataItemModel> = ArrayList(0)
    /** The sub categories the grid shows: all of them, or the search result. */
    private var arrListShownSubCategory = arrListSubCategory
    private var subCategoryAdapter: SubCategoryAdapter? = null

    /**
     * isFromBigList and strBigListId come from the intent and are only passed on to the screens
     * opened from here.
     */
    private var isFromBigList = false
    private var strBigListId = ""

    private val LOGIN_REQUEST_CODE = 100
    /**
     * Backing list of the product adapter. getProductList puts the header row at index 0, so
     * adapter positions index this list directly.
     */
    private var arrListProducts:ArrayList<ProductListDataModel> = ArrayList(0)
    private var adapterProductListing: CategoryProductAdapter? = null
    /**
     * Sort picked in the open sort sheet; it is copied to sortId only when the apply button is
     * tapped.
     */
    private var selectedSortId = 0
    private var shopID = ""
    private var sortId = 0
    private var inSale = ""
    private var inStock = ""
    /**
     * These flags, with isPricePresent, are set once the matching sale, stock or price entry has
     * been appended to arrListFilterData, so the filter button appends each entry at most once.
     */
    private var isInSalePresent = false
    private var isInStockPresent = false
    /**
     * View types of the loading footer and of a product cell, matched in getSpanSize.
     */
    private val LOADING = 1
    private val ITEM = 2

    /**
     * page and currentPage move together: up on each qualifying bottom scroll, back down when a
     * page request fails, and reset to 1 by getProductList.
     */
    private var TOTAL_PAGES = 1
    private var isLastPage = false
    private var isPageLoading = false
    private var isFromFilter = false
    private var isFromRefresh = false
    private var page:Int = 1
    /**
     * Products asked for per page, sent as perPage.
     */
    private var per_page:Int = 20
    private var currentPage = 1
    /**
     * Comma-separated ids picked in the filter screen. They go in the request body, while
     * strDefaultCategoryID, the id of subCategoryData, goes in the URL.
     */
    private var categoryID = ""
    private var brandID = ""
    private var isFrom = ""
    private var isFeatured = ""
    private var isBestSeller = ""
    private var strDefaultCategoryID = ""
    private var strDefaultBrandID = ""

    /**
     * Comma-separated ids of selected values in filter groups other than categories, brands, sale
     * and stock.
     */
    private var strAttributesIds = ""
    /**
     * Background image URL from the last first-page response; the header shows it only while a
     * filter is applied.
     */
    private var strBackground = ""

    /**
     * Filter groups from the first non-empty product response, plus the sale, stock and price
     * entries the filter button appends. It is replaced by the list FilterActivity returns and
     * becomes null if that result holds no list, which disables the filter button.
     */
    private var arrListFilterData: ArrayList<ProductListingAllFilterModel>? = ArrayList()
    private val requestCodeFilter = 7
    private var jsonAttributes = JsonObject()

    /**
     * Price bounds and range round-trip through FilterActivity; strRange is also passed to the URL
     * builder.
     */
    private var strMinPrice = "0.0"
    private var strRange= ""
    private var strMaxPrice = "0.0"
    private var originalMaxPrice: String? = "0.0"
    private var strShopName = ""
    private var isPricePresent = false

    /**
     * Latest product request. getProductList disposes it before starting a new one, and onDestroy
     * disposes it.
     */
    private var disposable: Disposable? = null
    /**
     * At most one loading dialog exists: showProgressDialog creates it only when null, and
     * hideProgressDialog sets it back to null.
     */
    private var progressDialog: Dialog? = null

    /**
     * initializeFields must run before onClickListeners, because it calls setRecyclerView, which
     * sets the lateinit layoutManager read by the scroll listener.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sub_category)
        initializeToolbar()
        initializeFields()
        setFonts()
        onClickListeners()
    }

    private fun initializeToolbar() {
        Global.setBackArrowColor(this, ivArrow, linBackArrow)

        cvSearch.visibility = View.VISIBLE
        relCart.visibility = View.VISIBLE
    }

    private fun initializeFields() {
        edtSearch.hint = resources.getString(R.string.search)
        productsDBHelper = DBHelper(this)
        // subCategoryData is lateinit and is read right after this block, so the activity needs
        // this extra. Its children list must also be non-null for the !! below.
        if (intent.hasExtra("subCategoryData") && intent.getSerializableExtra("subCategoryData") != null) {
            subCategoryData = intent.getSerializableExtra("subCategoryData") as CategoriesDataItemModel
            strDefaultCategoryID = Global.intToString(subCategoryData.id)
        }
        // The extra's boolean value is read, so an extra sent as false keeps this false.
        if(intent.hasExtra("isFromBigList")){
            isFromBigList = intent.getBooleanExtra("isFromBigList", false)
        }

        if(intent.hasExtra("bigListId")){
            // A key present with a null value is stored as the text "null" through toString().
            strBigListId = intent.extras?.getString("bigListId").toString()
        }

        txtSubCategoryTitle.text = subCategoryData.name
        val strImageURL = subCategoryData.image

        Global.loadImagesUsingGlide(this, strImageURL, imgSubCategory)

        //data set
        arrListSubCategory.addAll(subCategoryData.children!!)

        // Three-column grid of child categories, with spacing from Global.getDimension between
        // cells and at the edges.
        val gridLayoutManager = GridLayoutManager(this, 3)
        rvSubCategory.layoutManager = gridLayoutManager
        subCategoryAdapter = SubCategoryAdapter(arrListSubCategory, categoryInterface)
        rvSubCategory.adapter = subCategoryAdapter

        val spanCount = 3
        val spacing = Global.getDimension(this@SubCategoryActivity, 10)
        val includeEdge = true
        rvSubCategory.addItemDecoration(GridSpacingItemDecoration(spanCount, spacing, includeEdge))

        // setRecyclerView must come first, because the sticky header decoration casts the adapter
        // it creates to StickyHeaderInterface.
        setRecyclerView()
        rvProductList.addItemDecoration(StickHeaderItemDecoration(adapterProductListing as StickHeaderItemDecoration.StickyHeaderInterface, Global.getDimension(this@SubCategoryActivity, 1), initializeFieldsHeaderDisplay(), true))
        getProductList()
    }

    private fun setFonts(){
        edtSearch.typeface = Global.fontRegular
        txtSubCategoryTitle.typeface = Global.fontMedium
        txtViewAll.typeface = Global.fontRegular
        txtSort.typeface = Global.fontMedium
        txtFilter.typeface = Global.fontMedium
        txtCount.typeface = Global.fontEnglishOnly
    }

    /**
     * Handles taps in the child grid. position is looked up in arrListShownSubCategory, the list
     * currently displayed, so it stays correct while a search narrows the grid. A child with
     * children opens the next category level and receives the whole unfiltered list as its sibling
     * categories; any other child opens the product listing for its id.
     */
    private val categoryInterface = object : CategoryInterface {
        override fun onClickSubCategory(position: Int) {
            val item = arrListShownSubCategory[position]
            if (item.hasChildren == true) {
                val intent = Intent(this@SubCategoryActivity, SubSubCategoryActivity::class.java)
                intent.putExtra("subSubCategoryData", item as Serializable)
                intent.putExtra("shopOtherCategoryData", arrListSubCategory as Serializable)
                intent.putExtra("isFromBigList", isFromBigList)
                intent.putExtra("bigListId", strBigListId)
                startActivityForResult(intent, ADD_PRODUCT_REQUEST)
            } else {
                val intent = Intent(this@SubCategoryActivity, ProductListingActivity::class.java)
                intent.putExtra("strTitle", item.name ?: "")
                intent.putExtra("categoryID", Global.intToString(item.id))
                intent.putExtra("isFromBigList", isFromBigList)
                intent.putExtra("excludeRunning", "1")
                intent.putExtra("bigListId", strBigListId)
                intent.putExtra("isFrom", "categories")
                startActivityForResult(intent, ADD_PRODUCT_REQUEST)
            }
        }

        override fun onClickSubSubCategory(position: Int) {
        }

        override fun onClickShopOtherCategory(position: Int) {
        }

    }

    private fun onClickListeners() {
        linBackArrow.setOnClickListener {
            onBackPressed()
        }

        // Clearing the text fires afterTextChanged, which hides this icon and restores the full
        // grid.
        ivCancel.setOnClickListener {
            edtSearch.setText("")
        }

        // The search icon opens the app-wide search screen; typing in edtSearch only filters the
        // child grid here.
        ivSearch.setOnClickListener {
            val intent = Intent(this, SearchActivity::class.java)
            startActivity(intent)
        }

        relCart.setOnClickListener {
            val intent = Intent(this, CartActivity::class.java)
            startActivity(intent)
        }

        // Opens the product listing for the whole category shown in the banner rather than for one
        // child.
        relSubCategory.setOnClickListener {
            val intent = Intent(this, ProductListingActivity::class.java)
            intent.putExtra("strTitle", subCategoryData.name ?: "")
            intent.putExtra("isFromBigList", isFromBigList)
            intent.putExtra("bigListId", strBigListId)
            intent.putExtra("excludeRunning", "1")
            intent.putExtra("isFrom", "categories")
            intent.putExtra("categoryID", Global.intToString(subCategoryData.id))
            startActivityForResult(intent, ADD_PRODUCT_REQUEST)
        }

        edtSearch.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            // Runs on every edit. An empty string is contained in every name, so clearing the box
            // restores the full grid.
            override fun afterTextChanged(s: Editable?) {
                if (s.toString().isEmpty()) {
                    ivCancel.visibility = View.GONE
                } else {
                    ivCancel.visibility = View.VISIBLE
                }
                filter(s.toString())
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })

        linSort.setOnClickListener {
            sortDialog()
        }

        // Opens FilterActivity only after a product response has supplied filter groups. The sale
        // and stock entries are appended once; the price entry is appended once and only when a
        // maximum price is known.
        linFilter.setOnClickListener {
            if (arrListFilterData != null && arrListFilterData!!.isNotEmpty()) {
                val intent = Intent(this, FilterActivity::class.java)
                if (!isInSalePresent) {
                    isInSalePresent = true
                    arrListFilterData?.add(ProductListingAllFilterModel(resources.getString(R.string.sale_filter), "sale", "", false, "", filterValues = ArrayList()))
                }

                if (!isInStockPresent) {
                    isInStockPresent = true
                    arrListFilterData?.add(ProductListingAllFilterModel(resources.getString(R.string.in_stock), "stock", "", false, "", filterValues = ArrayList()))
                }

                if (!isPricePresent) {
                    if (!originalMaxPrice.isNullOrEmpty()) {
                        isPricePresent = true
                        arrListFilterData?.add(ProductListingAllFilterModel(resources.getString(R.string.price_range), "price", "", false, filterValues = ArrayList()))
                    }
                }

                intent.putExtra("filterData", arrListFilterData as java.io.Serializable)
                intent.putExtra("originalMaxPrice", originalMaxPrice)
                intent.putExtra("maxPrice", strMaxPrice)
                intent.putExtra("minPrice", strMinPrice)
                intent.putExtra("strPriceRange", strRange)
                intent.putExtra("isFrom", isFrom)
                startActivityForResult(intent, requestCodeFilter)
            }
        }

        // scrollBounds is taken from the scroll view's hit rectangle once, before any scrolling,
        // and is reused by every scroll callback.
        val scrollBounds = Rect()
        nestedScrollView.getHitRect(scrollBounds)
        // The floating sort and filter bar hides while viewDummy is on screen. It shows once both
        // viewDummy and the child grid have scrolled out of view; while only the grid is visible,
        // it keeps its last state.
        nestedScrollView?.setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { _, _, _, _, _ ->
            if (viewDummy.getLocalVisibleRect(scrollBounds)) {
                linSortFilter.visibility = View.GONE
            } else {
                if (!rvSubCategory.getLocalVisibleRect(scrollBounds)) {
                    linSortFilter.visibility = View.VISIBLE
                }
            }
        })

        // Paging trigger. Nested scrolling is off on the product list, so both grids scroll with
        // the outer NestedScrollView, and this listener watches that view. diff is zero when the
        // bottom of the scroll view's last child meets the bottom of the viewport: a child bottom
        // of 3000 with height 1200 and scrollY 1800 gives 0.
        nestedScrollView.viewTreeObserver.addOnScrollChangedListener {
            val visibleItemCount: Int = layoutManager.childCount
            val totalItemCount: Int = layoutManager.itemCount

            //calculate findFirstVisibleItemPosition
            val itemPos = layoutManager.findFirstVisibleItemPosition()
            val view = nestedScrollView!!.getChildAt(nestedScrollView!!.childCount - 1)
            val diff = view.bottom - (nestedScrollView!!.height + nestedScrollView!!.scrollY)
            if (diff == 0) {
                // isPageLoading stops a second bottom scroll from sending another request before
                // the current one returns; isLastPage stops paging after the final page.
                if (!isPageLoading && !isLastPage) {
                    if (visibleItemCount + itemPos >= totalItemCount && itemPos >= 0) {
                        isPageLoading = true
                        // Both counters move before the request is sent; loadNextPage rolls them
                        // back if the request fails.
                        currentPage += 1
                        page += 1
                        loadNextPage()
                    }
                }
            }
        }
    }

    /**
     * Builds a new list of children whose name contains text, ignoring case, and hands it to the
     * adapter; arrListSubCategory is left intact. For children Shoes, Shirts and Socks, the text
     * "sh" keeps Shoes and Shirts, so a tap at position 1 opens Shirts. A null text becomes the
     * string "null" through toString().
     */
    fun filter(text: String?) {
        val newList: ArrayList<CategoriesDataItemModel> = ArrayList()

        for (item in arrListSubCategory) {
            if (item.name.toString().contains(text.toString(), true))
                newList.add(item)
        }
        arrListShownSubCategory = newList
        subCategoryAdapter?.updateList(newList)
    }

    /**
     * Creates the product adapter over arrListProducts and a two-column grid for it; stable ids
     * are switched on before the adapter is attached.
     */
    private fun setRecyclerView() {
        layoutManager = GridLayoutManager(this, 2)
        adapterProductListing = CategoryProductAdapter(arrListProducts, this, relMainHolder, boutiquesInterface)
        adapterProductListing!!.setHasStableIds(true)

        // The header and the loading footer span both columns and a product spans one; any other
        // view type also spans both.
        val gridLayoutManager = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                val viewType = adapterProductListing?.getItemViewType((position as Int))
                return when (viewType) {
                    TYPE_HEADER -> 2
                    LOADING -> 2
                    ITEM -> 1
                    else -> 2
                }
            }

        }
        gridLayoutManager.isSpanIndexCacheEnabled = false

        rvProductList.isNestedScrollingEnabled = false
        rvSubCategory.isNestedScrollingEnabled = false
        layoutManager.spanSizeLookup = gridLayoutManager

        rvProductList.layoutManager = layoutManager
        rvProductList.adapter = adapterProductListing
        rvProductList.clipToPadding = false
    }

    /**
     * Loads page 1 for the current sort and filters and replaces the product list. After a filter,
     * it first rebuilds the adapter and layout manager through setRecyclerView. Paging state is
     * reset before the network check, so with no connection nothing is requested and the list
     * stays as it was.
     */
    private fun getProductList() {
        if (isFromFilter) {
            setRecyclerView()
        }

        TOTAL_PAGES = 10
        page = 1
        currentPage = 1
        isPageLoading = false
        isLastPage = false

        // A status of 0 from getConnectivityStatus is treated as offline.
        if (NetworkUtil.getConnectivityStatus(this) != 0) {
            // Disposing the previous request keeps a slower earlier response from overwriting the
            // list for a new sort or filter.
            disposable?.dispose()
            showProgressDialog(this@SubCategoryActivity)

            val mApiService = Global.getApiService()
            // Attribute, category and brand ids from the filter screen go in the body; sort, page
            // and the default category id go in the URL.
            val paramObject = ProductListRequestModel(strAttributesIds, categoryID, brandID)

            disposable = mApiService.getProductList("get-products?lang=" + Global.getLanguage(this@SubCategoryActivity) + "&page=" + page + "&perPage=" + per_page + "&sort=" + sortId + Global.checkProductListingParams(shopID, strDefaultCategoryID, strDefaultBrandID, isFeatured, isBestSeller, inSale, "", strRange, "","","",inStock) + "&userId=" + Global.getUserID(this@SubCategoryActivity) + Global.getCountryCurrencyForUrl(this@SubCategoryActivity), paramObject)?.subscribeOn(Schedulers.io())?.observeOn(AndroidSchedulers.mainThread())?.subscribe(Consumer { response ->
                hideProgressDialog()

                if (response != null) {
                    if (response.status != null && response.status == 1) {
                        // Any footer left from earlier paging is removed before the list is
                        // cleared.
                        removeFooter()
                        relMainHolder.visibility = View.VISIBLE
                        arrListProducts.clear()

                        strBackground = response.data?.background ?: ""

                        if (response.data?.products?.isNotEmpty() == true) {
                            rvProductList.visibility = View.VISIBLE
                            // first item acts as the sticky header row
                            arrListProducts.add(ProductListDataModel(0))
                            arrListProducts.addAll(response.data.products!!)

                            // Filter groups are taken only while the list is still empty, so later
                            // responses, including filtered ones, do not replace the choices the
                            // user made.
                            if (arrListFilterData != null && arrListFilterData!!.isEmpty()) {
                                arrListFilterData = response.data.filter as ArrayList<ProductListingAllFilterModel>
                            }

                            // Refreshed on every first-page load; a null or empty value keeps the
                            // price entry out of the filter list.
                            originalMaxPrice = response.data.maxProductPrice

                            isPageLoading = false
                            // totalPages must be present here. currentPage is 1, so a totalPages
                            // of 3 adds the loading footer and a totalPages of 1 marks the last
                            // page.
                            TOTAL_PAGES = response.data.totalPages!!

                            if (currentPage < TOTAL_PAGES) loadFooter() else {
                                isLastPage = true
                                adapterProductListing?.notifyDataSetChanged()
                            }

                            isPageLoading = false
                        } else {
                            // On an empty result after a filter, the sort and filter bar stays
                            // visible so the filter can be changed. Without a filter, there is
                            // nothing to sort or filter and the bar is hidden.
                            if (isFromFilter) {
                                linSortFilter.visibility = View.VISIBLE
                                rvProductList.visibility = View.GONE
                            }else{
                                linSortFilter.visibility = View.GONE
                                rvProductList.visibility = View.GONE
                            }
                        }
                        adapterProductListing?.notifyDataSetChanged()
                    } else {
                        Global.showSnackBar(this@SubCategoryActivity, response.message ?: "", relMainHolder)
                    }
                }else{
                    Global.showSnackBar(this@SubCategoryActivity, resources.getString(R.string.error) ?: "", relMainHolder)
                }
            }, Consumer { throwable ->
                println("ERROR ::: PRODUCT LIST ::: "+throwable.localizedMessage)
                hideProgressDialog()
                Global.showSnackBar(this@SubCategoryActivity, resources.getString(R.string.error) ?: "", relMainHolder)
            })
        }
    }

    /**
     * Requests the current page and appends its products after the existing ones. It shows no
     * progress dialog; the loading footer added by loadFooter stands for the pending page. It is
     * called only after the scroll listener has set isPageLoading and advanced page.
     */
    private fun loadNextPage() {
        if (NetworkUtil.getConnectivityStatus(this) != 0) {
            val paramObject = ProductListRequestModel(strAttributesIds, categoryID, brandID)

            val mApiService = Global.getApiService()
            disposable = mApiService.getProductList("get-products?lang=" + Global.getLanguage(this@SubCategoryActivity) + "&userId=" + Global.getUserID(this@SubCategoryActivity) + "&page=" + page + "&sort=" + sortId + "&perPage=" + per_page + Global.checkProductListingParams(shopID, strDefaultCategoryID, strDefaultBrandID, isFeatured, isBestSeller, inSale, "", strRange, "","","",inStock) + Global.getCountryCurrencyForUrl(this@SubCategoryActivity), paramObject)?.subscribeOn(Schedulers.io())!!?.observeOn(AndroidSchedulers.mainThread())?.subscribe(Consumer { response->
                isPageLoading = false
                if (response != null) {
                    if (response.status != null && response.status == 1) {
                        if (response.data != null) {
                            // When a later page comes back empty, or with a status other than 1,
                            // the footer stays. isPageLoading is already reset, so the next scroll
                            // to the bottom requests the following page.
                            if (response.data.products != null && response.data.products.isNotEmpty()) {
                                try {
                                    isPageLoading = false
                                    removeFooter()
                                    // A missing totalPages becomes 0.
                                    TOTAL_PAGES = response.data.totalPages ?: 0
                                    arrListProducts.addAll(response.data.products)

                                    // With TOTAL_PAGES 3, a currentPage of 2 adds a footer and a
                                    // currentPage of 3 marks the last page.
                                    if (currentPage != TOTAL_PAGES) loadFooter() else {
                                        isLastPage = true
                                        adapterProductListing?.notifyDataSetChanged()
                                    }
                                    isPageLoading = false
                                } catch (e: Exception) {
                                }
                            }
                        }
                    }
                }else{
                    Global.showSnackBar(this@SubCategoryActivity, resources.getString(R.string.error) ?: "", relMainHolder)
                }
            }, Consumer {
                // On failure both counters step back, so the next bottom scroll asks for the same
                // page again: a failed page 3 leaves page at 2, and the next scroll raises it to
                // 3.
                page -= 1
                currentPage -= 1
                isPageLoading = false
                Global.showSnackBar(this@SubCategoryActivity, resources.getString(R.string.error) ?: "", relMainHolder)
            })
        }
    }

    /**
     * Handles events from the product adapter; position indexes arrListProducts directly, header
     * row included. A wishlist tap adds the product when itemInWishlist is 0 and removes it
     * otherwise, and sends a logged-out user to the login screen instead.
     */
    private val boutiquesInterface = object : BoutiquesInterface {
        override fun onBoutiqueClickEvent(type: String, position: Int) {
            if (type == "openProduct") {
                val intent = Intent(this@SubCategoryActivity, ProductDetailActivity::class.java)
                intent.putExtra("productID", Global.intToString(arrListProducts[position].id))
                intent.putExtra("strName", arrListProducts[position].name ?: "")
                startActivity(intent)
            } else if (type == "wishlistClick") {
                if (Global.isUserLoggedIn(this@SubCategoryActivity)) {
                    if (arrListProducts[position].itemInWishlist == 0) {
                        addOrRemoveWishList(arrListProducts[position].id ?: 0, arrListProducts[position].brand?.name ?: "", arrListProducts[position].name ?: "", arrListProducts[position].finalPrice ?: "", true)
                    } else {
                        addOrRemoveWishList(arrListProducts[position].id ?: 0, arrListProducts[position].brand?.name ?: "", arrListProducts[position].name ?: "", arrListProducts[position].finalPrice ?: "", false)
                    }
                } else {
                    goToLoginPage()
                }
            }
        }

        // The filter event reuses the filter button's click handler, so the same checks and extras
        // apply.
        override fun onFilterClicked(type: String) {
            if (type == "filter") {
                linFilter.performClick()
            } else if (type == "sort") {
                sortDialog()
            }
        }
    }

    /**
     * Both footer helpers delegate to the adapter, which owns the footer row.
     */
    private fun loadFooter() {
        adapterProductListing?.addLoadingFooter()
    }

    private fun removeFooter() {
        adapterProductListing?.removeLoadingFooter()
    }

    /**
     * Builds the sort bottom sheet. Row taps change only selectedSortId, the tick and the font;
     * the apply button copies the choice to sortId, closes the sheet and reloads page 1. Closing
     * the sheet any other way discards the choice, because selectedSortId is reset from sortId
     * each time the sheet opens. Ids 1 to 4 belong to the price low-to-high, price high-to-low,
     * recommended and customer-rating rows and are sent as the sort parameter.
     */
    private fun sortDialog() {
        selectedSortId = sortId
        val mView = LayoutInflater.from(this@SubCategoryActivity).inflate(R.layout.layout_sort_dialog, null) as View
        val mBottomSheetDialog = BottomSheetDialog(this@SubCategoryActivity)
        mBottomSheetDialog.setContentView(mView)
        mBottomSheetDialog.setCanceledOnTouchOutside(true)
        mBottomSheetDialog.setCancelable(true)

        mView.findViewById<TextView>(R.id.txtSortBy).typeface = Global.fontBold
        mView.findViewById<TextView>(R.id.txtPriceLowHigh).typeface = Global.fontRegular
        mView.findViewById<TextView>(R.id.txtPriceHighLow).typeface = Global.fontRegular
        mView.findViewById<TextView>(R.id.txtRecommended).typeface = Global.fontRegular
        mView.findViewById<TextView>(R.id.txtCustomerRating).typeface = Global.fontRegular
        mView.findViewById<TextView>(R.id.txtSortFilter).typeface = Global.fontButton

        mView.findViewById<RelativeLayout>(R.id.relPriceLowHigh).setOnClickListener {
            selectedSortId = 1

            handleSortTickImage(mView.findViewById(R.id.imgPriceLowHigh), mView.findViewById(R.id.imgPriceHighLow), mView.findViewById(R.id.imgRecommended), mView.findViewById(R.id.imgCustomerRating))
            handleSortText(mView.findViewById(R.id.txtPriceLowHigh), mView.findViewById(R.id.txtPriceHighLow), mView.findViewById(R.id.txtRecommended), mView.findViewById(R.id.txtCustomerRating))
        }

        mView.findViewById<RelativeLayout>(R.id.relPriceHighLow).setOnClickListener {
            selectedSortId = 2

            handleSortTickImage(mView.findViewById(R.id.imgPriceHighLow), mView.findViewById(R.id.imgPriceLowHigh), mView.findViewById(R.id.imgRecommended), mView.findViewById(R.id.imgCustomerRating))
            handleSortText(mView.findViewById(R.id.txtPriceHighLow), mView.findViewById(R.id.txtPriceLowHigh), mView.findViewById(R.id.txtRecommended), mView.findViewById(R.id.txtCustomerRating))
        }

        mView.findViewById<RelativeLayout>(R.id.relRecommended).setOnClickListener {
            selectedSortId = 3

            handleSortTickImage(mView.findViewById(R.id.imgRecommended), mView.findViewById(R.id.imgPriceLowHigh), mView.findViewById(R.id.imgPriceHighLow), mView.findViewById(R.id.imgCustomerRating))
            handleSortText(mView.findViewById(R.id.txtRecommended), mView.findViewById(R.id.txtPriceLowHigh), mView.findViewById(R.id.txtPriceHighLow), mView.findViewById(R.id.txtCustomerRating))
        }

        mView.findViewById<RelativeLayout>(R.id.relCustomerRating).setOnClickListener {
            selectedSortId = 4

            handleSortTickImage(mView.findViewById(R.id.imgCustomerRating), mView.findViewById(R.id.imgPriceLowHigh), mView.findViewById(R.id.imgPriceHighLow), mView.findViewById(R.id.imgRecommended))
            handleSortText(mView.findViewById(R.id.txtCustomerRating), mView.findViewById(R.id.txtPriceLowHigh), mView.findViewById(R.id.txtPriceHighLow), mView.findViewById(R.id.txtRecommended))
        }

        mView.findViewById<TextView>(R.id.txtSortFilter).setOnClickListener {
            mBottomSheetDialog.dismiss()
            sortId = selectedSortId
            getProductList()
        }

        mBottomSheetDialog.show()

        // mView.parent is the bottom sheet's container; its background is cleared after show.
        val parent = mView.parent as View
        parent.setBackgroundColor(resources.getColor(android.R.color.transparent))

        // Marks the current sort when the sheet opens; with sortId at its starting value of 0, no
        // row is ticked.
        if (sortId == 1) {
            handleSortTickImage(mView.findViewById(R.id.imgPriceLowHigh), mView.findViewById(R.id.imgPriceHighLow), mView.findViewById(R.id.imgRecommended), mView.findViewById(R.id.imgCustomerRating))
            handleSortText(mView.findViewById(R.id.txtPriceLowHigh), mView.findViewById(R.id.txtPriceHighLow), mView.findViewById(R.id.txtRecommended), mView.findViewById(R.id.txtCustomerRating))
        } else if (sortId == 2) {
            handleSortTickImage(mView.findViewById(R.id.imgPriceHighLow), mView.findViewById(R.id.imgPriceLowHigh), mView.findViewById(R.id.imgRecommended), mView.findViewById(R.id.imgCustomerRating))
            handleSortText(mView.findViewById(R.id.txtPriceHighLow), mView.findViewById(R.id.txtPriceLowHigh), mView.findViewById(R.id.txtRecommended), mView.findViewById(R.id.txtCustomerRating))
        } else if (sortId == 3) {
            handleSortTickImage(mView.findViewById(R.id.imgRecommended), mView.findViewById(R.id.imgPriceLowHigh), mView.findViewById(R.id.imgPriceHighLow), mView.findViewById(R.id.imgCustomerRating))
            handleSortText(mView.findViewById(R.id.txtRecommended), mView.findViewById(R.id.txtPriceLowHigh), mView.findViewById(R.id.txtPriceHighLow), mView.findViewById(R.id.txtCustomerRating))
        } else if (sortId == 4) {
            handleSortTickImage(mView.findViewById(R.id.imgCustomerRating), mView.findViewById(R.id.imgPriceLowHigh), mView.findViewById(R.id.imgPriceHighLow), mView.findViewById(R.id.imgRecommended))
            handleSortText(mView.findViewById(R.id.txtCustomerRating), mView.findViewById(R.id.txtPriceLowHigh), mView.findViewById(R.id.txtPriceHighLow), mView.findViewById(R.id.txtRecommended))
        }

    }

    /**
     * The first argument is the selected row: its tick shows and the other three hide.
     * handleSortText does the same with fonts, giving the selected text the medium font.
     */
    private fun handleSortTickImage(img1: ImageView, img2: ImageView, img3: ImageView, img4: ImageView) {
        img1.visibility = View.VISIBLE
        img2.visibility = View.GONE
        img3.visibility = View.GONE
        img4.visibility = View.GONE
    }

    private fun handleSortText(txt1: TextView, txt2: TextView, txt3: TextView, txt4: TextView) {
        txt1.typeface = Global.fontMedium
        txt2.typeface = Global.fontRegular
        txt3.typeface = Global.fontRegular
        txt4.typeface = Global.fontRegular
    }

    /**
     * The result comes back to onActivityResult under LOGIN_REQUEST_CODE, which shows the returned
     * message.
     */
    private fun goToLoginPage() {
        val intent = Intent(this@SubCategoryActivity, LoginActivity::class.java)
        intent.putExtra("isFromAccount", "yes")
        startActivityForResult(intent, LOGIN_REQUEST_CODE)
    }

    /**
     * Shows the loading dialog and lets Global.addOrRemoveWishlist make the request. On success,
     * the wishlist flags are rebuilt from the local database rather than by flipping one item.
     */
    private fun addOrRemoveWishList(intProductID: Int, strBrandName: String, strProductName: String, strRate: String, isAdd: Boolean) {
        showProgressDialog(this@SubCategoryActivity)
        Global.addOrRemoveWishlist(this, isAdd, intProductID, strBrandName, strProductName, strRate, relMainHolder, object : AddRemoveInterface {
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
     * Sets itemInWishlist to 1 for each product whose id matches a productID in the local wishlist
     * table, and to 0 for every other product, comparing both ids as strings. An empty or null
     * table clears every flag. It also runs from onResume, so changes made on other screens show
     * when the user returns here.
     */
    private fun updateProductList() {
        val arrListWishlistCheckProducts: ArrayList<ProductsDataModel>? = productsDBHelper.allWishlistProducts
        if (arrListWishlistCheckProducts != null && arrListWishlistCheckProducts.isNotEmpty()) {
            for (i in 0 until arrListProducts.size) {
                arrListProducts[i].itemInWishlist = 0
                for (j in 0 until arrListWishlistCheckProducts.size) {
                    if (arrListWishlistCheckProducts[j].productID.toString() == arrListProducts[i].id.toString()) {
                        arrListProducts[i].itemInWishlist = 1
                    }
                }
            }
        } else {
            for (i in 0 until arrListProducts.size) {
                arrListProducts[i].itemInWishlist = 0
            }
        }
        adapterProductListing?.notifyDataSetChanged()
    }

    override fun onResume() {
        super.onResume()
        updateCartCount()
        updateProductList()
    }

    /**
     * Shows the cart badge with the number of cart products in the local database and hides it at
     * 0; any exception leaves the badge as it was.
     */
    private fun updateCartCount() {
        try {
            if (productsDBHelper.totalCartProductCount > 0) {
                txtCount.text = productsDBHelper.totalCartProductCount.toString()
                txtCount.visibility = View.VISIBLE
            } else {
                txtCount.visibility = View.GONE
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Creates and shows a non-cancelable dialog only when none exists, so nested calls do not
     * stack dialogs, and a single hideProgressDialog call dismisses it.
     */
    private fun showProgressDialog(mActivity: Activity) {
        if (progressDialog == null) {
            val mView = mActivity.layoutInflater.inflate(R.layout.dialog_loading_bottom_bar, null)
            progressDialog = Dialog(mActivity, R.style.MyTheme)
            progressDialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
            progressDialog?.setContentView(mView)
            progressDialog?.window?.setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))

            if (progressDialog != null && !progressDialog!!.isShowing) {
                progressDialog!!.show()
                progressDialog!!.setCancelable(false)
                progressDialog!!.setCanceledOnTouchOutside(false)
            }
        }
    }

    /**
     * Clearing the field lets the next showProgressDialog build a new dialog; a dialog that exists
     * but is not showing is kept.
     */
    private fun hideProgressDialog() {
        if (progressDialog != null && progressDialog!!.isShowing) {
            progressDialog!!.dismiss()
            progressDialog = null
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposing stops a pending response from touching views after the activity is destroyed.
        if (disposable != null && !disposable!!.isDisposed) disposable!!.dispose()
        hideProgressDialog()
    }

    /**
     * RESULT_OK from a child product screen closes this activity with RESULT_OK, and a login
     * result shows its message. A filter result with applyFilter set to yes stores the price
     * fields and the returned filter list, then reloads page 1.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == ADD_PRODUCT_REQUEST && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK, Intent())
            finish()
        } else if (requestCode == LOGIN_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                Global.showSnackBar(this@SubCategoryActivity, data.extras?.getString("msgToShow").toString(), linMainHolder)
            }
        }else if (requestCode == requestCodeFilter && data != null) {//Filter Result
            if (data.hasExtra("applyFilter")) {
                if (data.extras?.getString("applyFilter") == "yes") {
                    if (data.hasExtra("applyFilter")) {
                        strMinPrice = data.extras?.getString("minPrice").toString()
                        strMaxPrice = data.extras?.getString("maxPrice").toString()
                        originalMaxPrice = data.extras?.getString("originalMaxPrice").toString()
                        strRange= data.extras?.getString("priceRange").toString()
                        arrListFilterData = data.getSerializableExtra("filterData") as? ArrayList<ProductListingAllFilterModel>

                        // A noFilterApplied above 0 means at least one choice was made. Selected
                        // values are then joined into comma lists by group type, compared in lower
                        // case, and any group other than categories, brands, sale and stock counts
                        // as attributes. Otherwise every filter field is cleared and the list
                        // reloads unfiltered.
                        if ((data.extras?.getInt("noFilterApplied") ?: 0) > 0){
                            isFromFilter = true
                            jsonAttributes = JsonObject()
                            strAttributesIds = ""
                            categoryID = ""
                            brandID = ""

                            for (i in 0 until (arrListFilterData?.size ?: 0)) {

                                if ((arrListFilterData?.get(i)?.filterType).toString().toLowerCase() == "categories") {
                                    for (k in 0 until (arrListFilterData?.get(i)?.filterValues?.size ?: 0)) {
                                        if (arrListFilterData?.get(i)?.filterValues?.get(k)?.isSelected == true) {
                                            // Each id is added with a leading comma, which is cut
                                            // off after the loop.
                                            categoryID += "," + arrListFilterData?.get(i)?.filterValues?.get(k)?.id
                                        }
                                    }
                                } else if ((arrListFilterData?.get(i)?.filterType).toString().toLowerCase() == "brands") {
                                    for (b in 0 until (arrListFilterData?.get(i)?.filterValues?.size ?: 0)) {
                                        if (arrListFilterData?.get(i)?.filterValues?.get(b)?.isSelected == true) {
                                            brandID += "," + arrListFilterData?.get(i)?.filterValues?.get(b)?.id
                                        }
                                    }
                                } else if ((arrListFilterData?.get(i)?.filterType).toString().toLowerCase() == "sale") {
                                    inSale = if (arrListFilterData?.get(i)?.inSaleChecked == true) "1" else ""
                                } else if ((arrListFilterData?.get(i)?.filterType).toString().toLowerCase() == "stock") {
                                    inStock = if (arrListFilterData?.get(i)?.inStockChecked == true) "1" else ""
                                } else {
                                    for (a in 0 until (arrListFilterData?.get(i)?.filterValues?.size ?: 0)) {
                                        if (arrListFilterData?.get(i)?.filterValues?.get(a)?.isSelected == true) {
                                            strAttributesIds += "," + arrListFilterData?.get(i)?.filterValues?.get(a)?.id
                                        }
                                    }
                                }
                            }

                            // Removes the first comma: selected categories 5 and 9 give ",5,9" and
                            // then "5,9". An empty string stays empty.
                            if (categoryID.isNotEmpty() && categoryID.isNotBlank() && categoryID.length > 0) {
                                categoryID = categoryID.substring(1, categoryID.length)
                            }
                            if (strAttributesIds.isNotEmpty() && strAttributesIds.isNotBlank() && strAttributesIds.length > 0) {
                                strAttributesIds = strAttributesIds.substring(1, strAttributesIds.length)
                            }
                            if (brandID.isNotEmpty() && brandID.isNotBlank() && brandID.length > 0) {
                                brandID = brandID.substring(1, brandID.length)
                            }

                            getProductList()
                        } else {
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

    /**
     * Supplies the listener for the sticky header decoration. getHeaderUI inflates a header that
     * shows the promo background image only when a filter is applied and the last response had a
     * background; otherwise the regular header content shows and the image is hidden.
     * getHeaderPositions returns [0] for a non-empty product list and an empty list otherwise,
     * matching the single header row at index 0.
     */
    private fun initializeFieldsHeaderDisplay(): OnHeaderDisplay {
        return object : OnHeaderDisplay {
            override fun isHeaderDisplay(display: Boolean) {}

            fun getHeaderUI(pos: Int): View? {
                val mView = LayoutInflater.from(this@SubCategoryActivity).inflate(R.layout.header_category_boutique, rvProductList, false)
                mView.tag = "boutiques"

                if (!strBackground.isNullOrEmpty() && isFromFilter) {
                    mView.linMainHolder.visibility = View.GONE
                    Global.loadImageWithOutPlaceHolder(this@SubCategoryActivity, strBackground, mView.ivPromoImage)
                } else {
                    mView.linMainHolder.visibility = View.VISIBLE
                    mView.ivPromoImage.visibility = View.GONE
                }

                mView.ivPromoImage.setOnClickListener {

                }

                return mView
            }

            fun getHeaderPositions(): List<Int> {
                if (arrListProducts.isNullOrEmpty() || arrListProducts.size < 0) return java.util.ArrayList()
                var position = 0
                // position changes after the first index is checked, so only index 0 passes the
                // filter.
                return arrListProducts.indices.filter {
                    if (position == 0) {
                        position++
                        true
                    } else
                        false

                }
            }
        }
    }

}

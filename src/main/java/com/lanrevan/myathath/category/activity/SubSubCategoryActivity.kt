/*
 * Shows one category: its title and image, a two-column grid of its child categories, a horizontal
 * strip of sibling categories, and a paged two-column product grid fetched from the product API.
 * initializeFields reads the intent extras and builds the category adapters. It then calls
 * setRecyclerView and getProductList to load page one, and a scroll observer calls loadNextPage
 * once the scroll view reaches its end. Sort and filter state live in shared fields that both
 * fetch methods read; the sort dialog and the FilterActivity result change them and call
 * getProductList, which resets paging. Wishlist flags are re-synced from the local DB in onResume
 * and after each wishlist change, and a RESULT_OK from any screen opened with ADD_PRODUCT_REQUEST
 * closes this screen with RESULT_OK as well.
 */
package com.lanrevan.myathath.category.activity

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewTreeObserver
import android.view.Window
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.card.MaterialCardView
import com.google.android.material.textfield.TextInputEditText
import com.google.gson.JsonObject
import com.lanrevan.myathath.R
import com.lanrevan.myathath.boutique.interfaces.BoutiquesInterface
import com.lanrevan.myathath.cart.activity.CartActivity
import com.lanrevan.myathath.category.adapter.CategoryProductAdapter
import com.lanrevan.myathath.category.adapter.ShopOtherCategoriesAdapter
import com.lanrevan.myathath.category.adapter.SubSubCategoryAdapter
import com.lanrevan.myathath.category.interfaces.CategoryInterface
import com.lanrevan.myathath.db.DBHelper
import com.lanrevan.myathath.db.ProductsDataModel
import com.lanrevan.myathath.helper.BaseActivity
import com.lanrevan.myathath.helper.Global
import com.lanrevan.myathath.helper.GridSpacingItemDecoration
import com.lanrevan.myathath.helper.NetworkUtil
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
import io.reactivex.schedulers.Schedulers

import java.util.Locale

/**
 * The launching intent must carry "subSubCategoryData" and "shopOtherCategoryData". Both back
 * lateinit fields that initializeFields reads right after the extras are checked, so a missing
 * extra fails at that first read.
 */
class SubSubCategoryActivity : BaseActivity() {
    /**
     * View type compared with CategoryProductAdapter.getItemViewType in the span lookup. Together
     * with LOADING and ITEM, it decides whether a row takes both grid columns or one.
     */
    private var TYPE_HEADER = 0
    private var adapterProductListing: CategoryProductAdapter? = null
    /**
     * Holds the latest product-list subscription. getProductList disposes it before starting a new
     * page-one request, and onDestroy disposes it when it is still active.
     */
    private var disposable: Disposable? = null
    /**
     * Read from the intent and forwarded unchanged to every category and product-listing screen
     * opened from here.
     */
    private var isFromBigList = false
    /**
     * Set to true when a filter result carries selections. getProductList then rebuilds the
     * product grid, and an empty result keeps the sort/filter bar visible instead of hiding it.
     */
    private var isFromFilter = false
    private var isFromRefresh = false
    /**
     * Each of these three flags makes sure its own synthetic entry (sale, stock or price range) is
     * appended to arrListFilterData only once, however many times the filter button is tapped.
     */
    private var isInSalePresent = false
    private var isInStockPresent = false
    /**
     * The scroll observer requests a new page only while both flags are false. getProductList
     * resets both to false for every fresh first page.
     */
    private var isLastPage = false
    private var isPageLoading = false
    private var isPricePresent = false
    /**
     * Grid manager for the product list, assigned in setRecyclerView. onCreate calls
     * initializeFields, which calls setRecyclerView, before onClickListeners registers the scroll
     * observer that reads this field.
     */
    private lateinit var layoutManager: GridLayoutManager
    private lateinit var productsDBHelper: DBHelper
    private var progressDialog: Dialog? = null
    /**
     * Choice pending inside the sort dialog. It is copied into sortId only when the apply button
     * is tapped, so dismissing the sheet discards it.
     */
    private var selectedSortId = 0
    private var shopOtherCategoriesAdapter: ShopOtherCategoriesAdapter? = null
    private lateinit var shopOtherCategoryData: ArrayList<CategoriesDataItemModel>
    /**
     * Sent as the "&sort=" URL parameter. It stays 0 until the user applies a choice. The dialog
     * maps 1 to price low-high, 2 to price high-low, 3 to recommended and 4 to customer rating.
     */
    private var sortId = 0
    private var subSubCategoryAdapter: SubSubCategoryAdapter? = null
    private lateinit var subSubCategoryData: CategoriesDataItemModel
    /**
     * Request code for every child listing or category screen started here. A RESULT_OK returned
     * under it makes onActivityResult finish this screen with RESULT_OK too.
     */
    private val ADD_PRODUCT_REQUEST = 400
    private var arrListSubSubCategory = ArrayList<CategoriesDataItemModel>(0)
    private var arrListShopOtherCategories = ArrayList<CategoriesDataItemModel>(0)
    /**
     * List id passed back out as "bigListId" to child screens.
     */
    private var strBigListId = ""
    private var strCategoryId = ""
    private var strCategoryName = ""
    private var strCategoryImage = ""
    /**
     * Request code for LoginActivity, which is started when a logged-out user taps a wishlist
     * icon.
     */
    private val LOGIN_REQUEST_CODE = 100
    private var arrListProducts = ArrayList<ProductListDataModel>(0)
    private var shopID = ""
    private var inSale = ""
    private var inStock = ""
    /**
     * View-type value for the loading footer row, which the span lookup gives both columns.
     */
    private val LOADING = 1
    /**
     * View-type value for a product card, which the span lookup gives one column.
     */
    private val ITEM = 2
    /**
     * Set to 10 before each first-page request and then replaced by the server's totalPages value.
     */
    private var TOTAL_PAGES = 1
    /**
     * page is sent in the URL and currentPage is compared with TOTAL_PAGES. The scroll observer
     * advances both together, and a failed next-page request rolls both back together.
     */
    private var page = 1
    /**
     * Page size sent as "&perPage=" on every request.
     */
    private var per_page = 20
    private var currentPage = 1
    /**
     * categoryID and brandID hold comma-joined ids picked in FilterActivity. They travel in the
     * request body through ProductListRequestModel, not in the URL.
     */
    private var categoryID = ""
    private var brandID = ""
    private var isFrom = ""
    private var isFeatured = ""
    private var isBestSeller = ""
    /**
     * Id of the category shown on this screen. It is always sent through
     * checkProductListingParams, and filter selections never change it.
     */
    private var strDefaultCategoryID = ""
    private var strDefaultBrandID = ""
    /**
     * Comma-joined ids of selected values from filter groups that are neither categories, brands,
     * sale nor stock. It is sent in the request body.
     */
    private var strAttributesIds = ""
    /**
     * Filled from the background value of each first-page response, with "" when the response has
     * none.
     */
    private var strBackground = ""
    /**
     * Filled from the first response that has products while it is still empty. After that it is
     * replaced by whatever list FilterActivity returns, so the user's selections carry over
     * between visits.
     */
    private var arrListFilterData: ArrayList<ProductListingAllFilterModel>? = ArrayList()
    private val requestCodeFilter = 7
    /**
     * Replaced with a new empty JsonObject each time a filter with selections is applied.
     */
    private var jsonAttributes = JsonObject()
    /**
     * strMinPrice, strMaxPrice and strRange round-trip through FilterActivity. Only strRange is
     * sent to the API, through checkProductListingParams.
     */
    private var strMinPrice = "0.0"
    private var strRange = ""
    private var strMaxPrice = "0.0"
    /**
     * Taken from maxProductPrice of each first-page response that has products. The price-range
     * filter entry is only added while this is non-null and non-empty.
     */
    private var originalMaxPrice: String? = "0.0"
    private var strShopName = ""
    /**
     * Click callbacks shared by SubSubCategoryAdapter and ShopOtherCategoriesAdapter. Positions
     * index the child list and the sibling list respectively.
     */
    private val categoryInterface =  object : CategoryInterface {
        override fun onClickSubCategory(position: Int) {

        }

        // Opens the product listing for the child category at this position of
        // subSubCategoryData.children, sending "" for a null name.
        override fun onClickSubSubCategory(position: Int) {
            val intent  = Intent(this@SubSubCategoryActivity,ProductListingActivity::class.java)
            intent.putExtra("strTitle", subSubCategoryData.children?.get(position)?.name ?: "")
            intent.putExtra("categoryID", Global.intToString(subSubCategoryData.children?.get(position)?.id))
            intent.putExtra("isFromBigList", isFromBigList)
            intent.putExtra("bigListId", strBigListId)
            intent.putExtra("excludeRunning", "1")
            intent.putExtra("isFrom", "categories")
            startActivityForResult(intent, ADD_PRODUCT_REQUEST)
        }

        // A sibling whose hasChildren is exactly true opens another instance of this activity,
        // with that sibling as its category and the same sibling list. A false or null hasChildren
        // goes straight to the product listing.
        override fun onClickShopOtherCategory(position: Int) {
            if (arrListShopOtherCategories[position].hasChildren==true)
            {
                // Nested instances chain results: a RESULT_OK from the deepest listing finishes
                // each SubSubCategoryActivity in turn through ADD_PRODUCT_REQUEST.
                val intent = Intent(this@SubSubCategoryActivity, SubSubCategoryActivity::class.java)
                intent.putExtra("subSubCategoryData", arrListShopOtherCategories[position])
                intent.putExtra("shopOtherCategoryData", arrListShopOtherCategories)
                intent.putExtra("isFromBigList", isFromBigList)
                intent.putExtra("bigListId", strBigListId)
                startActivityForResult(intent, ADD_PRODUCT_REQUEST)
            }
            else
            {
                // This branch reads shopOtherCategoryData, which holds the same entries in the
                // same order as arrListShopOtherCategories, since the latter is filled by a single
                // addAll of the former.
                val intent = Intent(this@SubSubCategoryActivity, ProductListingActivity::class.java)
                intent.putExtra("strTitle", shopOtherCategoryData[position].name ?: "")
                intent.putExtra("categoryID", Global.intToString(shopOtherCategoryData[position].id))
                intent.putExtra("isFromBigList", isFromBigList)
                intent.putExtra("excludeRunning", "1")
                intent.putExtra("bigListId", strBigListId)
                intent.putExtra("isFrom", "categories")
                startActivityForResult(intent, ADD_PRODUCT_REQUEST)
            }
        }

    }
    /**
     * Callbacks from CategoryProductAdapter. Positions index arrListProducts directly, and index 0
     * of that list is the header placeholder.
     */
    private val boutiquesInterface = object : BoutiquesInterface {
        override fun onBoutiqueClickEvent(type: String, position: Int) {
            // "openProduct" opens the detail screen for the tapped product, sending 0-safe id text
            // and "" for a null name.
            if (type == "openProduct") {
                val intent = Intent(this@SubSubCategoryActivity, ProductDetailActivity::class.java)
                intent.putExtra("productID", Global.intToString(arrListProducts[position].id))
                intent.putExtra("strName", arrListProducts[position].name ?: "")
                startActivity(intent)
            } else if (type == "wishlistClick") {
                // Wishlist changes require a logged-in user; otherwise LoginActivity is opened for
                // a result.
                if (Global.isUserLoggedIn(this@SubSubCategoryActivity)) {
                    // The last argument is isFromDelete. A null or non-zero itemInWishlist passes
                    // false, and only an exact 0 passes true. For example, a flag of 1 gives false
                    // and a flag of 0 gives true.
                    if (arrListProducts[position].itemInWishlist == null || arrListProducts[position].itemInWishlist != 0) {
                        addOrRemoveWishList(
                            arrListProducts[position].id ?: 0, arrListProducts[position].brand?.name
                                ?: "", arrListProducts[position].name ?: "",
                            arrListProducts[position].finalPrice ?: "", false
                        )
                    } else {
                        addOrRemoveWishList(
                            arrListProducts[position].id ?: 0, arrListProducts[position].brand?.name
                                ?: "", arrListProducts[position].name ?: "",
                            arrListProducts[position].finalPrice ?: "", true
                        )
                    }
                } else {
                    goToLoginPage()
                }
            }
        }

        // "filter" triggers the linFilter click handler with performClick, so the adapter's button
        // and the sticky bar share one path. "sort" opens the same sort sheet that linSort opens.
        override fun onFilterClicked(type: String) {
            if (type == "filter") {
                findViewById<LinearLayout>(R.id.linFilter).performClick()
            } else if (type == "sort") {
                sortDialog()
            }
        }

    }

    /**
     * Call order matters. initializeFields creates the product grid and its layoutManager before
     * onClickListeners attaches the scroll observer that reads it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sub_sub_category)
        initializeToolbar()
        initializeFields()
        this.setFonts()
        this.onClickListeners()
    }
    /**
     * Styles the back arrow and shows the search card and the cart icon in the toolbar.
     */
    private fun initializeToolbar() {
        Global.setBackArrowColor(
            this,
            findViewById<ImageView>(R.id.ivArrow),
            findViewById<LinearLayout>(R.id.linBackArrow)
        )
        findViewById<MaterialCardView>(R.id.cvSearch).visibility = View.VISIBLE
        findViewById<RelativeLayout>(R.id.relCart).visibility = View.VISIBLE
    }
    /**
     * Reads the intent extras, builds both category lists, and then starts the first product load.
     * setRecyclerView must run before getProductList because the response handler updates
     * adapterProductListing.
     */
    private fun initializeFields(){
        findViewById<TextInputEditText>(R.id.edtSearch).hint = resources.getString(R.string.search)
        productsDBHelper = DBHelper(this)
        if (intent.hasExtra("subSubCategoryData")){
            if (intent.getSerializableExtra("subSubCategoryData")!=null)
                subSubCategoryData = intent.getSerializableExtra("subSubCategoryData") as CategoriesDataItemModel
        }
        if (intent.hasExtra("shopOtherCategoryData")){
            if (intent.getSerializableExtra("shopOtherCategoryData")!=null)
                shopOtherCategoryData = intent.getSerializableExtra("shopOtherCategoryData") as ArrayList<CategoriesDataItemModel>
        }
        // The boolean value of the extra is used, so passing false leaves this false.
        if (intent.hasExtra("isFromBigList")) {
            isFromBigList = intent.getBooleanExtra("isFromBigList", false)
        }
        if (intent.hasExtra("bigListId")) {
            // A null value for this key becomes the text "null" through toString().
            strBigListId = intent.extras?.getString("bigListId").toString()
        }
        findViewById<TextView>(R.id.txtSubSubCategoryTitle).text = subSubCategoryData.name
        Global.loadImagesUsingGlide(this, subSubCategoryData.image, findViewById(R.id.imgSubSubCategory))
        // The current category's id becomes the default category sent to the API. It is also
        // handed to the sibling adapter.
        val selectedId = subSubCategoryData.id
        strDefaultCategoryID = Global.intToString(selectedId)
        // children must be non-null here, because the cast to ArrayList is unchecked for null.
        arrListSubSubCategory.addAll(subSubCategoryData.children as ArrayList<CategoriesDataItemModel>)
        // Local manager for the child-category grid. It is separate from the product-grid
        // layoutManager field.
        var layoutManager = GridLayoutManager(this, 2)
        findViewById<RecyclerView>(R.id.rvSubSubCategory).apply {
            setLayoutManager(layoutManager)
            subSubCategoryAdapter = SubSubCategoryAdapter(arrListSubSubCategory, categoryInterface)
            adapter = subSubCategoryAdapter
        }
        findViewById<RecyclerView>(R.id.rvSubSubCategory).apply { addItemDecoration(GridSpacingItemDecoration(2, Global.getDimension(this@SubSubCategoryActivity,10), true) ) }
        arrListShopOtherCategories.addAll(shopOtherCategoryData)
        // With zero or one sibling entry, the heading and the strip are hidden; two or more
        // entries show both.
        if (arrListShopOtherCategories.size >1){
            findViewById<TextView>(R.id.txtShopOtherCategory).visibility = View.VISIBLE
            findViewById<RecyclerView>(R.id.rvShopOtherCategory).visibility = View.VISIBLE
        }
        else{
            findViewById<TextView>(R.id.txtShopOtherCategory).visibility = View.GONE
            findViewById<RecyclerView>(R.id.rvShopOtherCategory).visibility = View.GONE
        }
        val linearLayoutManager =  LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        findViewById<RecyclerView>(R.id.rvShopOtherCategory).apply {
            setLayoutManager(linearLayoutManager)
            shopOtherCategoriesAdapter = ShopOtherCategoriesAdapter(this@SubSubCategoryActivity, arrListShopOtherCategories, categoryInterface, selectedId)
            adapter = shopOtherCategoriesAdapter
        }
        // The grid and adapter must exist before the first fetch fills arrListProducts.
        setRecyclerView()
        getProductList()
    }
    /**
     * Applies the app-wide typefaces from Global. The cart count badge uses the English-only font.
     */
    private fun setFonts(){
        findViewById<TextInputEditText>(R.id.edtSearch).typeface = Global.fontRegular
        findViewById<TextView>(R.id.txtSubSubCategoryTitle).typeface = Global.fontMedium
        findViewById<TextView>(R.id.txtShopOtherCategory).typeface = Global.fontMedium
        findViewById<TextView>(R.id.txtFilter).typeface = Global.fontMedium
        findViewById<TextView>(R.id.txtSort).typeface = Global.fontMedium
        findViewById<TextView>(R.id.txtViewAll).typeface = Global.fontRegular
        findViewById<TextView>(R.id.txtCount).typeface = Global.fontEnglishOnly
    }
    /**
     * Wires up navigation, sort and filter, and two scroll listeners. One listener toggles the
     * sticky sort/filter bar, and the other triggers pagination.
     */
    private fun onClickListeners(){
        findViewById<LinearLayout>(R.id.linBackArrow).setOnClickListener {
            onBackPressed()
        }
        findViewById<ImageView>(R.id.ivSearch).setOnClickListener (object : View.OnClickListener {
            override fun onClick(p0: View?) {
                val intent = Intent(this@SubSubCategoryActivity, SearchActivity::class.java)
                startActivity(intent)
            }
        })
        findViewById<RelativeLayout>(R.id.relCart).setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {
                val intent = Intent(this@SubSubCategoryActivity, CartActivity::class.java)
                startActivity(intent)
            }
        })
        // Opens the product listing for the whole current category rather than for one of its
        // children.
        findViewById<RelativeLayout>(R.id.relSubcategory).setOnClickListener(object: View.OnClickListener{
            override fun onClick(v: View?) {
                val intent  = Intent(this@SubSubCategoryActivity,ProductListingActivity::class.java)
                intent.putExtra("strTitle", subSubCategoryData.name ?: "")
                intent.putExtra("categoryID", Global.intToString(subSubCategoryData.id))
                intent.putExtra("isFromBigList", isFromBigList)
                intent.putExtra("excludeRunning", "1")
                intent.putExtra("bigListId", strBigListId)
                intent.putExtra("isFrom", "categories")
                startActivityForResult(intent, ADD_PRODUCT_REQUEST)
            }
        })
        findViewById<LinearLayout>(R.id.linSort).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                sortDialog()
            }
        })
        // Does nothing until arrListFilterData has entries, which first happens when a product
        // response arrives. The synthetic sale, stock and price entries are appended here so they
        // appear after the server's filter groups.
        findViewById<LinearLayout>(R.id.linFilter).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (!arrListFilterData.isNullOrEmpty()) {
                    val intent = Intent(this@SubSubCategoryActivity, FilterActivity::class.java)
                    if (!isInSalePresent) {
                        isInSalePresent = true
                        arrListFilterData?.add(
                            ProductListingAllFilterModel(
                                resources.getString(R.string.sale_filter), "sale", "",
                                false, "", null, null, ArrayList()
                            )
                        )
                    }
                    if (!isInStockPresent) {
                        isInStockPresent = true
                        arrListFilterData?.add(
                            ProductListingAllFilterModel(
                                resources.getString(R.string.in_stock), "stock", "",
                                false, "", null, null, ArrayList()
                            )
                        )
                    }
                    if (!isPricePresent && !originalMaxPrice.isNullOrEmpty()) {
                        isPricePresent = true
                        arrListFilterData?.add(
                            ProductListingAllFilterModel(
                                resources.getString(R.string.price_range), "price", "",
                                false, null, null, null, ArrayList()
                            )
                        )
                    }
                    // Sends the list together with the current price strings, so FilterActivity
                    // can show earlier selections and return them under requestCodeFilter.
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
        // rect serves as the out-parameter of getLocalVisibleRect below, which overwrites its
        // contents on each call.
        val rect = Rect()
        findViewById<NestedScrollView>(R.id.nestedScrollView).getHitRect(rect)
        findViewById<NestedScrollView>(R.id.nestedScrollView)?.apply {
            setOnScrollChangeListener(object : NestedScrollView.OnScrollChangeListener {
                override fun onScrollChange(
                    nestedScrollView: NestedScrollView, scrollX: Int,
                    scrollY: Int, oldScrollX: Int, oldScrollY: Int
                ) {
                    //ScrollObserver
                    if (findViewById<View>(R.id.viewDummy).getLocalVisibleRect(rect)) {
                        // While viewDummy is visible on screen, the sticky sort/filter bar stays
                        // hidden. Once viewDummy has scrolled away, the bar is shown only if the
                        // sibling strip is also off screen; otherwise its visibility is left
                        // unchanged.
                        findViewById<LinearLayout>(R.id.linSortFilter).visibility = View.GONE
                    } else {
                        val shopOtherView = findViewById<RecyclerView>(R.id.rvShopOtherCategory)
                        if (!shopOtherView.getLocalVisibleRect(rect)) {
                            findViewById<LinearLayout>(R.id.linSortFilter).visibility =
                                View.VISIBLE
                        }
                    }
                }
            })
        }
        // Pagination trigger. The last child's bottom minus (viewport height + scrollY) is 0 only
        // at the very end of the scroll. For example, a bottom of 3000 with height 1000 and
        // scrollY 2000 gives 0.
        findViewById<NestedScrollView>(R.id.nestedScrollView).viewTreeObserver.addOnScrollChangedListener(object : ViewTreeObserver.OnScrollChangedListener {
            override fun onScrollChanged() {
                val visibleItemCount: Int = layoutManager.childCount
                val totalItemCount: Int = layoutManager.itemCount
                val firstVisibleItemPosition: Int = layoutManager.findFirstVisibleItemPosition()
                var diff = findViewById<NestedScrollView>(R.id.nestedScrollView).getChildAt(
                    findViewById<NestedScrollView>(R.id.nestedScrollView).childCount - 1).bottom -
                        (findViewById<NestedScrollView>(R.id.nestedScrollView).height + findViewById<NestedScrollView>(R.id.nestedScrollView).scrollY)
                if (diff == 0) {

                    // isPageLoading is set before the request starts, so repeated scroll events at
                    // the bottom cannot start a second request for the same page.
                    if (!isPageLoading && !isLastPage) {

                        // The grid's visible range must also reach its last item. For example, 4
                        // visible children from position 18 against 22 items passes, since 4 + 18
                        // >= 22.
                        if (visibleItemCount + firstVisibleItemPosition >= totalItemCount
                            && firstVisibleItemPosition >= 0
                        ) {
                            isPageLoading = true
                            currentPage += 1
                            page += 1
                            loadNextPage()
                        }
                    }
                }
            }
        })
    }
    /**
     * Builds a new GridLayoutManager and CategoryProductAdapter over the same arrListProducts
     * list. getProductList calls this again after a filter so that the grid starts over.
     */
    private fun setRecyclerView() {
        layoutManager = GridLayoutManager(this, 2)
        adapterProductListing = CategoryProductAdapter(
            arrListProducts, this, findViewById<RelativeLayout>(R.id.relMainHolder), boutiquesInterface
        )
        adapterProductListing?.setHasStableIds(true)
        // Header and loading rows span both columns and product cards span one. Any other view
        // type also spans two.
        var spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                return when {
                    adapterProductListing?.getItemViewType(position)==TYPE_HEADER -> 2
                    adapterProductListing?.getItemViewType(position)==LOADING -> 2
                    adapterProductListing?.getItemViewType(position)==ITEM -> 1
                    else -> 2
                }
            }

        }
        // Span indices are recomputed on every layout instead of being cached, since footer rows
        // are added and removed as pages load.
        spanSizeLookup.isSpanIndexCacheEnabled = false
        // Scrolling is left to the outer NestedScrollView, whose listeners drive the sticky bar
        // and the paging.
        findViewById<RecyclerView>(R.id.rvProductList).isNestedScrollingEnabled = false
        findViewById<RecyclerView>(R.id.rvSubSubCategory).isNestedScrollingEnabled = false
        layoutManager.setSpanSizeLookup(spanSizeLookup)
        findViewById<RecyclerView>(R.id.rvProductList).apply {
            // Qualified with the activity, because inside apply a bare layoutManager refers to the
            // RecyclerView's own property.
            layoutManager = this@SubSubCategoryActivity.layoutManager
            adapter = adapterProductListing
            clipToPadding = false
        }
    }
    /**
     * Loads page one for the current sort and filter state. It disposes any earlier subscription
     * and resets all paging fields before it checks connectivity. With no connection (status 0),
     * nothing is requested and no message is shown.
     */
    private fun getProductList() {
        disposable?.dispose()
        if (isFromFilter) {
            setRecyclerView()
        }
        TOTAL_PAGES = 10
        page = 1
        currentPage = 1
        isPageLoading = false
        isLastPage = false

        if (NetworkUtil.getConnectivityStatus(this) != 0) {
            showProgressDialog(this)
            val requestModel =
                ProductListRequestModel(strAttributesIds, categoryID, brandID)
            // The URL carries language, page, page size, sort, the listing params built by Global,
            // user id and currency. The request body carries the attribute, category and brand id
            // lists.
            disposable = Global.getApiService().getProductList(
                "get-products?lang=" + Global.getLanguage(this) +
                        "&page=" + page +
                        "&perPage=" + per_page +
                        "&sort=" + sortId +
                        Global.checkProductListingParams(
                            shopID,
                            strDefaultCategoryID,
                            strDefaultBrandID,
                            isFeatured,
                            isBestSeller,
                            inSale,
                            "",
                            strRange,
                            "",
                            "",
                            "",
                            inStock
                        ) + "&userId=" + Global.getUserID(this) + Global.getCountryCurrencyForUrl(
                    this
                ),
                requestModel
            )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { result ->
                        hideProgressDialog()

                        // A null response or a status other than 1 leaves the current list in
                        // place and only shows a snackbar.
                        if (result != null) {
                            if (result.status == 1) {
                                // The footer is removed before the list is cleared, so the
                                // adapter's footer handling starts from a list without one.
                                removeFooter()
                                findViewById<RelativeLayout>(R.id.relMainHolder).visibility =
                                    View.VISIBLE
                                arrListProducts.clear()
                                strBackground = result.data?.background ?: ""
                                // An empty product array falls through to the else branch below,
                                // which hides the grid.
                                if (!result.data?.products.isNullOrEmpty()) {
                                    findViewById<RecyclerView>(R.id.rvProductList).visibility =
                                        View.VISIBLE
                                    // Header placeholder item at the top of the list
                                    arrListProducts.add(ProductListDataModel(0))
                                    result.data?.products?.let {
                                        arrListProducts.addAll(it)
                                    }
                                    // The server's filter groups are taken only while the local
                                    // list is empty, so reloading page one keeps the user's
                                    // selections and the synthetic entries.
                                    if (arrListFilterData?.isEmpty() == true) {
                                        arrListFilterData =
                                            result.data?.filter as ArrayList<ProductListingAllFilterModel>
                                    }
                                    originalMaxPrice = result.data?.maxProductPrice
                                    isPageLoading = false
                                    TOTAL_PAGES = result.data?.totalPages!!
                                    // With currentPage 1 and TOTAL_PAGES 3, a loading footer is
                                    // added and paging continues. With TOTAL_PAGES 1, the list is
                                    // marked as being on its last page.
                                    if (currentPage < TOTAL_PAGES) adapterProductListing?.addLoadingFooter()
                                    else {
                                        isLastPage = true
                                        adapterProductListing?.notifyDataSetChanged()
                                    }
                                    isPageLoading = false
                                } else {
                                    // Under an active filter, the sort/filter bar stays visible so
                                    // the user can change a filter that matched nothing. Without
                                    // one, the whole bar is hidden with the grid.
                                    if (isFromFilter) {
                                        findViewById<LinearLayout>(R.id.linSortFilter).visibility =
                                            View.VISIBLE
                                        findViewById<RecyclerView>(R.id.rvProductList).visibility =
                                            View.GONE
                                    } else {
                                        findViewById<LinearLayout>(R.id.linSortFilter).visibility =
                                            View.GONE
                                        findViewById<RecyclerView>(R.id.rvProductList).visibility =
                                            View.GONE
                                    }
                                }
                                adapterProductListing?.notifyDataSetChanged()
                            } else {
                                // Shows the server's message for a non-1 status, or "" when it has
                                // none.
                                Global.showSnackBar(
                                    this,
                                    result.message ?: "",
                                    findViewById<RelativeLayout>(R.id.relMainHolder)
                                )
                            }
                        } else {
                            Global.showSnackBar(
                                this,
                                resources.getString(R.string.error),
                                findViewById<RelativeLayout>(R.id.relMainHolder)
                            )
                        }
                    }) { error ->
                    println("ERROR ::: PRODUCT LIST ::: " + error.localizedMessage)
                    hideProgressDialog()
                    Global.showSnackBar(
                        this,
                        resources.getString(R.string.error),
                        findViewById<RelativeLayout>(R.id.relMainHolder)
                    )
                }
        }
    }
    /**
     * Appends the page that the scroll observer already advanced page and currentPage to. No
     * progress dialog is shown, and the connectivity check is the same one getProductList uses.
     */
    private fun loadNextPage() {
        if (NetworkUtil.getConnectivityStatus(this) != 0) {
            val requestModel =
                ProductListRequestModel(strAttributesIds, categoryID, brandID)
            // The URL has the same parameters as getProductList in a different order, so sort and
            // filters stay consistent across pages.
            disposable = Global.getApiService().getProductList(
                "get-products?lang=" + Global.getLanguage(this) +
                        "&userId=" + Global.getUserID(this) +
                        "&page=" + page + "&sort=" + sortId +
                        "&perPage=" + per_page +
                        Global.checkProductListingParams(
                            shopID,
                            strDefaultCategoryID,
                            strDefaultBrandID,
                            isFeatured,
                            isBestSeller,
                            inSale,
                            "",
                            strRange,
                            "",
                            "",
                            "",
                            inStock
                        ) + Global.getCountryCurrencyForUrl(this), requestModel
            )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { result ->
                        isPageLoading = false
                        if (result != null) {
                            if (result.status == 1) {
                                // A response with no products changes nothing except
                                // isPageLoading, which leaves isLastPage as it was.
                                if (result.data != null && !result.data?.products.isNullOrEmpty()) {
                                    try {
                                        isPageLoading = false
                                        removeFooter()
                                        TOTAL_PAGES = result.data?.totalPages ?: 0
                                        arrListProducts.addAll(result.data?.products!!)
                                        // Equality decides the last page. For example, currentPage
                                        // 2 with TOTAL_PAGES 2 sets isLastPage, while 2 with 4
                                        // adds another footer.
                                        if (currentPage != TOTAL_PAGES) adapterProductListing?.addLoadingFooter()
                                        else {
                                            isLastPage = true
                                            adapterProductListing?.notifyDataSetChanged()
                                        }
                                        isPageLoading = false
                                    } catch (e: Exception) {
                                    }
                                }
                            }
                        } else {
                            Global.showSnackBar(
                                this,
                                resources.getString(R.string.error),
                                findViewById<RelativeLayout>(R.id.relMainHolder)
                            )
                        }
                    }) { error ->
                    isPageLoading = false
                    // Both counters are rolled back on failure, so the next scroll to the bottom
                    // asks for the same page again.
                    page -= 1
                    currentPage -= 1
                    Global.showSnackBar(
                        this,
                        resources.getString(R.string.error),
                        findViewById<RelativeLayout>(R.id.relMainHolder)
                    )
                }
        }
    }
    private fun loadFooter() {
        if (adapterProductListing != null) {
            adapterProductListing?.addLoadingFooter()
        }
    }
    /**
     * Asks the adapter to drop its loading footer, skipping the call when no adapter exists yet.
     */
    private fun removeFooter() {
        if (adapterProductListing != null) {
            adapterProductListing?.removeLoadingFooter()
        }
    }
    /**
     * Opens the sort bottom sheet. Row taps only move the tick and the bold text and update
     * selectedSortId. The apply button commits the choice to sortId and reloads page one.
     */
    private fun sortDialog() {
        selectedSortId = sortId
        val view: View = LayoutInflater.from(this).inflate(R.layout.layout_sort_dialog, null)
        val dialog = BottomSheetDialog(this)
        dialog.setContentView(view)
        dialog.setCanceledOnTouchOutside(true)
        dialog.setCancelable(true)

        view.findViewById<TextView>(R.id.txtSortBy).typeface = Global.fontBold
        view.findViewById<TextView>(R.id.txtPriceLowHigh).typeface = Global.fontRegular
        view.findViewById<TextView>(R.id.txtPriceHighLow).typeface = Global.fontRegular
        view.findViewById<TextView>(R.id.txtRecommended).typeface = Global.fontRegular
        view.findViewById<TextView>(R.id.txtCustomerRating).typeface = Global.fontRegular
        view.findViewById<TextView>(R.id.txtSortFilter).typeface = Global.fontButton

        // Each row passes its own tick image and label first, so the helpers highlight that row
        // and reset the other three.
        view.findViewById<RelativeLayout>(R.id.relPriceLowHigh)
            .setOnClickListener(View.OnClickListener {
                selectedSortId = 1
                handleSortTickImage(
                    view.findViewById(R.id.imgPriceLowHigh),
                    view.findViewById(R.id.imgPriceHighLow),
                    view.findViewById(R.id.imgRecommended),
                    view.findViewById(R.id.imgCustomerRating)
                )
                handleSortText(
                    view.findViewById(R.id.txtPriceLowHigh),
                    view.findViewById(R.id.txtPriceHighLow),
                    view.findViewById(R.id.txtRecommended),
                    view.findViewById(R.id.txtCustomerRating)
                )
            })

        view.findViewById<RelativeLayout>(R.id.relPriceHighLow)
            .setOnClickListener(View.OnClickListener {
                selectedSortId = 2
                handleSortTickImage(
                    view.findViewById(R.id.imgPriceHighLow),
                    view.findViewById(R.id.imgPriceLowHigh),
                    view.findViewById(R.id.imgRecommended),
                    view.findViewById(R.id.imgCustomerRating)
                )
                handleSortText(
                    view.findViewById(R.id.txtPriceHighLow),
                    view.findViewById(R.id.txtPriceLowHigh),
                    view.findViewById(R.id.txtRecommended),
                    view.findViewById(R.id.txtCustomerRating)
                )
            })

        view.findViewById<RelativeLayout>(R.id.relRecommended)
            .setOnClickListener(View.OnClickListener {
                selectedSortId = 3
                handleSortTickImage(
                    view.findViewById(R.id.imgRecommended),
                    view.findViewById(R.id.imgPriceLowHigh),
                    view.findViewById(R.id.imgPriceHighLow),
                    view.findViewById(R.id.imgCustomerRating)
                )
                handleSortText(
                    view.findViewById(R.id.txtRecommended),
                    view.findViewById(R.id.txtPriceLowHigh),
                    view.findViewById(R.id.txtPriceHighLow),
                    view.findViewById(R.id.txtCustomerRating)
                )
            })

        view.findViewById<RelativeLayout>(R.id.relCustomerRating)
            .setOnClickListener(View.OnClickListener {
                selectedSortId = 4
                handleSortTickImage(
                    view.findViewById(R.id.imgCustomerRating),
                    view.findViewById(R.id.imgPriceLowHigh),
                    view.findViewById(R.id.imgPriceHighLow),
                    view.findViewById(R.id.imgRecommended)
                )
                handleSortText(
                    view.findViewById(R.id.txtCustomerRating),
                    view.findViewById(R.id.txtPriceLowHigh),
                    view.findViewById(R.id.txtPriceHighLow),
                    view.findViewById(R.id.txtRecommended)
                )
            })

        // Dismisses the sheet, then commits the pending choice and refetches from page one.
        view.findViewById<TextView>(R.id.txtSortFilter).setOnClickListener(View.OnClickListener {
            dialog.dismiss()
            sortId = selectedSortId
            getProductList()
        })
        dialog.show()
        (view.parent as View).setBackgroundColor(resources.getColor(android.R.color.transparent))

        // Pre-marks the sort already applied. A sortId of 0 matches no branch, so no row starts
        // ticked.
        when (sortId) {
            1 -> {
                handleSortTickImage(
                    view.findViewById(R.id.imgPriceLowHigh),
                    view.findViewById(R.id.imgPriceHighLow),
                    view.findViewById(R.id.imgRecommended),
                    view.findViewById(R.id.imgCustomerRating)
                )
                handleSortText(
                    view.findViewById(R.id.txtPriceLowHigh),
                    view.findViewById(R.id.txtPriceHighLow),
                    view.findViewById(R.id.txtRecommended),
                    view.findViewById(R.id.txtCustomerRating)
                )
            }
            2 -> {
                handleSortTickImage(
                    view.findViewById(R.id.imgPriceHighLow),
                    view.findViewById(R.id.imgPriceLowHigh),
                    view.findViewById(R.id.imgRecommended),
                    view.findViewById(R.id.imgCustomerRating)
                )
                handleSortText(
                    view.findViewById(R.id.txtPriceHighLow),
                    view.findViewById(R.id.txtPriceLowHigh),
                    view.findViewById(R.id.txtRecommended),
                    view.findViewById(R.id.txtCustomerRating)
                )
            }
            3 -> {
                handleSortTickImage(
                    view.findViewById(R.id.imgRecommended),
                    view.findViewById(R.id.imgPriceLowHigh),
                    view.findViewById(R.id.imgPriceHighLow),
                    view.findViewById(R.id.imgCustomerRating)
                )
                handleSortText(
                    view.findViewById(R.id.txtRecommended),
                    view.findViewById(R.id.txtPriceLowHigh),
                    view.findViewById(R.id.txtPriceHighLow),
                    view.findViewById(R.id.txtCustomerRating)
                )
            }
            4 -> {
                handleSortTickImage(
                    view.findViewById(R.id.imgCustomerRating),
                    view.findViewById(R.id.imgPriceLowHigh),
                    view.findViewById(R.id.imgPriceHighLow),
                    view.findViewById(R.id.imgRecommended)
                )
                handleSortText(
                    view.findViewById(R.id.txtCustomerRating),
                    view.findViewById(R.id.txtPriceLowHigh),
                    view.findViewById(R.id.txtPriceHighLow),
                    view.findViewById(R.id.txtRecommended)
                )
            }
        }
    }
    /**
     * Shows the first tick and hides the other three, so at most one row is ticked at a time.
     */
    private fun handleSortTickImage(
        img1: ImageView,
        img2: ImageView,
        img3: ImageView,
        img4: ImageView
    ) {
        img1.visibility = View.VISIBLE
        img2.visibility = View.GONE
        img3.visibility = View.GONE
        img4.visibility = View.GONE
    }

    /**
     * Gives the first label the medium font and the other three the regular font.
     */
    private fun handleSortText(txt1: TextView, txt2: TextView, txt3: TextView, txt4: TextView) {
        txt1.typeface = Global.fontMedium
        txt2.typeface = Global.fontRegular
        txt3.typeface = Global.fontRegular
        txt4.typeface = Global.fontRegular
    }
    /**
     * Opens login for a result; onActivityResult shows its "msgToShow" message when it returns
     * RESULT_OK with data.
     */
    private fun goToLoginPage() {
        val intent = Intent(this@SubSubCategoryActivity, LoginActivity::class.java)
        intent.putExtra("isFromAccount", "yes")
        startActivityForResult(intent, LOGIN_REQUEST_CODE)
    }
    /**
     * Shows the progress dialog and delegates to Global.addOrRemoveWishlist. On success,
     * updateProductList re-syncs every card's wishlist flag from the local DB; on failure, only
     * the dialog is hidden.
     */
    private fun addOrRemoveWishList(
        productId: Int,
        strSellerID: String,
        strProductName: String,
        finalPrice: String,
        isFromDelete: Boolean
    ) {
        showProgressDialog(this)
        Global.addOrRemoveWishlist(this, isFromDelete, productId, strSellerID, strProductName, finalPrice, findViewById<RelativeLayout>(R.id.relMainHolder),  object : AddRemoveInterface {
            override fun onSuccess(wishlistResponseModel: WishlistResponseModel?) {
                hideProgressDialog()
                updateProductList()
            }
            override fun onFail() {
                hideProgressDialog()
            }
        })
    }
    /**
     * Sets itemInWishlist to 1 for each product whose id matches a DB wishlist entry as text, and
     * to 0 for all others. For example, products 5 and 7 with DB entries [7] give flags 0 and 1.
     * An empty or null DB list sets every flag to 0.
     */
    private fun updateProductList() {
        val productdetailWishList: ArrayList<ProductsDataModel>? =
            productsDBHelper.getAllWishlistProducts()
        if (productdetailWishList != null && productdetailWishList.isNotEmpty()) {
            for (a in arrListProducts.indices) {
                arrListProducts[a].itemInWishlist = 0
                for (q in productdetailWishList.indices) {
                    if ((productdetailWishList[q].productID.toString()) == arrListProducts[a]?.id.toString()) {
                        arrListProducts[a].itemInWishlist = 1
                    }
                }
            }
        } else {
            for (xx in arrListProducts.indices) {
                arrListProducts[xx].itemInWishlist = 0
            }
        }
        adapterProductListing?.notifyDataSetChanged()
    }
    /**
     * Refreshes the cart badge and the wishlist flags, which other screens may have changed while
     * this one was paused.
     */
    override fun onResume() {
        super.onResume()
        updateCartCount()
        updateProductList()
    }
    /**
     * Handles three results: a chained close from child screens, a login message, and applied
     * filters.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == ADD_PRODUCT_REQUEST && resultCode == Activity.RESULT_OK) {
            setResult(RESULT_OK, Intent())
            finish()
        } else if (requestCode == LOGIN_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                Global.showSnackBar(
                    this,
                    (data.extras?.getString("msgToShow") ?: null).toString(),
                    findViewById<RelativeLayout>(R.id.relMainHolder)
                )
            }
        } else if (requestCode == requestCodeFilter && data != null && data.hasExtra("applyFilter")) {
            // Acts only on "applyFilter" equal to "yes". The price strings and the filter list are
            // always replaced first.
            if (data.extras?.getString("applyFilter") == "yes" && data.hasExtra("applyFilter")) {

                strMinPrice = data.extras?.getString("minPrice").toString()
                strMaxPrice = data.extras?.getString("maxPrice").toString()
                originalMaxPrice = data.extras?.getString("originalMaxPrice").toString()
                strRange = data.extras?.getString("priceRange").toString()

                arrListFilterData =
                    data.getSerializableExtra("filterData") as? ArrayList<ProductListingAllFilterModel>

                // A positive "noFilterApplied" count rebuilds the id lists from the selected
                // filter values. Zero or a missing value clears every selection instead.
                if (data.extras?.getInt("noFilterApplied") ?: 0 > 0) {
                    isFromFilter = true
                    val jsonObject = JsonObject()
                    strAttributesIds = ""
                    categoryID = ""
                    brandID = ""

                    // Each group is routed by its lowercased filterType. Categories and brands
                    // fill their own lists, sale and stock set "1" or "", and any other type adds
                    // to the attribute ids.
                    for (a in 0 until (arrListFilterData?.size ?: 0)) {
                        if (arrListFilterData?.get(a)?.filterType.toString()
                                .lowercase(Locale.getDefault()) == "categories"
                        ) {
                            for (b in 0 until (arrListFilterData?.get(a)?.filterValues?.size ?: 0)) {
                                if (arrListFilterData?.get(a)?.filterValues?.get(b)?.isSelected == true) {
                                    // Ids are appended with a leading comma, which is stripped
                                    // below. For example, selected ids 4 and 9 build ",4,9", which
                                    // becomes "4,9".
                                    categoryID =
                                        categoryID + "," + arrListFilterData?.get(a)?.filterValues?.get(b)?.id
                                }
                            }
                        } else if (arrListFilterData?.get(a)?.filterType.toString()
                                .lowercase(Locale.getDefault()) == "brands"
                        ) {
                            for (b in 0 until (arrListFilterData?.get(a)?.filterValues?.size ?: 0)) {
                                if (arrListFilterData?.get(a)?.filterValues?.get(b)?.isSelected == true) {
                                    brandID =
                                        brandID + "," + arrListFilterData?.get(a)?.filterValues?.get(b)?.id
                                }
                            }
                        } else if (arrListFilterData?.get(a)?.filterType.toString()
                                .lowercase(Locale.getDefault()) == "sale"
                        ) {
                            inSale =
                                if (arrListFilterData?.get(a)?.inSaleChecked == true) "1" else ""
                        } else if (arrListFilterData?.get(a)?.filterType.toString()
                                .lowercase(Locale.getDefault()) == "stock"
                        ) {
                            inStock =
                                if (arrListFilterData?.get(a)?.inStockChecked == true) "1" else ""
                        } else {
                            for (b in 0 until (arrListFilterData?.get(a)?.filterValues?.size ?: 0)) {
                                if (arrListFilterData?.get(a)?.filterValues?.get(b)?.isSelected == true) {
                                    strAttributesIds =
                                        strAttributesIds + "," + arrListFilterData?.get(a)?.filterValues?.get(b)?.id
                                }
                            }
                        }
                    }
                    // The first character of each non-empty list is its leading comma, so
                    // substring(1) leaves a plain comma-joined list.
                    jsonAttributes = jsonObject
                    if (categoryID.isNotEmpty()) categoryID = categoryID.substring(1)
                    if (strAttributesIds.isNotEmpty()) strAttributesIds =
                        strAttributesIds.substring(1)
                    if (brandID.isNotEmpty()) brandID = brandID.substring(1)

                    getProductList()

                } else {
                    // Clears every id list and the sale and stock flags, but keeps strRange, so a
                    // price range still applies to the reload.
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
    /**
     * Creates and shows a new non-cancelable dialog only when none is held. hideProgressDialog
     * clears the reference, so the next call builds a fresh one.
     */
    private fun showProgressDialog(mActivity: Activity) {
        if (progressDialog == null) {
            val dialogView: View =
                mActivity.layoutInflater.inflate(R.layout.dialog_loading_bottom_bar, null)
            progressDialog = Dialog(mActivity, R.style.MyTheme)
            progressDialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
            progressDialog!!.setContentView(dialogView)
            if (progressDialog!!.window != null) {
                progressDialog!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            }
            if (progressDialog != null && !progressDialog!!.isShowing) {
                progressDialog!!.show()
                progressDialog!!.setCancelable(false)
                progressDialog!!.setCanceledOnTouchOutside(false)
            }
        }
    }

    /**
     * Dismisses the dialog only while it is showing, and then drops it so showProgressDialog can
     * create another.
     */
    private fun hideProgressDialog() {
        if (progressDialog != null && progressDialog!!.isShowing) {
            progressDialog!!.dismiss()
            progressDialog = null
        }
    }

    /**
     * Stops any pending product request and closes the dialog together with the activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (disposable != null && !disposable!!.isDisposed) {
            disposable!!.dispose()
        }
        hideProgressDialog()
    }
    /**
     * Shows the DB cart count on the badge when it is above 0, and hides the badge otherwise.
     */
    private fun updateCartCount() {
        try {
            if (productsDBHelper.totalCartProductCount > 0) {
                findViewById<TextView>(R.id.txtCount).text =
                    productsDBHelper.totalCartProductCount.toString()
                findViewById<TextView>(R.id.txtCount).visibility = View.VISIBLE
            } else {
                findViewById<TextView>(R.id.txtCount).visibility = View.GONE
            }
        } catch (e: Exception) {
        }
    }
}

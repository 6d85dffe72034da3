/*
 * Shows one category: a header with its title and image, a three-column grid of its sub
 * categories, and a two-column product grid that loads page by page and can be sorted and
 * filtered. All loading starts in onHiddenChanged when the fragment is shown. It resets the
 * filter, sort and paging state, then either fetches the sub categories from the server and chains
 * into the first product page, or takes them from the arguments and loads products at once.
 * Scrolling the NestedScrollView to its bottom requests the next page, and rollBackNextPage undoes
 * the page counters when that request fails. The sort sheet and FilterActivity both write shared
 * fields that getProductList reads, then restart from page one, while wishlist taps sync the
 * products' wishlist flags from the local database.
 */
package com.lanrevan.myathath.category.fragment

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.Window
import android.widget.ImageView
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.gson.JsonObject
import com.lanrevan.myathath.R
import com.lanrevan.myathath.boutique.interfaces.BoutiquesInterface
import com.lanrevan.myathath.category.adapter.CategoryProductAdapter
import com.lanrevan.myathath.category.adapter.SubCategoryAdapter
import com.lanrevan.myathath.category.interfaces.CategoryInterface
import com.lanrevan.myathath.db.DBHelper
import com.lanrevan.myathath.helper.Global
import com.lanrevan.myathath.helper.GridSpacingItemDecoration
import com.lanrevan.myathath.helper.NetworkUtil
import com.lanrevan.myathath.helper.OnHeaderDisplay
import com.lanrevan.myathath.helper.StickHeaderItemDecoration
import com.lanrevan.myathath.home.activity.HomeActivity
import com.lanrevan.myathath.login.activity.LoginActivity
import com.lanrevan.myathath.my_wishlist.interfaces.AddRemoveInterface
import com.lanrevan.myathath.my_wishlist.model.WishlistResponseModel
import com.lanrevan.myathath.product_details.model.ProductListRequestModel
import com.lanrevan.myathath.product_listing.activity.FilterActivity
import com.lanrevan.myathath.product_listing.model.ProductListDataModel
import com.lanrevan.myathath.product_listing.model.ProductListResponseModel
import com.lanrevan.myathath.product_listing.model.ProductListingAllFilterModel
import com.lanrevan.myathath.shops.model.CategoriesDataItemModel
import com.lanrevan.myathath.shops.model.CategoriesResponseModel
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.fragment_sub_category.*
import kotlinx.android.synthetic.main.layout_sort_dialog.view.*
import java.io.Serializable
import java.util.Locale

/**
 * Needs a HomeActivity host, since initializeFields casts the activity and all navigation goes
 * through it.
 */
class SubCategoryFragment : Fragment() {

    private lateinit var mActivity: HomeActivity
    private var progressDialog: Dialog? = null
    private var disposable: Disposable? = null
    /**
     * Replaced from the "lastTab" argument on each showing, and passed on (0 when null) whenever
     * another listing screen is opened.
     */
    private var lastTab: Int? = 24
    /**
     * Cleared and refilled in place rather than reassigned, because the sub category adapter is
     * built over this same list object.
     */
    private var arrListSubCategory = ArrayList<CategoriesDataItemModel>(0)
    /** The sub categories the grid shows: all of them, or the search result. */
    private var arrListShownSubCategory = arrListSubCategory
    private lateinit var subCategoryData: CategoriesDataItemModel
    private var strCategoryId = ""
    private var strCategoryName = ""
    private var strCategoryImage = ""
    private var subCategoryAdapter: SubCategoryAdapter? = null
    /**
     * Matched in onActivityResult to tell the login result apart from the filter result
     * (requestCodeFilter).
     */
    private val LOGIN_REQUEST_CODE = 100
    /**
     * When products exist, index 0 holds a ProductListDataModel(0) placeholder ahead of the real
     * products, so adapter positions index this list directly.
     */
    private var arrListProducts = ArrayList<ProductListDataModel>(0)
    private lateinit var layoutManager: GridLayoutManager
    /**
     * TYPE_HEADER, LOADING and ITEM are compared with the product adapter's getItemViewType in the
     * span lookup to size each cell.
     */
    private var TYPE_HEADER = 0
    private var productsDBHelper: DBHelper? = null
    private var adapterProductListing: CategoryProductAdapter? = null

    private var shopID = ""
    private var inSale = ""
    private var inStock = ""

    private val LOADING = 1
    private val ITEM = 2

    /**
     * Paging state: page and currentPage move up together before a next-page request and back down
     * together in rollBackNextPage; getProductList resets all of them.
     */
    private var isLastPage = false
    private var isPageLoading = false
    private var TOTAL_PAGES = 1
    private var page = 1
    /**
     * Page size sent as perPage on every product request.
     */
    private var per_page = 20
    private var currentPage = 1
    /**
     * categoryID and brandID hold comma-joined ids of the values picked in FilterActivity and go
     * in the request body; the strDefault ids go in the query string instead.
     */
    private var categoryID = ""
    private var brandID = ""
    private var isFrom = ""
    private var isFeatured = ""
    private var isBestSeller = ""
    private var strDefaultCategoryID = ""
    private var strDefaultBrandID = ""
    private var strAttributesIds = ""
    private var strBackground = ""
    /**
     * Filled only from the first successful product response while empty, then carried to and from
     * FilterActivity so the user's selections survive between openings.
     */
    private var arrListFilterData: ArrayList<ProductListingAllFilterModel>? = ArrayList()
    /**
     * Each flag ensures its extra filter entry is appended to arrListFilterData at most once per
     * showing; onHiddenChanged clears them.
     */
    private var isInSalePresent = false
    private var isInStockPresent = false
    private var isPricePresent = false
    private val requestCodeFilter = 7
    private var jsonAttributes = JsonObject()

    /**
     * Price bounds are kept as strings because they pass through Intent extras to FilterActivity
     * and back unchanged.
     */
    private var strMinPrice = "0.0"
    private var strRange = ""
    private var strMaxPrice = "0.0"
    private var originalMaxPrice: String? = "0.0"
    /**
     * Set by an applied filter; makes getProductList rebuild the product grid and keep the
     * sort/filter bar visible when no products match.
     */
    private var isFromFilter = false
    private var isFromRefresh = false

    private var strShopName = ""
    /**
     * selectedSortId is the pending choice inside the sort sheet; it becomes sortId only when the
     * apply button is tapped, so closing the sheet keeps the old order.
     */
    private var selectedSortId = 0
    private var sortId = 0

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_sub_category, container, false)
    }

    /**
     * initializeFields must run before onClickListeners, since the scroll listeners read
     * layoutManager, which setRecyclerView initializes.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initializeFields()
        setFonts()
        onClickListeners()
    }

    private fun setFonts() {
        txtSubCategoryTitle.typeface = Global.fontMedium
        txtViewAll.typeface = Global.fontRegular
        txtSort.typeface = Global.fontMedium
        txtFilter.typeface = Global.fontMedium
    }

    private fun initializeFields() {
        // Throws ClassCastException if the host activity is not HomeActivity.
        mActivity = activity as HomeActivity
        productsDBHelper = DBHelper(mActivity)

        subCategoryAdapter = SubCategoryAdapter(arrListSubCategory, categoryInterface)
        rvSubCategory.layoutManager = GridLayoutManager(mActivity, 3)
        rvSubCategory.adapter = subCategoryAdapter
        rvSubCategory.addItemDecoration(GridSpacingItemDecoration(3, Global.getDimension(mActivity!!, 10), true))

        // Must come before the decoration below: the cast of adapterProductListing to
        // StickyHeaderInterface fails if the adapter has not been created yet.
        setRecyclerView()
        rvProductList.addItemDecoration(StickHeaderItemDecoration(adapterProductListing as StickHeaderItemDecoration.StickyHeaderInterface,
            Global.getDimension(mActivity, 1), object : OnHeaderDisplay {
                // Header visibility changes are reported here and ignored.
                override fun isHeaderDisplay(isDisplayed: Boolean) {
                }
            }, true))
    }

    private fun onClickListeners() {
        relCategory.setOnClickListener {
            // Opens the product listing of the category currently shown, passing lastTab or 0 when
            // it is null.
            mActivity.loadSubCategoryProductFragment(strCategoryId, strCategoryName, lastTab ?: 0)
        }

        linSort.setOnClickListener {
            sortDialog()
        }

        linFilter.setOnClickListener {
            // The filter button does nothing until a product response has supplied filter data.
            if (arrListFilterData.isNullOrEmpty()) {
                //do nothing
            } else {
                val mIntent = Intent(mActivity, FilterActivity::class.java)

                // Sale, stock and price entries are built locally, not taken from the server; the
                // flags keep a reopened filter screen from getting them twice.
                if (!isInSalePresent) {
                    isInSalePresent = true
                    arrListFilterData!!.add(ProductListingAllFilterModel(resources.getString(R.string.sale_filter), "sale",
                        "", false, "", false, false,
                        ArrayList()))
                }

                if (!isInStockPresent) {
                    isInStockPresent = true
                    arrListFilterData!!.add(ProductListingAllFilterModel(resources.getString(R.string.in_stock), "stock",
                        "", false, "", false, false,
                        ArrayList()))
                }

                if (!isPricePresent) {
                    // The price entry is only offered once a response has given a non-empty
                    // maximum product price.
                    if (originalMaxPrice.isNullOrEmpty()) {
                        //do nothing
                    } else {
                        isPricePresent = true
                        arrListFilterData!!.add(ProductListingAllFilterModel(resources.getString(R.string.price_range), "price",
                            "", false, null, null, null,
                            ArrayList()))
                    }
                }

                // Everything FilterActivity needs to restore its state is sent; the edited values
                // return in onActivityResult under requestCodeFilter.
                mIntent.putExtra("filterData", arrListFilterData as Serializable?)
                mIntent.putExtra("originalMaxPrice", originalMaxPrice)
                mIntent.putExtra("maxPrice", strMaxPrice)
                mIntent.putExtra("minPrice", strMinPrice)
                mIntent.putExtra("strPriceRange", strRange)
                mIntent.putExtra("isFrom", isFrom)
                startActivityForResult(mIntent, requestCodeFilter)
            }
        }

        /*
         * Hides the sort/filter bar while viewDummy is visible and shows it
         * once the sub category list has been scrolled out of view
         * */
        val scrollBounds = Rect()
        // getLocalVisibleRect overwrites scrollBounds on each call and returns whether any part of
        // the view is on screen; when viewDummy is off screen but the sub category grid still
        // shows, the bar keeps its visibility.
        nestedScrollView.getHitRect(scrollBounds)
        nestedScrollView?.setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { v, scrollX, scrollY, oldScrollX, oldScrollY ->
            if (viewDummy.getLocalVisibleRect(scrollBounds)) {
                //hide
                linSortFilter.visibility = View.GONE
            } else {
                if (!rvSubCategory.getLocalVisibleRect(scrollBounds)) {
                    //visible
                    linSortFilter.visibility = View.VISIBLE
                }
            }
        })

        // Fires on every scroll of the tree, so the guards below keep one page request in flight
        // at a time.
        nestedScrollView.viewTreeObserver.addOnScrollChangedListener(ViewTreeObserver.OnScrollChangedListener {
            val visibleItemCount = layoutManager.childCount
            val totalItemCount = layoutManager.itemCount
            var firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition()

            // diff is zero only when scrolled exactly to the end, e.g. last child bottom 2400,
            // height 800, scrollY 1600 gives 2400 - 2400 = 0.
            val view = nestedScrollView.getChildAt(nestedScrollView.childCount - 1) as View
            val diff: Int = (view.bottom - (nestedScrollView.height + nestedScrollView.scrollY))

            if (diff == 0) {
                //bottom has been reached
                if (!isPageLoading && !isLastPage) {
                    // Also requires the product grid's last item to be reached, e.g. 22 laid-out
                    // children from position 0 with 22 items gives 22 >= 22.
                    if (visibleItemCount + firstVisibleItemPosition >= totalItemCount && firstVisibleItemPosition >= 0) {
                        // Counters are advanced before the request so loadNextPage asks for the
                        // next page; rollBackNextPage reverses this on failure.
                        isPageLoading = true
                        currentPage += 1
                        page += 1
                        loadNextPage()
                    }
                }
            }
        })
    }

    /**
     * The grid shows the matches and arrListSubCategory is left as it is, so clearing the search
     * text brings back every sub category. Taps read the shown list.
     */
    fun filter(text: String) {
        val temp = ArrayList<CategoriesDataItemModel>()

        // Matching is a case-insensitive substring test; an empty text matches every item, and a
        // null name is tested as the text "null".
        for (s in arrListSubCategory) {
            if (s.name.toString().contains(text, ignoreCase = true)) {
                temp.add(s)
            }
        }

        arrListShownSubCategory = temp
        subCategoryAdapter?.updateList(temp)
    }

    /**
     * Runs when the fragment is shown through hide/show, not on first view creation, so a fresh
     * showing needs this call to load anything.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Resets every filter, sort and paging input first, so a new category never inherits the
        // last one's choices.
        if (!hidden) {
            originalMaxPrice = "0.0"
            strMinPrice = "0.0"
            strMaxPrice = "0.0"
            strRange = ""
            isPricePresent = false
            isInSalePresent = false
            isInStockPresent = false
            // Each optional argument falls back to an empty string when absent;
            // strDefaultCategoryID is overwritten again below in both branches.
            strDefaultCategoryID = if (arguments?.containsKey("categoryID") == true) arguments?.getString("categoryID") ?: "" else ""
            strDefaultBrandID = if (arguments?.containsKey("brandID") == true) arguments?.getString("brandID") ?: "" else ""
            shopID = if (arguments?.containsKey("shopID") == true) arguments?.getString("shopID") ?: "" else ""
            isFrom = if (arguments?.containsKey("isFrom") == true) arguments?.getString("isFrom") ?: "" else ""
            inSale = if (arguments?.containsKey("inSale") == true) arguments?.getString("inSale") ?: "" else ""
            inStock = if (arguments?.containsKey("inStock") == true) arguments?.getString("inStock") ?: "" else ""
            strShopName = if (arguments?.containsKey("name") == true) arguments?.getString("name") ?: "" else ""
            isFeatured = if (arguments?.containsKey("isFeatured") == true) arguments?.getString("isFeatured") ?: "" else ""
            isBestSeller = if (arguments?.containsKey("isBestSeller") == true) arguments?.getString("isBestSeller") ?: "" else ""
            sortId = 0
            strAttributesIds = ""
            isFromFilter = false
            brandID = ""
            categoryID = ""
            isFromRefresh = false
            arrListFilterData?.clear()
            arrListProducts.clear()
            adapterProductListing?.notifyDataSetChanged()
            // Builds a new product adapter and layout manager over the now empty product list.
            setRecyclerView()
            relMainHolder.visibility = View.GONE
            linSortFilter.visibility = View.GONE
            arrListSubCategory.clear()
            // Points taps back at the full list, dropping any previous search result.
            arrListShownSubCategory = arrListSubCategory
            subCategoryAdapter?.updateList(arrListSubCategory)
            // Bundle.getInt gives 0 for a missing key, so lastTab is null only when there are no
            // arguments.
            lastTab = arguments?.getInt("lastTab")
            if (arguments?.containsKey("subCategoryData") != true || arguments?.getSerializable("subCategoryData") == null) {
                //Only the category is known, so its sub categories are fetched
                val categoryId = arguments?.getString("categoryId").toString()
                val categoryName = arguments?.getString("name").toString()
                val categoryImage = arguments?.getString("image").toString()
                strCategoryId = categoryId
                strDefaultCategoryID = categoryId
                strCategoryName = categoryName
                strCategoryImage = categoryImage
                txtSubCategoryTitle.text = categoryName
                Global.loadImagesUsingGlide(mActivity, categoryImage, imgSubCategory)
                // The progress dialog shown by this call is dismissed by getProductList's
                // callbacks once products arrive.
                getSubCategoryList(categoryId)
            } else {
                //The sub category and its children were passed in
                subCategoryData = arguments?.getSerializable("subCategoryData") as CategoriesDataItemModel
                strCategoryId = subCategoryData.id.toString()
                strDefaultCategoryID = subCategoryData.id.toString()
                strCategoryName = subCategoryData.name ?: ""
                strCategoryImage = subCategoryData.image ?: ""
                txtSubCategoryTitle.text = subCategoryData.name
                Global.loadImagesUsingGlide(mActivity, subCategoryData.image, imgSubCategory)
                // Requires children to be a non-null ArrayList; otherwise the cast throws.
                arrListSubCategory.addAll(subCategoryData.children as ArrayList<CategoriesDataItemModel>)
                relMainHolder.visibility = View.VISIBLE
                // No progress dialog is shown on this path; getProductList only hides one if it is
                // showing.
                getProductList()
            }
            // In the fetch branch the grid is still empty here and is filled by the response.
            subCategoryAdapter?.notifyDataSetChanged()
        }
    }

    //Loads the sub categories of the given category, then its products
    private fun getSubCategoryList(categoryId: String?) {
        // Does nothing and shows no message when offline; any exception thrown while building the
        // request is swallowed.
        try {
            if (NetworkUtil.getConnectivityStatus(mActivity) != 0) {
                showProgressDialog(mActivity!!)
                disposable = Global.apiService.categoriesApi("get-categories?" + "lang=" + Global.getLanguage(mActivity) +
                                "&categoryId=" + categoryId).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ result: CategoriesResponseModel? ->
                        if (result != null) {
                            //Ok status
                            if (result.status == 1) {
                                // Status 1 marks success; any other status shows the server's
                                // message and leaves the dialog for the failure paths to close.
                                relMainHolder.visibility = View.VISIBLE
                                if (!result.data.isNullOrEmpty()) {
                                    arrListSubCategory.clear()
                                    arrListSubCategory.addAll(result.data as ArrayList<CategoriesDataItemModel>)
                                    subCategoryAdapter?.notifyDataSetChanged()
                                } else {
                                    //No subcategory available
                                    arrListSubCategory.clear()
                                    subCategoryAdapter?.notifyDataSetChanged()
                                }
                                // On success the dialog stays up, and getProductList's callback
                                // closes it.
                                getProductList()
                            } else {
                                hideProgressDialog()
                                Global.showSnackBar(mActivity, result.message ?: "", relMainHolder)
                            }
                        } else {
                            //hide progress dialog
                            hideProgressDialog()
                            Global.showSnackBar(mActivity, resources.getString(R.string.error), relMainHolder)
                        }
                    },
                        { throwable: Throwable? ->
                            //hide progress dialog
                            hideProgressDialog()
                            Global.showSnackBar(mActivity, resources.getString(R.string.error), relMainHolder)
                        })
            }
        } catch (ignored: Exception) {}
    }

    private fun setRecyclerView() {
        // Two columns; a header or loading footer fills a whole row and each product takes half,
        // e.g. header at 0 alone, then positions 1 and 2 share a row.
        layoutManager = GridLayoutManager(activity, 2)
        adapterProductListing = CategoryProductAdapter(arrListProducts, mActivity, relMainHolder, boutiquesInterface)
        // Each call replaces both the adapter and layout manager, while both adapters share
        // arrListProducts.
        adapterProductListing!!.setHasStableIds(true)
        val spanSizeLookup: GridLayoutManager.SpanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                return if ((adapterProductListing != null) && (adapterProductListing!!.getItemViewType(position) == TYPE_HEADER ||
                            adapterProductListing!!.getItemViewType(position) == LOADING)) {
                    // return the full span size if its a header or the loading footer
                    2
                } else if ((adapterProductListing != null) && adapterProductListing!!.getItemViewType(position) == ITEM) {
                    // return size 1 if it is an item
                    1
                } else {
                    // return full span size if can't decide
                    2
                }
            }
        }

        (spanSizeLookup as GridLayoutManager.SpanSizeLookup).isSpanIndexCacheEnabled = false
        // Nested scrolling is off on both grids so they scroll with the NestedScrollView, whose
        // scroll listener drives paging.
        rvProductList!!.isNestedScrollingEnabled = false
        rvSubCategory!!.isNestedScrollingEnabled = false
        layoutManager!!.spanSizeLookup = spanSizeLookup
        rvProductList!!.layoutManager = layoutManager
        rvProductList!!.adapter = adapterProductListing
        rvProductList!!.clipToPadding = false
    }

    private fun getProductList() {
        // After a filter the grid is rebuilt before the list is refilled from page one.
        if (isFromFilter) {
            setRecyclerView()
        }
        // Placeholder until a successful response supplies totalPages.
        TOTAL_PAGES = 10
        page = 1
        currentPage = 1
        isPageLoading = false
        isLastPage = false
        // Cancels whatever request is still pending, such as a next-page load, so a late page
        // cannot land in the refreshed list.
        disposable?.dispose()
        // When offline, paging is reset but no request is made, no message is shown and the old
        // products stay.
        if (NetworkUtil.getConnectivityStatus(mActivity) != 0) {
            // Selected filter ids travel in the request body; sort, page, default category/brand,
            // sale, stock and price range go in the query string.
            val mCategories = ProductListRequestModel(strAttributesIds, categoryID, brandID)
            disposable = Global.apiService.getProductList("get-products?" + "lang=" + Global.getLanguage(mActivity) +
                    "&page=" + page + "&perPage=" + per_page + "&sort=" + sortId + Global.checkProductListingParams(shopID,
                strDefaultCategoryID, strDefaultBrandID, isFeatured, isBestSeller, inSale, "", strRange, "",
                "", "", inStock) + "&userId=" + Global.getUserID(mActivity) + Global.getCountryCurrencyForUrl(mActivity),
                mCategories).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ result: ProductListResponseModel? ->
                    hideProgressDialog()
                    if (result != null) {
                        //Ok status
                        if (result.status == 1) {
                            removeFooter()
                            relMainHolder.visibility = View.VISIBLE
                            // Replaces, not appends: page one starts a new list with the header
                            // placeholder first.
                            arrListProducts.clear()
                            strBackground = result.data?.background ?: ""
                            if (!result.data?.products.isNullOrEmpty()) {
                                rvProductList!!.visibility = View.VISIBLE
                                arrListProducts.add(ProductListDataModel(0))
                                arrListProducts.addAll(result.data!!.products!!)
                                // Filter data is taken only while empty, so a filtered reload
                                // cannot replace the user's selections with fresh server data.
                                if (arrListFilterData?.isEmpty() == true) {
                                    arrListFilterData = result.data!!.filter as ArrayList<ProductListingAllFilterModel>
                                }
                                originalMaxPrice = result.data?.maxProductPrice
                                isPageLoading = false

                                TOTAL_PAGES = result.data!!.totalPages!!
                                // With currentPage 1, totalPages 3 adds a loading footer;
                                // totalPages 1 marks the last page and no more requests are made.
                                if (currentPage < TOTAL_PAGES) loadFooter() else {
                                    isLastPage = true
                                    adapterProductListing?.notifyDataSetChanged()
                                }
                                isPageLoading = false

                            } else {
                                // With an active filter the bar stays so the user can change a
                                // filter that matched nothing; otherwise both are hidden.
                                if (isFromFilter) {
                                    linSortFilter.visibility = View.VISIBLE
                                    rvProductList!!.visibility = View.GONE
                                } else {
                                    linSortFilter.visibility = View.GONE
                                    rvProductList!!.visibility = View.GONE
                                }
                            }
                            adapterProductListing?.notifyDataSetChanged()
                        } else {
                            Global.showSnackBar(mActivity, result.message ?: "", relMainHolder)
                        }
                    } else {
                        Global.showSnackBar(mActivity, resources.getString(R.string.error), relMainHolder)
                    }
                },
                    { error: Throwable ->
                        println("ERROR ::: PRODUCT LIST ::: " + error.localizedMessage)
                        hideProgressDialog()
                        Global.showSnackBar(mActivity, resources.getString(R.string.error), relMainHolder)
                    })
        }
    }

    /**
     * Offline, nothing runs and no rollback happens, so isPageLoading stays true until
     * getProductList resets it.
     */
    private fun loadNextPage() {
        if (NetworkUtil.getConnectivityStatus(mActivity) != 0) {
            var mCategories = ProductListRequestModel(strAttributesIds, categoryID, brandID)
            // Same filters as getProductList but with the advanced page, and the results are
            // appended without a header.
            disposable = Global.apiService.getProductList("get-products?" + "lang=" + Global.getLanguage(mActivity) +
                    "&userId=" + Global.getUserID(mActivity) + "&page=" + page + "&sort=" + sortId + "&perPage=" + per_page +
                    Global.checkProductListingParams(shopID, strDefaultCategoryID, strDefaultBrandID, isFeatured, isBestSeller, inSale,
                        "", strRange, "", "", "", inStock) + Global.getCountryCurrencyForUrl(mActivity),
                mCategories).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ result: ProductListResponseModel? ->
                    if (result != null) {
                        //Ok status
                        if (result.status == 1 && result.data != null && !result.data!!.products.isNullOrEmpty()) {
                            try {
                                isPageLoading = false
                                removeFooter()
                                // A missing total becomes 0, which never equals currentPage, so a
                                // footer is added again.
                                TOTAL_PAGES = result.data!!.totalPages ?: 0
                                arrListProducts.addAll(result.data!!.products!!)
                                // With total 3, page 2 adds a footer and page 3 marks the last
                                // page.
                                if (currentPage != TOTAL_PAGES) loadFooter() else {
                                    isLastPage = true
                                    adapterProductListing?.notifyDataSetChanged()
                                }
                                isPageLoading = false
                            } catch (ignored: Exception) {
                            }
                        } else if (result.status == 1) {
                            isPageLoading = false
                            isLastPage = true
                            removeFooter()
                        } else {
                            // A non-success status rolls back quietly, while a null result or an
                            // error also shows a snackbar.
                            rollBackNextPage()
                        }
                    } else {
                        rollBackNextPage()
                        Global.showSnackBar(mActivity, resources.getString(R.string.error), relMainHolder)
                    }
                },
                    { error: Throwable? ->
                        rollBackNextPage()
                        Global.showSnackBar(mActivity, resources.getString(R.string.error), relMainHolder)
                    })
        }
    }

    private val categoryInterface: CategoryInterface = object : CategoryInterface {
        override fun onClickSubCategory(position: Int) {
            // The position refers to the shown list, which may be a search result, while the full
            // list is what gets passed on.
            val item = arrListShownSubCategory[position]
            if (item.hasChildren == true) {
                mActivity.loadSubSubCategoryFragment(item, arrListSubCategory)
            } else {
                mActivity.loadSubCategoryProductFragment(Global.intToString(item.id), item.name ?: "", lastTab ?: 0)
            }
        }

        // No action for these callbacks here.
        override fun onClickShopOtherCategory(position: Int) {

        }

        override fun onClickSubSubCategory(position: Int) {

        }
    }

    private fun loadFooter() {
        adapterProductListing?.addLoadingFooter()
    }

    private fun removeFooter() {
        adapterProductListing?.removeLoadingFooter()
    }

    /**
     * Reverses the scroll listener's increment, e.g. page 3 back to 2, so the next bottom scroll
     * asks for page 3 again.
     */
    private fun rollBackNextPage() {
        isPageLoading = false
        currentPage -= 1
        page -= 1
        removeFooter()
    }

    private fun sortDialog() {
        // Starting from the applied sort keeps it if the user taps apply without choosing.
        selectedSortId = sortId
        val dialog: View = LayoutInflater.from(mActivity).inflate(R.layout.layout_sort_dialog, null)
        val bottomSheerDialog = BottomSheetDialog(mActivity!!)
        bottomSheerDialog.setContentView(dialog)
        bottomSheerDialog.setCanceledOnTouchOutside(true)
        bottomSheerDialog.setCancelable(true)

        dialog.txtSortBy.typeface = Global.fontBold
        dialog.txtPriceLowHigh.typeface = Global.fontRegular
        dialog.txtPriceHighLow.typeface = Global.fontRegular
        dialog.txtRecommended.typeface = Global.fontRegular
        dialog.txtCustomerRating.typeface = Global.fontRegular
        dialog.txtSortFilter.typeface = Global.fontButton

        // Sort ids are 1 price low to high, 2 high to low, 3 recommended and 4 customer rating;
        // tapping only marks the choice.
        dialog.relPriceLowHigh.setOnClickListener {
            selectedSortId = 1

            handleSortTickImage(dialog.imgPriceLowHigh, dialog.imgPriceHighLow, dialog.imgRecommended, dialog.imgCustomerRating)

            handleSortText(dialog.txtPriceLowHigh, dialog.txtPriceHighLow, dialog.txtRecommended, dialog.txtCustomerRating)
        }

        dialog.relPriceHighLow.setOnClickListener {
            selectedSortId = 2

            handleSortTickImage(dialog.imgPriceHighLow, dialog.imgPriceLowHigh, dialog.imgRecommended, dialog.imgCustomerRating)

            handleSortText(dialog.txtPriceHighLow, dialog.txtPriceLowHigh, dialog.txtRecommended, dialog.txtCustomerRating)
        }

        dialog.relRecommended.setOnClickListener {
            selectedSortId = 3

            handleSortTickImage(dialog.imgRecommended, dialog.imgPriceLowHigh, dialog.imgPriceHighLow, dialog.imgCustomerRating)

            handleSortText(dialog.txtRecommended, dialog.txtPriceLowHigh, dialog.txtPriceHighLow, dialog.txtCustomerRating)
        }

        dialog.relCustomerRating.setOnClickListener {
            selectedSortId = 4

            handleSortTickImage(dialog.imgCustomerRating, dialog.imgPriceLowHigh, dialog.imgPriceHighLow, dialog.imgRecommended)

            handleSortText(dialog.txtCustomerRating, dialog.txtPriceLowHigh, dialog.txtPriceHighLow, dialog.txtRecommended)
        }

        dialog.txtSortFilter.setOnClickListener {
            bottomSheerDialog.dismiss()
            // Commits the choice and reloads from page one.
            sortId = selectedSortId
            getProductList()
        }

        bottomSheerDialog.show()
        (dialog.parent as View).setBackgroundColor(resources.getColor(android.R.color.transparent))

        // Marks the applied sort; with sortId 0 the rows keep their layout's default look.
        if (sortId == 1) {
            handleSortTickImage(dialog.imgPriceLowHigh, dialog.imgPriceHighLow, dialog.imgRecommended, dialog.imgCustomerRating)

            handleSortText(dialog.txtPriceLowHigh, dialog.txtPriceHighLow, dialog.txtRecommended, dialog.txtCustomerRating)
        } else if (sortId == 2) {
            handleSortTickImage(dialog.imgPriceHighLow, dialog.imgPriceLowHigh, dialog.imgRecommended, dialog.imgCustomerRating)

            handleSortText(dialog.txtPriceHighLow, dialog.txtPriceLowHigh, dialog.txtRecommended, dialog.txtCustomerRating)
        } else if (sortId == 3) {
            handleSortTickImage(dialog.imgRecommended, dialog.imgPriceLowHigh, dialog.imgPriceHighLow, dialog.imgCustomerRating)

            handleSortText(dialog.txtRecommended, dialog.txtPriceLowHigh, dialog.txtPriceHighLow, dialog.txtCustomerRating)
        } else if (sortId == 4) {
            handleSortTickImage(dialog.imgCustomerRating, dialog.imgPriceLowHigh, dialog.imgPriceHighLow, dialog.imgRecommended)

            handleSortText(dialog.txtCustomerRating, dialog.txtPriceLowHigh, dialog.txtPriceHighLow, dialog.txtRecommended)
        }

    }

    /**
     * The first image is the selected row's tick and is the only one shown.
     */
    private fun handleSortTickImage(img1: ImageView, img2: ImageView, img3: ImageView, img4: ImageView) {
        img1.visibility = View.VISIBLE
        img2.visibility = View.GONE
        img3.visibility = View.GONE
        img4.visibility = View.GONE
    }

    /**
     * The selected row's label uses the medium font and the other three use the regular font.
     */
    private fun handleSortText(txt1: TextView, txt2: TextView, txt3: TextView, txt4: TextView) {
        txt1.typeface = Global.fontMedium
        txt2.typeface = Global.fontRegular
        txt3.typeface = Global.fontRegular
        txt4.typeface = Global.fontRegular
    }

    private fun goToLoginPage() {
        // The result returns to onActivityResult under LOGIN_REQUEST_CODE.
        startActivityForResult(Intent(mActivity, LoginActivity::class.java).putExtra("isFromAccount", "yes"), LOGIN_REQUEST_CODE)
    }

    private fun addOrRemoveWishList(id: Int, brand: String?, name: String, finalPrice: String?, isAddToWishlist: Boolean) {
        showProgressDialog(mActivity!!)
        Global.addOrRemoveWishlist(mActivity, isAddToWishlist, id, brand, name, finalPrice, relMainHolder, object : AddRemoveInterface {
            override fun onSuccess(result: WishlistResponseModel?) {
                hideProgressDialog()
                // On success the wishlist flags are rebuilt from the local database instead of
                // flipping the tapped item.
                updateProductList()
            }

            override fun onFail() {
                hideProgressDialog()
            }
        })
    }

    private val boutiquesInterface: BoutiquesInterface = object : BoutiquesInterface {
        // The position indexes arrListProducts directly, which works because the header
        // placeholder sits at index 0 there as well.
        override fun onBoutiqueClickEvent(type: String, position: Int) {
            val isOpen = type == "openProduct"
            if (isOpen) {
                mActivity.loadProductDetailsFragment(Global.intToString(arrListProducts[position].id), arrListProducts[position].name ?: "", 34,
                    false)
            } else {
                if (type == "wishlistClick") {
                    if (Global.isUserLoggedIn(mActivity)) {
                        // Only a flag of exactly 0 adds; a null flag or 1 removes.
                        if (arrListProducts[position].itemInWishlist != null && arrListProducts[position].itemInWishlist == 0) {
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

        override fun onFilterClicked(type: String) {
            if (type == "filter") {
                // Reuses the filter button's handler so the extra filter entries are added in one
                // place.
                linFilter.performClick()
            } else if (type == "sort") {
                sortDialog()
            }
        }

    }

    private fun showProgressDialog(mContext: Activity) {
        // Only creates a dialog when none exists, so overlapping calls show one dialog, which
        // can't be cancelled by the user.
        if (progressDialog == null) {
            val mHeaderView: View = mContext.layoutInflater.inflate(R.layout.dialog_loading_bottom_bar, null)
            progressDialog = Dialog(mContext, R.style.MyTheme)
            progressDialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
            progressDialog!!.setContentView(mHeaderView)
            progressDialog!!.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            if (!progressDialog!!.isShowing) {
                progressDialog!!.show()
                progressDialog!!.setCancelable(false)
                progressDialog!!.setCanceledOnTouchOutside(false)
            }
        }
    }

    private fun hideProgressDialog() {
        if (progressDialog != null && progressDialog!!.isShowing) {
            progressDialog!!.dismiss()
            // Cleared so the next showProgressDialog builds a fresh dialog.
            progressDialog = null
        }
    }

    /**
     * Every product is reset to 0 and set to 1 when its id matches a stored wishlist productID,
     * compared as strings; e.g. a stored 15 marks only the product with id 15.
     */
    private fun updateProductList() {
        val arrListWishlistProducts = productsDBHelper?.allWishlistProducts
        if (arrListWishlistProducts.isNullOrEmpty()) {
            for (j in arrListProducts.indices) {
                arrListProducts[j].itemInWishlist = 0
            }
        } else {
            for (j in arrListProducts.indices) {
                arrListProducts[j].itemInWishlist = 0
                for (k in arrListWishlistProducts.indices) {
                    if (arrListWishlistProducts[k].productID.toString() == arrListProducts[j].id.toString()) {
                        arrListProducts[j].itemInWishlist = 1
                    }
                }
            }
        }
        adapterProductListing?.notifyDataSetChanged()
    }

    override fun onResume() {
        super.onResume()
        // Rebuilds the flags on return, so wishlist changes made on other screens are shown here.
        updateProductList()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == LOGIN_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                // A missing message key is shown as the text "null".
                val msg = data.extras?.getString("msgToShow").toString()
                Global.showSnackBar(mActivity, msg, linMainHolder)
            }
        } else if (requestCode == requestCodeFilter) {
            if (data != null && data.hasExtra("applyFilter")) {
                val applyFilter = data.extras?.getString("applyFilter")
                // Only an explicit "yes" applies; any other result leaves the current filters and
                // list untouched.
                if (applyFilter == "yes" && data.hasExtra("applyFilter")) {
                    strMinPrice = data.extras?.getString("minPrice").toString()
                    strMaxPrice = data.extras?.getString("maxPrice").toString()
                    originalMaxPrice = data.extras?.getString("originalMaxPrice").toString()
                    strRange = data.extras?.getString("priceRange").toString()
                    // A non-list extra becomes null, so the loops below run zero times.
                    arrListFilterData = data.getSerializableExtra("filterData") as? ArrayList<ProductListingAllFilterModel>
                    // A positive count rebuilds the filter ids; zero clears every filter and
                    // reloads.
                    if ((data.extras?.getInt("noFilterApplied") ?: 0) > 0) {
                        isFromFilter = true

                        strAttributesIds = ""
                        categoryID = ""
                        brandID = ""
                        // Types are compared lowercase in the default locale; any type other than
                        // categories, brands, sale or stock adds its selected values to
                        // strAttributesIds.
                        for (i in 0 until (arrListFilterData?.size ?: 0)) {
                            if (arrListFilterData?.get(i)?.filterType.toString().lowercase(Locale.getDefault()) == "categories") {
                                for (j in 0 until (arrListFilterData?.get(i)?.filterValues?.size ?: 0)) {
                                    if (arrListFilterData?.get(i)?.filterValues?.get(j)?.isSelected == true)
                                        categoryID = "$categoryID," + arrListFilterData?.get(i)?.filterValues?.get(j)?.id
                                }
                            } else if (arrListFilterData?.get(i)?.filterType.toString().lowercase(Locale.getDefault()) == "brands") {
                                for (j in 0 until (arrListFilterData?.get(i)?.filterValues?.size ?: 0)) {
                                    if (arrListFilterData?.get(i)?.filterValues?.get(j)?.isSelected == true)
                                        brandID = "$brandID," + arrListFilterData?.get(i)?.filterValues?.get(j)?.id
                                }
                            } else if (arrListFilterData?.get(i)?.filterType.toString().lowercase(Locale.getDefault()) == "sale") {
                                inSale = if (arrListFilterData?.get(i)?.inSaleChecked == true) "1" else ""
                            } else if (arrListFilterData?.get(i)?.filterType.toString().lowercase(Locale.getDefault()) == "stock") {
                                inStock = if (arrListFilterData?.get(i)?.inStockChecked == true) "1" else ""
                            } else {
                                for (j in 0 until (arrListFilterData?.get(i)?.filterValues?.size ?: 0)) {
                                    if (arrListFilterData?.get(i)?.filterValues?.get(j)?.isSelected == true)
                                        strAttributesIds = "$strAttributesIds," + arrListFilterData?.get(i)?.filterValues?.get(j)?.id
                                }
                            }
                        }
                        jsonAttributes = JsonObject()
                        // Each id was appended with a leading comma, so the first character is
                        // dropped, e.g. ",4,9" becomes "4,9".
                        if (categoryID.isNotEmpty()) categoryID = categoryID.substring(1)
                        if (strAttributesIds.isNotEmpty()) strAttributesIds = strAttributesIds.substring(1)
                        if (brandID.isNotEmpty()) brandID = brandID.substring(1)
                        getProductList()
                    } else {
                        isFromFilter = false

                        //reset filter params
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

    override fun onDestroy() {
        super.onDestroy()
        // Disposing stops a pending response from updating views after the fragment is destroyed.
        if (disposable != null && !disposable!!.isDisposed) disposable!!.dispose()
        hideProgressDialog()
    }
}

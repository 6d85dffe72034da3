/*
 * Shows one category screen: its name and image, a searchable two-column grid of its child
 * categories, a horizontal row of sibling categories, and a paged two-column product grid with
 * sort and filter. onViewCreated only builds the views; content is loaded each time the fragment
 * is shown again through onHiddenChanged(false), which resets filter and sort state, rereads the
 * arguments, refills the category lists and calls getProductList. getProductList fetches page 1
 * and replaces the products, while the scroll listener calls loadNextPage at the bottom of the
 * scroll view to append pages. The paging fields page, currentPage, isPageLoading and isLastPage
 * are shared by both loaders, and rollBackNextPage undoes an advance that failed. Sort and filter
 * choices come back through sortDialog and onActivityResult, and both end in getProductList.
 */
package com.lanrevan.myathath.category.fragment

import android.app.Activity
import android.app.Dialog
import android.content.Context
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
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.gson.JsonObject
import com.lanrevan.myathath.R
import com.lanrevan.myathath.boutique.interfaces.BoutiquesInterface
import com.lanrevan.myathath.category.adapter.CategoryProductAdapter
import com.lanrevan.myathath.category.adapter.ShopOtherCategoriesAdapter
import com.lanrevan.myathath.category.adapter.SubSubCategoryAdapter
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
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.fragment_sub_sub_category.*
import kotlinx.android.synthetic.main.layout_sort_dialog.view.*
import java.io.Serializable
import java.util.ArrayList

class SubSubCategoryFragment : Fragment() {
    /**
     * Set in initializeFields by casting the host activity, so the fragment can only live inside
     * HomeActivity; any other host throws a ClassCastException there.
     */
    private lateinit var mActivity: HomeActivity
    /**
     * Taken from the "subSubCategoryData" argument in onHiddenChanged; the header tap and the
     * other-categories adapter read its id and name.
     */
    private var subCategoryData: CategoriesDataItemModel? = null
    /**
     * The same list object is handed to SubSubCategoryAdapter in initializeFields, so
     * onHiddenChanged clears and refills it in place rather than assigning a new list.
     */
    private var arrListSubCategory = arrayListOf<CategoriesDataItemModel>()
    /** The children the grid shows: all of them, or the search result. */
    private var arrListShownSubCategory = arrListSubCategory
    /**
     * Replaced as a whole from the "shopOtherCategoryData" argument; onClickShopOtherCategory
     * indexes it with the row adapter's positions.
     */
    private var arrListShopOtherCategories = arrayListOf<CategoriesDataItemModel>()
    private var shopOtherCategoriesAdapter: ShopOtherCategoriesAdapter? = null
    private var subCategoryAdapter: SubSubCategoryAdapter? = null
    private var strCategoryId = ""
    private var strCategoryName = ""
    private var strCategoryImage = ""
    /**
     * Matched in onActivityResult to show the message the login screen returns.
     */
    private val LOGIN_REQUEST_CODE = 100
    /**
     * Backing list of CategoryProductAdapter; after a non-empty first page, index 0 holds an extra
     * ProductListDataModel(0) and the products follow from index 1.
     */
    private var arrListProducts = arrayListOf<ProductListDataModel>()
    private var TYPE_HEADER: Int = 0
    private var adapterProductListing: CategoryProductAdapter? = null
    private var productsDBHelper: DBHelper? = null
    private lateinit var layoutManager: GridLayoutManager
    /**
     * Holds the latest product request; getProductList disposes the earlier one before starting,
     * and onDestroy disposes whatever is left.
     */
    private var disposable: Disposable? = null
    private var shopID = ""
    private var progressDialog: Dialog? = null
    private var inSale = ""
    private var inStock = ""
    /**
     * LOADING and ITEM are compared with the adapter's getItemViewType in the span lookup; ITEM
     * rows take one of the two columns and every other type takes both.
     */
    private val LOADING = 1
    private val ITEM = 2
    /**
     * TOTAL_PAGES comes from each response's totalPages and decides whether a loading footer is
     * added or isLastPage is set.
     */
    private var TOTAL_PAGES = 1
    private var page = 1
    private var per_page = 20
    private var currentPage = 1
    /**
     * isPageLoading blocks repeated scroll events from starting a second next-page load;
     * isLastPage stops paging once the last page has arrived.
     */
    private var isPageLoading = false
    private var isLastPage = false
    /**
     * sortId is the order sent in the URL (0 after a reset, 1 to 4 for the four dialog rows);
     * selectedSortId is the pending choice inside the dialog and is copied to sortId only when the
     * user applies it.
     */
    private var sortId = 0
    private var selectedSortId = 0
    /**
     * categoryID and brandID hold comma-joined ids of the selected filter values, built in
     * onActivityResult and sent in the request body.
     */
    private var categoryID = ""
    private var brandID = ""
    /**
     * Set when at least one filter is active; getProductList then builds a fresh adapter, and an
     * empty result keeps the sort and filter bar visible.
     */
    private var isFromFilter = false
    private var isFrom = ""
    private var isFeatured = ""
    private var isBestSeller = ""
    /**
     * Default category and brand ids from the arguments, sent in the URL through
     * checkProductListingParams; strDefaultCategoryID is overwritten by the shown category's id.
     */
    private var strDefaultCategoryID = ""
    private var strDefaultBrandID = ""
    /**
     * Comma-joined ids of selected values from every filter group that is not categories, brands,
     * sale or stock.
     */
    private var strAttributesIds = ""
    private var strBackground = ""
    /**
     * Filled from the first response only while empty, extended once with sale, stock and price
     * entries, and replaced by the list FilterActivity returns.
     */
    private var arrListFilterData: ArrayList<ProductListingAllFilterModel?>? = ArrayList()
    private val requestCodeFilter = 7
    private var jsonAttributes = JsonObject()
    /**
     * Each flag makes sure its extra filter entry is appended to arrListFilterData at most once
     * until onHiddenChanged clears it.
     */
    private var isPricePresent: Boolean = false
    private var isInSalePresent: Boolean = false
    private var isInStockPresent: Boolean = false
    /**
     * Price bounds and range text exchanged with FilterActivity; strRange is also sent in the
     * product URL.
     */
    private var strMinPrice = "0.0"
    private var strRange = ""
    private var strMaxPrice = "0.0"
    private var originalMaxPrice: String? = "0.0"
    private var isFromRefresh = false
    private var strShopName = ""
    /**
     * Kept so onDestroyView can unregister the listener added in onClickListeners.
     */
    private var scrollChangedListener: ViewTreeObserver.OnScrollChangedListener? = null


    /**
     * Overridden method.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // initializeFields must run before onClickListeners, because the scroll listener reads the
        // layoutManager field that setRecyclerView creates.
        super.onViewCreated(view, savedInstanceState)
        initializeFields()
        setFonts()
        onClickListeners()
    }

    /**
     * Overridden method.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_sub_sub_category, container, false)
    }

    /**
     * set fonts dynamically
     */
    private fun setFonts() {
        txtSubSubCategoryTitle.typeface = Global.fontMedium
        txtShopOtherCategory.typeface = Global.fontMedium
        txtFilter.typeface = Global.fontMedium
        txtSort.typeface = Global.fontMedium
        txtViewAll.typeface = Global.fontRegular
    }

    /**
     * initialize the global declare fields.
     */
    private fun initializeFields() {
        // Later calls pass mActivity to helpers that take a plain Activity or Context.
        mActivity = activity as HomeActivity
        productsDBHelper = DBHelper(mActivity)
        val manager = GridLayoutManager(mActivity, 2)
        rvSubSubCategory.layoutManager = manager
        // The adapter gets arrListSubCategory itself, so in-place changes appear after a notify;
        // filter hands it a separate list through updateList.
        subCategoryAdapter = SubSubCategoryAdapter(arrListSubCategory, categoryInterface)
        rvSubSubCategory.adapter = subCategoryAdapter
        // Adds spacing to the two-column grid, with a size from Global.getDimension of 10.
        rvSubSubCategory.addItemDecoration(
            GridSpacingItemDecoration(
                2, Global.getDimension(
                    mActivity as Activity,
                    10
                ), true
            )
        )
        // setRecyclerView has to run first: casting a null adapterProductListing to
        // StickyHeaderInterface in the next statement would throw.
        setRecyclerView()

        // The sticky-header decoration is bound to the adapter that exists at this point; its
        // display callback does nothing with the header state.
        rvProductList.addItemDecoration(
            StickHeaderItemDecoration(
                adapterProductListing as StickHeaderItemDecoration.StickyHeaderInterface,
                Global.getDimension(
                    mActivity as Activity,
                    1
                ),
                object : OnHeaderDisplay {
                    override fun isHeaderDisplay(isDisplay: Boolean) {
                    }
                }, true
            )
        )
    }

    /**
     * initialize onClick Listeners.
     */
    private fun onClickListeners() {
        // Opens the product listing for the current category, using "null" as the id text and ""
        // as the name when subCategoryData is null.
        relSubcategory.setOnClickListener {
            mActivity.loadSubSubCategoryProductFragment(
                subCategoryData?.id.toString(),
                subCategoryData?.name ?: ""
            )
        }

        // The same dialog also opens from the product list through
        // boutiquesInterface.onFilterClicked("sort").
        linSort.setOnClickListener {
            sortDialog()
        }

        linFilter.setOnClickListener {
            // Nothing happens until a successful first response has supplied filter groups, so
            // early taps are ignored.
            if (!arrListFilterData.isNullOrEmpty()) {
                val intent = Intent(mActivity, FilterActivity::class.java)
                // Sale, stock and price entries are appended at most once per showing;
                // onHiddenChanged clears the flags so a fresh filter list gets them again.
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
                // The price entry needs a known maximum price, which getProductList copies from
                // the response into originalMaxPrice.
                if (!originalMaxPrice.isNullOrEmpty() && !isPricePresent) {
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
                // The whole list, selections included, goes to FilterActivity; its result arrives
                // in onActivityResult under requestCodeFilter.
                intent.putExtra("filterData", arrListFilterData as Serializable)

                intent.putExtra("originalMaxPrice", originalMaxPrice)
                intent.putExtra("maxPrice", strMaxPrice)
                intent.putExtra("minPrice", strMinPrice)
                intent.putExtra("strPriceRange", strRange)
                intent.putExtra("isFrom", isFrom)
                startActivityForResult(intent, requestCodeFilter)
            }
        }

        // scrollBounds is measured once here and reused by the visibility checks in the
        // scroll-change listener below.
        val scrollBounds = Rect()
        nestedScrollView.getHitRect(scrollBounds)

        // Registered on the scroll view's tree observer, so it runs on every scroll change, and
        // the guards below turn those calls into at most one load at a time.
        val listener = ViewTreeObserver.OnScrollChangedListener {
            val visibleItemCount: Int = layoutManager.childCount
            val totalItemCount: Int = layoutManager.itemCount
            val firstVisibleItemPosition: Int = layoutManager.findFirstVisibleItemPosition()

            // diff is how far the last child's bottom lies below the visible bottom; for example a
            // bottom of 3000 with height 800 and scrollY 2200 gives 0, meaning fully scrolled.
            val view = nestedScrollView.getChildAt(nestedScrollView.childCount - 1)
            val diff = view.bottom - (nestedScrollView.height + nestedScrollView.scrollY)
            // load the next page once the bottom of the scroll view is reached
            if (diff == 0) {
                if (!isPageLoading && !isLastPage) {
                    // Also requires the grid's visible range to reach its last item and a valid
                    // first position (-1 when there are no children).
                    if (visibleItemCount + firstVisibleItemPosition >= totalItemCount && firstVisibleItemPosition >= 0) {
                        // The flag and both page counters advance before the request, and
                        // rollBackNextPage reverses them if the request fails.
                        isPageLoading = true
                        currentPage += 1
                        page += 1
                        loadNextPage()
                    }
                }
            }
        }
        scrollChangedListener = listener
        // The product grid has nested scrolling off, so the scroll view does the scrolling and
        // paging has to watch it rather than the RecyclerView.
        nestedScrollView.viewTreeObserver.addOnScrollChangedListener(listener)

        nestedScrollView?.setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { _, _, _, _, _ ->
            if (viewDummy.getLocalVisibleRect(scrollBounds)) {
                linSortFilter.visibility = View.GONE
            } else if (!rvShopOtherCategory.getLocalVisibleRect(scrollBounds)) {
                linSortFilter.visibility = View.VISIBLE
            }
        })
    }

    /**
     * Copies the listed fields into a fresh instance, so the objects handed to the next screen are
     * not the ones held in this fragment's lists.
     */
    fun convertDataClass(a: CategoriesDataItemModel): CategoriesDataItemModel {
        return CategoriesDataItemModel(
            a.image,
            a.showInHome,
            a.children,
            a.hasChildren,
            a.metaTitle,
            a.name,
            a.icon,
            a.hideCategoryInApp,
            a.id,
            a.metaDescription
        )
    }

    /**
     * filter search category
     */
    fun filter(text: String?) {
        // Matching is a case-insensitive substring test. An empty query matches every entry, and a
        // null query or name becomes the text "null". arrListSubCategory stays the full source
        // for later searches; taps read the shown list.
        val temp: ArrayList<CategoriesDataItemModel> = ArrayList()
        for (d in arrListSubCategory) {
            if (d.name.toString().contains(text.toString(), true)) {
                temp.add(d)
            }
        }

        arrListShownSubCategory = temp
        subCategoryAdapter?.updateList(temp)
    }

    /**
     *  set RecyclerView
     */
    private fun setRecyclerView() {
        // Each call builds a new layout manager and a new adapter over the same arrListProducts,
        // replacing whatever the grid showed before.
        layoutManager = GridLayoutManager(activity, 2)
        adapterProductListing = CategoryProductAdapter(
            arrListProducts,
            mActivity as Activity,
            relMainHolder,
            boutiquesInterface
        )
        adapterProductListing?.setHasStableIds(true)

        val lookup = object : GridLayoutManager.SpanSizeLookup() {
            // The result depends only on whether the position's view type equals ITEM: for example
            // products return 1, so two share a row, and the footer returns 2, taking a full row.
            override fun getSpanSize(position: Int): Int {
                var type: Int? = null
                if (adapterProductListing != null) {
                    type = adapterProductListing?.getItemViewType(position)
                }
                if (type != null) {
                    if (type == TYPE_HEADER) {
                    }
                }

                var i: Int? = null
                if (adapterProductListing != null) {
                    i = adapterProductListing?.getItemViewType(position)
                }
                if (i != null) {
                    if (i == LOADING) {
                    }
                }
                return if (adapterProductListing != null && adapterProductListing?.getItemViewType(
                        position
                    ) == ITEM
                ) {
                    1
                } else 2
            }
        }
        // Spans are computed on every layout instead of cached, since view types at a given
        // position change as the footer row is added and removed.
        lookup.isSpanIndexCacheEnabled = false
        rvProductList.isNestedScrollingEnabled = false
        rvSubSubCategory.isNestedScrollingEnabled = false
        layoutManager.spanSizeLookup = lookup
        rvProductList.layoutManager = layoutManager
        rvProductList.adapter = adapterProductListing

        rvProductList.clipToPadding = false
    }

    /**
     * to get total list of product
     */
    private fun getProductList() {
        // After a filter is applied the grid gets a fresh adapter before the reload.
        if (isFromFilter) {
            setRecyclerView()
        }

        // Every call restarts paging at page 1; TOTAL_PAGES is overwritten by the response.
        TOTAL_PAGES = 10
        page = 1
        currentPage = 1
        isPageLoading = false
        isLastPage = false

        // A connectivity status of 0 means no network, and then no request is sent and nothing on
        // screen changes.
        if (NetworkUtil.getConnectivityStatus(mActivity) != 0) {
            showProgressDialog(mActivity)
            // Disposing the earlier request first keeps a late response for old sort or filter
            // settings from overwriting this one.
            disposable?.dispose()
            // The body carries attribute, category and brand ids; the URL carries language, page,
            // page size, sort, listing parameters, user id and currency.
            val requestBody = ProductListRequestModel(strAttributesIds, categoryID, brandID)

            disposable =
                Global.getApiService().getProductList(
                    "get-products?lang=${Global.getLanguage(
                        mActivity as Activity
                    )}&page=$page&perPage=$per_page" +
                            "&sort=$sortId" +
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
                            ) + "&userId=${Global.getUserID(mActivity as Activity)}${
                        Global.getCountryCurrencyForUrl(
                            (mActivity as Activity)
                        )
                    }"
                    , requestBody
                )
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ response: ProductListResponseModel? ->
                        hideProgressDialog()
                        if (response != null) {
                            if (response.status?.toInt() == 1) {
                                // The loading footer is taken off before the list is cleared and
                                // refilled.
                                removeFooter()

                                relMainHolder.visibility = View.VISIBLE
                                arrListProducts.clear()
                                strBackground = response.data?.background ?: ""
                                if (response.data?.products?.isNotEmpty() == true) {
                                    rvProductList.visibility = View.VISIBLE
                                    // The list becomes [ProductListDataModel(0), p1, ..., pn], so
                                    // products start at index 1 and adapter positions count that
                                    // first entry.
                                    arrListProducts.add(
                                        ProductListDataModel(
                                            0
                                        )
                                    )

                                    arrListProducts.addAll(response.data.products!!)
                                    // The response's filter groups are taken only when the list is
                                    // empty, so selections returned by FilterActivity survive
                                    // later reloads.
                                    if (arrListFilterData?.isEmpty() == true) {
                                        arrListFilterData = response.data.filter as ArrayList<ProductListingAllFilterModel?>
                                    }
                                    originalMaxPrice = response.data.maxProductPrice
                                    isPageLoading = false
                                    TOTAL_PAGES = response.data.totalPages!!

                                    // For example currentPage 1 and TOTAL_PAGES 3 add a footer for
                                    // more pages, while TOTAL_PAGES 1 marks the last page.
                                    if (currentPage < TOTAL_PAGES) {
                                        loadFooter()
                                    } else {
                                        isLastPage = true
                                        adapterProductListing?.notifyDataSetChanged()
                                    }
                                    isPageLoading = false
                                } else {
                                    // With no products after a filter, the bar stays visible so
                                    // the user can change the filter again; without a filter it is
                                    // hidden with the grid.
                                    if (isFromFilter) {
                                        linSortFilter.visibility = View.VISIBLE
                                        rvProductList.visibility = View.GONE
                                    } else {
                                        linSortFilter.visibility = View.GONE
                                        rvProductList.visibility = View.GONE
                                    }
                                }

                                adapterProductListing?.notifyDataSetChanged()
                            } else {
                                // A status other than 1 shows the server's message and leaves the
                                // current list unchanged.
                                Global.showSnackBar(
                                    mActivity as Activity,
                                    response.message ?: "",
                                    relMainHolder
                                )
                            }
                        } else {
                            Global.showSnackBar(
                                (mActivity as Activity),
                                (resources.getString(R.string.error)),
                                relMainHolder
                            )
                        }
                    }, { e: Throwable? ->
                        println("ERROR ::: PRODUCT LIST ::: " + e?.localizedMessage)
                        hideProgressDialog()
                        Global.showSnackBar(
                            (mActivity as Activity),
                            (resources.getString(R.string.error)),
                            relMainHolder
                        )
                    })
        }
    }

    /**
     * to get new page data of product
     */
    private fun loadNextPage() {
        if (NetworkUtil.getConnectivityStatus(mActivity) != 0) {
            // Uses the same body and parameters as getProductList, with page already advanced by
            // the scroll listener.
            val requestBody = ProductListRequestModel(strAttributesIds, categoryID, brandID)

            disposable = Global.getApiService().getProductList(
                "get-products?lang=${
                    Global.getLanguage(
                        mActivity as Activity
                    )
                }&userId=${Global.getUserID((mActivity as Activity))}&page=$page&sort=$sortId&perPage=$per_page" +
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
                        ) +
                        (Global.getCountryCurrencyForUrl((mActivity as Activity)))
                , requestBody
            )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ response: ProductListResponseModel? ->
                    if (response != null) {
                        // A page is added only when the status is 1 and data is present; otherwise
                        // the page advance is rolled back without a message.
                        if (response.status?.toInt() == 1 && response.data != null) {
                            if (response.data.products?.isNotEmpty() == true) {
                                try {
                                    isPageLoading = false
                                    removeFooter()
                                    TOTAL_PAGES = response.data.totalPages ?: 0

                                    // New products go after the existing ones, so the first entry
                                    // from page 1 stays at index 0.
                                    arrListProducts.addAll(response.data.products as Collection<ProductListDataModel>)

                                    // For example currentPage 2 and TOTAL_PAGES 2 mark the last
                                    // page, so the scroll listener stops asking for more.
                                    if (currentPage != TOTAL_PAGES) {
                                        loadFooter()
                                    } else {
                                        isLastPage = true
                                        adapterProductListing?.notifyDataSetChanged()
                                    }
                                    isPageLoading = false
                                } catch (e: Exception) {
                                }
                            }
                        } else {
                            rollBackNextPage()
                        }

                    } else {
                        // A null response rolls back the page advance and shows the generic error.
                        rollBackNextPage()
                        Global.showSnackBar(
                            (mActivity as Activity),
                            (resources.getString(R.string.error)),
                            relMainHolder
                        )
                    }
                }, { e: Throwable? ->
                    rollBackNextPage()
                    Global.showSnackBar(
                        (mActivity as Activity),
                        (resources.getString(R.string.error)),
                        relMainHolder
                    )
                })
        }
    }

    /**
     * undo the page advance of a next-page load that did not succeed
     */
    private fun rollBackNextPage() {
        // For example a failed load of page 3 brings page and currentPage back to 2 and clears
        // isPageLoading.
        isPageLoading = false
        currentPage -= 1
        page -= 1
    }

    /**
     *  to load footer
     */
    private fun loadFooter() {
        // The footer is removed again at the start of each successful page load.
        adapterProductListing?.addLoadingFooter()
    }

    /**
     * to remove footer
     */
    private fun removeFooter() {
        adapterProductListing?.removeLoadingFooter()
    }

    /**
     * open sort dialog
     */
    private fun sortDialog() {
        // The pending choice starts at the current order, so closing the sheet without applying
        // leaves sortId unchanged.
        selectedSortId = sortId
        val dialog =
            LayoutInflater.from(mActivity as Context)
                .inflate(R.layout.layout_sort_dialog, null)
        val dialogDialog = BottomSheetDialog(mActivity)
        dialogDialog.setContentView(dialog)
        dialogDialog.setCanceledOnTouchOutside(true)
        dialogDialog.setCancelable(true)

        dialog.txtSortBy.typeface = Global.fontBold
        dialog.txtPriceLowHigh.typeface = Global.fontRegular
        dialog.txtPriceHighLow.typeface = Global.fontRegular
        dialog.txtRecommended.typeface = Global.fontRegular
        dialog.txtCustomerRating.typeface = Global.fontRegular
        dialog.txtSortFilter.typeface = Global.fontButton

        // Each row sets the pending order and passes its own tick and text first, which the
        // helpers highlight while the other three are reset.
        dialog.relPriceLowHigh.setOnClickListener {
            selectedSortId = 1
            handleSortTickImage(
                dialog.imgPriceLowHigh,
                dialog.imgPriceHighLow,
                dialog.imgRecommended,
                dialog.imgCustomerRating
            )
            handleSortText(
                dialog.txtPriceLowHigh,
                dialog.txtPriceHighLow,
                dialog.txtRecommended,
                dialog.txtCustomerRating
            )
        }

        dialog.relPriceHighLow.setOnClickListener {
            selectedSortId = 2
            handleSortTickImage(
                dialog.imgPriceHighLow,
                dialog.imgPriceLowHigh,
                dialog.imgRecommended,
                dialog.imgCustomerRating
            )
            handleSortText(
                dialog.txtPriceHighLow,
                dialog.txtPriceLowHigh,
                dialog.txtRecommended,
                dialog.txtCustomerRating
            )
        }

        dialog.relRecommended.setOnClickListener {
            selectedSortId = 3
            handleSortTickImage(
                dialog.imgRecommended,
                dialog.imgPriceLowHigh,
                dialog.imgPriceHighLow,
                dialog.imgCustomerRating
            )
            handleSortText(
                dialog.txtRecommended,
                dialog.txtPriceLowHigh,
                dialog.txtPriceHighLow,
                dialog.txtCustomerRating
            )
        }

        dialog.relCustomerRating.setOnClickListener {
            selectedSortId = 4
            handleSortTickImage(
                dialog.imgCustomerRating,
                dialog.imgPriceLowHigh,
                dialog.imgPriceHighLow,
                dialog.imgRecommended
            )
            handleSortText(
                dialog.txtCustomerRating,
                dialog.txtPriceLowHigh,
                dialog.txtPriceHighLow,
                dialog.txtRecommended
            )
        }

        // Applying copies the pending order into sortId and reloads from page 1 with it.
        dialog.txtSortFilter.setOnClickListener {
            dialogDialog.dismiss()
            //code for sort action
            sortId = selectedSortId
            getProductList()
        }

        dialogDialog.show()
        (dialog.parent as View).setBackgroundColor(
            resources.getColor(android.R.color.transparent)
        )

        // Marks the order already in use; sortId 0 matches no branch, so no row is ticked.
        when (sortId) {
            1 -> {
                handleSortTickImage(
                    dialog.imgPriceLowHigh,
                    dialog.imgPriceHighLow,
                    dialog.imgRecommended,
                    dialog.imgCustomerRating
                )
                handleSortText(
                    dialog.txtPriceLowHigh,
                    dialog.txtPriceHighLow,
                    dialog.txtRecommended,
                    dialog.txtCustomerRating
                )
            }

            2 -> {
                handleSortTickImage(
                    dialog.imgPriceHighLow,
                    dialog.imgPriceLowHigh,
                    dialog.imgRecommended,
                    dialog.imgCustomerRating
                )
                handleSortText(
                    dialog.txtPriceHighLow,
                    dialog.txtPriceLowHigh,
                    dialog.txtRecommended,
                    dialog.txtCustomerRating
                )
            }

            3 -> {
                handleSortTickImage(
                    dialog.imgRecommended,
                    dialog.imgPriceLowHigh,
                    dialog.imgPriceHighLow,
                    dialog.imgCustomerRating
                )
                handleSortText(
                    dialog.txtRecommended,
                    dialog.txtPriceLowHigh,
                    dialog.txtPriceHighLow,
                    dialog.txtCustomerRating
                )
            }

            4 -> {
                handleSortTickImage(
                    dialog.imgCustomerRating,
                    dialog.imgPriceLowHigh,
                    dialog.imgPriceHighLow,
                    dialog.imgRecommended
                )
                handleSortText(
                    dialog.txtCustomerRating,
                    dialog.txtPriceLowHigh,
                    dialog.txtPriceHighLow,
                    dialog.txtRecommended
                )
            }

        }
    }

    /**
     * handle image sort with tick image
     */
    private fun handleSortTickImage(
        img1: ImageView,
        img2: ImageView,
        img3: ImageView,
        img4: ImageView
    ) {
        // Callers pass the selected row's tick first, so exactly one of the four is visible.
        img1.visibility = View.VISIBLE
        img2.visibility = View.GONE
        img3.visibility = View.GONE
        img4.visibility = View.GONE
    }

    /**
     * handle  text sort with font
     */
    private fun handleSortText(
        txt1: TextView,
        txt2: TextView,
        txt3: TextView,
        txt4: TextView
    ) {
        // The first text is the selected row and gets the medium font; the others go back to
        // regular.
        txt1.typeface = Global.fontMedium
        txt2.typeface = Global.fontRegular
        txt3.typeface = Global.fontRegular
        txt4.typeface = Global.fontRegular
    }

    /**
     * open login activity
     */
    private fun goToLoginPage() {
        val intent = Intent(mActivity, LoginActivity::class.java)
        // The result comes back to onActivityResult under LOGIN_REQUEST_CODE, which shows the
        // returned message.
        intent.putExtra("isFromAccount", "yes")
        startActivityForResult(intent, LOGIN_REQUEST_CODE)
    }

    /**
     * add or remove product from wishlist
     */
    private fun addOrRemoveWishList(
        productID: Int,
        brand: String,
        name: String,
        price: String,
        isAdd: Boolean
    ) {
        // Both callbacks hide the loader; only success re-syncs the wishlist flags from the
        // database.
        showProgressDialog(mActivity as Activity)
        Global.addOrRemoveWishlist(
            mActivity as Activity, isAdd, productID, brand, name, price,
            relMainHolder, object : AddRemoveInterface {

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
     * update wishlist products from database
     */
    private fun updateProductList() {
        // Each product's itemInWishlist is recomputed: 1 if its id string equals any stored
        // productID string, else 0; with no stored products every flag becomes 0.
        val arrListAllWishlistProducts = productsDBHelper?.allWishlistProducts
        if (arrListAllWishlistProducts != null && arrListAllWishlistProducts.isNotEmpty()) {
            for (j in 0 until arrListProducts.size) {
                arrListProducts[j].itemInWishlist = 0
                for (i in 0 until arrListAllWishlistProducts.size) {
                    // For example a stored productID 42 matches a product whose id is 42, since
                    // both become the text "42".
                    if (arrListAllWishlistProducts[i].productID.toString() == arrListProducts[j].id.toString()) {
                        arrListProducts[j].itemInWishlist = 1
                    }
                }
            }
        } else {
            for (k in 0 until arrListProducts.size) {
                arrListProducts[k].itemInWishlist = 0
            }
        }
        adapterProductListing?.notifyDataSetChanged()
    }

    override fun onResume() {
        super.onResume()
        // Re-syncing on resume picks up wishlist changes made on other screens.
        updateProductList()
    }

    /**
     * Overridden method
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == LOGIN_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                Global.showSnackBar(
                    (mActivity as Activity),
                    data.extras?.getString("msgToShow").toString(), relMainHolder
                )
            }
        } else if (requestCode == requestCodeFilter) {
            // The filter result is acted on only when applyFilter is "yes"; cancelling leaves
            // every setting as it was.
            if (data != null && data.hasExtra("applyFilter")) {
                if (data.extras?.getString("applyFilter") == "yes" && data.hasExtra("applyFilter")) {
                    strMinPrice = data.extras?.getString("minPrice").toString()
                    strMaxPrice = data.extras?.getString("maxPrice").toString()
                    originalMaxPrice = data.extras?.getString("originalMaxPrice").toString()
                    strRange = data.extras?.getString("priceRange").toString()
                    arrListFilterData =
                        data.getSerializableExtra("filterData") as? ArrayList<ProductListingAllFilterModel?>

                    // noFilterApplied above 0 rebuilds the selection strings, routing categories,
                    // brands, sale and stock groups to their own fields and every other group into
                    // strAttributesIds.
                    if ((data.extras?.getInt("noFilterApplied") ?: 0) > 0) {
                        isFromFilter = true
                        val attributes = JsonObject()
                        strAttributesIds = ""
                        categoryID = ""
                        brandID = ""

                        for (i in 0 until (arrListFilterData?.size ?: 0)) {
                            if (arrListFilterData?.get(i)?.filterType.toString()
                                    .toLowerCase() == "categories"
                            ) {
                                for (j in 0 until (arrListFilterData?.get(i)?.filterValues?.size ?: 0)) {
                                    if (arrListFilterData?.get(i)?.filterValues?.get(j)?.isSelected == true) {
                                        // Each selected id is added with a leading comma; for
                                        // example ids 5 and 9 give ",5,9", which the trimming
                                        // below turns into "5,9".
                                        categoryID += "," + arrListFilterData?.get(i)?.filterValues?.get(
                                            j
                                        )?.id.toString()
                                    }
                                }
                            } else if (arrListFilterData?.get(i)?.filterType.toString()
                                    .toLowerCase() == "brands"
                            ) {
                                for (j in 0 until (arrListFilterData?.get(i)?.filterValues?.size ?: 0)) {
                                    if (arrListFilterData?.get(i)?.filterValues?.get(j)?.isSelected == true) {
                                        brandID += "," + arrListFilterData?.get(i)?.filterValues?.get(
                                            j
                                        )?.id.toString()
                                    }
                                }
                            } else if (arrListFilterData?.get(i)?.filterType.toString()
                                    .toLowerCase() == "sale"
                            ) {
                                // Sale and stock become "1" when checked and "" otherwise.
                                inSale =
                                    (if (arrListFilterData?.get(i)?.inSaleChecked == true) "1" else "").toString()
                            } else if (arrListFilterData?.get(i)?.filterType.toString()
                                    .toLowerCase() == "stock"
                            ) {
                                inStock =
                                    (if (arrListFilterData?.get(i)?.inStockChecked == true) "1" else "").toString()
                            } else {
                                for (j in 0 until (arrListFilterData?.get(i)?.filterValues?.size ?: 0)) {
                                    if (arrListFilterData?.get(i)?.filterValues?.get(j)?.isSelected == true) {
                                        strAttributesIds += "," + arrListFilterData?.get(i)?.filterValues?.get(
                                            j
                                        )?.id.toString()
                                    }
                                }
                            }
                        }
                        jsonAttributes = attributes


                        // Drops the leading comma left by the joining loops.
                        if (categoryID.isNotEmpty()) {
                            categoryID = categoryID.substring(1)
                        }


                        if (strAttributesIds.isNotEmpty()) {
                            strAttributesIds = strAttributesIds.substring(1)
                        }

                        if (brandID.isNotEmpty()) {
                            brandID = brandID.substring(1)
                        }
                        getProductList()
                    } else {
                        // With no filter applied, all id and sale or stock selections are cleared,
                        // while the price values just read are kept, and the list reloads from
                        // page 1.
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

    private fun showProgressDialog(mActivity: Activity) {
        // A dialog is built and shown only when none exists, so repeated calls never stack
        // loaders; hideProgressDialog dismisses it and clears the field.
        if (progressDialog == null) {
            val promptView: View =
                mActivity.layoutInflater.inflate(R.layout.dialog_loading_bottom_bar, null)
            progressDialog = Dialog(mActivity, R.style.MyTheme)

            progressDialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
            progressDialog?.setContentView(promptView)
            progressDialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            if (progressDialog != null && progressDialog?.isShowing == false) {
                progressDialog?.show()
                progressDialog?.setCancelable(false)
                progressDialog?.setCanceledOnTouchOutside(false)
            }
        }
    }

    private fun hideProgressDialog() {
        // Nothing happens when no dialog exists or it is not showing.
        if (progressDialog != null && progressDialog?.isShowing == true) {
            progressDialog?.dismiss()
            progressDialog = null
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposes the last request so its callbacks do not touch a destroyed view.
        if (disposable != null && !disposable!!.isDisposed) {
            disposable?.dispose()
        }
        hideProgressDialog()
    }

    override fun onDestroyView() {
        scrollChangedListener?.let {
            mActivity.window.decorView.viewTreeObserver.removeOnScrollChangedListener(it)
        }
        scrollChangedListener = null
        super.onDestroyView()
    }

    /**
     * The main load path: it runs only when the fragment is shown again after being hidden through
     * a show or hide transaction, not on the first view creation.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            // Price values and presence flags are reset so the next filter screen starts fresh and
            // gets the extra entries again.
            originalMaxPrice = "0.0"
            strMaxPrice = "0.0"
            strMinPrice = "0.0"
            strRange = ""
            isPricePresent = false
            isInSalePresent = false
            isInStockPresent = false

            // Each argument falls back to "" when the bundle is missing, lacks the key or holds
            // null.
            strDefaultCategoryID =
                if (arguments != null && arguments?.containsKey("categoryID")!!) arguments?.getString(
                    "categoryID"
                ) ?: "" else ""
            strDefaultBrandID =
                if (arguments != null && arguments?.containsKey("brandID")!!) arguments?.getString(
                    "brandID"
                ) ?: "" else ""

            shopID = if (arguments != null && arguments?.containsKey("shopID")!!) arguments?.getString("shopID") ?: "" else ""
            isFrom = if (arguments != null && arguments?.containsKey("isFrom")!!) arguments?.getString("isFrom") ?: "" else ""
            inSale = if (arguments != null && arguments?.containsKey("inSale")!!) arguments?.getString("inSale") ?: "" else ""
            inStock = if (arguments != null && arguments?.containsKey("inStock")!!) arguments?.getString("inStock") ?: "" else ""
            strShopName = if (arguments != null && arguments?.containsKey("name")!!) arguments?.getString("name") ?: "" else ""

            isFeatured =
                if (arguments != null && arguments?.containsKey("isFeatured")!!) arguments?.getString(
                    "isFeatured"
                ) ?: "" else ""
            isBestSeller =
                if (arguments != null && arguments?.containsKey("isBestSeller")!!) arguments?.getString(
                    "isBestSeller"
                ) ?: "" else ""

            // Sort, filter selections and the refresh flag go back to defaults for the new
            // category.
            sortId = 0
            strAttributesIds = ""
            isFromFilter = false
            brandID = ""
            categoryID = ""
            isFromRefresh = false
            // Clearing the filter list lets the next response supply groups for this category,
            // since getProductList only fills it while empty.
            arrListFilterData?.clear()
            arrListProducts.clear()
            adapterProductListing?.notifyDataSetChanged()
            // The product grid gets a new adapter, and the content stays hidden until category
            // data or products arrive.
            setRecyclerView()
            relMainHolder.visibility = View.GONE
            linSortFilter.visibility = View.GONE

            // The full list is refilled in place and the shown list points back to it, which drops
            // any earlier search result.
            arrListSubCategory.clear()
            arrListShownSubCategory = arrListSubCategory
            subCategoryAdapter?.updateList(arrListSubCategory)
            if (arguments != null && arguments?.containsKey(
                    "subSubCategoryData"
                )!! && arguments?.getSerializable("subSubCategoryData") != null
            ) {
                subCategoryData = arguments?.getSerializable(
                    "subSubCategoryData"
                ) as CategoriesDataItemModel
                // The shown category's id replaces any categoryID argument as the default category
                // sent with product requests.
                strDefaultCategoryID = Global.intToString(subCategoryData?.id)

                txtSubSubCategoryTitle.text = subCategoryData?.name

                Global.loadImagesUsingGlide(
                    mActivity,
                    subCategoryData?.image,
                    imgSubSubCategory
                )
                // The children go into the list the grid's adapter holds, and the notify below
                // redraws it.
                arrListSubCategory.addAll(subCategoryData?.children as ArrayList<CategoriesDataItemModel>)
                relMainHolder.visibility = View.VISIBLE
            }

            if (arguments != null && arguments?.containsKey(
                    "shopOtherCategoryData"
                )!! && arguments?.getSerializable("shopOtherCategoryData") != null
            ) {
                arrListShopOtherCategories =
                    arguments?.getSerializable("shopOtherCategoryData") as ArrayList<CategoriesDataItemModel>
            }
            // A local layout manager for the horizontal row, separate from the product grid's
            // layoutManager field.
            val layoutManager = LinearLayoutManager(mActivity, LinearLayoutManager.HORIZONTAL, false)
            rvShopOtherCategory.layoutManager = layoutManager
            // The row adapter also gets the current category's id.
            shopOtherCategoriesAdapter = ShopOtherCategoriesAdapter(
                mActivity as Activity,
                arrListShopOtherCategories,
                categoryInterface,
                subCategoryData?.id
            )
            rvShopOtherCategory.adapter = shopOtherCategoriesAdapter

            // The other-categories heading and row show only when there is an entry besides the
            // current one, which the strip collapses.
            if (arrListShopOtherCategories.size > 1) {
                txtShopOtherCategory.visibility = View.VISIBLE
                rvShopOtherCategory.visibility = View.VISIBLE
            } else {
                txtShopOtherCategory.visibility = View.GONE
                rvShopOtherCategory.visibility = View.GONE
            }

            subCategoryAdapter?.notifyDataSetChanged()
            shopOtherCategoriesAdapter?.notifyDataSetChanged()

            // Loads page 1 of products for the new settings.
            getProductList()
        }
    }

    /**
     * A CategoryInterface object
     */
    private val categoryInterface: CategoryInterface = object : CategoryInterface {
        override fun onClickSubCategory(position: Int) {

        }

        override fun onClickSubSubCategory(position: Int) {
            // Reading the shown list keeps the tap position aligned with a filtered grid.
            val item = arrListShownSubCategory[position]
            // A child that has children opens another instance of this screen with copies of it
            // and of the full, unfiltered sibling list; a leaf opens its product listing.
            if (item.hasChildren == true) {
                val model = convertDataClass(item)
                val list = ArrayList<CategoriesDataItemModel>()
                for (i in 0 until arrListSubCategory.size) {
                    list.add(convertDataClass(arrListSubCategory[i]))
                }
                mActivity.loadSubSubCategoryFragment(model, list)
            } else {
                mActivity.loadSubSubCategoryProductFragment(Global.intToString(item.id), item.name ?: "")
            }
        }

        override fun onClickShopOtherCategory(position: Int) {
            // Same branching as the grid, but the row's own model objects and list are handed on
            // without copying.
            if (arrListShopOtherCategories[position].hasChildren == true) {
                mActivity.loadSubSubCategoryFragment(
                    arrListShopOtherCategories[position], arrListShopOtherCategories
                )
            } else {
                mActivity.loadSubSubCategoryProductFragment(
                    Global.intToString(arrListShopOtherCategories[position].id),
                    arrListShopOtherCategories[position].name ?: ""
                )
            }
        }
    }

    /**
     * A BoutiquesInterface object
     */

    private val boutiquesInterface: BoutiquesInterface = object : BoutiquesInterface {

        override fun onBoutiqueClickEvent(type: String, position: Int) {
            // "openProduct" opens details for the tapped product; positions index arrListProducts,
            // including its first entry.
            if (type == "openProduct") {
                mActivity.loadProductDetailsFragment(
                    Global.intToString(arrListProducts[position].id),
                    arrListProducts[position].name ?: "",
                    25,
                    false
                )
            } else if (type == "wishlistClick") {
                // Users who are not logged in are sent to login instead of changing the wishlist.
                if (Global.isUserLoggedIn(mActivity)) {
                    // itemInWishlist 0 means the product is not saved, so it is added; any other
                    // value removes it.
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
            // Taps forwarded from the product list reuse the same handlers, so the filter shares
            // linFilter's empty-list guard.
            if (type == "filter") {
                //code for filter action
                linFilter.performClick()
            } else if (type == "sort") {
                //code for sort action
                sortDialog()
            }
        }
    }
}

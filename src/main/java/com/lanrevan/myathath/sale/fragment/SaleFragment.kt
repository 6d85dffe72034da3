/*
 * Loads sale data from a web service and sorts it into four lists, each shown by its own
 * RecyclerView: a featured-sales grid, a category grid, a horizontal top-picks row and a
 * horizontal banner row. onViewCreated binds each adapter to its field list and then sends the
 * request. The RxJava callback refills those same lists in place and notifies the adapters. The
 * first load shows a modal loading dialog, while a pull-to-refresh relies on the swipe spinner,
 * and isFromRefresh tells the two apart. Through SaleInterface, clicks open a sale product screen
 * on the host activity, and timers passed to onCounterStart are kept so refresh and onDestroy can
 * cancel them.
 */
package com.lanrevan.myathath.sale.fragment

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.lanrevan.myathath.R
import com.lanrevan.myathath.helper.Global
import com.lanrevan.myathath.helper.GridSpacingItemDecoration
import com.lanrevan.myathath.helper.NetworkUtil
import com.lanrevan.myathath.home.activity.HomeActivity
import com.lanrevan.myathath.product_listing.model.ProductListDataModel
import com.lanrevan.myathath.sale.adapter.FeaturedSalesAdapter
import com.lanrevan.myathath.sale.adapter.SaleBannerAdapter
import com.lanrevan.myathath.sale.adapter.SaleCategoryAdapter
import com.lanrevan.myathath.sale.adapter.SaleTopPickAdapter
import com.lanrevan.myathath.sale.interfaces.SaleInterface
import com.lanrevan.myathath.sale.model.SaleCategoryModel
import com.lanrevan.myathath.sale.model.SaleRDataModel
import com.lanrevan.myathath.sale.model.SaleResponseModel
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

/**
 * Implements SaleInterface so that this fragment can be handed to every adapter as its callback
 * target.
 */
class SaleFragment : Fragment(), SaleInterface {

    /**
     * Non-null only while a loading dialog exists; hideProgressDialog sets it back to null, which
     * lets showProgressDialog build a fresh one on the next load.
     */
    private var progressDialog: Dialog? = null
    /**
     * Holds the latest getSales subscription so onDestroy can dispose it; each getSaleData call
     * replaces it.
     */
    private var disposable: io.reactivex.disposables.Disposable? = null
    private lateinit var mActivity: HomeActivity
    /**
     * True from a pull-to-refresh until hideProgressDialog stops the spinner; while it is true,
     * showProgressDialog draws no dialog.
     */
    private var isFromRefresh: Boolean = false

    /**
     * Timers reported through onCounterStart; a refresh cancels and clears them, and onDestroy
     * cancels them.
     */
    private var arrListCounters: ArrayList<CountDownTimer> = ArrayList()

    private var featuredSalesAdapter: FeaturedSalesAdapter? = null
    /**
     * Each of these lists is passed by reference to an adapter in initializeFields, so it is
     * cleared and refilled in place and never reassigned.
     */
    private var arrListFeaturedSales: ArrayList<SaleRDataModel> = ArrayList(0)

    private var saleCatAdapter: SaleCategoryAdapter? = null
    private var arrListCatSale: ArrayList<SaleCategoryModel> = ArrayList(0)

    private var arrListSaleProduct: ArrayList<ProductListDataModel> = ArrayList(0)

    private var bannerSalesAdapter: SaleBannerAdapter? = null
    private var arrListBannerSales: ArrayList<SaleRDataModel> = ArrayList(0)

    private var topPickSalesAdapter: SaleTopPickAdapter? = null
    private var arrListTopPickSales: ArrayList<SaleRDataModel> = ArrayList(0)
    /**
     * Hold the most recently clicked top-pick and banner items.
     */
    private var topPickModel: SaleRDataModel? = null
    private var topBannerModel: SaleRDataModel? = null

    /**
     * initializeFields must run first because it sets mActivity, which the refresh listener's
     * getSaleData needs.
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
        return inflater.inflate(R.layout.fragment_sale, container, false)
    }

    private fun setFonts() {
        requireView().findViewById<TextView>(R.id.txtTopPicksForYou).typeface =
            Global.fontMedium
        requireView().findViewById<TextView>(R.id.txtFeaturedSales).typeface =
            Global.fontMedium
        requireView().findViewById<TextView>(R.id.txtFeaturedSalesExploreAll).typeface =
            Global.fontRegular
        requireView().findViewById<TextView>(R.id.txtNoDataTitle).typeface =
            Global.fontSemiBold
        requireView().findViewById<TextView>(R.id.txtNoDataSubtitle).typeface =
            Global.fontRegular
        requireView().findViewById<TextView>(R.id.txtGotoButton).typeface =
            Global.fontButton
    }

    private fun initializeFields() {

        requireView().findViewById<TextView>(R.id.txtNoDataTitle).text = getString(R.string.empty_title_sale)
        requireView().findViewById<TextView>(R.id.txtNoDataSubtitle).text = getString(R.string.empty_subtitle_sale)
        // The no-data layout shows only a title and subtitle here, with its button hidden.
        requireView().findViewById<TextView>(R.id.txtGotoButton).visibility = View.INVISIBLE

        // The cast throws ClassCastException if the host activity is not a HomeActivity.
        mActivity = activity as HomeActivity
        // ORs the underline flag into the existing paint flags so that the other flags are kept.
        requireView().findViewById<TextView>(R.id.txtFeaturedSalesExploreAll).setPaintFlags(requireView().findViewById<TextView>(R.id.txtFeaturedSalesExploreAll).paintFlags or Paint.UNDERLINE_TEXT_FLAG)

        // Featured Sales
        val gridLayoutManager = GridLayoutManager(mActivity, 2)
        requireView().findViewById<RecyclerView>(R.id.rvFeaturedSales).layoutManager =
            gridLayoutManager
        featuredSalesAdapter =
            FeaturedSalesAdapter(mActivity, arrListFeaturedSales, this as SaleInterface)
        requireView().findViewById<RecyclerView>(R.id.rvFeaturedSales).adapter = featuredSalesAdapter
        requireView().findViewById<RecyclerView>(R.id.rvFeaturedSales).addItemDecoration(
            GridSpacingItemDecoration(2, Global.getDimension(mActivity, 8), false)
        )

        // Categories
        val gridLayoutManager2 = GridLayoutManager(mActivity, 2)
        requireView().findViewById<RecyclerView>(R.id.rvSaleCategories).layoutManager =
            gridLayoutManager2
        saleCatAdapter =
            SaleCategoryAdapter(mActivity, arrListCatSale, this as SaleInterface)
        requireView().findViewById<RecyclerView>(R.id.rvSaleCategories).adapter = saleCatAdapter
        requireView().findViewById<RecyclerView>(R.id.rvSaleCategories).addItemDecoration(
            GridSpacingItemDecoration(2, Global.getDimension(mActivity, 10), false)
        )

        // Top Picks
        val linearLayoutManager = LinearLayoutManager(mActivity, LinearLayoutManager.HORIZONTAL, false)
        requireView().findViewById<RecyclerView>(R.id.rvTopPicks).layoutManager = linearLayoutManager
        topPickSalesAdapter = SaleTopPickAdapter(mActivity, arrListTopPickSales, this as SaleInterface)
        requireView().findViewById<RecyclerView>(R.id.rvTopPicks).adapter = topPickSalesAdapter

        // Banner Images
        val linearLayoutManager2 = LinearLayoutManager(mActivity, LinearLayoutManager.HORIZONTAL, false)
        requireView().findViewById<RecyclerView>(R.id.rvBanner).layoutManager = linearLayoutManager2
        bannerSalesAdapter = SaleBannerAdapter(mActivity, arrListBannerSales, this as SaleInterface)
        requireView().findViewById<RecyclerView>(R.id.rvBanner).adapter = bannerSalesAdapter

        // The request starts only after all four adapters are attached, so the notify calls in
        // setData reach them.
        getSaleData()
    }

    private fun onClickListeners() {

        (requireView().findViewById(R.id.swipeRefreshLayout) as SwipeRefreshLayout).setOnRefreshListener {

            // Set before getSaleData so that showProgressDialog skips the dialog while the swipe
            // spinner is already showing.
            isFromRefresh = true

            // Invoke the finish callback of every started counter
            arrListCounters.forEach {
                it.cancel()
                it.onFinish()
            }
            arrListCounters.clear()

            getSaleData()
        }
    }

    // SaleData Ws
    private fun getSaleData() {

        // The request is sent only when the status is nonzero; with 0, hideProgressDialog still
        // stops a refresh spinner so it does not keep spinning.
        if (NetworkUtil.getConnectivityStatus(mActivity) != 0) {
            showProgressDialog(mActivity)

            // Work runs on the io scheduler, and results are observed on the main thread because
            // the callbacks touch views.
            disposable = Global.getApiService().getSales("get-sale?lang=" + Global.getLanguage(mActivity))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { result ->

                        hideProgressDialog()
                        // With status 1 but null data, setData is skipped, so the lists and the
                        // no-data view keep their previous state; any other status shows the
                        // server message, or an empty string if there is none.
                        if (result != null) {
                            if (result.status == 1) {
                                if (result.data != null) {
                                    setData(result)
                                }
                            } else {
                                Global.showSnackBar(
                                    mActivity,
                                    result.message ?: "",
                                    requireView().findViewById(R.id.swipeRefreshLayout)
                                )
                            }
                        } else {
                            Global.showSnackBar(
                                mActivity,
                                mActivity.resources.getString(R.string.error),
                                requireView().findViewById(R.id.swipeRefreshLayout)
                            )
                        }
                    },
                    { error ->
                        println("ERROR - Sale Ws :   " + error.localizedMessage)
                        // On failure the progress UI is cleared first, so the dialog or spinner
                        // never stays up after an error.
                        hideProgressDialog()
                        Global.showSnackBar(
                            mActivity,
                            mActivity.resources.getString(R.string.error),
                            requireView().findViewById(R.id.swipeRefreshLayout)
                        )
                    }
                )
        } else {
            hideProgressDialog()
        }
    }

    private fun setData(result: SaleResponseModel) {

        // For a null or empty list the lists are not cleared, so the adapters keep their old items
        // while the category grid is hidden and the no-data layout is shown.
        if (!result.data.isNullOrEmpty()) {
            requireView().findViewById<RecyclerView>(R.id.rvSaleCategories).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.linNoData).visibility = View.GONE

            // Clear existing data
            arrListFeaturedSales.clear()
            arrListTopPickSales.clear()
            arrListBannerSales.clear()
            arrListCatSale.clear()

            // Featured and top-pick sales go to their rows, the rest to the banners, and each
            // sale category is listed once.
            for (sale in result.data.orEmpty()) {
                // The checks are independent: a sale with isFeatured 1 and isTopPick 1 goes into
                // both the featured and top-pick lists but not the banners, and one with both
                // flags at 0 goes only into the banners.
                if (sale.isFeatured == 1) arrListFeaturedSales.add(sale)
                if (sale.isTopPick == 1) arrListTopPickSales.add(sale)
                if (sale.isFeatured != 1 && sale.isTopPick != 1) arrListBannerSales.add(sale)
                // Deduplicates categories by id with a linear scan, keeping the first object seen
                // for each id in order of first appearance; sales with a null saleCategory add
                // nothing.
                sale.saleCategory?.let { if (arrListCatSale.none { cat -> cat.id == it.id }) arrListCatSale.add(it) }
            }

            // Each adapter was handed its list in initializeFields, so it is told after the
            // lists are refilled that its items changed.
            featuredSalesAdapter?.notifyDataSetChanged()
            topPickSalesAdapter?.notifyDataSetChanged()
            bannerSalesAdapter?.notifyDataSetChanged()
            saleCatAdapter?.notifyDataSetChanged()
        } else {
            requireView().findViewById<RecyclerView>(R.id.rvSaleCategories).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.linNoData).visibility = View.VISIBLE
        }
    }

    //ProgressDialog
    private fun showProgressDialog(activity: Activity) {
        // A dialog is built only on a non-refresh load when none exists yet, so repeated calls
        // never stack dialogs.
        if (!isFromRefresh && progressDialog == null) {
            val view = activity.layoutInflater.inflate(R.layout.dialog_loading_bottom_bar, null)
            progressDialog = Dialog(activity, R.style.MyTheme)
            progressDialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
            progressDialog?.setContentView(view)
            progressDialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            if (progressDialog != null && !progressDialog!!.isShowing) {
                progressDialog?.show()
                // Not cancelable by back press or outside touch, so only hideProgressDialog or
                // onDestroy can close it.
                progressDialog?.setCancelable(false)
                progressDialog?.setCanceledOnTouchOutside(false)
            }
        }
    }

    private fun hideProgressDialog() {
        if (requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout) != null) {
            // The spinner is reset only when it is refreshing and the refresh came from this
            // fragment's listener; in that case isFromRefresh is cleared so later loads show the
            // dialog again.
            if (requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing && isFromRefresh) {
                requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
                    .setRefreshing(false)
                isFromRefresh = false
            }
        }

        // Nulling the field after dismissing lets the next showProgressDialog call create a new
        // dialog.
        if (progressDialog != null && progressDialog!!.isShowing) {
            progressDialog?.dismiss()
            progressDialog = null
        }
    }


    override fun onDestroy() {
        super.onDestroy()
        // Disposing stops the subscription's callbacks from being delivered once the fragment is
        // destroyed.
        if (disposable != null && !disposable!!.isDisposed) {
            disposable!!.dispose()
        }
        progressDialog?.dismiss()
        progressDialog = null
        // Unlike a refresh, these timers are only cancelled, and their finish actions are not run.
        arrListCounters.forEach {
            it.cancel()
        }
        arrListCounters.clear()
    }

    // interface methods
    override fun onItemClick(type: String, position: Int) {

        // The type strings must match the values the adapters pass; an unknown type does nothing,
        // and position indexes the matching list.
        when (type) {
            "featuredSale" -> {
                val itemModel: SaleRDataModel =
                    arrListFeaturedSales[position]
                // A featured sale opens only if it has a productCategory, while top-pick and
                // banner clicks open even with a null category id passed to Global.intToString.
                itemModel.productCategory?.let {
                    mActivity.loadSaleProductFragment(
                        Global.intToString(it.id),
                        itemModel.title ?: "",
                        "",
                        "",
                        "",
                        ""
                    )
                }
            }
            "topPickItem" -> {
                topPickModel =
                    arrListTopPickSales[position]
                mActivity.loadSaleProductFragment(
                    Global.intToString(topPickModel?.productCategory?.id),
                    topPickModel?.title ?: "",
                    "",
                    "",
                    "",
                    ""
                )
            }
            "bannerItem" -> {
                topBannerModel = arrListBannerSales[position]
                mActivity.loadSaleProductFragment(
                    Global.intToString(topBannerModel?.productCategory?.id),
                    topBannerModel?.title ?: "",
                    "",
                    "",
                    "",
                    ""
                )
            }
        }
    }

    override fun onCounterStart(type: String, position: Int, counter: CountDownTimer) {
        // position is not used; each timer is kept so that it can be cancelled later.
        arrListCounters.add(counter)
    }

}

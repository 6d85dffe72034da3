/*
 * Shows brands from the API in a three-column grid, with a text filter and a row of letters that
 * jumps the grid to the first brand for each letter. getBrands fills two lists: arrListAllBrands
 * keeps the full response, and arrListSearchBrands is the list the adapter was built with and the
 * one the grid shows. Typing refills the shown list from the full list. Each load or filter then
 * runs sortBrands before setLayoutIndex, because the letter index stores positions in the sorted
 * shown list. A swipe refresh sets isFromRefresh so that no progress dialog is shown, and tapping
 * a brand passes its id and name to the host HomeActivity.
 */
package com.lanrevan.myathath.shops.fragment

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.lanrevan.myathath.R
import com.lanrevan.myathath.helper.Global
import com.lanrevan.myathath.helper.GridSpacingItemDecoration
import com.lanrevan.myathath.helper.NetworkUtil
import com.lanrevan.myathath.home.activity.HomeActivity
import com.lanrevan.myathath.shops.adapter.ShopBrandsAdapter
import com.lanrevan.myathath.shops.interfaces.ShopInterface
import com.lanrevan.myathath.shops.model.GetBrandsDataModel

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.fragment_shop_brands.*

import java.util.Locale

/**
 * Assumes it is hosted by HomeActivity, because the host activity is cast to that type when the
 * fields are set up.
 */
class ShopBrandsFragment : Fragment() {
    private lateinit var mActivity: HomeActivity

    private var progressDialog: Dialog? = null
    private var adapterBrands: ShopBrandsAdapter? = null

    /**
     * Shown list passed to the adapter; the code only clears and refills this same instance and
     * then calls notifyDataSetChanged, so it must not be reassigned.
     */
    private var arrListSearchBrands: ArrayList<GetBrandsDataModel?> = arrayListOf()
    /**
     * Unfiltered copy of the last non-empty response, which every search filters from.
     */
    private var arrListAllBrands: ArrayList<GetBrandsDataModel?> = arrayListOf()

    private var disposable: Disposable? = null

    /**
     * Is true only from a swipe until the next hideProgressDialog; while true, the dialog is
     * skipped because the refresh spinner is already showing.
     */
    private var isFromRefresh = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_shop_brands, container, false)
    }

    /**
     * initializeFields must run first, since it sets mActivity and the adapter that the listeners
     * and getBrands use.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initializeFields()
        setFonts()
        onClickListeners()

        getBrands()
    }

    private fun setFonts() {
        txtNoDataTitle.typeface = Global.fontSemiBold
        txtNoDataSubtitle.typeface = Global.fontRegular
        txtGotoButton.typeface = Global.fontButton
        edtSearch.typeface = Global.fontRegular
        txtCancel.typeface = Global.fontButton
    }

    private fun initializeFields() {
        mActivity = activity as HomeActivity

        txtNoDataTitle.text = resources.getString(R.string.empty_title_brands)
        txtNoDataSubtitle.text = resources.getString(R.string.empty_subtitle_brands)
        txtGotoButton.text = resources.getString(R.string.go_back)

        // The span count of 3 must match the 3 given to GridSpacingItemDecoration below, or the
        // spacing will not line up with the columns.
        val mLayoutManager: RecyclerView.LayoutManager = GridLayoutManager(activity, 3)
        rvBrands.layoutManager = mLayoutManager
        adapterBrands = ShopBrandsAdapter(arrListSearchBrands, shopInterface)
        rvBrands.adapter = adapterBrands
        rvBrands.addItemDecoration(
            GridSpacingItemDecoration(
                3,
                Global.getDimension(mActivity, 8), true
            )
        )
    }

    private fun onClickListeners() {
        swipeRefreshLayout.setOnRefreshListener {
            isFromRefresh = true
            swipeRefreshLayout.isRefreshing = true
            getBrands()
        }

        rvBrands.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Uses the top of the first attached child, and 0 when the grid is empty, so
                // refresh stays possible when there are no items.
                val topRowVerticalPosition =
                    if (recyclerView.childCount == 0) 0 else recyclerView.getChildAt(
                        0
                    ).top

                // Pull-to-refresh is enabled only while the first row's top is not scrolled above
                // the grid edge, so pulling down mid-list scrolls the grid instead of refreshing.
                swipeRefreshLayout.isEnabled = topRowVerticalPosition >= 0
            }
        })

        txtGotoButton.setOnClickListener {
            mActivity.clickHomeTab()
        }

        edtSearch.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Clears the shown list before searchBrands appends matches, so results from the
                // previous keystroke do not remain.
                arrListSearchBrands.clear()

                if (adapterBrands != null) {
                    adapterBrands?.notifyDataSetChanged()
                }

                if (s.isNotEmpty()) {
                    txtCancel.visibility = View.VISIBLE
                }

                searchBrands(s.toString())
            }

            override fun afterTextChanged(s: Editable?) {
                // Cancel is shown in onTextChanged once text exists and hidden here once the text
                // is empty again.
                if (s.toString().isEmpty()) {
                    txtCancel.visibility = View.GONE
                }
            }
        })

        txtCancel.setOnClickListener {
            edtSearch.clearFocus()
            // Setting empty text fires the watcher above, which calls searchBrands with "" and
            // restores the full list.
            edtSearch.setText("")
            Global.hideKeyboardView(mActivity, edtSearch)
        }
    }

    /***********************************************************************************************
     *********************************Shop Interface************************************************
     **********************************************************************************************/
    private val shopInterface: ShopInterface = object : ShopInterface {
        // positions indexes the shown list, so it picks the right brand only while the adapter
        // mirrors arrListSearchBrands in its current order; a missing name is sent as an empty
        // string.
        override fun onClickEvent(type: String, positions: Int) {
            if (type == "brands") {
                mActivity.loadShopProductFragment(
                    Global.intToString(arrListSearchBrands[positions]?.id),
                    arrListSearchBrands[positions]?.name ?: ""
                )
            }
        }
    }

    private fun getBrands() {
        // A connectivity status of 0 skips the request and only stops any dialog or refresh
        // spinner, with no message shown.
        if (NetworkUtil.getConnectivityStatus(mActivity) != 0) {
            showProgressDialog(mActivity)
            // The disposable is kept so that onDestroyView and onDestroy can cancel a pending
            // call. Work runs on the io scheduler and results arrive on the main thread, where the
            // views are touched.
            disposable = Global.apiService.getBrands("get-brands?lang=${Global.getLanguage(mActivity)}${Global.getCountryCurrencyForUrl(mActivity)}")
                .subscribeOn(Schedulers.io()).observeOn(
                    AndroidSchedulers.mainThread()
                ).subscribe({ responseModel ->
                    hideProgressDialog()
                    if (responseModel != null) {
                        if (responseModel.status == 1) {
                            if (!responseModel.data.isNullOrEmpty()) {
                                arrListSearchBrands.clear()
                                arrListAllBrands.clear()

                                arrListSearchBrands.addAll(responseModel.data)
                                // The full list is copied before sorting, so it keeps the response
                                // order and is only sorted for display when a search re-sorts the
                                // shown list.
                                arrListAllBrands.addAll(arrListSearchBrands)

                                // Sorting must come before setLayoutIndex, because the index
                                // records positions in the sorted list.
                                sortBrands()

                                setLayoutIndex()

                                if (adapterBrands != null) {
                                    adapterBrands?.notifyDataSetChanged()
                                }

                                scrollIndex.visibility = View.VISIBLE
                                cvSearch.visibility = View.VISIBLE
                                linNoData.visibility = View.GONE
                            } else {
                                // A successful but empty response clears both lists and swaps the
                                // grid, search bar and index for the no-data panel.
                                arrListSearchBrands.clear()
                                arrListAllBrands.clear()
                                adapterBrands?.notifyDataSetChanged()
                                scrollIndex.visibility = View.GONE
                                cvSearch.visibility = View.GONE
                                linNoData.visibility = View.VISIBLE
                            }
                        } else {
                            // A status other than 1 only shows the server message and leaves the
                            // lists and the grid as they were.
                            Global.showSnackBar(
                                mActivity,
                                responseModel.message ?: "",
                                relMainHolder
                            )
                        }
                    } else {
                        Global.showSnackBar(
                            mActivity,
                            mActivity.resources.getString(R.string.error),
                            relMainHolder
                        )
                    }

                }, { throwable ->
                    hideProgressDialog()
                    Global.showSnackBar(
                        mActivity,
                        mActivity.resources.getString(R.string.error),
                        relMainHolder
                    )
                })
        } else {
            hideProgressDialog()
        }
    }

    /***********************************************************************************************
     **********************************Show Loading Dialog******************************************
     **********************************************************************************************/
    private fun showProgressDialog(activity: Activity) {
        // A dialog is built only when none exists; hideProgressDialog nulls it, so every
        // non-refresh load creates a new one.
        if (!isFromRefresh) {
            if (progressDialog == null) {
                val view: View = activity.layoutInflater.inflate(R.layout.dialog_loading_bottom_bar, null)
                progressDialog = Dialog(activity, R.style.MyTheme)
                progressDialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
                progressDialog?.setContentView(view)
                progressDialog?.window
                    ?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                if (progressDialog?.isShowing == false) {
                    progressDialog?.show()
                    // Not cancelable by back or an outside touch, so it stays until
                    // hideProgressDialog dismisses it.
                    progressDialog?.setCancelable(false)
                    progressDialog?.setCanceledOnTouchOutside(false)
                }
            }
        }
    }

    /***********************************************************************************************
     **********************************Hide Loading Dialog******************************************
     **********************************************************************************************/
    private fun hideProgressDialog() {
        // Guards the case where the synthetic lookup finds no refresh layout in the current view.
        if (swipeRefreshLayout != null) {
            if (swipeRefreshLayout.isRefreshing && isFromRefresh) {
                swipeRefreshLayout.isRefreshing = false
                isFromRefresh = false
            }
        }

        if (progressDialog?.isShowing == true) {
            progressDialog?.dismiss()
            progressDialog = null
        }
    }

    override fun onDestroyView() {
        // Disposal comes before super so that a late response cannot reach views that are being
        // torn down.
        disposable?.dispose()
        hideProgressDialog()
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()

        // Disposes again only if this has not been done yet.
        if (disposable != null) {
            if (!disposable!!.isDisposed) {
                disposable!!.dispose()
            }
        }
    }

    /**
     * Called from outside to reset the screen: it hides the keyboard and clicks Cancel, which
     * clears the query and restores the full list.
     */
    fun onUpdate() {
        Global.hideKeyboard(activity as HomeActivity)
        txtCancel.performClick()
    }

    /**
     * Linear scan that ignores case; it returns false for an empty list.
     */
    fun containsIgnoreCase(list: List<String>, soughtFor: String): Boolean {
        for (current in list) {
            if (current.equals(soughtFor, ignoreCase = true)) {
                return true
            }
        }
        return false
    }

    private fun setLayoutIndex() {
        val arrListIndex: ArrayList<String> = arrayListOf()
        val arrListPosition: ArrayList<Int> = arrayListOf()

        // Keeps the first character of each trimmed name, and its position, the first time that
        // character appears ignoring case. For the sorted names "adidas", "Apple", "Bose", the
        // index is "a"→0 and "B"→2; "Apple" is skipped because "A" matches "a", and each letter
        // keeps the case of the first brand that has it.
        for (i in arrListSearchBrands.indices) {
            if (arrListSearchBrands[i]?.name?.trim().toString().isEmpty()) continue
            arrListIndex.contains(arrListSearchBrands[i]?.name?.trim().toString()[0].toString())

            if (!containsIgnoreCase(arrListIndex, arrListSearchBrands[i]?.name?.trim().toString()[0].toString())) {
                arrListIndex.add(arrListSearchBrands[i]?.name?.trim().toString()[0].toString())
                arrListPosition.add(i)
            }
        }

        // Clears the old letters so that repeated calls after each search do not stack duplicates.
        linIndex.removeAllViews()
        for (i in arrListIndex.indices) {
            val view: View = View.inflate(
                mActivity.applicationContext,
                R.layout.lv_item_index_list,
                null
            )
            val txtIndex: TextView = view.findViewById(R.id.txtCountryIndex)
            txtIndex.text = arrListIndex[i]
            txtIndex.typeface = Global.fontMedium
            txtIndex.setOnClickListener {
                // Scrolls to the first brand with that letter, using the position recorded when
                // the index was built.
                rvBrands?.layoutManager?.scrollToPosition(arrListPosition[i])
            }
            linIndex.addView(view)
        }

        rvBrands.visibility = View.VISIBLE
        linIndex.visibility = View.VISIBLE
    }

    private fun sortBrands() {
        // Sorts by the trimmed name in lower case under the default locale, so case does not
        // change the order; sortWith is stable, so equal keys keep their previous order.
        arrListSearchBrands.sortWith(
            compareBy {
                it?.name?.trim()?.lowercase(Locale.getDefault()).toString()
            }
        )
    }

    /**
     * Appends to the shown list without clearing it, so it relies on onTextChanged having cleared
     * it first. A non-empty query keeps brands whose name contains it, ignoring case; for example,
     * "ad" matches "Adidas" and "Nomad".
     */
    private fun searchBrands(text: String) {
        if (text.isNotEmpty()) {
            for (i in 0 until arrListAllBrands.size) {
                if (arrListAllBrands[i]?.name?.lowercase(Locale.getDefault())?.contains(text.lowercase(Locale.getDefault())) == true) {
                    arrListSearchBrands.add(arrListAllBrands[i])
                }
            }
        } else {
            arrListSearchBrands.addAll(arrListAllBrands)
        }

        // The grid is notified before sorting here; sortBrands and setLayoutIndex then reorder the
        // list in place and rebuild the index.
        adapterBrands?.notifyDataSetChanged()

        sortBrands()
        setLayoutIndex()
    }

    companion object {
        /**
         * Plain factory that takes no arguments or bundle.
         */
        fun newInstance(): ShopBrandsFragment {
            return ShopBrandsFragment()
        }
    }
}

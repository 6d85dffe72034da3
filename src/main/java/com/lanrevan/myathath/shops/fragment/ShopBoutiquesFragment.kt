/*
 * Shows a three-column grid of shops with an alphabetical index strip and a live text filter. The
 * shops come either from a serializable list passed in the arguments under "featuredShopsData" or
 * from a network request made through Global's API service. Both sources fill the two lists, sort
 * them, rebuild the index strip and notify the adapter. arrListAllBoutiques keeps the full set,
 * and the search rewrites arrListSearchBoutiques, which is what the grid shows. isFromRefresh
 * tells the loading code whether to show the blocking progress dialog or to stop the
 * pull-to-refresh spinner.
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
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.lanrevan.myathath.R
import com.lanrevan.myathath.boutique.model.ShopsDataModel
import com.lanrevan.myathath.boutique.model.ShopsResponseModel
import com.lanrevan.myathath.helper.Global
import com.lanrevan.myathath.helper.GridSpacingItemDecoration
import com.lanrevan.myathath.helper.NetworkUtil
import com.lanrevan.myathath.home.activity.HomeActivity
import com.lanrevan.myathath.shops.adapter.ShopBoutiquesAdapter
import com.lanrevan.myathath.shops.interfaces.ShopInterface

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.fragment_shop_boutique.*

class ShopBoutiquesFragment : Fragment() {

    // The adapter is given this exact instance at construction, so the grid only sees changes made
    // in place (clear/addAll/sort) followed by a notify call.
    private var arrListSearchBoutiques: ArrayList<ShopsDataModel> = arrayListOf()
    // Unfiltered copy that searchBoutiques rebuilds the displayed list from, so a narrower query
    // never loses shops.
    private var arrListAllBoutiques: ArrayList<ShopsDataModel> = arrayListOf()
    private lateinit var mActivity: HomeActivity
    private var disposable: Disposable? = null
    private var progressDialog: Dialog? = null
    private var adapterBoutiques: ShopBoutiquesAdapter? = null

    // True while a pull-to-refresh load runs: showProgressDialog then skips the dialog, and
    // hideProgressDialog stops the spinner and resets the flag.
    private var isFromRefresh: Boolean = false

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initializeFields()
        setFonts()
        onClickListeners()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.fragment_shop_boutique, container, false)
        return rootView
    }

    private fun setFonts() {
        txtNoDataTitle.typeface = Global.getFontSemiBold()
        txtNoDataSubtitle.typeface = Global.getFontRegular()
        txtGotoButton.typeface = Global.getFontButton()
        edtSearch.typeface = Global.getFontRegular()
        txtCancel.typeface = Global.getFontButton()
    }

    private fun initializeFields() {

        // Throws ClassCastException if the fragment is hosted by any other activity type.
        mActivity = activity as HomeActivity
        txtNoDataTitle.text = resources.getString(R.string.empty_title_vendors)
        txtNoDataSubtitle.text = resources.getString(R.string.empty_subtitle_vendors)
        txtGotoButton.text = resources.getString(R.string.go_back)

        // On the arguments path the lists are filled before the adapter exists, so the notify
        // below does nothing; the adapter created later simply receives the already sorted list.
        // The network path runs asynchronously, so by the time its results arrive the adapter has
        // been assigned.
        if (arguments != null && arguments!!.containsKey("featuredShopsData")) {
            if (arguments?.getSerializable("featuredShopsData") != null) {
                arrListSearchBoutiques.clear()
                arrListAllBoutiques.clear()
                arrListSearchBoutiques.addAll(arguments?.getSerializable("featuredShopsData") as ArrayList<ShopsDataModel>)
                arrListAllBoutiques.addAll(arrListSearchBoutiques)
                sortBoutiques()
                setLayoutIndex()
                adapterBoutiques?.notifyDataSetChanged()
                scrollIndex.visibility = View.VISIBLE
                cvSearch.visibility = View.VISIBLE
                linNoData.visibility = View.GONE
            } else {
                getBoutiques()
            }
        } else {
            getBoutiques()
        }

        // The span count of 3 must match the 3 passed to GridSpacingItemDecoration, or the spacing
        // is computed for the wrong column count.
        val layoutManager = GridLayoutManager(activity, 3)
        rvBoutiques.layoutManager = layoutManager

        adapterBoutiques = ShopBoutiquesAdapter(arrListSearchBoutiques, shopInterface)
        rvBoutiques.adapter = adapterBoutiques
        rvBoutiques.addItemDecoration(GridSpacingItemDecoration(3, Global.getDimension(mActivity, 8), true))
    }

    private fun onClickListeners() {
        // Reloads from the same source as the first load; with argument data there is no request,
        // so the spinner is stopped right away.
        swipeRefreshLayout.setOnRefreshListener {
            isFromRefresh = true
            if (arguments != null && arguments!!.containsKey("featuredShopsData")) {
                if (arguments?.getSerializable("featuredShopsData") != null) {
                    if (swipeRefreshLayout != null) {
                        // isFromRefresh was just set to true, so this only depends on whether the
                        // spinner is showing.
                        if (swipeRefreshLayout!!.isRefreshing && isFromRefresh) {
                            swipeRefreshLayout!!.isRefreshing = false
                            isFromRefresh = false
                        }
                    }
                    arrListSearchBoutiques.clear()
                    arrListAllBoutiques.clear()
                    arrListSearchBoutiques.addAll(arguments?.getSerializable("featuredShopsData") as ArrayList<ShopsDataModel>)
                    arrListAllBoutiques.addAll(arrListSearchBoutiques)
                    sortBoutiques()
                    setLayoutIndex()
                    adapterBoutiques?.notifyDataSetChanged()
                    scrollIndex.visibility = View.VISIBLE
                    cvSearch.visibility = View.VISIBLE
                    linNoData.visibility = View.GONE
                } else {
                    getBoutiques()
                }
            } else {
                getBoutiques()
            }
        }
        rvBoutiques.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Pull-to-refresh is only allowed while the list is scrolled to its top
                val topRowVerticalPosition = if (recyclerView.childCount == 0) 0 else recyclerView.getChildAt(
                    0
                ).top

                // Example: if the first visible child's top is -40 after scrolling, refresh is
                // disabled; a top of 0 or more re-enables it.
                swipeRefreshLayout.isEnabled = topRowVerticalPosition >= 0
            }
        })
        txtGotoButton.setOnClickListener {
            mActivity.clickHomeTab()
        }
        edtSearch.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            // searchBoutiques only appends, so the shown list is cleared first on every keystroke;
            // otherwise results from earlier queries would pile up.
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                arrListSearchBoutiques.clear()
                adapterBoutiques?.notifyDataSetChanged()
                if (s.toString().isNotEmpty()) {
                    txtCancel.visibility = View.VISIBLE
                }
                searchBoutiques(s.toString())
            }

            override fun afterTextChanged(s: Editable?) {
                val query = s.toString()
                // Cancel is shown from onTextChanged when text is present and hidden here once the
                // field is empty.
                if (query.isEmpty()) {
                    txtCancel.visibility = View.GONE
                }
            }
        })

        // Setting empty text fires the watcher above, whose empty-query branch restores the full
        // sorted list.
        txtCancel.setOnClickListener {
            edtSearch.clearFocus()
            edtSearch.setText("")
            Global.hideKeyboardView(mActivity, edtSearch)
        }
    }

    private fun getBoutiques() {
        // When the connectivity status is 0, no request is made and only a running refresh
        // spinner is stopped.
        if (NetworkUtil.getConnectivityStatus(mActivity) != 0) {
            // Skipped while refreshing, since the swipe spinner already signals the load.
            showProgressDialog(mActivity)
            // The request path is "get-shops?lang=" plus the app language, followed by whatever
            // currency suffix Global appends.
            disposable = Global.getApiService().getShops(
                    "get-shops?lang=" + Global.getLanguage(mActivity) +
                            Global.getCountryCurrencyForUrl(mActivity)
            ).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(Consumer<ShopsResponseModel> { response ->
                        hideProgressDialog()
                        // Null response or a status other than 1 shows a snackbar and leaves the
                        // current lists untouched; status 1 with no data switches to the empty
                        // state.
                        if (response != null) {
                            if (response.status != null && response.status == 1) {
                                if (response.data != null && !response.data.isEmpty()) {
                                    arrListSearchBoutiques.clear()
                                    arrListAllBoutiques.clear()
                                    arrListSearchBoutiques.addAll(response.data)
                                    arrListAllBoutiques.addAll(arrListSearchBoutiques)
                                    sortBoutiques()
                                    setLayoutIndex()
                                    adapterBoutiques?.notifyDataSetChanged()
                                    scrollIndex.visibility = View.VISIBLE
                                    cvSearch.visibility = View.VISIBLE
                                    linNoData.visibility = View.GONE
                                } else {
                                    // In the empty state, the index strip and search bar are
                                    // hidden so that only the no-data panel with its go-back
                                    // button remains.
                                    arrListSearchBoutiques.clear()
                                    arrListAllBoutiques.clear()
                                    adapterBoutiques?.notifyDataSetChanged()
                                    scrollIndex.visibility = View.GONE
                                    cvSearch.visibility = View.GONE
                                    linNoData.visibility = View.VISIBLE
                                }
                            } else {
                                Global.showSnackBar(mActivity, response.message ?: "", relMainHolder)
                            }
                        } else {
                            val message = mActivity.resources.getString(R.string.error)
                            Global.showSnackBar(mActivity, message, relMainHolder)
                        }
                    }, Consumer<Throwable> {
                        hideProgressDialog()
                        val message = mActivity.resources.getString(R.string.error)
                        Global.showSnackBar(mActivity, message, relMainHolder)
                    })

        } else {
            // With no connection, only the spinner and any dialog are cleared; no message is
            // shown.
            hideProgressDialog()
        }
    }

    private fun showProgressDialog(activity: Activity) {
        // A dialog is built only when none exists, so repeated calls never stack dialogs.
        if (!isFromRefresh) {
            if (progressDialog == null) {
                val dialogMainView = activity.layoutInflater.inflate(R.layout.dialog_loading_bottom_bar, null)
                progressDialog = Dialog(activity, R.style.MyTheme)
                progressDialog!!.requestWindowFeature(1)
                progressDialog!!.setContentView(dialogMainView)
                progressDialog!!.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                if (progressDialog != null && !progressDialog!!.isShowing) {
                    progressDialog!!.show()
                    // Not cancelable, so the user cannot dismiss the overlay while the request is
                    // running.
                    progressDialog!!.setCancelable(false)
                    progressDialog!!.setCanceledOnTouchOutside(false)
                }
            }
        }
    }

    private fun hideProgressDialog() {
        if (swipeRefreshLayout != null) {
            if (swipeRefreshLayout!!.isRefreshing && isFromRefresh) {
                swipeRefreshLayout!!.isRefreshing = false
                isFromRefresh = false
            }
        }
        if (progressDialog != null && progressDialog!!.isShowing) {
            progressDialog!!.dismiss()
            // Cleared so the next showProgressDialog builds a fresh dialog instead of seeing a
            // stale one.
            progressDialog = null
        }
    }

    // positions indexes the displayed, filtered and sorted list, the same instance the adapter
    // renders, so a tap maps to the shop shown. A null name is sent as an empty string.
    private val shopInterface = object : ShopInterface {
        override fun onClickEvent(type: String, positions: Int) {
            when {
                type.equals("boutiques") -> {
                    mActivity.loadBoutiqueDetailShopFragment(arrListSearchBoutiques[positions].name
                            ?: "", Global.intToString(arrListSearchBoutiques[positions].id))
                }
            }
        }
    }

    // Disposing here stops pending callbacks from touching the synthetic view references after the
    // view is gone.
    override fun onDestroyView() {
        hideProgressDialog()
        disposable?.dispose()
        super.onDestroyView()
    }

    // A second guard in case the fragment is destroyed without its view teardown having disposed
    // the request.
    override fun onDestroy() {
        super.onDestroy()
        if (disposable != null && !disposable!!.isDisposed) {
            disposable!!.dispose()
        }
    }

    // Public hook for the host activity; it requires the view to exist, since the click clears the
    // search text and hides the keyboard.
    fun onUpdate() {
        Global.hideKeyboard(activity as HomeActivity)
        txtCancel.performClick()
    }

    // Adds one index letter per distinct first character of the trimmed names, in list order, and
    // records the position of the first shop with that character. The match is case-sensitive, so
    // sorted ["Apex", "apple", "Bloom"] yields "A"→0, "a"→1 and "B"→2.
    private fun setLayoutIndex() {
        val arrayList: ArrayList<String> = ArrayList()
        val arrListPosition: ArrayList<Int> = ArrayList()
        for (i in 0 until arrListSearchBoutiques.size) {
            // A null name becomes the string "null" here, so it is not skipped and is indexed
            // under "n".
            if (arrListSearchBoutiques[i].name?.trim().toString().isEmpty()) continue
            if (!arrayList.contains(arrListSearchBoutiques[i].name?.trim().toString()[0].toString())) {
                arrayList.add(arrListSearchBoutiques[i].name?.trim().toString()[0].toString())
                arrListPosition.add(i)
            }
        }
        // Old entries are removed first; every search rebuilds the strip, which would otherwise
        // duplicate letters.
        linIndex.removeAllViews()
        for (i in arrayList.indices) {
            val view = View.inflate(mActivity.applicationContext, R.layout.lv_item_index_list, null)
            val txtCountryIndex = view.findViewById<TextView>(R.id.txtCountryIndex)
            txtCountryIndex.text = arrayList[i]
            txtCountryIndex.typeface = Global.getFontMedium()
            // Each click captures its own i and scrolls the grid to the first shop recorded for
            // that letter.
            txtCountryIndex.setOnClickListener {
                rvBoutiques?.let {
                    it.layoutManager?.scrollToPosition(arrListPosition[i])
                }
            }
            linIndex.addView(view)
        }
        rvBoutiques.visibility = View.VISIBLE
        linIndex.visibility = View.VISIBLE
    }

    private fun sortBoutiques() {
        // Names are trimmed and lower-cased before comparing, so the order ignores case and
        // leading spaces; null names compare as "null". Only the displayed list is sorted.
        arrListSearchBoutiques.sortWith(Comparator { o, t1 -> o?.name?.trim().toString().toLowerCase().compareTo(t1?.name?.trim().toString().toLowerCase()) })
    }

    // Appends matches to the displayed list, so the caller must clear it first. Matching is a
    // case-insensitive substring test on the untrimmed name, so "bo" matches both "Boutique" and
    // "Nabo", and null names never match. An empty query restores every shop.
    private fun searchBoutiques(query: String) {
        if (query.isNotEmpty()) {
            for (category in arrListAllBoutiques) {
                if (category.name?.toLowerCase()?.contains(query.toLowerCase()) == true) {
                    arrListSearchBoutiques.add(category)
                }
            }
        } else {
            arrListSearchBoutiques.addAll(arrListAllBoutiques)
        }
        adapterBoutiques?.notifyDataSetChanged()
        sortBoutiques()
        setLayoutIndex()
    }

    companion object {
        /**
         * Creates the fragment with no arguments, so initializeFields always takes the network
         * path for instances built here.
         */
        fun newInstance(): ShopBoutiquesFragment {
            val fragment = ShopBoutiquesFragment()
            return fragment
        }
    }
}

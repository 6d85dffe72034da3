/*
 * Shows the shop list as a three-column grid with a side letter index, a live text search and
 * pull-to-refresh. A single request fetches the shops and fills two lists: a full copy and the
 * list the adapter shows. Search rebuilds the shown list from the full copy, then sorts it and
 * rebuilds the letter index. The refresh flag links the swipe gesture to the loading dialog, so a
 * refresh shows only the swipe spinner and not the dialog.
 */
package com.lanrevan.myathath.boutique.fragment

import android.annotation.SuppressLint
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
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.lanrevan.myathath.R
import com.lanrevan.myathath.boutique.adapter.BoutiquesAdapter
import com.lanrevan.myathath.boutique.interfaces.BoutiquesInterface
import com.lanrevan.myathath.boutique.model.ShopsDataModel
import com.lanrevan.myathath.boutique.model.ShopsResponseModel
import com.lanrevan.myathath.helper.Global
import com.lanrevan.myathath.helper.GridSpacingItemDecoration
import com.lanrevan.myathath.helper.NetworkUtil
import com.lanrevan.myathath.helper.OnlyVerticalSwipeRefreshLayout
import com.lanrevan.myathath.home.activity.HomeActivity

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.util.Comparator
import java.util.Locale

/**
 * The fragment's callbacks run on the main thread. The network reply is observed on the main
 * thread too, so the two lists are never changed from two threads at once.
 */
class BoutiquesFragment : Fragment() {

    /**
     * Holds the latest shop request, which onDestroy disposes.
     */
    private var disposable: Disposable? = null
    private var progressDialog: Dialog? = null
    private lateinit var mActivity: HomeActivity
    private var adapterBoutiques: BoutiquesAdapter? = null
    /**
     * Full copy of the last good reply in server order, since it is filled before sorting; search
     * reads from it and never changes it.
     */
    private var arrListAllBoutiques: ArrayList<ShopsDataModel> = ArrayList()
    /**
     * The same list object the adapter was built with, so it is changed in place (clear and
     * addAll) and never reassigned.
     */
    private var arrListSearchBoutiques: ArrayList<ShopsDataModel> = ArrayList()
    /**
     * Set only by a swipe refresh. It stops showProgressDialog from opening the dialog and tells
     * hideProgressDialog to stop the swipe spinner.
     */
    private var isFromRefresh: Boolean = false

    /**
     * The position is read from arrListSearchBoutiques, the list the adapter shows, so a tap on a
     * filtered or sorted grid opens the shop that was tapped.
     */
    private val boutiquesInterface: BoutiquesInterface = object : BoutiquesInterface {
        override fun onBoutiqueClickEvent(type: String, positions: Int) {
            if (type == "boutiques") {
                mActivity.loadBoutiqueDetailFragment(arrListSearchBoutiques[positions])
            }
        }

        // Has no effect here.
        override fun onFilterClicked(type: String) {
        }
    }

    /**
     * initializeFields must run first because it sets mActivity, which the listeners and
     * getBoutiques use.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initializeFields()
        setFonts()
        onClickListeners()

        getBoutiques()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_boutique, container, false)
    }

    /**
     * Applies the shared typefaces from Global to the search box, cancel button and empty-state
     * views.
     */
    private fun setFonts() {
        requireView().findViewById<EditText>(R.id.edtSearch).typeface = Global.fontRegular
        requireView().findViewById<TextView>(R.id.txtCancel).typeface = Global.fontButton
        requireView().findViewById<TextView>(R.id.txtNoDataTitle).typeface = Global.fontSemiBold
        requireView().findViewById<TextView>(R.id.txtNoDataSubtitle).typeface = Global.fontRegular
        requireView().findViewById<TextView>(R.id.txtGotoButton).typeface = Global.fontButton
    }

    /**
     * Fills the empty-state texts ahead of time, so only visibility has to change when a reply has
     * no shops.
     */
    private fun initializeFields() {
        mActivity = activity as HomeActivity

        requireView().findViewById<TextView>(R.id.txtNoDataTitle).text =
            resources.getString(R.string.empty_title_vendors)
        requireView().findViewById<TextView>(R.id.txtNoDataSubtitle).text =
            resources.getString(R.string.empty_subtitle_vendors)
        requireView().findViewById<TextView>(R.id.txtGotoButton).text =
            resources.getString(R.string.go_back)

        val layoutManager =
            GridLayoutManager(activity, 3) // manage 3 columns in grid
        requireView().findViewById<RecyclerView>(R.id.rvBoutiques).layoutManager = layoutManager
        adapterBoutiques = BoutiquesAdapter(arrListSearchBoutiques, boutiquesInterface)
        requireView().findViewById<RecyclerView>(R.id.rvBoutiques).adapter = adapterBoutiques
        requireView().findViewById<RecyclerView>(R.id.rvBoutiques)
            .addItemDecoration(
                GridSpacingItemDecoration(
                    3,
                    Global.getDimension(mActivity, 8), true
                )
            ) //add spaces between 3 columns in grid
    }

    /**
     * Wires the swipe, scroll, search, cancel, focus and empty-state button listeners; each looks
     * up its views again through requireView.
     */
    private fun onClickListeners() {


        requireView().findViewById<OnlyVerticalSwipeRefreshLayout>(R.id.swipeRefreshLayout)
            .setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
                // When offline, getBoutiques sends no request, so nothing would ever stop the
                // spinner; hideProgressDialog is called directly for that case.
                override fun onRefresh() {
                    isFromRefresh = true
                    requireView().findViewById<OnlyVerticalSwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = true
                    getBoutiques()
                    if (NetworkUtil.getConnectivityStatus(mActivity) == 0) hideProgressDialog()
                }
            })


        requireView().findViewById<RecyclerView>(R.id.rvBoutiques)
            .addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {

                    val topRowVerticalPosition =
                        if (recyclerView.childCount == 0) 0 else recyclerView.getChildAt(0).top

                    // Pull-to-refresh is allowed only while the grid is at its top and the first
                    // attached row is not partly scrolled off, so a downward scroll inside the grid
                    // does not start a refresh.
                    requireView().findViewById<OnlyVerticalSwipeRefreshLayout>(R.id.swipeRefreshLayout).isEnabled = (topRowVerticalPosition >= 0 && !recyclerView.canScrollVertically(-1))

                }
            })

        requireView().findViewById<EditText>(R.id.edtSearch)
            .addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

                }

                // Each keystroke clears the shown list and searchBoutiques refills it from the
                // full copy, so filters never build on earlier filter results.
                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                    arrListSearchBoutiques.clear()
                    if (adapterBoutiques != null) adapterBoutiques?.notifyDataSetChanged()
                    searchBoutiques(s.toString())
                }

                override fun afterTextChanged(editable: Editable?) {
                }

            })
        requireView().findViewById<TextView>(R.id.txtCancel)
            .setOnClickListener(object : View.OnClickListener {
                // Clearing focus hides this button through the focus listener, and setting empty
                // text fires onTextChanged, which restores the full list.
                override fun onClick(view: View) {
                    requireView().findViewById<EditText>(R.id.edtSearch).clearFocus()
                    requireView().findViewById<EditText>(R.id.edtSearch).setText("")
                    Global.hideKeyboardView(mActivity, requireView().findViewById<EditText>(R.id.edtSearch))
                }
            })

        requireView().findViewById<EditText>(R.id.edtSearch)
            .setOnFocusChangeListener(object : View.OnFocusChangeListener {
                // The cancel button is visible only while the search box has focus.
                override fun onFocusChange(view: View?, hasFocus: Boolean) {
                    if (hasFocus) {
                        requireView().findViewById<TextView>(R.id.txtCancel).visibility =
                            View.VISIBLE
                    } else {
                        requireView().findViewById<TextView>(R.id.txtCancel).visibility =
                            View.GONE
                    }
                }
            })

        requireView().findViewById<TextView>(R.id.txtGotoButton)
            .setOnClickListener(object : View.OnClickListener {
                // This button sits in the empty-state layout and moves the host activity to its
                // home tab.
                override fun onClick(view: View) {
                    mActivity.clickHomeTab()
                }
            })
    }


    /**
     * A connectivity status of 0 counts as offline: no request is made and the lists keep what
     * they had.
     */
    private fun getBoutiques() {
        if (NetworkUtil.getConnectivityStatus(mActivity) != 0) {
            showProgressDialog(mActivity)

            // Runs the request on the IO scheduler and delivers the reply or error on the main
            // thread, where views may be touched.
            disposable = Global.getApiService().getShops(
                "get-shops?lang=" + Global.getLanguage(mActivity) + "${Global.getCountryCurrencyForUrl(
                    mActivity
                )}"
            )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Consumer<ShopsResponseModel> {
                    // The dialog or spinner is closed first, so it goes away on every reply path,
                    // including failures.
                    @SuppressLint("NotifyDataSetChanged")
                    override fun accept(model: ShopsResponseModel?) {
                        hideProgressDialog()
                        if (model != null) {
                            if (model.status != null && model.status == 1) {
                                // Both lists are replaced and the search list is sorted, but the
                                // full copy keeps server order. A later search sorts its own
                                // result again.
                                if (model.data != null && !model.data.isEmpty()) {
                                    arrListSearchBoutiques.clear()
                                    arrListSearchBoutiques.addAll(model.data)
                                    arrListAllBoutiques.clear()
                                    arrListAllBoutiques.addAll(arrListSearchBoutiques)
                                    sortBoutiques()
                                    setLayoutIndex()

                                    if (adapterBoutiques != null) adapterBoutiques?.notifyDataSetChanged()
                                    requireView().findViewById<ScrollView>(R.id.scrollIndex).visibility =
                                        View.VISIBLE
                                    requireView().findViewById<CardView>(R.id.cvSearch).visibility =
                                        View.VISIBLE
                                    requireView().findViewById<LinearLayout>(R.id.linNoData).visibility =
                                        View.GONE
                                } else {
                                    // Empty data clears both lists, hides the grid, index and
                                    // search card, and shows the empty-state layout in their
                                    // place.
                                    arrListSearchBoutiques.clear()
                                    arrListAllBoutiques.clear()
                                    if (adapterBoutiques != null) adapterBoutiques?.notifyDataSetChanged()
                                    requireView().findViewById<RecyclerView>(R.id.rvBoutiques).visibility =
                                        View.GONE
                                    requireView().findViewById<ScrollView>(R.id.scrollIndex).visibility =
                                        View.GONE
                                    requireView().findViewById<CardView>(R.id.cvSearch).visibility =
                                        View.GONE
                                    requireView().findViewById<LinearLayout>(R.id.linNoData).visibility =
                                        View.VISIBLE
                                }
                            } else {
                                // A status other than 1 shows the server message, or an empty
                                // message if there is none, and leaves the current lists as they
                                // are.
                                Global.showSnackBar(
                                    mActivity,
                                    model.message ?: "",
                                    requireView().findViewById<RelativeLayout>(R.id.relMainHolder)
                                )
                            }
                        } else {
                            // A null reply shows the generic error text.
                            Global.showSnackBar(
                                mActivity,
                                mActivity.resources.getString(R.string.error),
                                requireView().findViewById<RelativeLayout>(R.id.relMainHolder)
                            )
                        }
                    }
                }, object : Consumer<Throwable> {
                    // Network or parsing errors show the generic error and keep the current lists.
                    override fun accept(e: Throwable?) {
                        hideProgressDialog()
                        Global.showSnackBar(
                            mActivity,
                            mActivity.resources.getString(R.string.error),
                            requireView().findViewById<RelativeLayout>(R.id.relMainHolder)
                        )
                    }

                })
        }
    }

    /**
     * Builds one index entry per distinct first character of the trimmed names in the shown list,
     * each pointing at the first row with that character. Example: sorted names Alpha, Amber, Beta
     * give A at 0 and B at 2.
     */
    private fun setLayoutIndex() {
        val arrListIndexName: ArrayList<String> = ArrayList()
        val arrListPosition: ArrayList<Int> = ArrayList()
        for (k in arrListSearchBoutiques.indices) {
            // A blank name gets no entry. A null name becomes the string "null" and is indexed
            // under 'n'.
            if (arrListSearchBoutiques[k].name?.trim().toString().isEmpty()) continue
            // The compare is exact and case-sensitive, so "alpha" and "Amber" get separate a and A
            // entries even though sorting puts them side by side.
            if (!arrListIndexName.contains(
                    arrListSearchBoutiques[k].name?.trim().toString()[0].toString()
                )
            ) {
                arrListIndexName.add(arrListSearchBoutiques[k].name?.trim().toString()[0].toString())
                arrListPosition.add(k)
            }
        }
        // Old entries are removed first, so repeated searches do not stack copies of the index.
        requireView().findViewById<LinearLayout>(R.id.linIndex).removeAllViews()
        for (i in arrListIndexName.indices) {
            val layout =
                View.inflate(mActivity.applicationContext, R.layout.lv_item_index_list, null)
            val txtBoutiqueIndex = layout.findViewById<TextView>(R.id.txtCountryIndex)
            txtBoutiqueIndex.text = arrListIndexName[i]
            txtBoutiqueIndex.typeface = Global.fontMedium
            txtBoutiqueIndex.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    // Each listener keeps its own position from the list built above, so a tap
                    // jumps the grid to the first shop with that letter.
                    if (requireView().findViewById<RecyclerView>(R.id.rvBoutiques) != null && requireView().findViewById<RecyclerView>(R.id.rvBoutiques).layoutManager != null) requireView().findViewById<RecyclerView>(
                        R.id.rvBoutiques
                    ).layoutManager?.scrollToPosition(arrListPosition[i])
                }
            })
            requireView().findViewById<LinearLayout>(R.id.linIndex).addView(layout)
        }

        // Shows the grid and index again, undoing the GONE state from an earlier empty reply.
        requireView().findViewById<RecyclerView>(R.id.rvBoutiques).visibility = View.VISIBLE
        requireView().findViewById<LinearLayout>(R.id.linIndex).visibility = View.VISIBLE
    }

    /**
     * Sorts the shown list in place by trimmed, lowercased name in the device locale. A null shop
     * or name turns into the string "null" and sorts among names starting with n.
     */
    private fun sortBoutiques() {
        arrListSearchBoutiques.sortWith(object : Comparator<ShopsDataModel> {
            override fun compare(first: ShopsDataModel?, second: ShopsDataModel?): Int {
                return (first?.name?.trim()?.lowercase(Locale.getDefault())).toString()
                    .compareTo((second?.name?.trim()?.lowercase(Locale.getDefault())).toString())
            }

        })
    }

    /**
     * Runs after onTextChanged has emptied the shown list. It appends matches from the full copy,
     * sorts them and rebuilds the index. With no matches the index is left empty.
     */
    @SuppressLint("NotifyDataSetChanged")
    private fun searchBoutiques(query: String) {
        // Example: query "be" keeps "Beta" and "Amber".
        if (query.isNotEmpty()) {
            for (j in arrListAllBoutiques.indices) {
                // A null name never matches. The match is a case-insensitive
                // substring test without trimming.
                if (arrListAllBoutiques[j].name?.lowercase(Locale.getDefault())
                        ?.contains(query.lowercase(Locale.getDefault())) == true
                ) arrListSearchBoutiques.add(arrListAllBoutiques[j])
            }
        } else {
            // An empty query restores every shop from the full copy.
            arrListSearchBoutiques.addAll(arrListAllBoutiques)
        }
        if (adapterBoutiques != null) adapterBoutiques?.notifyDataSetChanged()
        sortBoutiques()
        setLayoutIndex()
    }

    /**
     * Opens at most one dialog at a time: it is skipped during a swipe refresh or while a dialog
     * already exists.
     */
    private fun showProgressDialog(activity: Activity) {
        if (!isFromRefresh && progressDialog == null) {
            val layout = activity.layoutInflater.inflate(
                R.layout.dialog_loading_bottom_bar,
                null
            )

            // The dialog cannot be cancelled by back or an outside tap, so it stays until
            // hideProgressDialog dismisses it.
            progressDialog = Dialog(activity, R.style.MyTheme)
            progressDialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
            progressDialog?.setContentView(layout)
            progressDialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            if (progressDialog != null && !progressDialog!!.isShowing) {
                progressDialog?.show()
                progressDialog?.setCancelable(false)
                progressDialog?.setCanceledOnTouchOutside(false)
            }
        }
    }

    /**
     * Closes whichever loading sign is active; it is called after every reply and when a refresh
     * starts offline.
     */
    private fun hideProgressDialog() {

        if (requireView().findViewById<OnlyVerticalSwipeRefreshLayout>(R.id.swipeRefreshLayout) != null) {
            // The spinner is stopped only when a swipe started it, and the flag is reset so the
            // next plain load shows the dialog again.
            if (requireView().findViewById<OnlyVerticalSwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing && isFromRefresh) {
                requireView().findViewById<OnlyVerticalSwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing =
                    false
                isFromRefresh = false

            }
        }
        // Setting the field to null lets showProgressDialog build a new dialog next time.
        if (progressDialog != null && progressDialog?.isShowing == true) {
            progressDialog?.dismiss()
            progressDialog = null
        }
    }

    /**
     * Disposing the pending request stops its callbacks from running after the fragment is
     * destroyed, and any open dialog is dismissed.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (disposable != null && !disposable?.isDisposed!!) {
            disposable?.dispose()
        }
        progressDialog?.dismiss()
    }

}

/*
 * Shows the top level of categories in a vertical list with swipe-to-refresh, and fetches them
 * from the API each time the fragment is shown again. onHiddenChanged hides the main holder and
 * calls getCategories. getCategories checks connectivity, shows a blocking loading dialog unless a
 * swipe started it, and subscribes to categoriesApi with the work on an IO thread and results on
 * the main thread. A status 1 reply reveals the holder and refills arrListCategories, the same
 * list instance the adapter was given. isFromRefresh decides whether progress shows as the swipe
 * spinner or as the dialog, and hideProgressDialog clears whichever is active. Tapping a row opens
 * either the sub-category screen or the product list through HomeActivity.
 */
package com.lanrevan.myathath.category.fragment

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.RelativeLayout

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.lanrevan.myathath.R
import com.lanrevan.myathath.category.adapter.CategoriesAdapter
import com.lanrevan.myathath.helper.Global
import com.lanrevan.myathath.helper.NetworkUtil
import com.lanrevan.myathath.home.activity.HomeActivity
import com.lanrevan.myathath.shops.interfaces.CategoriesInterfaces
import com.lanrevan.myathath.shops.model.CategoriesDataItemModel
import com.lanrevan.myathath.shops.model.CategoriesResponseModel

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

class CategoryFragment : Fragment() {

    /**
     * Set in initializeFields by casting the host activity, so the fragment only works inside
     * HomeActivity, and every later call relies on it being set.
     */
    private lateinit var mActivity: HomeActivity
    private lateinit var layoutManager: LinearLayoutManager
    private var progressDialog: Dialog? = null
    private var adapterCategories: CategoriesAdapter? = null
    /**
     * The adapter holds this same instance, so the list is changed in place with clear and addAll
     * and is never reassigned.
     */
    private var arrListCategories: ArrayList<CategoriesDataItemModel> = ArrayList()
    /**
     * True while a swipe refresh is in progress. It stops showProgressDialog from also opening the
     * dialog, and hideProgressDialog resets it once the spinner stops.
     */
    private var isFromRefresh: Boolean = false
    /**
     * The pending categories request, kept so it can be disposed before a new request starts and
     * in onDestroy.
     */
    private var disposable: Disposable? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_category, container, false)
    }

    /**
     * Setup looks views up with requireView, so it runs here, after the view exists, and not in
     * onCreateView.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initializeFields()
        onClickListeners()
    }

    /**
     * Connects the RecyclerView to a vertical layout manager and to the adapter backed by
     * arrListCategories. No data is loaded here; fetches start from onHiddenChanged or from a
     * swipe.
     */
    private fun initializeFields() {
        mActivity = activity as HomeActivity

        layoutManager = LinearLayoutManager(mActivity, RecyclerView.VERTICAL, false)
        requireView().findViewById<RecyclerView>(R.id.rvCategories)
            .setLayoutManager(layoutManager)

        adapterCategories = CategoriesAdapter(arrListCategories, categoriesInterface)
        requireView().findViewById<RecyclerView>(R.id.rvCategories).setAdapter(adapterCategories)

    }

    private fun onClickListeners() {

        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
            .setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
                // The flag is set before getCategories so the loading dialog is skipped and the
                // swipe spinner shows progress instead.
                override fun onRefresh() {
                    isFromRefresh = true
                    requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
                        .setRefreshing(true)
                    getCategories()
                }
            })

        requireView().findViewById<RecyclerView>(R.id.rvCategories)
            .addOnScrollListener(object : RecyclerView.OnScrollListener() {

                // Pull-to-refresh is enabled only when the top of the first laid-out child is at
                // or below the list's top edge. For example, a top of -40 after scrolling down
                // disables it, so a downward drag scrolls the list back instead of refreshing. A
                // list with no children counts as top 0 and stays enabled.
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    val topRowVerticalPosition =
                        if (recyclerView.childCount == 0) 0 else recyclerView.getChildAt(
                            0
                        ).top
                    requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
                        .setEnabled(topRowVerticalPosition >= 0)
                }
            })
    }

    /**
     * Requests the categories for the current language and updates the list. The request is made
     * only when getConnectivityStatus returns something other than 0.
     */
    private fun getCategories() {

        try {
            if (NetworkUtil.getConnectivityStatus(mActivity) != 0) {

                showProgressDialog(mActivity)

                // Each call disposes the earlier subscription before storing the new one, so
                // onDestroy disposes the only one still pending.
                disposable?.dispose()
                // The query carries the language from Global.getLanguage. subscribeOn runs the
                // call on an IO thread, and observeOn delivers both callbacks on the main thread,
                // where they touch views.
                disposable = Global.getApiService().categoriesApi("get-categories?lang=" + Global.getLanguage(mActivity))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                        object : Consumer<CategoriesResponseModel?> {
                            override fun accept(responseModel: CategoriesResponseModel?) {
                                // Each branch hides progress before it acts on the result.
                                if (responseModel != null) {
                                    hideProgressDialog()
                                    // Only status 1 counts as success and reveals the holder that
                                    // onHiddenChanged hid. Any other status leaves the holder
                                    // hidden and shows the server message, or empty text when
                                    // message is null.
                                    if (responseModel.status != null && responseModel.status == 1) {
                                        requireView().findViewById<RelativeLayout>(R.id.relMainHolder)
                                            .setVisibility(View.VISIBLE)
                                        // A missing or empty data list still clears the old rows,
                                        // so categories from an earlier fetch are not left on
                                        // screen.
                                        if (responseModel.data != null && !responseModel.data.isNullOrEmpty()) {
                                            arrListCategories.clear()
                                            arrListCategories.addAll(responseModel.data as ArrayList<CategoriesDataItemModel>)
                                            adapterCategories?.notifyDataSetChanged()
                                        } else {
                                            arrListCategories.clear()
                                            adapterCategories?.notifyDataSetChanged()
                                        }
                                    } else {
                                        Global.showSnackBar(
                                            mActivity,
                                            responseModel.message ?: "",
                                            requireView().findViewById<RelativeLayout>(R.id.relMainHolder)
                                        )
                                    }
                                } else {
                                    hideProgressDialog()
                                    Global.showSnackBar(
                                        mActivity,
                                        resources.getString(R.string.error),
                                        requireView().findViewById<RelativeLayout>(R.id.relMainHolder)
                                    )
                                }
                            }
                        },
                        object : Consumer<Throwable?> {
                            @Throws(Exception::class)
                            override fun accept(throwable: Throwable?) {
                                // Network or parsing failures arrive here and show the generic
                                // error string.
                                hideProgressDialog()
                                Global.showSnackBar(
                                    mActivity,
                                    resources.getString(R.string.error),
                                    requireView().findViewById<RelativeLayout>(R.id.relMainHolder)
                                )
                            }
                        })

            } else {
                // When offline, no request is made and no message is shown; this only stops a
                // swipe spinner that is already running.
                hideProgressDialog()
            }
        } catch (e: Exception) {

        }
    }

    /**
     * Builds and shows a non-cancelable loading dialog with a transparent background, but only
     * when no refresh is running and no dialog exists yet, so repeated calls while one is up do
     * nothing.
     */
    private fun showProgressDialog(mActivity: Activity) {
        if (!isFromRefresh && progressDialog == null) {
            val inflater = mActivity.layoutInflater
            @SuppressLint("InflateParams") val dialogView =
                inflater.inflate(R.layout.dialog_loading_bottom_bar, null)
            progressDialog = Dialog(mActivity, R.style.MyTheme)
            progressDialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
            progressDialog!!.setContentView(dialogView)
            progressDialog!!.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            if (!progressDialog!!.isShowing) {
                progressDialog!!.show()
                progressDialog!!.setCancelable(false)
                progressDialog!!.setCanceledOnTouchOutside(false)
            }
        }
    }

    /**
     * The swipe spinner is stopped only if a refresh started it, and isFromRefresh is reset for
     * the next call. The dialog is then dismissed and set to null, so showProgressDialog builds a
     * new one next time.
     */
    private fun hideProgressDialog() {
        if (requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout) != null) {
            if (requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
                    .isRefreshing && isFromRefresh
            ) {
                requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
                    .setRefreshing(false)
                isFromRefresh = false
            }
        }
        if (progressDialog != null && progressDialog!!.isShowing) {
            progressDialog!!.dismiss()
            progressDialog = null
        }
    }

    /**
     * Disposing the pending request keeps its callbacks, which use requireView and resources, from
     * running after the fragment is destroyed. Dismissing the dialog keeps it from outliving the
     * fragment.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (disposable != null && !disposable!!.isDisposed) {
            disposable!!.dispose()
        }
        progressDialog?.dismiss()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)

        // Each time the fragment becomes visible, the holder is hidden and the categories are
        // fetched again. The holder reappears only on a status 1 reply.
        if (!hidden) {
            requireView().findViewById<RelativeLayout>(R.id.relMainHolder)
                .setVisibility(View.GONE)
            getCategories()
        }
    }

    /**
     * Handles taps from CategoriesAdapter, and only for the "categorySelection" type. A category
     * with hasChildren == true opens its sub-categories. A false or null value opens the product
     * list for that category's id and name, with the four trailing arguments left empty.
     */
    private val categoriesInterface = object : CategoriesInterfaces {
        override fun onCategoriesClickEvent(type: String, positions: Int) {
            if (type == "categorySelection") {

                if (arrListCategories[positions].hasChildren == true) {
                    mActivity.loadSubCategoryFragment(arrListCategories[positions])
                } else {
                    mActivity.loadCategoryProductFragment(
                        Global.intToString(arrListCategories[positions].id),
                        arrListCategories[positions].name ?: "",
                        "",
                        "",
                        "",
                        ""
                    )
                }

            }
        }

    }
}

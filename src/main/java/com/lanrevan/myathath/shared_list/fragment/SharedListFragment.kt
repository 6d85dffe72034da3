/*
 * Shows the big lists shared with the user inside BigListTabActivity. It fetches them from the
 * server with an RxJava call and renders them in a RecyclerView through SharedListingAdapter. The
 * fetch runs when the view is created, on swipe-to-refresh, and when the details screen returns
 * RESULT_OK. Each result replaces the contents of arrListShared, which the adapter holds by
 * reference, and the list size is passed to the activity. Loading feedback is either a blocking
 * dialog or the swipe spinner, chosen by isFromRefresh, and hideProgressDialog clears whichever
 * one was used.
 */
package com.lanrevan.myathath.shared_list.fragment

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.google.android.material.bottomsheet.BottomSheetDialog
import com.lanrevan.myathath.R
import com.lanrevan.myathath.big_lists.activity.BigListDetailsActivity
import com.lanrevan.myathath.big_lists.activity.BigListMembersActivity
import com.lanrevan.myathath.big_lists.activity.BigListTabActivity
import com.lanrevan.myathath.big_lists.interfaces.BigListingInterface
import com.lanrevan.myathath.helper.Global
import com.lanrevan.myathath.helper.NetworkUtil
import com.lanrevan.myathath.mylist.model.MyListDataModel
import com.lanrevan.myathath.mylist.model.MyListResponseModel
import com.lanrevan.myathath.shared_list.adapter.SharedListingAdapter

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

/**
 * Receives item taps from SharedListingAdapter through BigListingInterface.onItemClick, which
 * identifies the action by a type string and a position in arrListShared.
 */
class SharedListFragment : Fragment(), BigListingInterface {

    companion object {

        fun newInstance(): SharedListFragment {
            return SharedListFragment()
        }
    }


    private var sharedListAdapter: SharedListingAdapter? = null
    private var progressDialog: Dialog? = null
    private var disposable: Disposable? = null
    private var isFromRefresh = false
    /**
     * Set in onCreate by casting the host activity, so this fragment must be attached to a
     * BigListTabActivity or the cast throws.
     */
    private lateinit var mActivity : BigListTabActivity

    /**
     * Request code matched in onActivityResult to reload the list after BigListDetailsActivity
     * finishes.
     */
    private val OPEN_BIGLIST = 100
    /**
     * The same instance is handed to the adapter, so setData must mutate it in place (clear and
     * addAll) rather than reassign it, or the adapter would keep showing the old list.
     */
    private var arrListShared: ArrayList<MyListDataModel> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mActivity = activity as BigListTabActivity
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_shared_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initializeFields starts the first fetch, so the adapter and layout manager are attached
        // before any data can arrive.
        initializeFields()
        setFonts()
        onClickListeners()
    }

    fun onUpdate() {

    }

    private fun initializeFields() {
        // The goto button and image are hidden for this tab; only the empty-state title and
        // subtitle texts are set here.
        requireView().findViewById<ImageView>(R.id.imgNoData).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.txtGotoButton).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.txtNoDataTitle).text = mActivity.resources.getString(R.string.empty_shared_list_title)
        requireView().findViewById<TextView>(R.id.txtNoDataSubtitle).text = mActivity.resources.getString(R.string.empty_shared_list_subtitle)

        val mLayoutManager: LinearLayoutManager = LinearLayoutManager(
                mActivity,
                LinearLayoutManager.VERTICAL,
                false
        )
        requireView().findViewById<RecyclerView>(R.id.rvSharedList).layoutManager = mLayoutManager
        sharedListAdapter = SharedListingAdapter(
            mActivity,
            arrListShared,
            this
        )
        requireView().findViewById<RecyclerView>(R.id.rvSharedList).adapter = sharedListAdapter
        getSharedList()
    }

    private fun setFonts() {
        requireView().findViewById<TextView>(R.id.txtNoDataTitle).typeface =
            Global.fontBold
        requireView().findViewById<TextView>(R.id.txtNoDataSubtitle).typeface =
            Global.fontRegular
        requireView().findViewById<TextView>(R.id.txtGotoButton).typeface =
            Global.fontButton
    }

    private fun onClickListeners() {
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
            .setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
                override fun onRefresh() {
                    // Set before getSharedList so showProgressDialog skips the blocking dialog and
                    // hideProgressDialog stops the spinner instead.
                    isFromRefresh = true
                    getSharedList()
                }
            })
    }

    /** Call for get shared big List
     *
     */
    private fun getSharedList() {
        // The request is made only when getConnectivityStatus returns a value other than 0.
        // Otherwise the spinner and flag are reset and the server is not contacted.
        if (NetworkUtil.getConnectivityStatus(mActivity) != 0) {
            showProgressDialog(mActivity)

            // The request runs on the io scheduler and delivers on the main thread, because both
            // callbacks touch views. The subscription is kept so the view teardown can dispose it.
            disposable = Global.apiService.getSharedList(
                "get-shared-big-list" + "?lang=" + Global.getLanguage(mActivity)
                        + "&userId=" + Global.getUserID(mActivity)
            )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    object : Consumer<MyListResponseModel?> {
                        override fun accept(result: MyListResponseModel?) {
                            hideProgressDialog()
                            if (result != null) {
                                // Only a status of exactly 1 counts as success. Any other status
                                // shows the server message, or an empty snackbar text when the
                                // message is null.
                                if (result.status != null && result.status == 1) {
                                    setData(result)
                                } else {
                                    Global.showSnackBar(
                                        mActivity,
                                        result.message ?: "",
                                        requireView().findViewById<RelativeLayout>(R.id.relMainHolder)
                                    )
                                }
                            } else {
                                Global.showSnackBar(
                                    mActivity,
                                    mActivity.resources.getString(R.string.error),
                                    requireView().findViewById<RelativeLayout>(R.id.relMainHolder)
                                )
                            }
                        }
                    },
                    object : Consumer<Throwable?> {
                        override fun accept(e: Throwable?) {
                            // Every failure path hides the loading UI first, so neither the dialog
                            // nor the spinner stays up after an error.
                            hideProgressDialog()
                            Global.showSnackBar(
                                mActivity,
                                mActivity.resources.getString(R.string.error),
                                requireView().findViewById<RelativeLayout>(R.id.relMainHolder)
                            )
                        }
                    })
        } else {
            view?.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)?.isRefreshing = false
            isFromRefresh = false
        }
    }

    private fun setData(result: MyListResponseModel?) {
        // A null or empty data list leaves arrListShared unchanged and switches to the empty-state
        // layout. A non-empty one replaces the contents and shows the RecyclerView.
        if (result?.data != null && !result.data!!.isEmpty()) {
            arrListShared!!.clear()
            arrListShared!!.addAll(result.data!!)
            sharedListAdapter?.notifyDataSetChanged()
            requireView().findViewById<RecyclerView>(R.id.rvSharedList).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.linNoData).visibility = View.GONE
        } else {
            requireView().findViewById<RecyclerView>(R.id.rvSharedList).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.linNoData).visibility = View.VISIBLE
        }
        // The count update runs whenever data is non-null, including an empty list. In that case
        // it sends 0 as the size, while a null data list sends nothing.
        if (result != null){
            val data = result.data
            if (data != null) {
                mActivity.updateCount(1, data.size)
            }
        }
    }

    override fun onItemClick(type: String, position: Int) {
        if (type == "openList"){
            val i = Intent(mActivity, BigListDetailsActivity::class.java)
            i.putExtra("myListDataModel", arrListShared[position])
            i.putExtra("strType", 2)
            // Missing counts are treated as 0, so a list with 3 of 5 products purchased sends
            // false, 5 of 5 sends true, and two null counts also send true.
            i.putExtra("allPurchased", (arrListShared[position].totalProductPurchaseCount ?: 0) == (arrListShared[position].totalBigListProducts ?: 0))
            // Started for a result so that onActivityResult can reload the shared lists when the
            // details screen reports RESULT_OK.
            startActivityForResult(i, OPEN_BIGLIST)
        } else if (type == "openMenus") {
            listMenu(position)
        }
    }

    /**
     * The bottom sheet reuses the general list menu layout but hides rename, delete, email and
     * copy along with their separators, leaving only Members and Cancel.
     */
    private fun listMenu(position: Int) {
        val view = LayoutInflater.from(requireActivity()).inflate(R.layout.layout_list_dialog, null)
        val bottomSheerDialog = BottomSheetDialog(requireActivity())
        bottomSheerDialog.setContentView(view)
        bottomSheerDialog.setCanceledOnTouchOutside(true)
        bottomSheerDialog.setCancelable(true)
        view.findViewById<TextView>(R.id.txtCopy).typeface = Global.fontRegular
        view.findViewById<TextView>(R.id.txtEmail).typeface = Global.fontRegular
        view.findViewById<TextView>(R.id.txtDeleteList).typeface = Global.fontRegular
        view.findViewById<TextView>(R.id.txtRenameList).typeface = Global.fontRegular
        view.findViewById<TextView>(R.id.txtMembers).typeface = Global.fontRegular
        view.findViewById<TextView>(R.id.txtCancel).typeface = Global.fontButton

        view.findViewById<LinearLayout>(R.id.linRenameList).visibility = View.GONE
        view.findViewById<LinearLayout>(R.id.linDeleteList).visibility = View.GONE
        view.findViewById<LinearLayout>(R.id.linEmail).visibility = View.GONE
        view.findViewById<LinearLayout>(R.id.linCopy).visibility = View.GONE
        view.findViewById<View>(R.id.viewDelete).visibility = View.GONE
        view.findViewById<View>(R.id.viewRename).visibility = View.GONE
        view.findViewById<View>(R.id.viewCopy).visibility = View.GONE
        view.findViewById<View>(R.id.viewEmail).visibility = View.GONE


        view.findViewById<LinearLayout>(R.id.linMembers).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                bottomSheerDialog.dismiss()
                val i = Intent(mActivity, BigListMembersActivity::class.java)
                // Position is captured when the menu opens and read again at click time, so it
                // indexes whatever arrListShared holds at that moment.
                i.putExtra("bigListId", arrListShared[position].id.toString() + "")
                i.putExtra("type", 2)
                startActivity(i)
            }
        })

        view.findViewById<TextView>(R.id.txtCancel).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                bottomSheerDialog.dismiss()
            }
        })

        // The sheet is shown before the parent's background is changed. The parent here is the
        // container the sheet places the layout in, and making it transparent lets the layout's
        // own background show.
        bottomSheerDialog.show()
        (view.parent as View).setBackgroundColor(getResources().getColor(android.R.color.transparent))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results with any other request code, or a result other than RESULT_OK, leave the list as
        // it is.
        if (requestCode == OPEN_BIGLIST && resultCode == Activity.RESULT_OK) {
            getSharedList()
        }
    }

    /**
     * Display progress dialog.
     */
    private fun showProgressDialog(activity: Activity?) {
        // During a swipe refresh no dialog is created, and while a dialog already exists nothing
        // happens, so at most one loading dialog is alive at a time.
        if (isFromRefresh == false) {
            if (progressDialog == null) {
                val factory = activity!!.layoutInflater
                val js_template = factory.inflate(R.layout.dialog_loading, null)
                progressDialog = Dialog(activity, R.style.MyTheme)
                progressDialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
                progressDialog!!.setContentView(js_template)
                progressDialog!!.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                if (progressDialog != null && !progressDialog!!.isShowing()) {
                    progressDialog!!.show()
                    // The dialog cannot be cancelled by the user. It is closed only by
                    // hideProgressDialog or by the view teardown.
                    progressDialog!!.setCancelable(false)
                    progressDialog!!.setCanceledOnTouchOutside(false)
                }
            }
        }
    }

    /**
     * Hide progress dialog
     */
    private fun hideProgressDialog() {
        // The spinner branch applies only when the spinner is running and the load came from a
        // swipe. In every other case the dialog branch runs.
        if (requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout) != null && requireView().findViewById<SwipeRefreshLayout>(
                R.id.swipeRefreshLayout
            ).isRefreshing
            && isFromRefresh
        ) {
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
            isFromRefresh = false
        } else {
            if (progressDialog != null && progressDialog!!.isShowing) {
                progressDialog!!.dismiss()
                // The reference is cleared after dismissing because showProgressDialog builds a
                // new dialog only when this field is null.
                progressDialog = null
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Disposing here stops the callbacks from running after the view is gone, since they call
        // requireView, which throws without a view.
        disposable?.dispose()
        progressDialog?.dismiss()
        progressDialog = null
        // Reset so a recreated view starts with the dialog-style loading rather than the spinner
        // path.
        isFromRefresh = false
    }

    /**
     * on destroy
     */
    override fun onDestroy() {
        super.onDestroy()
        // The disposable may already have been disposed in onDestroyView. The isDisposed check
        // skips a second dispose in that case.
        if (null != disposable) {
            if (!disposable!!.isDisposed) {
                disposable!!.dispose()
            }
        }
    }
}

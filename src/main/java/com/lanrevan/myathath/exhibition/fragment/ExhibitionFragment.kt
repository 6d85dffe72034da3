/*
 * Shows a two-column grid of exhibitions loaded from the API and, on tap, opens a product or
 * exhibition product screen in the hosting HomeActivity. Building the view starts the first fetch;
 * pull-to-refresh sets isFromRefresh so the same fetch skips the blocking loading dialog and only
 * stops the swipe spinner afterwards. Results arrive on the main thread and refill the list given
 * to the adapter, while failures show a snackbar. The pending subscription and the dialog are
 * released when the view is destroyed.
 */
package com.lanrevan.myathath.exhibition.fragment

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
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.lanrevan.myathath.R
import com.lanrevan.myathath.exhibition.adapter.ExhibitionAdapter
import com.lanrevan.myathath.exhibition.interfaces.OnExhibitionClick
import com.lanrevan.myathath.exhibition.model.ExhibitionModel
import com.lanrevan.myathath.exhibition.model.ExhibitionResponseModel
import com.lanrevan.myathath.helper.Global
import com.lanrevan.myathath.helper.GridSpacingItemDecoration
import com.lanrevan.myathath.helper.NetworkUtil
import com.lanrevan.myathath.home.activity.HomeActivity
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class ExhibitionFragment : Fragment(), OnExhibitionClick {

    /**
     * setData clears and refills this same instance before notifying the adapter, and onItemClick
     * reads entries from it by the clicked position.
     */
    private val arrListExhibition: ArrayList<ExhibitionModel?> = ArrayList()
    private lateinit var exhibitionAdapter: ExhibitionAdapter
    private var disposable: Disposable? = null
    private var progressDialog: Dialog? = null
    /**
     * True only while a pull-to-refresh fetch is running; it suppresses the loading dialog and
     * lets hideProgressDialog stop the spinner, and it is reset there and in onDestroyView.
     */
    private var isFromRefresh = false
    private lateinit var mActivity: HomeActivity

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The cast throws if another activity hosts this fragment, and onItemClick relies on
        // HomeActivity's navigation methods.
        mActivity = requireActivity() as HomeActivity
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Must run here rather than in onCreate because initializeFields and the fetch it starts
        // look up views through requireView.
        initializeFields()
        setFonts()
        onClickListeners()
    }

    private fun onClickListeners() {
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
            .setOnRefreshListener {
                // Set before fetching so showProgressDialog skips the dialog, since the swipe
                // spinner already shows progress.
                isFromRefresh = true
                getAllExhibitions()
            }
    }

    private fun initializeFields() {
        //vertical with 2 span count
        requireView().findViewById<RecyclerView>(R.id.rvExhibition).layoutManager =
            GridLayoutManager(mActivity, 2)
        exhibitionAdapter = ExhibitionAdapter(
            mActivity,
            arrListExhibition,
            this
        )
        requireView().findViewById<RecyclerView>(R.id.rvExhibition).adapter = exhibitionAdapter
        val spacing = Global.getDimension(mActivity, 10)
        requireView().findViewById<RecyclerView>(R.id.rvExhibition)
            .addItemDecoration(GridSpacingItemDecoration(2, spacing, false))
        getAllExhibitions()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_exhibition, container, false)
    }

    @SuppressLint("CheckResult")
    private fun getAllExhibitions() {
        // 0 means no connection
        if (NetworkUtil.getConnectivityStatus(mActivity) != 0) {
            showProgressDialog(mActivity)
            // The language is sent as a query parameter; the request runs on the io scheduler and
            // results are observed on the main thread because both callbacks touch views. The
            // Disposable is kept so onDestroyView can cancel it.
            disposable = Global.getApiService().getAllExhibitions(
                "all-exhibition?lang=" + Global.getLanguage(mActivity)
            ).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(
                    { result ->
                        hideProgressDialog()
                        // Only status 1 counts as success; status 1 with null data just hides
                        // progress, and any other status shows the server message, or empty text
                        // if it is null.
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
                    }, { e ->
                        println("ERROR - Sale Ws :   " + e.localizedMessage)
                        // Progress is hidden first so a failed refresh does not leave the spinner
                        // or dialog up.
                        hideProgressDialog()
                        Global.showSnackBar(
                            mActivity,
                            mActivity.resources.getString(R.string.error),
                            requireView().findViewById(R.id.swipeRefreshLayout)
                        )
                    }
                )
        } else {
            // With no connection no request is made and no message is shown; this still stops a
            // refresh spinner the user triggered.
            hideProgressDialog()
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun setData(result: ExhibitionResponseModel) {
        val data = result.data
        // A null or empty list hides the grid but leaves the old items in arrListExhibition, so a
        // refresh that returns an empty array makes the grid GONE and keeps the earlier entries.
        if (!data.isNullOrEmpty()) {
            requireView().findViewById<RecyclerView>(R.id.rvExhibition).visibility = View.VISIBLE
            arrListExhibition.clear()
            arrListExhibition.addAll(data)
            exhibitionAdapter.notifyDataSetChanged()
        } else {
            requireView().findViewById<RecyclerView>(R.id.rvExhibition).visibility = View.GONE
        }
    }

    @SuppressLint("InflateParams")
    private fun showProgressDialog(activity: Activity?) {
        // A dialog is built only for non-refresh loads when none exists, so a second fetch while
        // one is showing adds nothing.
        if (!isFromRefresh) {
            if (progressDialog == null) {
                val view: View =
                    activity!!.layoutInflater.inflate(R.layout.dialog_loading_bottom_bar, null)
                progressDialog = Dialog(activity, R.style.MyTheme)
                progressDialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
                progressDialog?.setContentView(view)
                progressDialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                if (progressDialog != null && !progressDialog?.isShowing!!) {
                    progressDialog?.show()
                    // The dialog cannot be cancelled by the user, so only hideProgressDialog or
                    // onDestroyView removes it.
                    progressDialog?.setCancelable(false)
                    progressDialog?.setCanceledOnTouchOutside(false)
                }
            }
        }
    }

    private fun hideProgressDialog() {
        // The spinner is cleared only when it is actually refreshing and this fragment started the
        // refresh.
        if (requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout) != null && requireView().findViewById<SwipeRefreshLayout>(
                R.id.swipeRefreshLayout
            ).isRefreshing && isFromRefresh
        ) {
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing =
                false
            isFromRefresh = false
        }
        if (progressDialog != null && progressDialog!!.isShowing) {
            progressDialog!!.dismiss()
            // Clearing the reference lets the next showProgressDialog build a fresh dialog, since
            // it only builds one when this is null.
            progressDialog = null
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Disposing stops a pending request from delivering into callbacks that call requireView,
        // which throws once the view is gone.
        disposable?.dispose()
        isFromRefresh = false
        progressDialog?.dismiss()
        progressDialog = null
    }

    override fun onDestroy() {
        super.onDestroy()
        if (disposable != null && !disposable!!.isDisposed) disposable!!.dispose()
    }

    private fun setFonts() {

    }

    /**
     * The type argument is not used; the clicked item's own type field chooses the destination.
     */
    override fun onItemClick(type: String, position: Int) {
        val name = arrListExhibition[position]?.name ?: ""
        val typeId = arrListExhibition[position]?.typeId ?: ""
        val navbarPatternImage = arrListExhibition[position]?.navbarPatternImage ?: ""
        val type1 = arrListExhibition[position]?.type ?: ""
        val backgroundPatternImage = arrListExhibition[position]?.backgroundPatternImage ?: ""

        // Item types other than those listed below do nothing on click.
        when (type1) {
            "P" -> { //Product
                mActivity.loadProductDetailsFragment(typeId, name, 32, false)
            }
            "S" -> {
                // "S" passes typeId as the seventh argument, with every other slot empty except
                // the name and the two pattern images.
                mActivity.loadExhibitionProductFragment(
                    "",
                    name,
                    "",
                    "",
                    "",
                    "",
                    typeId, "", "", "",
                    navbarPatternImage, backgroundPatternImage
                )
            }
            "FP" -> {
                // "FP" sends no id, only "1" in the third slot.
                mActivity.loadExhibitionProductFragment(
                    "",
                    name,
                    "1", "", "", "", "", "", "", "",
                    navbarPatternImage, backgroundPatternImage
                )
            }
            "SL" -> {
                // "SL" sends no id, only "1" in the tenth slot.
                mActivity.loadExhibitionProductFragment(
                    "",
                    name,
                    "", "", "", "", "", "", "", "1",
                    navbarPatternImage, backgroundPatternImage
                )
            }
            "T" -> {
                // "T" passes typeId as the ninth argument.
                mActivity.loadExhibitionProductFragment(
                    "",
                    name,
                    "", "", "", "",
                    "", "", typeId, "",
                    navbarPatternImage, backgroundPatternImage
                )
            }
            "C" -> { //category
                // Categories pass typeId first and "categories" as the eighth argument.
                mActivity.loadExhibitionProductFragment(
                    typeId,
                    name,
                    "", "", "", "", "", "categories", "", "",
                    navbarPatternImage, backgroundPatternImage
                )
            }
            "B" -> { //brand
                // Brands pass typeId as the fifth argument and "brands" as the eighth.
                mActivity.loadExhibitionProductFragment(
                    "",
                    name,
                    "", "", typeId, "", "", "brands", "", "",
                    navbarPatternImage, backgroundPatternImage
                )
            }
        }
    }
}

/*
 * Shows the participants of one big list, fetched from the API, in a RecyclerView, and shows an
 * empty-state panel when there are none. onCreate sets up the toolbar, reads bigListId and type
 * from the intent, binds the adapter to arrListItems and starts the fetch. The activity is handed
 * to the adapter as its BigListingInterface, and a "removeUser" action leads, through a
 * confirmation alert, to a removal request whose response refills the same list. Both requests run
 * on the io scheduler, deliver on the main thread and keep a non-cancelable loading dialog up
 * while pending. Neither request is sent when no connection is reported.
 */
package com.lanrevan.myathath.big_lists.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.lanrevan.myathath.R
import com.lanrevan.myathath.big_lists.adapter.BigListMemberAdapter
import com.lanrevan.myathath.big_lists.interfaces.BigListingInterface
import com.lanrevan.myathath.big_lists.model.BigListMemberModel
import com.lanrevan.myathath.big_lists.model.BigListMemberResponse
import com.lanrevan.myathath.helper.AlertDialogInterface
import com.lanrevan.myathath.helper.BaseActivity
import com.lanrevan.myathath.helper.Global
import com.lanrevan.myathath.helper.NetworkUtil
import com.lanrevan.myathath.list_details.model.RemoveItemRequestModel

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class BigListMembersActivity : BaseActivity(), BigListingInterface {

    /**
     * Must hold a numeric id by the time removeUser runs, because toInt there throws on any other
     * text.
     */
    private var strBigListId = ""
    /**
     * Keeps 1 only when the intent lacks "type"; getInt yields 0 if the extra exists but is not an
     * Int.
     */
    private var type: Int? = 1
    /**
     * This same instance is given to the adapter, so setData changes it in place with clear and
     * addAll instead of reassigning it.
     */
    private var arrListItems: ArrayList<BigListMemberModel> = arrayListOf()
    private lateinit var adapter: BigListMemberAdapter
    /**
     * Holds the latest subscription only, which onDestroy disposes.
     */
    private var disposable: Disposable? = null

    private var progressDialog: Dialog? = null

    /**
     * Stays false in this class, so showProgressDialog always builds and shows the loading dialog.
     */
    private var isFromRefresh: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_biglist_members)
        initializeToolbar()
        // This starts the fetch, but results are delivered through the main looper only after
        // onCreate returns, so the fonts and listeners set below are in place by then.
        initializeFields()
        setFonts()
        onClickListeners()
    }

    private fun initializeToolbar() {
        val imgBack = findViewById<LinearLayout>(R.id.linBackArrow)
        imgBack.visibility = View.VISIBLE

        val tvToolbarHeader = findViewById<TextView>(R.id.txtToolbarHeader)
        tvToolbarHeader.visibility = View.VISIBLE
        tvToolbarHeader.text = getString(R.string.member_list)

        val ivShare = findViewById<ImageView>(R.id.ivShare)
        ivShare.visibility = View.GONE

        // For non-English languages the back arrow is turned 180 degrees to point the other way.
        if (!Global.isEnglishLanguage(this)) {
            val ivToolbarBack = findViewById<ImageView>(R.id.ivArrow)
            ivToolbarBack.rotation = 180f
        }
    }

    private fun initializeFields() {
        if (intent.hasExtra("bigListId")) {
            // If the extras hold no String under this key, toString on the null turns it into the
            // text "null".
            strBigListId = intent.extras?.getString("bigListId").toString()
        }
        if (intent.hasExtra("type")) {
            type = intent.extras?.getInt("type")
        }

        val layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        findViewById<RecyclerView>(R.id.rvMembers).layoutManager = layoutManager

        // The ?: 0 replaces a null type, which getInt can't produce, so in practice the adapter
        // receives 1 or the extra's value.
        adapter = BigListMemberAdapter(this, type ?: 0, arrListItems, this@BigListMembersActivity)
        findViewById<RecyclerView>(R.id.rvMembers).adapter = adapter
        // Only fills in the empty-state texts; setData decides whether that panel is visible.
        emptyPageData()

        getBigListMembers()
    }


    private fun emptyPageData() {
        findViewById<TextView>(R.id.txtGotoButton).text = getString(R.string.go_back)
        findViewById<TextView>(R.id.txtNoDataTitle).text = getString(R.string.empty_member_list_title)
        findViewById<TextView>(R.id.txtNoDataSubtitle).text = getString(R.string.empty_member_list_subtitle)
    }

    private fun setFonts() {
        findViewById<TextView>(R.id.txtToolbarHeader).typeface = Global.fontNavBar
        findViewById<TextView>(R.id.txtGotoButton).typeface = Global.fontButton
        findViewById<TextView>(R.id.txtNoDataTitle).typeface = Global.fontSemiBold
        findViewById<TextView>(R.id.txtNoDataSubtitle).typeface = Global.fontRegular
    }

    private fun onClickListeners() {
        findViewById<LinearLayout>(R.id.linBackArrow).setOnClickListener { onBackPressed() }
        findViewById<TextView>(R.id.txtGotoButton).setOnClickListener { onBackPressed() }
    }

    /****************************** APIs Implementation ******************************/

    private fun getBigListMembers() {
        // 0 means no network connection
        if (NetworkUtil.getConnectivityStatus(this) != 0) {
            // Both the success and the error handler dismiss this dialog before anything else.
            showProgressDialog(this)

            disposable = Global.getApiService().getBigListParticipants(
                "get-big-list-participants?lang=${Global.getLanguage(this)}&bigListId=$strBigListId${Global.getCountryCurrencyForUrl(this)}&userId=${Global.getUserID(this)}"
            )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ result ->
                    hideProgressDialog()
                    // Status 1 counts as success; a null status or any other value shows the
                    // server message, or an empty snackbar if the message is null.
                    if (result != null) {
                        if (result.status != null && result.status == 1) {
                            setData(result)
                        } else {
                            Global.showSnackBar(this, result.message
                                ?: "", findViewById(R.id.linMainHolder))
                        }
                    } else Global.showSnackBar(this, resources.getString(R.string.error), findViewById(R.id.linMainHolder))
                },
                    { error ->
                        hideProgressDialog()
                        // On failure the list and the empty panel are both hidden, so only the
                        // snackbar reports the error.
                        findViewById<RecyclerView>(R.id.rvMembers).visibility = View.GONE
                        findViewById<LinearLayout>(R.id.linNoData).visibility = View.GONE
                        Global.showSnackBar(this, resources.getString(R.string.error), findViewById(R.id.linMainHolder))
                    }
                )
        }
    }

    private fun setData(result: BigListMemberResponse?) {
        // A null response, null data or an empty list shows the empty panel and leaves
        // arrListItems as it was. Otherwise the items are replaced, not appended: 5 rows shown and
        // a response of 3 gives clear, addAll(3) and notify, so 3 rows.
        if (result?.data != null && result.data.isNotEmpty()) {
            arrListItems.clear()
            findViewById<RecyclerView>(R.id.rvMembers).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.linNoData).visibility = View.GONE
            arrListItems.addAll(result.data)
            adapter?.notifyDataSetChanged()
        } else {
            findViewById<RecyclerView>(R.id.rvMembers).visibility = View.GONE
            findViewById<LinearLayout>(R.id.linNoData).visibility = View.VISIBLE
        }
    }

    /**
     * The parameter type shadows the field of the same name; only "removeUser" is handled and any
     * other value is ignored.
     */
    override fun onItemClick(type: String, position: Int) {
        if (type == "removeUser") {
            // The member is taken before the alert opens, so the id that gets removed is the one
            // at this position when the user tapped it.
            val data: BigListMemberModel = arrListItems[position]
            Global.showAlert(
                this,
                getString(R.string.remove),
                getString(R.string.remove_big_list_participant_msg),
                getString(R.string.yes),
                getString(R.string.no),
                object : AlertDialogInterface {
                    override fun onClick() {
                        // removeUser runs from the callback given to showAlert, not straight from
                        // the tap.
                        removeUser(data.id)
                    }
                }
            )
        }
    }

    /**
     * A null id is sent as the text "null", since Kotlin's toString on a null Int gives that.
     */
    private fun removeUser(integer: Int?) {
        if (NetworkUtil.getConnectivityStatus(this) != 0) {
            showProgressDialog(this)

            // The list id is parsed here, so a non-numeric strBigListId throws before any request
            // goes out and the loading dialog stays open.
            val bigListParticipantsRemoveModel = RemoveItemRequestModel(integer.toString(), strBigListId.toInt(), 1)

            disposable = Global.getApiService().deleteBigListParticipant(
                "remove-big-list-participant?lang=${Global.getLanguage(this)}${Global.getCountryCurrencyForUrl(this)}",
                bigListParticipantsRemoveModel
            ).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ result ->
                    if (result != null) {
                        // Unlike getBigListMembers, each branch dismisses the dialog itself, so
                        // any new branch must do the same.
                        hideProgressDialog()
                        if (result.status != null && result.status == 1) {
                            // The removal response goes through setData, so the list is rebuilt
                            // from the response. A status other than 1 closes the dialog and
                            // shows the server message.
                            setData(result)
                        } else {
                            Global.showSnackBar(this, result.message
                                ?: "", findViewById(R.id.linMainHolder))
                        }
                    } else {
                        hideProgressDialog()
                        Global.showSnackBar(this, resources.getString(R.string.error), findViewById(R.id.linMainHolder))
                    }
                },
                    { error ->
                        println("ERROR - Add to cart Ws :   ${error.localizedMessage}")
                        // Only the error's message is printed; the list is left as it was.
                        hideProgressDialog()
                        Global.showSnackBar(this, resources.getString(R.string.error), findViewById(R.id.linMainHolder))
                    }
                )
        }
    }

    @SuppressLint("InflateParams")
    private fun showProgressDialog(activity: Activity) {
        if (!isFromRefresh) {
            val view = activity.layoutInflater.inflate(R.layout.dialog_loading, null)
            progressDialog = Dialog(activity, R.style.MyTheme)
            progressDialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
            progressDialog?.setContentView(view)
            progressDialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            if (progressDialog != null && !progressDialog!!.isShowing) {
                progressDialog?.show()
                // Cancel is turned off right after show, so the user can't close the dialog until
                // hideProgressDialog runs.
                progressDialog?.setCancelable(false)
                progressDialog?.setCanceledOnTouchOutside(false)
            }
        }
    }

    private fun hideProgressDialog() {
        // Does nothing when no dialog exists or it is already hidden, so the extra call from
        // onDestroy has no effect after a finished request.
        if (progressDialog != null && progressDialog!!.isShowing) {
            progressDialog!!.dismiss()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposing stops a pending request from calling back into views of the destroyed
        // activity.
        if (disposable != null && !disposable!!.isDisposed) disposable!!.dispose()
        // A dialog still showing after its activity is destroyed would leak its window.
        hideProgressDialog()
    }
}

package com.lanrevan.myathath.product_details.fragment

import android.app.AlertDialog
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.lanrevan.myathath.R
import com.lanrevan.myathath.big_lists.interfaces.BigListingInterface
import com.lanrevan.myathath.helper.Global
import com.lanrevan.myathath.helper.NetworkUtil
import com.lanrevan.myathath.home.activity.HomeActivity
import com.lanrevan.myathath.mylist.model.CreateListRequestModel
import com.lanrevan.myathath.mylist.model.MyListDataModel
import com.lanrevan.myathath.product_details.adapter.DetailsBigListingAdapter
import com.lanrevan.myathath.product_details.interfaces.AttributeInterface
import com.lanrevan.myathath.product_details.interfaces.CreateBigListInterface
import com.lanrevan.myathath.product_details.model.AddToBigListRequestModel
import com.lanrevan.myathath.shops.interfaces.ShopInterface
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.Locale

/**
 * Shows product details and a dialog for adding the product to one of the user's lists, or for
 * creating a new list.
 */
class ProductDetailsFragment : Fragment(), AttributeInterface, ShopInterface {

    // region Variables
    internal var strProductID: String? = null
    private var strEntityID: String? = null

    private lateinit var mActivity: HomeActivity

    private lateinit var relDialogMain: RelativeLayout

    internal lateinit var bigListingAdapter: DetailsBigListingAdapter

    internal val arrListBigList = ArrayList<MyListDataModel>()

    private var disposable: Disposable? = null
    // endregion

    // region Big List Dialog
    private fun showBigListDialog() {
        // With no parent, the root's layout params are dropped. The window size is set explicitly
        // further down.
        val view = LayoutInflater.from(mActivity).inflate(R.layout.layout_add_to_big_list, null)

        val builder = AlertDialog.Builder(mActivity).setView(view)
        val dialog = builder.show()

        dialog.setCancelable(true)
        // Back still closes the dialog, but a touch outside does not.
        dialog.setCanceledOnTouchOutside(false)
        dialog.show()

        view.findViewById<TextView>(R.id.txtAddToBigListTitle).typeface = Global.fontBold
        view.findViewById<TextInputEditText>(R.id.edtNameYourList).typeface = Global.fontRegular
        view.findViewById<TextView>(R.id.txtNoDataTitle).typeface = Global.fontSemiBold
        view.findViewById<TextView>(R.id.txtNoDataSubtitle).typeface = Global.fontRegular
        view.findViewById<TextInputLayout>(R.id.ilNameYourList).typeface = Global.fontRegular
        view.findViewById<TextView>(R.id.txtCreate).typeface = Global.fontButton
        view.findViewById<TextView>(R.id.txtAddToBigListNote).typeface = Global.fontRegular

        relDialogMain = view.findViewById(R.id.relDialogMain)

        view.findViewById<TextView>(R.id.txtNoDataTitle).text = getString(R.string.empty_my_list_title)
        view.findViewById<TextView>(R.id.txtNoDataSubtitle).text = getString(R.string.empty_my_list_subtitle)
        view.findViewById<TextView>(R.id.txtGotoButton).visibility = View.GONE

        view.findViewById<ImageView>(R.id.imgNoData).visibility = View.GONE


        // Responsible to display all list
        val rvLayoutManager = LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false)
        view.findViewById<RecyclerView>(R.id.rvBigList).layoutManager = rvLayoutManager

        bigListingAdapter =
            DetailsBigListingAdapter(
                mActivity,
                arrListBigList,
                object : BigListingInterface {
                    override fun onItemClick(type: String, position: Int) {
                        // The adapter was given this same list, so its positions index it
                        // directly.
                        val dataModel = arrListBigList[position]
                        addToBigList(dataModel, dialog)
                    }
                }
            )

        view.findViewById<RecyclerView>(R.id.rvBigList).adapter = bigListingAdapter

        // The empty state is chosen once when the dialog opens. After that, only a successful
        // create switches to the list.
        if (arrListBigList.isNotEmpty()) {
            view.findViewById<RecyclerView>(R.id.rvBigList).visibility = View.VISIBLE
            view.findViewById<LinearLayout>(R.id.linNoData).visibility = View.GONE
        } else {
            view.findViewById<RecyclerView>(R.id.rvBigList).visibility = View.GONE
            view.findViewById<LinearLayout>(R.id.linNoData).visibility = View.VISIBLE
        }

        // The dialog fills the screen with a transparent window background, so only the inflated
        // layout's own background is visible.
        dialog.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        dialog.window!!.setBackgroundDrawable(ContextCompat.getDrawable(mActivity, R.color.fully_transparent))

        // Creates a new list from the entered name and shows it in the dialog
        view.findViewById<TextView>(R.id.txtCreate).setOnClickListener {
            // The name is trimmed, so a name of only spaces never triggers a request.
            val strName = view.findViewById<TextInputEditText>(R.id.edtNameYourList).text.toString().trim()
            if (strName.isNotEmpty()) {
                createYourList(strName, object : CreateBigListInterface {
                    // The response carries the user's full set of lists. It replaces the local
                    // list rather than being appended, which is why the whole adapter is
                    // refreshed.
                    override fun onCreated(type: String, data: ArrayList<MyListDataModel>) {
                        view.findViewById<TextInputEditText>(R.id.edtNameYourList).setText("")
                        arrListBigList.clear()
                        arrListBigList.addAll(data)
                        bigListingAdapter.notifyDataSetChanged()
                        view.findViewById<RecyclerView>(R.id.rvBigList).visibility = View.VISIBLE
                        view.findViewById<LinearLayout>(R.id.linNoData).visibility = View.GONE
                    }
                })
            }
        }

        view.findViewById<ImageView>(R.id.imgClose).setOnClickListener { dialog.dismiss() }

        view.findViewById<TextInputEditText>(R.id.edtNameYourList).onFocusChangeListener = object : View.OnFocusChangeListener {
            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                // The hint is uppercase while focused or holding text. It returns to normal case
                // only when empty and unfocused. The divider color follows focus alone.
                if (!hasFocus) {
                    // FocusOut
                    val strText = view.findViewById<TextInputEditText>(R.id.edtNameYourList).text

                    if (strText != null && strText.isNotEmpty()) {
                        view.findViewById<TextInputLayout>(R.id.ilNameYourList).hint = resources.getString(R.string.name_your_list).uppercase(Locale.getDefault())
                    } else {
                        view.findViewById<TextInputLayout>(R.id.ilNameYourList).hint = resources.getString(R.string.name_your_list)
                    }

                    view.findViewById<View>(R.id.viewDivLineNameYourList).setBackgroundColor(ContextCompat.getColor(mActivity, R.color.edit_text_unselected_line))
                } else {
                    view.findViewById<TextInputLayout>(R.id.ilNameYourList).hint = resources.getString(R.string.name_your_list).uppercase(Locale.getDefault())

                    view.findViewById<View>(R.id.viewDivLineNameYourList).setBackgroundColor(ContextCompat.getColor(mActivity, R.color.edit_text_selected_line))
                }
            }
        }
    }
    // endregion

    // region API Call - Create List
    internal fun createYourList(litsName: String, createBigListInterface: CreateBigListInterface) {
        // With no connectivity (status 0) the request is skipped and nothing is shown to the user.
        if (NetworkUtil.getConnectivityStatus(mActivity) != 0) {
            showProgressDialog(mActivity)

            val req = CreateListRequestModel(litsName, litsName, Global.getUserID(mActivity))

            // Each request replaces the reference held in disposable, so only the latest one is
            // kept.
            disposable = Global.apiService.createList("create-big-list?lang=${Global.getLanguage(mActivity)}", req)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { res ->
                        hideProgressDialog()
                        if (res != null) {

                            // Only a status of exactly 1 counts as success. A null status takes
                            // the failure path and shows the server message.
                            if (res.status != null && res.status == 1) {
                                // Success
                                if (!res.data.isNullOrEmpty()) {
                                    createBigListInterface.onCreated("", res.data!!)
                                }
                            } else {
                                // Snack bars for list creation anchor to relDialogMain, so they
                                // show over the dialog. relDialogMain is set only in
                                // showBigListDialog, so createYourList must not run before the
                                // dialog has been opened.
                                Global.showSnackBar(mActivity, res.message ?: "", relDialogMain)
                            }
                        } else {
                            Global.showSnackBar(mActivity, resources.getString(R.string.error), relDialogMain)
                        }
                    },
                    { err ->
                        println("Error:${err.localizedMessage}")
                        hideProgressDialog()
                        Global.showSnackBar(mActivity, resources.getString(R.string.error), relDialogMain)
                    }
                )
        }
    }
    // endregion

    // region API Call - Add To Big List
    internal fun addToBigList(myListDataModel: MyListDataModel, dialog: AlertDialog) {
        if (NetworkUtil.getConnectivityStatus(mActivity) != 0) {
            showProgressDialog(mActivity)

            val req = AddToBigListRequestModel(
                myListDataModel.id ?: 0,
                Global.stringToInt(if (strEntityID.isNullOrEmpty()) strProductID else strEntityID),
                Global.getUserID(mActivity)
            )

            disposable = Global.apiService.addToBigList("add-to-big-list?lang=${Global.getLanguage(mActivity)}", req)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    {
                        hideProgressDialog()
                        if (it != null) {
                            // The dialog closes on any non-null response, success or not. So the
                            // message goes to the fragment's own holder view, and the fragment
                            // view must still exist here.
                            dialog.dismiss()
                            if (it.status != null && it.status == 1) {
                                // Success
                                Global.showSnackBar(mActivity, it.message ?: "", view!!.findViewById(R.id.relMainHolder))
                            } else {
                                Global.showSnackBar(mActivity, it.message ?: "", view!!.findViewById(R.id.relMainHolder))
                            }
                        } else {
                            Global.showSnackBar(mActivity, resources.getString(R.string.error), view!!.findViewById(R.id.relMainHolder))
                        }
                    },
                    {
                        hideProgressDialog()
                        dialog.dismiss()
                        Global.showSnackBar(mActivity, resources.getString(R.string.error), view!!.findViewById(R.id.relMainHolder))
                    }
                )
        }
    }
    // endregion

}

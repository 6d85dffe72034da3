/*
 * Shows a form for asking to become a seller, hosted inside HomeActivity, and sends it to the
 * server. Once the view exists, onViewCreated caches the host activity, applies fonts, wires focus
 * and click listeners, then fetches the category list that feeds a bottom-sheet wheel picker. The
 * chosen category is kept in categoryModel and read again when the request is built, after
 * validate passes. Both network calls share one progressDialog and one disposable field, and
 * onDestroy hides the dialog and disposes the last subscription.
 */
package com.lanrevan.myathath.become_seller.fragment

import android.app.Activity
import android.app.Dialog
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.lanrevan.myathath.R
import com.lanrevan.myathath.become_seller.model.BecomeSellerRequestModel
import com.lanrevan.myathath.helper.Global
import com.lanrevan.myathath.helper.NetworkUtil
import com.lanrevan.myathath.helper.WheelView
import com.lanrevan.myathath.home.activity.HomeActivity
import com.lanrevan.myathath.shops.model.CategoriesDataItemModel
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_become_seller.*
import java.util.Locale

/**
 * Views such as edtFullName are synthetic references into the inflated layout, so they can only be
 * touched after onCreateView has returned a view.
 */
class JoinMyAthathFragment : Fragment() {
    /**
     * Filled by initializeFields; any use before onViewCreated would throw because the lateinit is
     * not yet set.
     */
    private lateinit var mActivity: HomeActivity
    /**
     * Replaced by the categories response; until then it is empty, which keeps the picker from
     * opening.
     */
    private var arrListCategory = ArrayList<CategoriesDataItemModel>()
    /**
     * The category picked in the wheel, or null when none has been picked; becomeSeller reads only
     * its name.
     */
    private var categoryModel: CategoriesDataItemModel? = null
    /**
     * Holds only the most recent subscription; each network call overwrites it.
     */
    private var disposable: Disposable? = null
    /**
     * Built lazily by showProgressDialog and set back to null by hideProgressDialog, so a non-null
     * value means a dialog was created and not yet dismissed.
     */
    private var progressDialog: Dialog? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.activity_become_seller, container, false)

    /**
     * The order matters: mActivity must be set before the listeners and getCategories use it.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initializeFields()
        setFonts()
        onClickListeners()
        getCategories()
    }

    private fun setFonts() {
        txtNote.typeface = Global.getFontRegular()
        ilFullName.typeface = Global.getFontRegular()
        edtFullName.typeface = Global.getFontRegular()

        ilContactNumber.typeface = Global.getFontRegular()
        edtContactNumber.typeface = Global.getFontRegular()

        ilCategory.typeface = Global.getFontRegular()
        edtCategory.typeface = Global.getFontRegular()

        ilEmailAddress.typeface = Global.getFontRegular()
        edtEmailAddress.typeface = Global.getFontRegular()

        ilComment.typeface = Global.getFontRegular()
        edtComment.typeface = Global.getFontRegular()

        txtSubmit.typeface = Global.getFontButton()
    }

    private fun initializeFields() {
        // The as cast throws ClassCastException if this fragment is attached to any other
        // activity.
        mActivity = activity as HomeActivity
    }

    private fun onClickListeners() {
        //edit text focus
        edtFullName.onFocusChangeListener =
            object : View.OnFocusChangeListener {
                // On focus gain the hint becomes uppercase and the divider takes the selected
                // color; on focus loss the uppercase hint stays only when the field holds text.
                // For example, leaving an empty field restores the resource string unchanged,
                // while leaving "Sam" keeps it uppercased.
                override fun onFocusChange(view: View?, hasFocus: Boolean) {
                    if (!hasFocus) {
                        if (!edtFullName.text.isNullOrEmpty())
                            ilFullName.hint = resources.getString(R.string.full_name_hint_star).uppercase(Locale.getDefault())
                        else
                            ilFullName.hint = resources.getString(R.string.full_name_hint_star)
                        viewDivLineFullName.setBackgroundColor(resources.getColor(R.color.edit_text_unselected_line))
                    } else {
                        ilFullName.hint = resources.getString(R.string.full_name_hint_star).uppercase(Locale.getDefault())
                        viewDivLineFullName.setBackgroundColor(resources.getColor(R.color.edit_text_selected_line))
                    }
                }
            }

        edtEmailAddress.onFocusChangeListener =
            object : View.OnFocusChangeListener {
                // Same hint and divider rule as the full name field, applied to the email field.
                override fun onFocusChange(view: View?, hasFocus: Boolean) {
                    if (!hasFocus) {
                        if (!edtEmailAddress.text.isNullOrEmpty())
                            ilEmailAddress.hint = resources.getString(R.string.email_address_hint_star).uppercase(Locale.getDefault())
                        else
                            ilEmailAddress.hint = resources.getString(R.string.email_address_hint_star)
                        viewDivLineEmailAddress.setBackgroundColor(resources.getColor(R.color.edit_text_unselected_line))
                    } else {
                        ilEmailAddress.hint = resources.getString(R.string.email_address_hint_star).uppercase(Locale.getDefault())
                        viewDivLineEmailAddress.setBackgroundColor(resources.getColor(R.color.edit_text_selected_line))
                    }
                }
            }

        edtContactNumber.onFocusChangeListener =
            object : View.OnFocusChangeListener {
                // Same hint and divider rule, applied to the contact number field.
                override fun onFocusChange(view: View?, hasFocus: Boolean) {
                    if (!hasFocus) {
                        if (!edtContactNumber.text.isNullOrEmpty())
                            ilContactNumber.hint = resources.getString(R.string.contact_number_hint_star).uppercase(Locale.getDefault())
                        else
                            ilContactNumber.hint = resources.getString(R.string.contact_number_hint_star)
                        viewDivLineContactNumber.setBackgroundColor(resources.getColor(R.color.edit_text_unselected_line))
                    } else {
                        ilContactNumber.hint = resources.getString(R.string.contact_number_hint_star).uppercase(Locale.getDefault())
                        viewDivLineContactNumber.setBackgroundColor(resources.getColor(R.color.edit_text_selected_line))
                    }
                }
            }

        edtComment.onFocusChangeListener =
            object : View.OnFocusChangeListener {
                // Same rule, applied to the comment field, whose hint string has no star resource.
                override fun onFocusChange(view: View?, hasFocus: Boolean) {
                    if (!hasFocus) {
                        if (!edtComment.text.isNullOrEmpty())
                            ilComment.hint = resources.getString(R.string.comment).uppercase(Locale.getDefault())
                        else
                            ilComment.hint = resources.getString(R.string.comment)
                        viewDivLineComment.setBackgroundColor(resources.getColor(R.color.edit_text_unselected_line))
                    } else {
                        ilComment.hint = resources.getString(R.string.comment).uppercase(Locale.getDefault())
                        viewDivLineComment.setBackgroundColor(resources.getColor(R.color.edit_text_selected_line))
                    }
                }
            }


        edtCategory.onFocusChangeListener =
            object : View.OnFocusChangeListener {
                // Same rule for the category field; its text is normally set by the picker, not
                // typed.
                override fun onFocusChange(view: View?, hasFocus: Boolean) {
                    if (!hasFocus) {
                        if (!edtCategory.text.isNullOrEmpty())
                            ilCategory.hint = resources.getString(R.string.categories_hint_star).uppercase(Locale.getDefault())
                        else
                            ilCategory.hint = resources.getString(R.string.categories_hint_star)
                        viewDivLineCategory.setBackgroundColor(resources.getColor(R.color.edit_text_unselected_line))
                    } else {
                        ilCategory.hint = resources.getString(R.string.categories_hint_star).uppercase(Locale.getDefault())
                        viewDivLineCategory.setBackgroundColor(resources.getColor(R.color.edit_text_selected_line))
                    }
                }
            }

        // The picker opens from viewCategory taps, not from the category text field itself.
        viewCategory.setOnClickListener {
            showCategoryPicker()
        }

        txtSubmit.setOnClickListener {
            validate()
        }
    }

    /*
   * get data from server for categories list.
   * */
    private fun getCategories() {
        //check for internet
        if (NetworkUtil.getConnectivityStatus(mActivity) != 0) {
            showProgressDialog(mActivity)
            val apiService = Global.getApiService()
            // The language from Global is sent as a query parameter so the server can return names
            // in that language.
            disposable = apiService.categoriesApi("get-categories?lang=" + Global.getLanguage(mActivity))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    /* [Api response] */
                    hideProgressDialog()
                    // Status 1 means success; any other status shows the server's message, or an
                    // empty one when it is null.
                    if (it != null) {
                        if (it.status == 1) {
                            /*[Success]*/
                            scrollView.visibility = View.VISIBLE
                            // The cast assumes the parsed list is an ArrayList; this list is what
                            // the picker indexes into later.
                            arrListCategory = it.data as ArrayList<CategoriesDataItemModel>
                        } else {
                            /*[Failure]*/
                            Global.showSnackBar(
                                mActivity,
                                it.message ?: "",
                                relMainHolder
                            )
                        }
                    } else {
                        /*[Error]*/
                        Global.showSnackBar(
                            mActivity,
                            mActivity.resources.getString(R.string.error),
                            relMainHolder
                        )
                    }
                }, { e ->
                    hideProgressDialog()
                    /*[Error]*/
                    Global.showSnackBar(
                        mActivity,
                        mActivity.resources.getString(R.string.error),
                        relMainHolder
                    )
                })
        }
    }

    /*
    * show bottom dailog.
    * */
    private fun showCategoryPicker() {
        //inflate view
        val view: View = layoutInflater.inflate(R.layout.layout_bottom_dialog_attribute, null)
        //open bottom sheet dialog
        val bottomSheerDialog = BottomSheetDialog(mActivity)
        // Cancel on outside touch and cancelable are both turned off, so only the Done and Cancel
        // buttons close the sheet.
        bottomSheerDialog.setContentView(view)
        bottomSheerDialog.setCanceledOnTouchOutside(false)
        bottomSheerDialog.setCancelable(false)

        //find view.
        val wheelView: WheelView = view.findViewById(R.id.wheelView)
        val txtDone: TextView = view.findViewById(R.id.txtDone)
        val txtCancel: TextView = view.findViewById(R.id.txtCancel)
        //typeface
        txtDone.typeface = Global.getFontMedium()
        txtCancel.typeface = Global.getFontMedium()

        //categories items string list
        val arrList = ArrayList<String>()
        // A null name becomes an empty string instead of being skipped, so position i in the wheel
        // always matches position i in arrListCategory.
        for (item in arrListCategory) {
            val catItem = item.name ?: ""
            arrList.add(catItem)
        }

        // With no categories loaded the sheet is never shown, so a tap before getCategories
        // succeeds does nothing.
        if (arrList.isNotEmpty()) {
            wheelView.setItems(arrList)
            //cancel button
            txtCancel.setOnClickListener {
                bottomSheerDialog.dismiss()
            }
            //submit button
            txtDone.setOnClickListener {
                bottomSheerDialog.dismiss()
                // The wheel index maps straight back to the model list; for example, index 2 picks
                // the third category returned by the server.
                categoryModel = arrListCategory[wheelView.seletedIndex]
                edtCategory.setText(categoryModel?.name)
                //adjust label
                if (!edtCategory.text.isNullOrEmpty()) ilCategory.hint = resources.getString(R.string.categories_hint_star).uppercase(Locale.getDefault())
            }
            //show dialog
            bottomSheerDialog.show()
        }
    }

    //validate fields.
    private fun validate() {
        // Checks run in a fixed order and stop at the first failure, so only one message shows at
        // a time. With an empty name and a bad email, only the name message appears. The comment
        // field is never checked.
        if (edtFullName.text.toString().isEmpty()) {
            //[e]
            Global.showSnackBar(mActivity, getString(R.string.plz_enter_full_name), relMainHolder)
        } else if (edtContactNumber.text.toString().isEmpty()) {
            //[e]
            Global.showSnackBar(mActivity, getString(R.string.plz_enter_contact_number), relMainHolder)
        } else if (edtCategory.text.toString().isEmpty()) {
            //[e]
            Global.showSnackBar(mActivity, getString(R.string.plz_select_category), relMainHolder)
        } else if (edtEmailAddress.text.toString().isEmpty()) {
            //[e]
            Global.showSnackBar(mActivity, getString(R.string.plz_enter_email), relMainHolder)
        } else if (!Global.isValidEmail(edtEmailAddress.text.toString())) {
            //[e]
            Global.showSnackBar(mActivity, getString(R.string.plz_enter_valid_email), relMainHolder)
        } else {
            //[s]
            becomeSeller()
        }
    }

    /*
    * submit the seller request to the server.
    * */
    private fun becomeSeller() {
        //check for internet
        if (NetworkUtil.getConnectivityStatus(mActivity) != 0) {
            showProgressDialog(mActivity)
            // Arguments are positional in the constructor's order; the category comes from
            // categoryModel rather than the text field, and becomes an empty string if nothing was
            // picked.
            val request =
                BecomeSellerRequestModel(
                    categoryModel?.name ?: "",
                    edtEmailAddress.text.toString(),
                    edtComment.text.toString(),
                    edtContactNumber.text.toString(),
                    edtFullName.text.toString(),
                    "A"
                )

            val apiService = Global.getApiService()
            // Assigning here replaces the categories subscription held in the same field.
            disposable = apiService.becomeSeller(
                "seller-request?lang=" + Global.getLanguage(mActivity),
                request
            )
                .subscribeOn(
                    Schedulers.io()
                )
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    /* [Api response] */
                    hideProgressDialog()
                    if (it != null) {
                        // On success every field is cleared and the home tab is opened. setText
                        // does not fire the focus listeners, so the hints keep whatever case they
                        // had.
                        if (it.status == 1) {
                            /*[Success]*/
                            Global.showSnackBar(
                                mActivity,
                                getString(R.string.become_seller_success_msg),
                                relMainHolder
                            )
                            //empty all edit text.
                            edtFullName.setText("")
                            edtContactNumber.setText("")
                            edtCategory.setText("")
                            edtEmailAddress.setText("")
                            edtComment.setText("")

                            //open home
                            mActivity.clickHomeTab()
                        } else {
                            /*[Failure]*/
                            Global.showSnackBar(
                                mActivity,
                                it.message ?: "",
                                relMainHolder
                            )
                        }
                    } else {
                        /*[Error]*/
                        Global.showSnackBar(
                            mActivity,
                            mActivity.resources.getString(R.string.error),
                            relMainHolder
                        )
                    }
                }, { e ->
                    hideProgressDialog()
                    /*[Error]*/
                    Global.showSnackBar(
                        mActivity,
                        mActivity.resources.getString(R.string.error),
                        relMainHolder
                    )
                })
        }
    }

    //Progress Dialog While Webservice Call
    private fun showProgressDialog(activity: Activity) {
        //check for null
        if (progressDialog == null) {
            //get inflater
            val inflater = activity.layoutInflater
            val dialogView = inflater.inflate(R.layout.dialog_loading, null)
            // The dialog is created with the MyTheme style and no title bar.
            progressDialog = Dialog(activity, R.style.MyTheme)
            progressDialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
            progressDialog?.setContentView(dialogView)
            // A transparent window background lets only the inflated loading layout show.
            progressDialog?.window?.setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))
            //check for null
            if (progressDialog != null && !progressDialog!!.isShowing) {
                progressDialog!!.show()
                // Turning off cancelling stops the user from dismissing the loader while a request
                // is running, so only hideProgressDialog removes it.
                progressDialog!!.setCancelable(false)
                progressDialog!!.setCanceledOnTouchOutside(false)
            }
        }
    }

    //Hide Progress Dialog
    private fun hideProgressDialog() {
        // If the dialog exists but is not showing, it is left in place and progressDialog stays
        // non-null.
        if (progressDialog != null && progressDialog!!.isShowing) {
            progressDialog!!.dismiss()
            // Clearing the field lets the next showProgressDialog build and show a fresh dialog.
            progressDialog = null
        }
    }

    /**
     * Runs when the fragment is destroyed, so both steps tidy up any request that is still
     * running.
     */
    override fun onDestroy() {
        super.onDestroy()
        hideProgressDialog()
        // Disposing stops the subscribe callbacks, which would otherwise touch views and resources
        // of a fragment that is gone.
        if (disposable != null && !disposable!!.isDisposed) {
            disposable!!.dispose()
        }
    }

}

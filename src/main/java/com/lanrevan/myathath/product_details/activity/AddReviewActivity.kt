/*
 * Lets the user write a comment and pick a star rating for a product, then posts them as a review.
 * onCreate sets up the toolbar, fonts and click listeners. The send button checks the comment
 * before addReview builds the request from the user ID, the productID extra, the comment and the
 * rating. The request runs on an IO thread and its result is handled on the main thread.
 * progressDialog is shown before the request and hidden in both the success and error callbacks,
 * and disposable keeps the subscription so onDestroy can cancel it.
 */
package com.lanrevan.myathath.product_details.activity

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.view.Window

import com.lanrevan.myathath.R
import com.lanrevan.myathath.helper.BaseActivity
import com.lanrevan.myathath.helper.Global
import com.lanrevan.myathath.helper.NetworkUtil
import com.lanrevan.myathath.product_details.model.AddReviewRequestModel

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_add_review.*

class AddReviewActivity : BaseActivity() {

    // A new dialog is created on every send, so hideProgressDialog only ever dismisses the most
    // recent one.
    private var progressDialog: Dialog? = null
    // Holds only the latest review subscription; disposing it in onDestroy stops its callbacks
    // from touching views after the activity is gone.
    private var disposable: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_review)
        initializeToolbar()
        initializeFields()
        setFonts()
        onClickListeners()
    }
    private fun initializeToolbar() {
        txtToolbarHeader.text = resources.getString(R.string.add_review)
        txtToolbarHeader.visibility = View.VISIBLE
        Global.setBackArrowColor(this, ivArrow,linBackArrow)
    }
    private fun setFonts() {
        txtToolbarHeader.typeface = Global.fontNavBar
        txtFeedbackNote.typeface = Global.fontMedium
        txtOverAllRating.typeface = Global.fontRegular
        edtComment.typeface= Global.fontRegular
        txtSend.typeface = Global.fontButton

    }
    private fun initializeFields() {

    }

    private fun onClickListeners(){
        linBackArrow.setOnClickListener {
            onBackPressed()
        }
        // Recolors the line under the comment box to follow focus: the selected color while
        // focused, the unselected color otherwise.
        edtComment.onFocusChangeListener = View.OnFocusChangeListener { view, b ->
            if (!b) {
                viewDivLineComment.setBackgroundColor(resources.getColor(R.color.edit_text_unselected_line))
            } else {
                viewDivLineComment.setBackgroundColor(resources.getColor(R.color.edit_text_selected_line))
            }
        }
        txtSend.setOnClickListener {
            // A missing or empty comment shows a snackbar instead of sending; the rating is not
            // checked at all.
            if (edtComment.text == null || edtComment.text.isEmpty()) {
                Global.showSnackBar(this, resources.getString(R.string.error_comment), relMainHolder)

            } else {
                addReview()
            }
        }
    }

    private fun addReview() {
        // When the connectivity status is 0 the request is skipped entirely and no message is
        // shown.
        if (NetworkUtil.getConnectivityStatus(this)!=0) {
            showProgressDialog(this)
            // If the productID extra is absent, toString on null yields the text "null". The
            // rating float is sent as text, so 3.5 stars becomes "3.5".
            val addReviewRequestModel= AddReviewRequestModel(Global.getUserID(this),intent.extras?.getString("productID").toString(),"",edtComment.text.toString(),ratingBar.rating.toString())
            // The current language is passed as a query parameter appended to the endpoint path.
            disposable = Global.getApiService().addReview("add-product-review?lang="+Global.getLanguage(this), addReviewRequestModel)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            {
                                hideProgressDialog()
                                if (it != null) {
                                    // Only a status of exactly 1 counts as success; any other or
                                    // null status shows the server message, or empty text when the
                                    // message is null.
                                    if(it.status!=null && it.status==1){
                                        Global.alertFinishOnOk(this,it.message?:"")
                                    }else{
                                        Global.showSnackBar(this, it.message?:"", relMainHolder)
                                    }
                                } else {
                                    Global.showSnackBar(this, resources.getString(R.string.error), relMainHolder)
                                }
                            },
                            {
                                // Any error from the call is printed to standard output, then the
                                // loader is hidden and the generic error text is shown.
                                println("ERROR - Feedback Ws :   "+it.localizedMessage)
                                hideProgressDialog()
                                Global.showSnackBar(this, resources.getString(R.string.error), relMainHolder)
                            }
                    )
        }
    }

    // Uses the dialog_loading layout with a transparent window background, and turns off
    // cancelling so back or an outside tap cannot close it while the request runs.
    private fun showProgressDialog(activity: Activity) {
        val dialogView = activity.layoutInflater.inflate(R.layout.dialog_loading, null)
        progressDialog = Dialog(activity, R.style.MyTheme)
        progressDialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        progressDialog!!.setContentView(dialogView)
        progressDialog!!.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        if (progressDialog != null && !progressDialog!!.isShowing) {
            progressDialog!!.show()
            progressDialog!!.setCancelable(false)
            progressDialog!!.setCanceledOnTouchOutside(false)
        }
    }
    private fun hideProgressDialog() {
        // These checks make the call do nothing when no dialog was created or it has already been
        // dismissed.
        if (progressDialog != null && progressDialog!!.isShowing) {
            progressDialog!!.dismiss()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposing only when not yet disposed leaves a finished or absent subscription untouched.
        if (disposable != null && !disposable!!.isDisposed) {
            disposable!!.dispose()
        }
    }
}

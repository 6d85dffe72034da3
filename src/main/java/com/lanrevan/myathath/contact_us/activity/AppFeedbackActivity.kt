/*
 * Lets a user type a comment and send it to the server as feedback. onCreate sets the layout,
 * toolbar, fonts and listeners in turn. Tapping send checks the comment, then feedbackApi builds a
 * request from the user ID and comment text and posts it on an IO thread, handling the reply on
 * the main thread. A loading dialog that cannot be dismissed by the user is shown before the call
 * and hidden in both the success and error callbacks. The subscription and dialog are kept in
 * fields and released in onDestroy.
 */
package com.lanrevan.myathath.contact_us.activity

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.view.Window
import com.lanrevan.myathath.R
import com.lanrevan.myathath.contact_us.model.FeedbackRequestModel
import com.lanrevan.myathath.contact_us.model.FeedbackResponseModel
import com.lanrevan.myathath.helper.BaseActivity
import com.lanrevan.myathath.helper.Global
import com.lanrevan.myathath.helper.NetworkUtil
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_app_feedback.*

class AppFeedbackActivity : BaseActivity() {

    // Loading dialog built by showProgressDialog; null until the first request is sent.
    private var progressDialog: Dialog? = null
    // Latest feedback subscription, kept so onDestroy can dispose it; each new send replaces it.
    private var disposable: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before the helper calls below touch the synthetic view
        // references.
        setContentView(R.layout.activity_app_feedback)

        initializeToolbar()
        initializeFields()
        setFonts()
        onClickListeners()
    }

    private fun initializeFields() {

    }

    private fun initializeToolbar() {
        txtToolbarHeader.text = resources.getString(R.string.app_feedback)
        txtToolbarHeader.visibility = View.VISIBLE

        // color of back arrow in toolbar
        Global.setBackArrowColor(this, ivArrow, linBackArrow)
    }

    private fun setFonts() {
        txtToolbarHeader.typeface = Global.fontNavBar
        txtFeedbackNote.typeface = Global.fontBold
        edtComment.typeface = Global.fontRegular
        txtSend.typeface = Global.fontButton
    }

    private fun onClickListeners() {
        linBackArrow.setOnClickListener {
            onBackPressed()
        }

        // Recolors the divider under the comment box to show whether the box has focus.
        edtComment.onFocusChangeListener =
            View.OnFocusChangeListener { _, hasFocus ->
                if (!hasFocus) viewDivLineComment.setBackgroundColor(resources.getColor(R.color.edit_text_unselected_line))
                else viewDivLineComment.setBackgroundColor(resources.getColor(R.color.edit_text_selected_line))
            }

        txtSend.setOnClickListener {
            // Only empty text is rejected; a comment made only of spaces passes this check and is
            // sent.
            if (edtComment.text.isNullOrEmpty()) Global.showSnackBar(
                this,
                resources.getString(R.string.error_comment),
                relMainHolder
            )
            else feedbackApi()
        }
    }

    private fun feedbackApi() {
        // When getConnectivityStatus returns 0 the request is skipped, with no dialog or message
        // shown.
        if (NetworkUtil.getConnectivityStatus(this) != 0) {
            showProgressDialog(this)

            val request = FeedbackRequestModel(
                Global.getUserID(this),
                edtComment.text.toString()
            )

            // The path carries the current language as a query parameter, e.g.
            // add-feedback?lang=en when getLanguage returns en.
            disposable = Global.getApiService().feedback(
                "add-feedback?lang=${Global.getLanguage(this)}",
                request
            )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    Consumer<FeedbackResponseModel?> { response ->
                        hideProgressDialog()

                        // A null body falls through to the generic error text.
                        if (response != null) {
                            // Status 1 counts as success and shows the server message in an alert
                            // that finishes the screen on OK; any other status shows the message
                            // in a snackbar.
                            if (response.status == 1)
                                Global.alertFinishOnOk(this, response.message ?: "")
                            else Global.showSnackBar(
                                this,
                                response.message ?: "",
                                relMainHolder
                            )
                        } else Global.showSnackBar(
                            this,
                            resources.getString(R.string.error),
                            relMainHolder
                        )
                    },
                    Consumer<Throwable?> { throwable ->
                        println("ERROR - Feedback Ws :   ${throwable?.localizedMessage}")
                        // The dialog must be hidden on failure too, or it would stay up, since it
                        // cannot be cancelled.
                        hideProgressDialog()
                        Global.showSnackBar(
                            this,
                            resources.getString(R.string.error),
                            relMainHolder
                        )
                    }
                )
        }
    }

    private fun showProgressDialog(activity: Activity) {
        val layoutInflater = activity.layoutInflater
        val view = layoutInflater.inflate(R.layout.dialog_loading, null)
        // Uses the MyTheme style; the transparent window background below leaves only the inflated
        // loading view visible.
        progressDialog = Dialog(activity, R.style.MyTheme)

        progressDialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        progressDialog!!.setContentView(view)
        progressDialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        if (progressDialog != null && !progressDialog!!.isShowing) {
            progressDialog!!.show()
            // Back press and outside touches are disabled so the dialog stays up until a callback
            // hides it.
            progressDialog!!.setCancelable(false)
            progressDialog!!.setCanceledOnTouchOutside(false)
        }
    }

    private fun hideProgressDialog() {
        // Does nothing if no dialog exists or it is already hidden, so calls from both the
        // callbacks and onDestroy do not conflict.
        if (progressDialog != null && progressDialog!!.isShowing) {
            progressDialog!!.dismiss()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposing stops pending callbacks from touching views after the activity is gone.
        if (disposable != null && !disposable!!.isDisposed) {
            disposable!!.dispose()
        }
        // Dismisses any dialog still showing so no window stays attached to the destroyed
        // activity.
        hideProgressDialog()
    }
}

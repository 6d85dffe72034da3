/*
 * Fetches a content page from the API and shows its HTML in a WebView, under a toolbar titled from
 * the launching intent. onCreate sets up the toolbar, fields, fonts and listeners in that order.
 * initializeFields builds the request path from the "value" extra, and cmsApi fetches it on an IO
 * thread and handles the reply on the main thread. A non-cancellable loading dialog covers the
 * wait, and onDestroy dismisses it and disposes the subscription.
 */
package com.lanrevan.myathath.cms.activity

import android.app.Activity
import android.app.Dialog
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.view.Window
import android.webkit.WebView
import android.webkit.WebViewClient

import com.lanrevan.myathath.R
import com.lanrevan.myathath.helper.AppController
import com.lanrevan.myathath.helper.BaseActivity
import com.lanrevan.myathath.helper.Global
import com.lanrevan.myathath.helper.NetworkUtil

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_cms.*

class CmsActivity : BaseActivity() {
    // Kept so onDestroy can cancel a request still in flight; stays null when no request was made.
    private var disposable: Disposable? = null
    var wvCmsPages: WebView? = null
    private var progressDialog: Dialog? = null

    private val activity: Activity
        get() = this@CmsActivity

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cms)
        initializeToolbar()
        initializeFields()
        setFonts()
        onClickListeners()
    }

    private fun initializeToolbar() {
        // The title only changes when the extra is present and non-null; otherwise the layout's
        // text stays, but the header is shown either way.
        if (intent.hasExtra("strTitle") && intent.getStringExtra("strTitle") != null) {
            txtToolbarHeader.text = intent.getStringExtra("strTitle")
        }
        txtToolbarHeader.visibility = View.VISIBLE
        Global.setBackArrowColor(activity, ivArrow, linBackArrow)
    }

    private fun initializeFields() {
        AppController.instance.setLocale()
        wvCmsPages = findViewById<WebView>(R.id.wvCmsPages)
        // A color of 0 is fully transparent, so the activity background shows behind the page.
        wvCmsPages?.setBackgroundColor(0)
        // Without the "value" extra no request is made and the WebView stays empty.
        if (intent.hasExtra("value")) {
            // For example, a value of "12" with language "en" gives the path "cms?id=12&lang=en".
            var str = "cms?id=" + intent.getStringExtra("value") + "&lang=" + Global.getLanguage(this)
            cmsApi(str)
        }
    }

    private fun setFonts() {
        txtToolbarHeader.typeface = Global.fontNavBar
    }

    private fun onClickListeners() {
        linBackArrow.setOnClickListener { onBackPressed() }
    }

    private fun cmsApi(strUrl: String) {
        // The dialog and request only happen when the connectivity status is non-zero; with 0 the
        // method returns without any message.
        if (NetworkUtil.getConnectivityStatus(this) != 0) {
            showProgressDialog(this)
            disposable = Global.apiService.getCmsData(strUrl)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe({ response ->
                    hideProgressDialog()
                    // The dialog is dismissed first on both success and error. A null response
                    // shows the error snackbar, and a non-null response with any status other than
                    // 1 does nothing further.
                    if (response != null) {
                        if (response.status == 1) {
                            if (wvCmsPages != null) {
                                val webSettings = wvCmsPages?.settings
                                if (webSettings != null) {
                                    webSettings.javaScriptEnabled = true
                                }
                            }
                            if (wvCmsPages != null) {
                                wvCmsPages?.webViewClient = MyWebViewClient(this)

                            }

                            if (wvCmsPages != null) {
                                // The asset base URL lets relative links in the HTML resolve
                                // against the app's assets; missing content is passed on as an
                                // empty string.
                                wvCmsPages!!.loadDataWithBaseURL("file:///android_asset/", Global.getWebViewData(activity,
                                    response.data?.content ?: ""), "text/html", "UTF-8", null)

                            }
                        }
                    } else {
                        Global.showSnackBar(activity, resources.getString(R.string.error), relMainHolder)
                    }
                },
                    { _ ->
                        hideProgressDialog()
                        // Any request failure gets the same snackbar as a null response.
                        Global.showSnackBar(activity, resources.getString(R.string.error), relMainHolder)
                    })
        }
    }

    private fun showProgressDialog(activity: Activity) {
        val inflater = activity.layoutInflater
        val view = inflater.inflate(R.layout.dialog_loading, null)
        // A new dialog is built on each call and replaces the field, so hideProgressDialog only
        // reaches the latest one.
        progressDialog = Dialog(activity, R.style.MyTheme)
        progressDialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        progressDialog!!.setContentView(view)
        progressDialog!!.getWindow()?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        if (progressDialog != null && !progressDialog!!.isShowing) {
            progressDialog!!.show()
            progressDialog!!.setCancelable(false)
            progressDialog!!.setCanceledOnTouchOutside(false)
        }
    }

    private fun hideProgressDialog() {
        if (progressDialog != null && progressDialog!!.isShowing) {
            progressDialog!!.dismiss()
        }
    }

    override fun onDestroy() {
        // Dismissing before the window goes away avoids a leaked-window error, and disposing stops
        // the subscriber from touching views afterwards.
        hideProgressDialog()
        super.onDestroy()
        if (disposable != null && !disposable!!.isDisposed) {
            disposable!!.dispose()
        }
    }

    // Returning false lets the WebView load every tapped link itself; the page callbacks do
    // nothing.
    private class MyWebViewClient(var cmsActivity: CmsActivity) : WebViewClient() {


        override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {

            return false
        }

        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {

        }

        override fun onPageFinished(view: WebView?, url: String?) {

        }
    }
}

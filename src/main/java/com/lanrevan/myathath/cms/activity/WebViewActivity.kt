/*
 * Opens a web address from the "value" extra in an in-app WebView with JavaScript on, titled from
 * the "strTitle" extra. handleWebView installs a client before the first load, so each page start
 * shows a blocking loading dialog and each finish or error removes it. Mail and phone links are
 * handed to other apps, other links stay in the same WebView, and back walks its history before
 * closing. The base context is rebuilt with the saved language so the screen follows the app's
 * language setting.
 */
package com.lanrevan.myathath.cms.activity

import android.app.Activity
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.view.Window
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

import com.lanrevan.myathath.R
import com.lanrevan.myathath.helper.AppController
import com.lanrevan.myathath.helper.BaseActivity
import com.lanrevan.myathath.helper.Constants
import com.lanrevan.myathath.helper.Global

import java.util.Locale

import kotlinx.android.synthetic.main.activity_webview.*

class WebViewActivity : BaseActivity() {
    private var progressDialog: Dialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_webview)
        initializeToolbar()
        initializeFields()
        setFonts()
        onClickListeners()
    }

    private fun initializeToolbar() {
        if (intent.hasExtra("strTitle") && intent.getStringExtra("strTitle") != null) {
            txtToolbarHeader.text = intent.getStringExtra("strTitle")
        }
        txtToolbarHeader.visibility = View.VISIBLE
        Global.setBackArrowColor(this, ivArrow, linBackArrow)
    }

    private fun initializeFields() {
        AppController.instance.setLocale()
        val webSettings = webview.settings
        webSettings.javaScriptEnabled = true
        // Nothing loads when the extra is missing or empty; the client is installed first so the
        // initial page also shows the dialog.
        if (intent.hasExtra("value")) {
            val str = intent.getStringExtra("value")
            if (str != null && str.isNotEmpty()) {
                handleWebView()
                webview.loadUrl(intent.extras?.getString("value").toString())
            }
        }
    }

    private fun onClickListeners() {
        linBackArrow.setOnClickListener { onBackPressed() }
    }

    private fun handleWebView() {
        webview.webViewClient = object : WebViewClient() {
            // Returning true in every branch means the WebView never follows a link on its own:
            // mailto and tel links open a compose or dial screen, and anything else is loaded here
            // explicitly. If no app handles the intent, the exception is swallowed and the tap has
            // no effect.
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                val uri = request.url
                if (uri.toString().startsWith("mailto:")) {
                    val i = Intent(Intent.ACTION_SENDTO, uri)
                    try { startActivity(i) } catch (e: ActivityNotFoundException) { }
                } else if (uri.toString().startsWith("tel:")) {
                    val i = Intent(Intent.ACTION_DIAL, uri)
                    try { startActivity(i) } catch (e: ActivityNotFoundException) { }
                } else {
                    view.loadUrl(uri.toString())
                }
                return true
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                // This can fire several times in one navigation, for example on redirects, so the
                // dialog may be requested repeatedly.
                showProgressDialog(this@WebViewActivity)
            }

            override fun onPageFinished(view: WebView, url: String) {
                super.onPageFinished(view, url)
                hideProgressDialog()
            }

            override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
                super.onReceivedError(view, request, error)
                // Dismissing on error as well means the non-cancellable dialog does not rely on
                // onPageFinished alone to go away.
                hideProgressDialog()
            }
        }
    }

    private fun setFonts() {
        txtToolbarHeader.typeface = Global.fontNavBar
    }

    // Applies the saved app language to the base context on API 26+
    override fun attachBaseContext(newBase: Context) {
        var mNewBase = newBase
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            val config = mNewBase.resources.configuration
            val lang = Global.getStringFromSharedPref(this, Constants.PREFS_APP_LANG)
            // The saved code is lower-cased, so "EN" becomes Locale("en"); below API 26 the
            // incoming context is passed on unchanged.
            config.setLocale(Locale(lang.toLowerCase()))
            mNewBase = mNewBase.createConfigurationContext(config)
        }

        super.attachBaseContext(mNewBase)
    }

    override fun onBackPressed() {
        // Back first steps through pages visited in the WebView and only closes the screen when
        // there is no earlier page.
        if (webview.canGoBack()) webview.goBack() else finish()
    }

    override fun onDestroy() {
        // Dismissing here keeps an open dialog from outliving its window when the activity is
        // destroyed mid-load.
        hideProgressDialog()
        super.onDestroy()
    }

    private fun showProgressDialog(activity: Activity) {
        // The previous dialog is cleared first because the field is overwritten below, after which
        // the old one could no longer be dismissed.
        hideProgressDialog()
        val inflater = activity.layoutInflater
        val view = inflater.inflate(R.layout.dialog_loading, null)
        progressDialog = Dialog(activity, R.style.MyTheme)
        progressDialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        progressDialog!!.setContentView(view)
        progressDialog!!.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // The dialog cannot be cancelled by the user, so it stays up until hideProgressDialog
        // runs.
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

}

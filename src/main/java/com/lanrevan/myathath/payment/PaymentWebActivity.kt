/*
 * Shows a payment page in a WebView, loaded from the paymentUrl of the CheckItemStockDataModel
 * passed in the "orderInfo" extra, and watches each navigation for that model's success or error
 * URL. When one is reached, the query string is parsed into a JSONObject. The activity then either
 * opens OrderConfirmationActivity with that data or opens PaymentErrorActivity and waits for its
 * result. A loading dialog is shown during setup and hidden once a page finishes loading. Coming
 * back from the error screen finishes this activity with RESULT_OK.
 */
package com.lanrevan.myathath.payment

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.Window
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

import com.lanrevan.myathath.R
import com.lanrevan.myathath.cart.model.CheckItemStockDataModel
import com.lanrevan.myathath.checkout.activity.PaymentErrorActivity
import com.lanrevan.myathath.helper.AppController
import com.lanrevan.myathath.helper.BaseActivity
import com.lanrevan.myathath.helper.Global
import com.lanrevan.myathath.order_summary.activity.OrderConfirmationActivity

import io.reactivex.disposables.Disposable

import kotlinx.android.synthetic.main.activity_payment_web.*

import org.json.JSONException
import org.json.JSONObject

class PaymentWebActivity : BaseActivity() {

    private var disposable: Disposable? = null

    /**
     * Created in showProgressDialog, then dismissed by onPageFinished or onDestroy.
     */
    private var progressDialog: Dialog? = null

    /**
     * Stays null when the extra is missing or holds another type, because the cast uses as?.
     */
    private var orderDataModel: CheckItemStockDataModel? = null

    /**
     * Request code for PaymentErrorActivity, matched in onActivityResult.
     */
    private val PAYMENT_ERROR_REQUEST = 100

    /**
     * The layout must be set first, because every later step reaches its views through synthetic
     * properties.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_payment_web)
        initializeToolbar()
        initializeFields()
        setFonts()
        onClickListeners()
    }

    private fun initializeToolbar() {
        txtToolbarHeader.text = resources.getString(R.string.payment_gateway)
        txtToolbarHeader.visibility = View.VISIBLE
        Global.setBackArrowColor(this, ivArrow, linBackArrow)
    }

    private fun initializeFields() {
        AppController.instance.setLocale()
        // Stays up until onPageFinished hides it.
        showProgressDialog(this)
        if (intent.hasExtra("orderInfo")) {
            orderDataModel = intent.getSerializableExtra("orderInfo") as? CheckItemStockDataModel
        }

        // Settings are applied before loadUrl so the first page loads with them.
        wvPayment.settings.builtInZoomControls = false
        wvPayment.settings.useWideViewPort = true
        wvPayment.settings.javaScriptEnabled = true
        wvPayment.settings.setSupportMultipleWindows(true)
        wvPayment.settings.javaScriptCanOpenWindowsAutomatically = true
        wvPayment.settings.loadsImagesAutomatically = true
        wvPayment.settings.domStorageEnabled = true
        wvPayment.settings.loadWithOverviewMode = true
        // Loads nothing when the model or its paymentUrl is null.
        orderDataModel?.paymentUrl?.let { wvPayment.loadUrl(it) }

        handleWebView()
    }

    private fun handleWebView() {
        wvPayment.setWebViewClient(object : WebViewClient() {
            // Returning true tells the WebView that this code handles the URL itself, so the page
            // is not loaded; returning false lets it load normally.
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                println("HERE IS URL $url")
                // Substring match, so a redirect that starts with the success URL and adds a query
                // string still matches.
                if (url.contains(orderDataModel?.successUrl.toString()) || url.contains(
                        orderDataModel?.errorUrl.toString()
                    )
                ) {
                    wvPayment.visibility = View.VISIBLE
                    // For "successPath?Result=OK&id=7", parts is ["successPath",
                    // "Result=OK&id=7"].
                    val parts = url.split("\\?".toRegex()).dropLastWhile { it.isEmpty() }
                        .toTypedArray()
                    val redirectUrl = parts[0].trim { it <= ' ' }
                    // Exact comparison ignoring case, so a URL that only contains errorUrl with
                    // extra path text is not treated as the error page.
                    val isErrorPage = redirectUrl.equals(orderDataModel?.errorUrl, ignoreCase = true)
                    val obj = JSONObject()
                    if (parts.size > 1) {
                        val tokens =
                            parts[1].split("&".toRegex()).dropLastWhile { it.isEmpty() }
                                .toTypedArray()
                        for (token in tokens) {
                            // "id=7" gives ["id", "7"]. A bare "flag" or "flag=" gives one
                            // element, so tokens2[1] throws and the key is skipped. Values are not
                            // URL-decoded, and a repeated key keeps its last value.
                            val tokens2 =
                                token.split("=".toRegex()).dropLastWhile { it.isEmpty() }
                                    .toTypedArray()
                            try {
                                obj.put(tokens2[0], tokens2[1])
                            } catch (e: JSONException) {
                                e.printStackTrace()
                            } catch (ex2: Exception) {
                            }
                        }
                    }
                    Log.d("PAYMENT DATA", obj.toString())
                    // Only the presence of the key is checked, in either case spelling; its value
                    // travels on unchanged inside paymentDetail.
                    if (!isErrorPage && (obj.has("Result") || obj.has("result"))) {
                        val i = Intent(this@PaymentWebActivity, OrderConfirmationActivity::class.java)
                        i.putExtra("orderInfo", orderDataModel)
                        i.putExtra("paymentDetail", obj.toString())
                        i.putExtra("isFromVisaKNET", "yes")
                        startActivity(i)
                        // Finishing removes the payment page from the back stack.
                        finish()
                    } else {
                        // Also covers a success URL that carries no Result key.
                        val intent = Intent(this@PaymentWebActivity, PaymentErrorActivity::class.java)
                        startActivityForResult(intent, PAYMENT_ERROR_REQUEST)
                    }
                    return true
                }
                return false
            }

            // Runs for every page. Hiding does nothing once the dialog is already dismissed.
            override fun onPageFinished(view: WebView, url: String) {
                super.onPageFinished(view, url)
                hideProgressDialog()
                wvPayment.visibility = View.VISIBLE
            }

            // A load error makes the view visible but leaves the dialog showing.
            override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
                super.onReceivedError(view, request, error)
                wvPayment.visibility = View.VISIBLE
                println("HELLO ERROR - $error")
            }

        })
    }

    private fun setFonts() {
        txtToolbarHeader.typeface = Global.fontNavBar
    }

    private fun onClickListeners() {
        linBackArrow.setOnClickListener {
            onBackPressed()
        }
    }

    /**
     * Any result code from the error screen, including a cancel, becomes RESULT_OK with an empty
     * intent.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == PAYMENT_ERROR_REQUEST) {
            val resultIntent = Intent()
            setResult(Activity.RESULT_OK, resultIntent)
            finish()
        }
    }

    /**
     * Builds a new dialog on each call and replaces the stored reference. Making it non-cancelable
     * means back presses and outside touches do not close it.
     */
    private fun showProgressDialog(activity: Activity) {
        val dialogLayout = activity.layoutInflater.inflate(R.layout.dialog_loading, null)
        progressDialog = Dialog(activity, R.style.MyTheme)
        progressDialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        progressDialog?.setContentView(dialogLayout)
        progressDialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        if (progressDialog != null && !progressDialog!!.isShowing) {
            progressDialog?.show()
            progressDialog?.setCancelable(false)
            progressDialog?.setCanceledOnTouchOutside(false)
        }
    }

    /**
     * Does nothing when no dialog exists or it is already dismissed, so repeated calls have no
     * effect.
     */
    private fun hideProgressDialog() {
        if (progressDialog != null && progressDialog!!.isShowing) {
            progressDialog?.dismiss()
        }
    }

    /**
     * Dismissing here keeps the dialog from being left showing after the activity is gone.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (disposable != null && !disposable!!.isDisposed) {
            disposable?.dispose()
        }
        hideProgressDialog()
    }
}

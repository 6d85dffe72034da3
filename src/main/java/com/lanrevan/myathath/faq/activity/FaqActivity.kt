/*
 * Shows an FAQ screen: onCreate sets up the toolbar, texts, fonts and a vertical RecyclerView
 * backed by arrListFaq, then fetches the FAQ list with RxJava when the device reports a
 * connection. A successful response fills arrListFaq or switches to the empty-state layout, and
 * any failure shows a snackbar. Typing in the search box filters arrListFaq by question text and
 * passes the matches to the adapter, so arrListFaq itself keeps the full list. A non-cancelable
 * progress dialog covers the request, and onDestroy disposes the subscription and dismisses the
 * dialog.
 */
package com.lanrevan.myathath.faq.activity

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Editable
import android.text.Spannable
import android.text.SpannableString
import android.text.TextWatcher
import android.view.View
import android.view.Window
import androidx.recyclerview.widget.LinearLayoutManager
import com.lanrevan.myathath.R
import com.lanrevan.myathath.faq.adapter.FaqAdapter
import com.lanrevan.myathath.faq.model.FaqItemModel
import com.lanrevan.myathath.helper.BaseActivity
import com.lanrevan.myathath.helper.CustomTypefaceSpan
import com.lanrevan.myathath.helper.Global
import com.lanrevan.myathath.helper.NetworkUtil
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_faq.*

class FaqActivity : BaseActivity() {

    /***** Variables *****/
    private var disposable            : Disposable?            = null
    // When true, showProgressDialog shows no dialog at all.
    private var isFromRefresh         : Boolean                = false
    // Full, unfiltered FAQ list; the adapter receives this same instance, and filter only builds
    // separate lists from it.
    private var arrListFaq            : ArrayList<FaqItemModel>   = ArrayList<FaqItemModel>()
    private var progressDialog        : Dialog?                = null

    // Assigned in initializeFields, which must run before getFaq or filter touch it.
    private lateinit var faqAdapter      : FaqAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_faq)
        initializeToolbar()
        initializeFields()
        setFonts()
        onClickListeners()
        // Called last so the adapter already exists when the success callback notifies it.
        getFaq()
    }

    private fun initializeToolbar() {
        txtToolbarHeader.text = resources.getString(R.string.faq)
        txtToolbarHeader.visibility = View.VISIBLE
        Global.setBackArrowColor(this, ivArrow, linBackArrow)
    }

    /**
     *      Method to Initialize variables
     **/
    private fun initializeFields() {
        txtNoDataTitle.text         = resources.getString(R.string.empty_title_faq)
        txtNoDataSubtitle.text      = resources.getString(R.string.empty_subtitle_faq)
        txtGotoButton.text          = resources.getString(R.string.go_back)

        val strWho          = resources.getString(R.string.help_you)
        // The help phrase is formatted into the sentence so its position can be found and styled.
        val strHowCanWeHelp = String.format(resources.getString(R.string.how_can_we_help_you) , strWho)
        val spanHelpYou     = SpannableString(strHowCanWeHelp)

        // Bolds only the inserted phrase; for example, if the sentence were "How can we help you?"
        // with phrase "help you", the span would run from index 11 to 19.
        spanHelpYou.setSpan(if (Global.getFontBold() != null) CustomTypefaceSpan("", Global.getFontBold()!!) else null, strHowCanWeHelp.indexOf (strWho, 0), strHowCanWeHelp.indexOf (strWho, 0) + strWho.length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
        txtHowCanHelp.text = spanHelpYou

        val linearLayoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        rvFaq.layoutManager                 = linearLayoutManager
        faqAdapter = FaqAdapter(arrListFaq)
        rvFaq.adapter                       = faqAdapter
    }

    /**
     * Method to set fonts
     **/
    private fun setFonts() {
        txtToolbarHeader.typeface   = Global.getFontNavBar()
        txtHowCanHelp.typeface      = Global.getFontMedium()
        edtSearchFaq.typeface       = Global.getFontLight()
        txtNoDataTitle.typeface     = Global.getFontSemiBold()
        txtNoDataSubtitle.typeface  = Global.getFontRegular()
        txtGotoButton.typeface      = Global.getFontButton()
    }

    /**
     * Method to set onclicks
     **/
    private fun onClickListeners(){
        linBackArrow.setOnClickListener {
            onBackPressed()
        }

        ivCancelFaq.setOnClickListener {
            // Clearing the text fires afterTextChanged, which hides this icon and refilters with
            // an empty query, matching every item with a non-null question.
            edtSearchFaq.setText("")
        }

        txtGotoButton.setOnClickListener {
            finish()
        }

        edtSearchFaq.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {

            }

            override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {}

        // Runs on every edit: shows the clear icon only while there is text, then refilters.
        override fun afterTextChanged(editable: Editable?) {
            if (editable.toString().isEmpty())
                ivCancelFaq.visibility = View.GONE
            else
                ivCancelFaq.visibility = View.VISIBLE

            filter(editable.toString())
        }
        })
    }

    /**
     * Method to get Faq List
     **/
    private fun getFaq(){
        // A status of 0 skips the request entirely, with no dialog or message.
        if (NetworkUtil.getConnectivityStatus(this@FaqActivity) != 0) {
            showProgressDialog(this@FaqActivity)
            // Work runs on the IO scheduler and results come back on the main thread so the
            // callbacks can touch views; the Disposable is kept for onDestroy.
            disposable = Global.getApiService().getFaq("get-faq?lang=" + Global.getLanguage(this@FaqActivity))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                            {
                                hideProgressDialog()

                                it?.let {
                                    // Only status 1 counts as success; any other status shows the
                                    // server message, or an empty string if it has none.
                                    if (it.status != null && it.status == 1) {
                                        if (!it.data.isNullOrEmpty()){
                                            // The list is refilled in place rather than replaced,
                                            // because the adapter holds a reference to arrListFaq.
                                            arrListFaq.clear()
                                            arrListFaq.addAll(it.data!!)
                                            faqAdapter.notifyDataSetChanged()
                                            linNoData.visibility        = View.GONE
                                            relMainHolder.visibility    = View.VISIBLE
                                        }else{
                                            // A successful response with a null or empty data list
                                            // shows the empty-state layout instead of the list.
                                            linNoData.visibility        = View.VISIBLE
                                            relMainHolder.visibility    = View.GONE
                                        }
                                    } else Global.showSnackBar(this@FaqActivity, it.message ?: "", linMainHolder)
                                } ?:  Global.showSnackBar(this@FaqActivity, resources.getString(R.string.error), linMainHolder)
                            },
                            {
                                // Network or parsing errors land here; the dialog is hidden first
                                // so it never stays stuck on screen.
                                hideProgressDialog()
                                Global.showSnackBar(this@FaqActivity, resources.getString(R.string.error), linMainHolder)
                            }
                        )
        }
    }

    // Case-insensitive substring match on each question; for example "pay" keeps "How do I Pay?".
    // Items with a null question are always dropped, and arrListFaq is left unchanged.
    fun filter(text: String?) {
        val temp = ArrayList<FaqItemModel>()
        for (i in arrListFaq.indices) {
            if (arrListFaq[i].question?.toLowerCase()?.contains(text?.toLowerCase().toString()) == true) {
                temp.add(arrListFaq[i])
            }
        }

        faqAdapter.updateList(temp)
    }
    /**
     * Method to show progress dialog
     */
    private fun showProgressDialog(context: Activity) {
        // A new dialog is built on each call and made non-cancelable, so the user cannot dismiss
        // it by tapping outside or pressing back.
        if (!isFromRefresh) {
            val myInflater = context.layoutInflater
            val myView = myInflater.inflate(R.layout.dialog_loading_bottom_bar, null)
            progressDialog = Dialog(context, R.style.MyTheme)
            progressDialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
            progressDialog!!.setContentView(myView)
            progressDialog!!.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            if (progressDialog != null && !progressDialog!!.isShowing) {
                progressDialog!!.show()
                progressDialog!!.setCancelable(false)
                progressDialog!!.setCanceledOnTouchOutside(false)
            }
        }
    }

    /**
     * Method to dismiss progress dialog
     */
    private fun hideProgressDialog() {
        // Does nothing when no dialog exists or it is already hidden, so both callbacks and
        // onDestroy can call it.
        if (progressDialog != null && progressDialog!!.isShowing) {
            progressDialog!!.dismiss()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        //unsubscribe from the observables to avoid leaks
        if (disposable != null && !disposable!!.isDisposed) disposable!!.dispose()
        // Disposing first stops any pending callback from running after the Activity is gone.
        hideProgressDialog()
    }
}

/*
 * Loads the category list from the server and opens the next level for a tapped category.
 * getCategories fetches through the shared API client, swaps the adapter's rows on success and
 * shows a snackbar otherwise. showProgressDialog and hideProgressDialog share the isFromRefresh
 * flag, so a pull-to-refresh uses the swipe spinner instead of the blocking dialog. A tap chooses
 * SubCategoryActivity or ProductListingActivity and passes the big-list extras on to it.
 */
package com.lanrevan.myathath.category.activity

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Window
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lanrevan.myathath.R
import com.lanrevan.myathath.category.adapter.CategoriesAdapter
import com.lanrevan.myathath.helper.BaseActivity
import com.lanrevan.myathath.helper.Global
import com.lanrevan.myathath.helper.NetworkUtil
import com.lanrevan.myathath.product_listing.activity.ProductListingActivity
import com.lanrevan.myathath.shops.interfaces.CategoriesInterfaces
import com.lanrevan.myathath.shops.model.CategoriesDataItemModel
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_category.*
import java.io.Serializable

/**
 * Top-level categories for adding products to a big list. Each level is started for a result, and
 * a RESULT_OK from below closes this screen with RESULT_OK too.
 */
class CategoryActivity : BaseActivity() {

    /**
     * Request code for both child screens; onActivityResult reacts only to this one.
     */
    private val ADD_PRODUCT_REQUEST = 400

    private var arrListCategories: ArrayList<CategoriesDataItemModel> = ArrayList()
    private var adapterCategories: CategoriesAdapter? = null
    private var isFromBigList = false
    private var strBigListId = ""
    /**
     * True only between a swipe and the next hideProgressDialog; while it is set no blocking
     * dialog is shown.
     */
    private var isFromRefresh = false
    private var progressDialog: Dialog? = null
    private var disposable: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_category)
        // The key's presence alone sets the flag; its value is not read, so an extra holding false
        // still sets it.
        if (intent.hasExtra("isFromBigList")) isFromBigList = true
        // Always passed on to children, as "" when absent.
        strBigListId = intent.getStringExtra("bigListId") ?: ""

        Global.setBackArrowColor(this, ivArrow, linBackArrow)
        txtToolbarHeader.text = resources.getString(R.string.categories)
        txtToolbarHeader.typeface = Global.fontNavBar

        rvCategories.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        adapterCategories = CategoriesAdapter(arrListCategories, categoriesInterface)
        rvCategories.adapter = adapterCategories

        linBackArrow.setOnClickListener { onBackPressed() }
        swipeRefreshLayout.setOnRefreshListener {
            isFromRefresh = true
            swipeRefreshLayout.isRefreshing = true
            getCategories()
        }
        getCategories()
    }

    private fun getCategories() {
        // When the connectivity status is 0 no request is made; hideProgressDialog still runs so
        // that a pull-to-refresh spinner stops.
        if (NetworkUtil.getConnectivityStatus(this) != 0) {
            showProgressDialog()
            disposable = Global.getApiService().categoriesApi("get-categories?lang=" + Global.getLanguage(this))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ responseModel ->
                    hideProgressDialog()
                    // Only status 1 replaces the rows, and null data then leaves the list empty.
                    // Any other status, null included, keeps the old rows and shows the server
                    // message, or an empty snackbar when there is none.
                    if (responseModel.status == 1) {
                        arrListCategories.clear()
                        responseModel.data?.let { arrListCategories.addAll(it) }
                        adapterCategories?.notifyDataSetChanged()
                    } else {
                        Global.showSnackBar(this, responseModel.message ?: "", relMainHolder)
                    }
                }, {
                    hideProgressDialog()
                    Global.showSnackBar(this, resources.getString(R.string.error), relMainHolder)
                })
        } else {
            hideProgressDialog()
            Global.showSnackBar(this, resources.getString(R.string.error), relMainHolder)
        }
    }

    private val categoriesInterface = object : CategoriesInterfaces {
        override fun onCategoriesClickEvent(type: String, positions: Int) {
            // positions indexes arrListCategories in the order the adapter shows it.
            val model = arrListCategories[positions]
            val intent: Intent
            // A null hasChildren counts as false, so such a category goes straight to product
            // listing.
            if (model.hasChildren == true) {
                intent = Intent(this@CategoryActivity, SubCategoryActivity::class.java)
                intent.putExtra("subCategoryData", model as Serializable)
            } else {
                intent = Intent(this@CategoryActivity, ProductListingActivity::class.java)
                intent.putExtra("strTitle", model.name ?: "")
                // A null id becomes "" here.
                intent.putExtra("categoryID", Global.intToString(model.id))
                intent.putExtra("excludeRunning", "1")
                intent.putExtra("isFrom", "categories")
            }
            if (isFromBigList) intent.putExtra("isFromBigList", true)
            intent.putExtra("bigListId", strBigListId)
            startActivityForResult(intent, ADD_PRODUCT_REQUEST)
        }
    }

    private fun showProgressDialog() {
        // Skipped during a refresh and while a dialog is already up, so repeated loads never stack
        // dialogs.
        if (!isFromRefresh && progressDialog == null) {
            progressDialog = Dialog(this, R.style.MyTheme)
            progressDialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
            progressDialog?.setContentView(layoutInflater.inflate(R.layout.dialog_loading_bottom_bar, null))
            progressDialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            progressDialog?.setCancelable(false)
            progressDialog?.show()
        }
    }

    private fun hideProgressDialog() {
        // Ends a refresh by stopping the spinner and clearing the flag, so the next load shows the
        // dialog again.
        if (isFromRefresh) {
            swipeRefreshLayout.isRefreshing = false
            isFromRefresh = false
        }
        progressDialog?.dismiss()
        progressDialog = null
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposing first keeps a late answer from updating views of a destroyed screen;
        // hideProgressDialog then dismisses any dialog left open.
        if (disposable != null && !disposable!!.isDisposed) disposable!!.dispose()
        hideProgressDialog()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any other result, such as coming back from a child, leaves this screen open.
        if (requestCode == ADD_PRODUCT_REQUEST && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK, Intent())
            finish()
        }
    }
}

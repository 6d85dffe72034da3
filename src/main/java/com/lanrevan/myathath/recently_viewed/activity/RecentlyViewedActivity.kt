/*
 * Shows the products stored as recently viewed in a two-column grid, where the user can open one
 * or toggle it in the wishlist. Each onResume reloads the list from DBHelper in reverse of the
 * stored order, then sets each item's wishlist flag by comparing it with the stored wishlist
 * products. The adapter is given recentlyViewedInterface and reports taps through it. Wishlist
 * changes go through Global.addOrRemoveWishlist behind a loading dialog and recompute the flags on
 * success. Logged-out users are sent to LoginActivity, and the message it returns is shown as a
 * snackbar.
 */
package com.lanrevan.myathath.recently_viewed.activity

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.view.Window
import androidx.recyclerview.widget.GridLayoutManager
import com.lanrevan.myathath.R
import com.lanrevan.myathath.db.DBHelper
import com.lanrevan.myathath.db.ProductsDataModel
import com.lanrevan.myathath.helper.BaseActivity
import com.lanrevan.myathath.helper.Global
import com.lanrevan.myathath.login.activity.LoginActivity
import com.lanrevan.myathath.my_wishlist.interfaces.AddRemoveInterface
import com.lanrevan.myathath.my_wishlist.model.WishlistResponseModel
import com.lanrevan.myathath.product_details.activity.ProductDetailActivity
import com.lanrevan.myathath.recently_viewed.adapter.RecentlyViewedAdapter
import com.lanrevan.myathath.recently_viewed.interfaces.RecentlyViewedInterface
import com.lanrevan.myathath.search.activity.SearchActivity
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.activity_recently_viewed.*

class RecentlyViewedActivity : BaseActivity() {

    // Assigned in initializeFields, which onCreate calls before the lifecycle reaches onResume,
    // where setData first uses it.
    private lateinit var productsDBHelper: DBHelper

    private var recentlyViewedAdapter: RecentlyViewedAdapter? = null

    private val LOGIN_REQUEST_CODE = 100

    private var progressDialog: Dialog? = null

    private var disposable: Disposable? = null

    // This instance is handed to the adapter in initializeFields, and setData and
    // updateProductList change it in place rather than replacing it.
    private var arrListRecentlyViewed = ArrayList<ProductsDataModel>(0)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_recently_viewed)

        initializeToolbar()
        initializeFields()
        setFonts()
        onClickListeners()
    }

    private fun initializeToolbar() {
        txtToolbarHeader.text = resources.getString(R.string.recently_viewed)
        txtToolbarHeader.visibility = View.VISIBLE
        Global.setBackArrowColor(this, ivArrow, linBackArrow)

        ivSearch.visibility = View.VISIBLE
    }

    private fun initializeFields() {
        productsDBHelper = DBHelper(this)

        val layoutManager = GridLayoutManager(this, 2)
        rvRecentlyViewed.layoutManager = layoutManager
        // recentlyViewedInterface is declared further down, but as a property initializer it runs
        // when the activity is constructed, so it is already set when onCreate gets here.
        recentlyViewedAdapter = RecentlyViewedAdapter(
            this,
            arrListRecentlyViewed,
            linMainHolder,
            recentlyViewedInterface
        )
        rvRecentlyViewed.adapter = recentlyViewedAdapter

        // No data
        txtNoDataTitle.text = resources.getString(R.string.empty_title_product)
        txtNoDataSubtitle.text = resources.getString(R.string.empty_subtitle_product)
        txtGotoButton.text = resources.getString(R.string.shop_now)
    }

    private fun setFonts() {
        txtToolbarHeader.typeface = Global.fontNavBar

        txtNoDataTitle.typeface = Global.fontSemiBold
        txtNoDataSubtitle.typeface = Global.fontRegular
        txtGotoButton.typeface = Global.fontButton
    }

    private fun onClickListeners() {
        linBackArrow.setOnClickListener { view ->
            onBackPressed()
        }

        // The empty-state button only closes this screen and returns to whatever opened it.
        txtGotoButton.setOnClickListener { view ->
            finish()
        }

        ivSearch.setOnClickListener { view ->
            val intent = Intent(this, SearchActivity::class.java)
            startActivity(intent)
        }
    }

    // Recently viewed interface
    private val recentlyViewedInterface = object : RecentlyViewedInterface {
        override fun onClickRecentlyViewed(type: String, position: Int) {
            // The adapter sends "openProduct" or "wishlist" as type, and any other value does
            // nothing. position indexes arrListRecentlyViewed directly, so it must match the list
            // the adapter shows.
            if (type.equals("openProduct")) {
                val intent = Intent(this@RecentlyViewedActivity, ProductDetailActivity::class.java)
                intent.putExtra("productID", arrListRecentlyViewed[position].productID)
                intent.putExtra("strName", arrListRecentlyViewed[position].name ?: "")
                startActivity(intent)

            } else if (type.equals("wishlist")) {
                if (Global.isUserLoggedIn(this@RecentlyViewedActivity)) {
                    // The flag is a string that updateProductList sets to "0" or "1": 0 means the
                    // item is added, and anything else means it is removed.
                    if (Global.stringToInt(arrListRecentlyViewed[position].itemInWishlist) == 0) {
                        addOrRemoveWishList(
                            Global.stringToInt(arrListRecentlyViewed[position].productID),
                            arrListRecentlyViewed[position].brand ?: "",
                            arrListRecentlyViewed[position].name ?: "",
                            arrListRecentlyViewed[position].finalPrice ?: "",
                            true
                        )

                    } else {
                        addOrRemoveWishList(
                            Global.stringToInt(arrListRecentlyViewed[position].productID),
                            arrListRecentlyViewed[position].brand ?: "",
                            arrListRecentlyViewed[position].name ?: "",
                            arrListRecentlyViewed[position].finalPrice ?: "",
                            false
                        )
                    }

                } else {
                    goToLoginPage()
                }
            }
        }
    }

    // Flow to login page
    private fun goToLoginPage() {
        val intent = Intent(this, LoginActivity::class.java)
        intent.putExtra("isFromAccount", "yes")
        // LOGIN_REQUEST_CODE lets onActivityResult recognize the login result. The wishlist tap
        // that led here is not repeated after login.
        startActivityForResult(intent, LOGIN_REQUEST_CODE)
    }

    private fun addOrRemoveWishList(
        productId: Int,
        productBran: String,
        productName: String,
        finalPrice: String,
        isForAdd: Boolean
    ) {
        // The dialog cannot be cancelled, so it stays on screen until onSuccess or onFail hides
        // it.
        showProgressDialog(this)

        Global.addOrRemoveWishlist(this, isForAdd, productId, productBran, productName, finalPrice, linMainHolder, object : AddRemoveInterface {
            override fun onSuccess(response: WishlistResponseModel?) {
                hideProgressDialog()
                // No item is changed locally. All flags are recomputed from the stored wishlist.
                updateProductList()
            }

            override fun onFail() {
                hideProgressDialog()
            }
        })
    }

    // Update product list
    private fun updateProductList() {
        val arrayList = productsDBHelper.allWishlistProducts

        // A null or empty wishlist resets every item's flag to "0".
        if (arrayList != null && !arrayList.isEmpty()) {
            // This is the same list object, not a copy, so the adapter sees these changes.
            val mainArrayList = arrListRecentlyViewed

            // Each item is reset to "0", then set to "1" if any wishlist entry has the same
            // productID, compared as text. For example, recent IDs 5 and 9 with wishlist ID 9 give
            // the flags "0" and "1".
            for (i2 in mainArrayList.indices) {
                mainArrayList[i2].itemInWishlist = "0"

                for (j2 in arrayList.indices) {
                    if (arrayList[j2].productID.toString() == mainArrayList[i2].productID.toString()) {
                        mainArrayList[i2].itemInWishlist = "1"
                    }
                }
            }

        } else {
            for (k2 in arrListRecentlyViewed.indices) {
                arrListRecentlyViewed[k2].itemInWishlist = "0"
            }
        }

        // Rebinds every row, because any flag may have changed.
        recentlyViewedAdapter?.notifyDataSetChanged()
    }

    // Show list
    private fun setData() {
        arrListRecentlyViewed.clear()
        arrListRecentlyViewed.addAll(productsDBHelper.allRecentlyViewedItems)
        // Reversed so that the last item returned by allRecentlyViewedItems is shown first.
        arrListRecentlyViewed.reverse()

        // Switches between the grid and the empty-state block that initializeFields filled.
        if (arrListRecentlyViewed.isNotEmpty()) {
            linNoData.visibility = View.GONE
            rvRecentlyViewed.visibility = View.VISIBLE
        } else {
            linNoData.visibility = View.VISIBLE
            rvRecentlyViewed.visibility = View.GONE
        }

        // Flags are recomputed after every reload, because the stored wishlist may have changed
        // while this activity was not in the foreground.
        updateProductList()
    }

    override fun onResume() {
        super.onResume()
        // Reloading here rather than in onCreate refreshes the list every time the user comes
        // back, for example from ProductDetailActivity.
        setData()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A message is shown only after a login that returns RESULT_OK with data. Other results
        // are ignored.
        if (requestCode == LOGIN_REQUEST_CODE && resultCode == Activity.RESULT_OK && data != null) {
            Global.showSnackBar(this, data.extras?.getString("msgToShow").toString(), linMainHolder)
        }
    }

    private fun showProgressDialog(mActivity: Activity) {
        val inflater = mActivity.layoutInflater
        val dialogView = inflater.inflate(R.layout.dialog_loading, null)
        // A new Dialog is built on every call and stored in progressDialog, which is the dialog
        // that hideProgressDialog later dismisses.
        progressDialog = Dialog(mActivity, R.style.MyTheme)
        progressDialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        progressDialog?.setContentView(dialogView)
        progressDialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        if (progressDialog?.isShowing == false) {
            progressDialog?.show()
            // Neither Back nor a touch outside the dialog closes it, so only hideProgressDialog
            // ends the wait.
            progressDialog?.setCancelable(false)
            progressDialog?.setCanceledOnTouchOutside(false)
        }
    }

    private fun hideProgressDialog() {
        // Checking isShowing first means a call with no dialog, or with one already dismissed,
        // does nothing.
        if (progressDialog?.isShowing == true) {
            progressDialog?.dismiss()
        }
    }

    // Dispose the pending subscription
    override fun onDestroy() {
        super.onDestroy()

        disposable?.let {
            if (!disposable!!.isDisposed) {
                disposable?.dispose()
            }
        }
    }

}

package com.lanrevan.myathath.product_details.fragment

import android.app.AlertDialog
import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.lanrevan.myathath.R
import com.lanrevan.myathath.helper.Global
import com.lanrevan.myathath.helper.NetworkUtil
import com.lanrevan.myathath.home.activity.HomeActivity
import com.lanrevan.myathath.login.activity.LoginActivity
import com.lanrevan.myathath.mylist.model.MyListDataModel
import com.lanrevan.myathath.product_details.interfaces.AttributeInterface
import com.lanrevan.myathath.product_details.model.ProductDetailDataModel
import com.lanrevan.myathath.shops.interfaces.ShopInterface
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

/**
 * Product details screen. It switches the add buttons between the available and out-of-stock
 * states, collects dimensions before adding to the cart, and loads the user's big lists.
 */
class ProductDetailsFragment : Fragment(), AttributeInterface,
    ShopInterface {
    private lateinit var mActivity: HomeActivity
    private var productDetailsData: ProductDetailDataModel? = null
    private val LOGIN_REQUEST_CODE: Int
    private var strProductImage: String? = null
    private var disposable: Disposable? = null
    /**
     * Dimension values read when the item is added to the cart. strWidths is "0" until a
     * free-entry width is confirmed.
     */
    private var strLengths: String? = null
    private var strWidths: String? = null
    private var isSalable: Int = 0
    private var isNotify: Int = 0
    /**
     * Holds only big lists whose isCompleted is not 1. getMyList refills it on each successful
     * load that returns data.
     */
    val arrListBigList = ArrayList<MyListDataModel>()

    /**
     * Updates the cart badge first, then shows a dialog that back press and outside touches cannot
     * close. The user must pick one of its two buttons.
     */
    private fun cartSuccessDialog() {
        mActivity.updateBadge()
        val dialogView = LayoutInflater.from(mActivity)
            .inflate(R.layout.layout_add_to_cart_success, null)
        val dialogEditDimension = AlertDialog.Builder(mActivity)
            .setView(dialogView)
            .show()

        // Set custom dialog on back press and outside touch not available...
        dialogEditDimension.setCancelable(false)
        dialogEditDimension.setCanceledOnTouchOutside(false)
        dialogEditDimension.show()

        dialogView.findViewById<TextView>(R.id.txtTitle).typeface = Global.fontBold
        dialogView.findViewById<TextView>(R.id.txtSubTitle).typeface = Global.fontRegular
        dialogView.findViewById<TextView>(R.id.txtContinueShopping).typeface = Global.fontMedium
        dialogView.findViewById<TextView>(R.id.txtViewCart).typeface = Global.fontBold

        // Size and background are applied after show(), once the dialog has its window.
        dialogEditDimension!!.window!!.setLayout(
            Global.getDimension(mActivity, 250),
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        dialogEditDimension!!.window!!.setBackgroundDrawable(
            ContextCompat.getDrawable(
                mActivity,
                R.color.fully_transparent
            )
        )
        dialogView.findViewById<TextView>(R.id.txtContinueShopping).setOnClickListener {
            dialogEditDimension!!.dismiss()
            // Closes the dialog and then leaves the details screen through the activity's back
            // handling.
            mActivity.onBackPressed()
        }
        dialogView.findViewById<TextView>(R.id.txtViewCart).setOnClickListener {
            dialogEditDimension!!.dismiss()
            mActivity.clickCartTab()
        }
    }

    /**
     * Turns off the big-list button and both quantity buttons, and shows the notify button in
     * place of add-to-bag. Add-to-bag is hidden, not disabled.
     */
    private fun productOutOfStock() {
        requireView().findViewById<TextView>(R.id.txtAddToBag)
            .setBackgroundResource(R.drawable.btn_disable_background)
        requireView().findViewById<TextView>(R.id.txtAddToBigList)
            .setBackgroundResource(R.drawable.btn_disable_background)
        requireView().findViewById<TextView>(R.id.txtAddToBigList).setTextColor(
            ContextCompat.getColor(
                mActivity,
                R.color.disable_btn_text_color
            )
        )
        requireView().findViewById<TextView>(R.id.txtAddToBigList).isEnabled = false
        requireView().findViewById<TextView>(R.id.txtNotifyUser).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.txtAddToBag).visibility = View.GONE
        requireView().findViewById<ImageView>(R.id.imgMinus).setColorFilter(
            ContextCompat.getColor(
                mActivity,
                R.color.disable_btn_text_color
            )
        )
        requireView().findViewById<ImageView>(R.id.imgPlus).setColorFilter(
            ContextCompat.getColor(
                mActivity,
                R.color.disable_btn_text_color
            )
        )
        requireView().findViewById<ImageView>(R.id.imgPlus).isEnabled = false
        requireView().findViewById<ImageView>(R.id.imgMinus).isEnabled = false
    }

    /**
     * Does nothing unless isSalable is exactly 1. Any isNotify other than 0 is treated as out of
     * stock.
     */
    private fun productAvailable() {
        if (isSalable == 1) {
            if (isNotify == 0) {
                requireView().findViewById<TextView>(R.id.txtAddToBigList).isEnabled = true
                requireView().findViewById<TextView>(R.id.txtAddToBag)
                    .setBackgroundResource(R.drawable.btn_background)
                requireView().findViewById<TextView>(R.id.txtAddToBigList)
                    .setBackgroundResource(R.drawable.white_btn_background)
                requireView().findViewById<TextView>(R.id.txtAddToBigList).setTextColor(
                    ContextCompat.getColor(
                        mActivity,
                        R.color.primary_text_color
                    )
                )
                requireView().findViewById<ImageView>(R.id.imgPlus)
                    .setColorFilter(ContextCompat.getColor(mActivity, R.color.black))
                requireView().findViewById<TextView>(R.id.txtNotifyUser).visibility = View.GONE
                requireView().findViewById<TextView>(R.id.txtAddToBag).visibility = View.VISIBLE
                requireView().findViewById<ImageView>(R.id.imgPlus).isEnabled = true
                requireView().findViewById<ImageView>(R.id.imgMinus).isEnabled = true
            } else {
                productOutOfStock()
            }
        }
    }

    /**
     * Asks for width and length before adding to the cart. A fixedWidth of 0 means the width is
     * typed by the user. Any other value is shown in the field and locked.
     */
    private fun confirmDimensionDialog() {
        val dialogEditDimension = Dialog(mActivity)
        // Android requires this before setContentView, or the title bar cannot be removed.
        dialogEditDimension.requestWindowFeature(Window.FEATURE_NO_TITLE)
        if (dialogEditDimension.window != null) {
            dialogEditDimension.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
        dialogEditDimension.setContentView(R.layout.layout_confirm_dimension)
        val lp = WindowManager.LayoutParams()
        // Copies the current window attributes so that only width, height and gravity change.
        lp.copyFrom(dialogEditDimension.window?.attributes)
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        lp.gravity = Gravity.CENTER
        dialogEditDimension.window?.attributes = lp
        dialogEditDimension.setCanceledOnTouchOutside(false)

        val txtDimenTitle = dialogEditDimension.findViewById(R.id.txtDimenTitle) as TextView
        val txtDimenContinue = dialogEditDimension.findViewById(R.id.txtDimenContinue) as TextView
        val txtInto = dialogEditDimension.findViewById(R.id.txtInto) as TextView
        val txtWidth = dialogEditDimension.findViewById(R.id.txtWidth) as TextView
        val txtLength = dialogEditDimension.findViewById(R.id.txtLength) as TextView
        val imgDimen = dialogEditDimension.findViewById(R.id.imgDimen) as ImageView
        val edtWidth = dialogEditDimension.findViewById(R.id.edtWidth) as EditText
        val edtLength = dialogEditDimension.findViewById(R.id.edtLength) as EditText
        val relDialog = dialogEditDimension.findViewById(R.id.relDialog) as RelativeLayout
        val imgDimenClose = dialogEditDimension.findViewById(R.id.imgDimenClose) as ImageView

        txtDimenTitle.typeface = Global.fontBold
        txtDimenContinue.typeface = Global.fontButton
        txtWidth.typeface = Global.fontRegular
        txtLength.typeface = Global.fontRegular
        edtWidth.typeface = Global.fontRegular
        edtLength.typeface = Global.fontRegular
        txtInto.typeface = Global.fontRegular

        Global.loadImagesUsingGlide(mActivity, strProductImage, imgDimen)

        dialogEditDimension.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        dialogEditDimension.window?.setBackgroundDrawable(
            ContextCompat.getDrawable(
                mActivity,
                R.color.fully_transparent
            )
        )
        dialogEditDimension.window?.setGravity(Gravity.CENTER)

        // If productDetailsData is null, this comparison is false. The width field is then locked
        // and holds the text "null".
        if (productDetailsData?.fixedWidth == 0) {
            edtWidth.setText("")
            edtWidth.isEnabled = true
            strWidths = "0"
        } else {
            edtWidth.setText(productDetailsData?.fixedWidth.toString())
            edtWidth.isEnabled = false
            strWidths = productDetailsData?.fixedWidth.toString()
        }

        // With a free-entry width, both fields are required. Width is checked first, so only one
        // snackbar appears. With a fixed width, only length is required.
        txtDimenContinue.setOnClickListener {
            if (productDetailsData?.fixedWidth == 0) {

                if (edtWidth.text.toString()
                        .isEmpty() || edtLength.text.toString().isEmpty()
                ) {

                    if (edtWidth.text.toString().isEmpty()) {
                        Global.showSnackBar(
                            mActivity, getString(R.string.plz_enter_width),
                            requireView().findViewById<RelativeLayout>(R.id.relMainHolder)
                        )
                    } else if (edtLength.text.toString().isEmpty()) {
                        Global.showSnackBar(
                            mActivity, getString(R.string.plz_enter_length),
                            requireView().findViewById<RelativeLayout>(R.id.relMainHolder)
                        )
                    }
                } else {
                    if (productDetailsData?.fixedWidth == 0) {
                        strWidths = edtWidth.text.toString()
                    } else {
                        strWidths = productDetailsData?.fixedWidth.toString()
                    }

                    // Both dimension fields are assigned before the add-to-cart call. Logged-in
                    // users go to the online cart, everyone else to the offline cart.
                    dialogEditDimension.dismiss()
                    strLengths = edtLength.text.toString()

                    if (Global.isUserLoggedIn(mActivity)) {
                        addToCartOnline()
                    } else {
                        addToCartOffline()
                    }
                }
            }

            else {
                if (edtLength.text.toString().isEmpty()){
                    Global.showSnackBar(
                        mActivity, getString(R.string.plz_enter_length),
                        requireView().findViewById<RelativeLayout>(R.id.relMainHolder)
                    )
                }
                else {
                    if (productDetailsData?.fixedWidth == 0) {
                        strWidths = edtWidth.text.toString()
                    } else {
                        strWidths = productDetailsData?.fixedWidth.toString()
                    }

                    dialogEditDimension.dismiss()
                    strLengths = edtLength.text.toString()

                    if (Global.isUserLoggedIn(mActivity)) {
                        addToCartOnline()
                    } else {
                        addToCartOffline()
                    }
                }
            }
        }

        // The close button only dismisses the dialog, so nothing is added to the cart.
        imgDimenClose.setOnClickListener(DimensionCloseListener(dialogEditDimension))
        dialogEditDimension.show()
    }

    private inner class DimensionCloseListener(private val dialogAttrDemen: Dialog?) :
        View.OnClickListener {
        override fun onClick(view: View) {
            dialogAttrDemen?.dismiss()
        }
    }

    /**
     * Started from the fragment, so the login result returns here with LOGIN_REQUEST_CODE.
     */
    private fun goToLoginPage() {
        val intent = Intent(mActivity, LoginActivity::class.java)
        intent.putExtra("isFromAccount", "yes")
        (this as Fragment).startActivityForResult(intent, LOGIN_REQUEST_CODE)
    }

    private fun getMyList() {
        // When there is no connection (status 0), nothing happens and no message is shown.
        if (NetworkUtil.getConnectivityStatus(mActivity) != 0) {
            showProgressDialog(mActivity)
            disposable = Global.apiService.getMyList(
                "my-big-list?lang=" + Global.getLanguage(
                    mActivity
                ) + "&userId=" + Global.getUserID(
                    mActivity
                )
            )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { result ->
                        hideProgressDialog()
                        // Both callbacks hide the progress dialog before doing anything else.
                        if (result != null) {
                            // Only a status of exactly 1 counts as success. Null or any other
                            // value shows the server message, or an empty one if that message is
                            // null.
                            if (result.status != null && result.status == 1) {
                                // Null or empty data leaves arrListBigList as it was, and the
                                // dialog is still shown with those old entries.
                                if (result.data != null && result.data!!.isNotEmpty()) {
                                    arrListBigList.clear()
                                    for (i in result.data!!.indices) {
                                        // A null isCompleted counts as not completed, so that list
                                        // stays selectable.
                                        if (result.data!![i].isCompleted == null || result.data!![i].isCompleted != 1) {
                                            arrListBigList.add(result.data!![i])
                                        }
                                    }
                                }
                                showBigListDialog()
                            } else {
                                Global.showSnackBar(
                                    mActivity, result.message ?: "",
                                    requireView().findViewById<RelativeLayout>(R.id.relMainHolder)
                                )
                            }
                        } else {
                            Global.showSnackBar(
                                mActivity, resources.getString(R.string.error),
                                requireView().findViewById<RelativeLayout>(R.id.relMainHolder)
                            )
                        }
                    },
                    { error ->
                        hideProgressDialog()
                        Global.showSnackBar(
                            mActivity, resources.getString(R.string.error),
                            requireView().findViewById<RelativeLayout>(R.id.relMainHolder)
                        )
                    })
        }
    }
}

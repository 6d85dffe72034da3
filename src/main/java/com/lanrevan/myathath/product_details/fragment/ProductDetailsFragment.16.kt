package com.lanrevan.myathath.product_details.fragment

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.AsyncTask
import android.provider.MediaStore
import android.view.View
import android.view.Window
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import com.lanrevan.myathath.R
import com.lanrevan.myathath.helper.Global
import com.lanrevan.myathath.home.activity.HomeActivity
import com.lanrevan.myathath.mylist.model.MyListDataModel
import com.lanrevan.myathath.product_details.adapter.ConfigAdapter
import com.lanrevan.myathath.product_details.interfaces.AttributeInterface
import com.lanrevan.myathath.product_details.model.ProductDetailDataModel
import com.lanrevan.myathath.product_details.model.ProductReviewsModel
import com.lanrevan.myathath.product_details.model.QuestionAnswerDataModel
import com.lanrevan.myathath.product_listing.activity.ProductListingActivity
import com.lanrevan.myathath.product_listing.model.Attribute
import com.lanrevan.myathath.product_listing.model.ConfigurableOption
import com.lanrevan.myathath.shops.interfaces.ShopInterface
import com.lanrevan.myathath.shops.model.GetBrandsDataModel
import io.reactivex.disposables.Disposable

class ProductDetailsFragment : Fragment(), AttributeInterface, ShopInterface {

    private var disposable: Disposable? = null

    private var strProductName: String? = null
    private var productID: String? = null
    private var lastTab: Int = 0
    private var productDetailsData: ProductDetailDataModel? = null

    lateinit var mActivity: HomeActivity

    private var progressDialog: Dialog? = null
    private var isLoadingShown = false
    private var isSalable: Int = 0
    private var isNotify: Int = 0
    private var isProductDetailsLoaded: Boolean = false
    private var isWishlistAdded: Boolean = false

    private var strRegularPrice: String? = null
    private var strFinalPrice: String? = null
    private var strSku: String? = null
    private var strEntityID: String? = null
    private var strRemainingQty: Int = 0
    private var strProductID: String? = null
    private var strShipping: String? = null
    private var strPhoneNumber: String? = null

    private var branchIoLink: String? = null
    private var optionId1: String? = null
    private var optionId2: String? = null

    private var optionValue1: String? = null
    private var optionValue2: String? = null
    private var attributeId1: String? = null
    private var attributeId2: String? = null
    private var attributeValue1: String? = null
    private var attributeValue2: String? = null

    private var productType: String? = null
    private var strDescription: String? = null
    private var strShortDescription: String? = null
    private var strIsSalable: String? = null
    private var strIsNew: String? = null
    private var strIsNotify: String? = null
    private var strRating: String? = null
    private var strBrandName: String? = null
    private var strWidths: String? = null
    private var strQuantity: String? = null
    private var strFixedWidth: String? = null
    private var strIsRunningMeter: String? = null
    private var strLengths: String? = null
    private var strProductImage: String? = null
    private var strDeliveryCharge: String? = null
    private var strInstallationCharge: String? = null
    private var strRatings: String? = null
    private var strColorValue: String? = null
    private var strSizeValue: String? = null
    private var strSizeOptionCode: String? = null
    private var strSizeAttributeCode: String? = null
    private var strColorOptionCode: String? = null
    private var strColorAttributeCode: String? = null
    private var strColorName: String? = null
    private var strSizeName: String? = null
    private var strHexColorCode: String? = null

    private var arrListBrands: ArrayList<GetBrandsDataModel?> = ArrayList()
    private val arrListBigList: ArrayList<MyListDataModel> = ArrayList()
    private var arrListQueAns: ArrayList<QuestionAnswerDataModel> = ArrayList()
    private var arrListFilteredQueAns: ArrayList<QuestionAnswerDataModel> = ArrayList()
    private var arrListBanners: ArrayList<String> = ArrayList()
    private var arrListRelatedProducts: ArrayList<ProductDetailDataModel> = ArrayList()
    private var arrListFrequentlyBought: ArrayList<ProductDetailDataModel> = ArrayList()
    private var arrListAlsoNeed: ArrayList<ProductDetailDataModel> = ArrayList()
    private var arrListCompareItems: ArrayList<ProductDetailDataModel> = ArrayList()
    private var arrListRatingsReviews: ArrayList<ProductReviewsModel> = ArrayList()

    private var arrListConfiguration1: ArrayList<Attribute> = ArrayList()
    private var arrListConfiguration2: ArrayList<Attribute> = ArrayList()
    private var configurable_option: ArrayList<ConfigurableOption>? = null
    private var arrayListColorView: ArrayList<CardView>? = null
    private var arrayListSizeView: ArrayList<CardView>? = null
    private var allSizesAttribute: ArrayList<Attribute>? = null

    private var isColorPresent: Boolean = false
    private var isSizePresent: Boolean = false

    private var colorCount: Int = 0

    private lateinit var adapterConfiguration1: ConfigAdapter
    private lateinit var adapterConfiguration2: ConfigAdapter
    private var anim: Animation? = null

    /**
     * A dialog is built and shown only when none exists, so repeated calls never stack dialogs.
     * Once shown, it cannot be dismissed with back or by tapping outside.
     */
    private fun showProgressDialog(context: Activity) {
        if (progressDialog == null) {
            val inflater = context.layoutInflater
            val progressView = inflater.inflate(R.layout.dialog_loading_bottom_bar, null)

            progressDialog = Dialog(context, R.style.MyTheme)

            progressDialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)

            progressDialog?.setContentView(progressView)

            progressDialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

            if (progressDialog != null && !progressDialog!!.isShowing) {
                progressDialog?.show()
                progressDialog?.setCancelable(false)
                progressDialog?.setCanceledOnTouchOutside(false)
            }
        }
    }

    /**
     * Dropping the reference makes the next show call build a fresh dialog.
     */
    private fun hideProgressDialog() {
        if (progressDialog != null && progressDialog!!.isShowing) {
            progressDialog!!.dismiss()
            isLoadingShown = false
            progressDialog = null
        }
    }

    /**
     * Disposing the pending subscription stops its results from reaching a destroyed fragment.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (disposable != null && !disposable!!.isDisposed)
            disposable!!.dispose()
    }

    /**
     * configType 1 is the first option row, and any other value is treated as the second row.
     * Tapping an option that is already selected changes nothing. The second row also ignores
     * disabled options.
     */
    override fun onAttributeChange(attributeId: String, attr: Attribute, configType: Int, type: String, position: Int) {
        when (configType) {
            1 -> {
                if (!attr.isSelected) {
                    attributeId1 = attributeId
                    // Clearing the second ids and value here keeps an earlier second choice from
                    // being sent along with the new first choice.
                    attributeId2 = ""

                    // A missing optionId becomes an empty string rather than the text "null" that
                    // toString() would give.
                    optionId1 = if (attr.optionId == null) "" else attr.optionId.toString()
                    // Choosing a first option points the entity back at the parent product until a
                    // second option picks a specific one.
                    strEntityID = strProductID
                    optionId2 = ""

                    optionValue1 = if (attr.value == null) "" else attr.value
                    optionValue2 = ""

                    val txtAttr1Value = requireView().findViewById<TextView>(R.id.txtAttr1Value)
                    txtAttr1Value.text = optionValue1

                    arrListConfiguration1[position].isSelected = true
                    adapterConfiguration1.notifyDataSetChanged()

                    // Leaves exactly the entries whose optionId matches the tapped one selected
                    // and clears the rest.
                    for (option in arrListConfiguration1) {
                        option.isSelected = false
                        if (option.optionId == attr.optionId)
                            option.isSelected = true
                    }

                    adapterConfiguration1.notifyDataSetChanged()

                    // A new first option invalidates any second option picked before
                    if (arrListConfiguration2?.isNotEmpty() == true) {
                        for (option in arrListConfiguration2)
                            option.isSelected = false

                        adapterConfiguration2.notifyDataSetChanged()
                    }

                    changeConfig(configType)
                }
            }
            else -> {
                if (!attr.isSelected && attr.isEnabled) {
                    // The leading comma lets each second-row value be appended straight after its
                    // first-row counterpart, so "93" followed by ",142" reads "93,142".
                    attributeId2 = "," + attributeId
                    optionId2 = "," + attr.optionId

                    optionValue2 = if (attr.value == null) "" else attr.value

                    val txtAttr2Value = requireView().findViewById<TextView>(R.id.txtAttr2Value)
                    txtAttr2Value.text = optionValue2

                    // A second choice names one concrete product, so the entity id moves from the
                    // parent product to the product behind that option.
                    strEntityID = attr.optionProductId.toString()

                    for (option in arrListConfiguration2) {
                        option.isSelected = false
                        if (option.optionId == attr.optionId)
                            option.isSelected = true
                    }

                    adapterConfiguration2.notifyDataSetChanged()

                    changeConfig(configType)
                }
            }
        }
    }

    /**
     * Each time the fragment becomes visible, it rereads its arguments and reloads. Hiding it
     * clears the loaded flag, so the next showing fetches again.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            if (arguments != null && arguments?.containsKey("productID") == true)
                productID = arguments?.getString("productID").toString()

            if (arguments != null && arguments?.containsKey("name") == true)
                strProductName = arguments?.getString("name").toString()

            if (arguments != null && arguments?.containsKey("lastTab") == true)
                lastTab = arguments?.getInt("lastTab") ?: 0

            resetAll(productID)

        } else
            isProductDetailsLoaded = false
    }

    /**
     * Hides the content and wipes every field from the previous product before fetching. This
     * keeps the old product from showing while the new details load.
     */
    private fun resetAll(strProductID: String?) {
        requireView().findViewById<NestedScrollView>(R.id.nestedScrollView).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.txtProductName).requestFocus()

        /*****************************SET DEFAULT VALUES*******************************/
        productID = strProductID
        productDetailsData = null
        arrListBigList.clear()
        arrListQueAns.clear()
        arrListBanners.clear()
        arrListFilteredQueAns.clear()
        arrListRelatedProducts.clear()
        arrListFrequentlyBought.clear()
        arrListAlsoNeed.clear()
        arrListCompareItems.clear()
        arrListRatingsReviews.clear()

        isWishlistAdded = false
        productType = ""
        strProductName = ""
        isSalable = 0
        isNotify = 0
        strDescription = ""
        strShortDescription = ""
        strRegularPrice = ""
        strIsSalable = ""
        strIsNew = ""
        strSku = ""
        strIsNotify = ""
        strRating = ""
        strFinalPrice = ""
        strBrandName = ""
        strEntityID = ""
        strWidths = "0"
        strQuantity = "0"
        strFixedWidth = "0"
        strIsRunningMeter = "0"
        strLengths = "0"
        strRemainingQty = 0
        this.strProductID = ""
        strProductImage = ""
        strShipping = ""
        strPhoneNumber = ""
        strDeliveryCharge = ""
        strInstallationCharge = ""
        strRatings = ""
        isLoadingShown = false

        isColorPresent = false
        isSizePresent = false
        colorCount = 0

        strColorValue = ""
        strSizeValue = ""
        strSizeOptionCode = ""
        strSizeAttributeCode = ""
        strColorOptionCode = ""
        strColorAttributeCode = ""
        strColorName = ""
        strSizeName = ""
        strHexColorCode = ""

        branchIoLink = ""
        attributeId1 = ""
        attributeId2 = ""

        arrayListColorView?.clear()
        arrayListSizeView?.clear()
        allSizesAttribute?.clear()

        arrListConfiguration1?.clear()
        arrListConfiguration2?.clear()
        configurable_option?.clear()

        optionId1 = ""
        optionValue1 = ""
        optionValue2 = ""
        optionId2 = ""

        attributeValue1 = ""
        attributeValue2 = ""

        // A fresh fade-in from fully transparent to opaque is created for each product.
        anim = AlphaAnimation(0.0f, 1.0f)

        // The flag blocks a second fetch until the fragment is hidden again, because hiding it
        // clears the flag.
        if (!isProductDetailsLoaded) {
            isProductDetailsLoaded = true
            getProductDetails()
        }
    }

    /**
     * positions indexes arrListBrands. The tapped brand opens the product listing filtered by its
     * id, with an empty title when the brand has no name.
     */
    override fun onClickEvent(type: String, positions: Int) {
        val intent = Intent(mActivity, ProductListingActivity::class.java)
        intent.putExtra("strTitle", arrListBrands[positions]?.name ?: "")
        intent.putExtra("brandID", Global.intToString(arrListBrands[positions]?.id))
        intent.putExtra("isFrom", "brands")
        startActivity(intent)
    }

    // Downloads the product image and shares it with the name and link; shares text only when no image can be saved
    private inner class DownloadImage : AsyncTask<String, Void, Bitmap?>() {
        override fun onPreExecute() {
            super.onPreExecute()
            showProgressDialog(mActivity)
        }

        /**
         * Any failure leaves the bitmap null, such as an empty or malformed image link, a network
         * error or data that cannot be decoded.
         */
        override fun doInBackground(vararg URL: String?): Bitmap? {
            val imageURL: String?
            var bitmap: Bitmap? = null
            try {
                imageURL = strProductImage
                val `in` = java.net.URL(imageURL).openStream()
                bitmap = BitmapFactory.decodeStream(`in`)
            } catch (e: Exception) {
            }

            return bitmap
        }

        /**
         * The dialog is closed first so it is not left over the share chooser.
         */
        override fun onPostExecute(result: Bitmap?) {
            hideProgressDialog()
            // insertImage returns null when it cannot save, so a failed save and a failed download
            // both fall back to the text-only share.
            val path = if (result != null)
                MediaStore.Images.Media.insertImage(mActivity.contentResolver, result, strProductName, null)
            else null
            if (path != null) {
                val screenshotUri = Uri.parse(path)
                val share = Intent(Intent.ACTION_SEND)
                share.putExtra(Intent.EXTRA_SUBJECT, strProductName)
                // The link goes on its own line under the product name.
                share.putExtra(Intent.EXTRA_TEXT, strProductName + "\n" + branchIoLink)
                share.putExtra(Intent.EXTRA_STREAM, screenshotUri)
                share.type = "image/*"
                startActivity(Intent.createChooser(share, "Share Data"))
            } else {
                val share = Intent(Intent.ACTION_SEND)
                share.type = "text/plain"
                share.putExtra(Intent.EXTRA_SUBJECT, strProductName)
                share.putExtra(Intent.EXTRA_TEXT, strProductName + "\n" + branchIoLink)
                startActivity(Intent.createChooser(share, "Share Data"))
            }

        }
    }
}

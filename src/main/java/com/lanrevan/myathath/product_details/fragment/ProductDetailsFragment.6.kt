package com.lanrevan.myathath.product_details.fragment

import android.Manifest
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.Settings
import android.view.View
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.freshchat.consumer.sdk.Freshchat
import com.freshchat.consumer.sdk.exception.MethodNotAllowedException
import com.lanrevan.myathath.R
import com.lanrevan.myathath.helper.Constants
import com.lanrevan.myathath.helper.Global
import com.lanrevan.myathath.helper.NetworkUtil
import com.lanrevan.myathath.home.activity.HomeActivity
import com.lanrevan.myathath.login.activity.LoginActivity
import com.lanrevan.myathath.product_details.activity.ProductVariationActivity
import com.lanrevan.myathath.product_details.activity.RatingsAndReviewsActivity
import com.lanrevan.myathath.product_details.activity.WaitingListActivity
import com.lanrevan.myathath.product_details.interfaces.AttributeInterface
import com.lanrevan.myathath.product_details.model.ProductDetailDataModel
import com.lanrevan.myathath.product_details.model.ProductReviewsModel
import com.lanrevan.myathath.product_listing.activity.ProductListingActivity
import com.lanrevan.myathath.shops.interfaces.ShopInterface
import kotlinx.android.synthetic.main.fragment_product_details.*
import java.util.ArrayList

/**
 * Product details screen. Every listener here reads mActivity and productDetailsData, so both must
 * be set before the user can tap anything.
 */
class ProductDetailsFragment : Fragment(), AttributeInterface, ShopInterface {
    lateinit var mActivity: HomeActivity
    private var arrListRatingsReviews: ArrayList<ProductReviewsModel> = arrayListOf()
    private var productDetailsData: ProductDetailDataModel? = null

    /**
     * Request codes let result callbacks tell flows apart: 200 is the pre-Android 11 storage
     * request, 123 is login, and 300 is the storage request from shareProduct.
     */
    private val PERMISSION_REQUEST_CODE = 200
    private val LOGIN_REQUEST_CODE = 123
    private var productType: String = ""

    private val requestGalleryAccessCode = 300

    private var productID: String = ""
    private var strProductName: String = ""
    private var strFinalPrice: String = ""
    private var strBrandName: String = ""
    var strProductID: String = ""

    /**
     * Uses synthetic view references, so this must run after the fragment's view has been created.
     */
    private fun onClickListeners() {
        relBrand.setOnClickListener {
            val intent = Intent(mActivity, ProductListingActivity::class.java)
            intent.putExtra("strTitle", productDetailsData?.brand?.name ?: "")
            intent.putExtra("brandID", productDetailsData?.brand?.id)
            intent.putExtra("isFrom", "brands")
            startActivity(intent)
        }

        txtCheckDelivery.setOnClickListener {
            checkDeliveryCharges()
        }

        relDescription.setOnClickListener {
            when {
                // The expand or collapse state lives in the view tag. Any tag other than "minus"
                // or "plus", including an unset tag (which reads as "null"), matches neither
                // branch and the tap does nothing.
                imgDescription.tag.toString() == "minus" -> {
                    imgDescription.setImageResource(R.drawable.plus)
                    imgDescription.tag = "plus"
                    txtDescription.visibility = View.GONE
                }
                imgDescription.tag.toString() == "plus" -> {
                    imgDescription.setImageResource(R.drawable.minus)
                    imgDescription.tag = "minus"
                    txtDescription.visibility = View.VISIBLE
                    // The description text is filled in only on expand, so it shows whatever
                    // productDetailsData holds at that moment.
                    txtDescription.text = productDetailsData?.description
                }
            }
        }

        linChatWithUs.setOnClickListener {
            openWhatsapp()
        }

        relSpecification.setOnClickListener {
            when {
                imgSpecification.tag.toString() == "minus" -> {
                    imgSpecification.setImageResource(R.drawable.plus)
                    imgSpecification.tag = "plus"
                    recyclerViewAttribute.visibility = View.GONE
                }
                imgSpecification.tag.toString() == "plus" -> {
                    imgSpecification.setImageResource(R.drawable.minus)
                    imgSpecification.tag = "minus"
                    recyclerViewAttribute.visibility = View.VISIBLE
                }
            }
        }

        relQueAns.setOnClickListener {
            when {
                imgQueAns.tag.toString() == "minus" -> {
                    imgQueAns.setImageResource(R.drawable.plus)
                    imgQueAns.tag = "plus"
                    recyclerViewQueAns.visibility = View.GONE
                }
                imgQueAns.tag.toString() == "plus" -> {
                    imgQueAns.setImageResource(R.drawable.minus)
                    imgQueAns.tag = "minus"
                    recyclerViewQueAns.visibility = View.VISIBLE
                }
            }
        }

        relShipping.setOnClickListener {
            when {
                imgShipping.tag.toString() == "minus" -> {
                    imgShipping.setImageResource(R.drawable.plus)
                    imgShipping.tag = "plus"
                    recyclerViewDeliveryInfo.visibility = View.GONE
                }
                imgShipping.tag.toString() == "plus" -> {
                    imgShipping.setImageResource(R.drawable.minus)
                    imgShipping.tag = "minus"
                    recyclerViewDeliveryInfo.visibility = View.VISIBLE
                }
            }
        }

        // This and linRatingViews open the same screen with the same extras. Change them together.
        relRatingsReviews.setOnClickListener {
            val intent = Intent(mActivity, RatingsAndReviewsActivity::class.java)
            intent.putExtra("ratingsReviewsData", arrListRatingsReviews)
            intent.putExtra("productID", productID)
            startActivity(intent)
        }

        linRatingViews.setOnClickListener {
            val intent = Intent(mActivity, RatingsAndReviewsActivity::class.java)
            intent.putExtra("ratingsReviewsData", arrListRatingsReviews)
            intent.putExtra("productID", productID)
            startActivity(intent)
        }

        relWishlist.setOnClickListener {
            if (Global.isUserLoggedIn(mActivity)) {
                // Unknown or non-zero state removes the item, zero adds it
                if (productDetailsData?.itemInWishlist != 0) {
                    addOrRemoveWishList(strProductID.toInt(), strBrandName, strProductName, strFinalPrice, false, "productDetails")
                } else {
                    addOrRemoveWishList(strProductID.toInt(), strBrandName, strProductName, strFinalPrice, true, "productDetails")
                }
            } else {
                val intent = Intent(mActivity, LoginActivity::class.java)
                intent.putExtra("isFromAccount", "yes")
                // Login is started for a result under LOGIN_REQUEST_CODE so the returning result
                // can be matched to this request.
                startActivityForResult(intent, LOGIN_REQUEST_CODE)
            }
        }

        linCallUs.setOnClickListener {
            showCallDialog()
        }

        txtAddToBag.setOnClickListener {
            // "G" products go through validations before the add. Other types add straight away.
            // The action string tells the cart path from the big-list path.
            if (productType == "G") {
                validations("addToCart")
            } else {
                addToCart("addToCart")
            }
        }

        txtNotifyUser.setOnClickListener {
            if (Global.isUserLoggedIn(mActivity)) {
                // "S" products go to the waiting list by productID. Every other type opens the
                // variation screen with the whole model.
                if (productType == "S") {
                    val openActivity = Intent(mActivity, WaitingListActivity::class.java)
                    openActivity.putExtra("productID", productID)
                    startActivity(openActivity)
                } else {
                    val openActivity = Intent(mActivity, ProductVariationActivity::class.java)
                    openActivity.putExtra("Products", productDetailsData)
                    startActivity(openActivity)
                }
            } else {
                val intent = Intent(mActivity, LoginActivity::class.java)
                intent.putExtra("isFromAccount", "yes")
                startActivityForResult(intent, LOGIN_REQUEST_CODE)
            }
        }

        txtAddToBigList.setOnClickListener {
            if (productType == "G") {
                validations("addToBigList")
            } else {
                addToCart("addToBigList")
            }
        }

        imgPlus.setOnClickListener {
            // Adds one to the shown count, for example "3" becomes "4". The minus button keeps the
            // disabled colour only when the new value is 1.
            txtQuantityNumber.text = "${Global.stringToInt(txtQuantityNumber.text.toString()).plus(1)}"

            if (Global.stringToInt(txtQuantityNumber.text.toString()) == 1) {
                imgMinus.setColorFilter(ContextCompat.getColor(mActivity, R.color.disable_btn_text_color))
            } else {
                imgMinus.setColorFilter(ContextCompat.getColor(mActivity, R.color.black))
            }
        }

        imgMinus.setOnClickListener {
            // Quantity never drops below 1. A tap at 1 leaves the text unchanged and re-applies
            // the disabled colour.
            if (Global.stringToInt(txtQuantityNumber.text.toString()) > 1) {
                txtQuantityNumber.text = "${Global.stringToInt(txtQuantityNumber.text.toString()).minus(1)}"
            }

            if (Global.stringToInt(txtQuantityNumber.text.toString()) == 1) {
                imgMinus.setColorFilter(ContextCompat.getColor(mActivity, R.color.disable_btn_text_color))
            } else {
                imgMinus.setColorFilter(ContextCompat.getColor(mActivity, R.color.black))
            }
        }
    }

    /**
     * The intent is limited to the WhatsApp package. If no activity can handle it,
     * ActivityNotFoundException falls back to the app's Play Store page.
     */
    private fun openWhatsapp() {
        val url = "https://api.whatsapp.com/send?phone=${Global.whatsappNumber}"
        try {
            if (false) {
                throw PackageManager.NameNotFoundException()
            }
            val intent = Intent(Intent.ACTION_VIEW)
            intent.setPackage("com.whatsapp")
            intent.data = Uri.parse(url)
            startActivity(intent)
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace();
            try {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.whatsapp")))
            } catch (e: ActivityNotFoundException) {
                e.printStackTrace()
            }
        } catch (e: ActivityNotFoundException) {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.whatsapp")))
        }
    }

    /**
     * Copies the stored name, email and phone into the Freshchat user, then opens conversations.
     * Callers must handle MethodNotAllowedException.
     */
    @Throws(MethodNotAllowedException::class)
    private fun startFreshDeskChat() {
        val freshChat = Freshchat.getInstance(mActivity.applicationContext)
        // Pass user information
        val freshChatUser = freshChat.user
        freshChatUser.firstName = Global.getStringFromSharedPref(mActivity, Constants.PREFS_USER_FULL_NAME) //Name to be displayed on the chat gateway
        freshChatUser.email = Global.getStringFromSharedPref(mActivity, Constants.PREFS_USER_EMAIL)
        // The region argument is always an empty string. Only the stored number is passed.
        freshChatUser.setPhone("", Global.getStringFromSharedPref(mActivity, Constants.PREFS_USER_PHONE)) //Region, Contact number
        // The edited user is assigned back before showConversations so the chat opens with these
        // details.
        Freshchat.getInstance(mActivity.applicationContext).user = freshChatUser
        Freshchat.showConversations(mActivity.applicationContext)
    }

    /**
     * Without write permission this only requests it under requestGalleryAccessCode. The image
     * download happens on a later call once permission is granted. With permission, it downloads
     * only when the connectivity status is non-zero.
     */
    fun shareProduct() {
        if (ActivityCompat.checkSelfPermission(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                ActivityCompat.requestPermissions(mActivity, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                        requestGalleryAccessCode)
            } else {
                ActivityCompat.requestPermissions(mActivity, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                        requestGalleryAccessCode)
            }
        } else {
            if (NetworkUtil.getConnectivityStatus(mActivity) != 0) {
                DownloadImage().execute()
            }
        }
    }

    //Checking permission for storage
    private fun checkPermission(): Boolean {
        // From Android 11 the all-files access check is used. Below that, read and write
        // permissions must both be granted.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            Environment.isExternalStorageManager()
        } else {
            val internalStoragePermission = ContextCompat.checkSelfPermission(mActivity, Manifest.permission.READ_EXTERNAL_STORAGE)
            val externalStoragePermission = ContextCompat.checkSelfPermission(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
            internalStoragePermission == PackageManager.PERMISSION_GRANTED && externalStoragePermission == PackageManager.PERMISSION_GRANTED
        }
    }

    private fun requestPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            //Android is 11 (R) or above
            try {
                // Opens the all-files access page for this package. If that fails, the general
                // all-files page opens instead. Both use request code 2296.
                val intent = Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION)
                intent.addCategory("android.intent.category.DEFAULT")
                intent.data = Uri.parse(String.format("package:%s", mActivity.applicationContext.packageName))
                startActivityForResult(intent, 2296)
            } catch (e: Exception) {
                val intent = Intent()
                intent.action = Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION
                startActivityForResult(intent, 2296)
            }
        } else {
            //below android 11
            ActivityCompat.requestPermissions(mActivity, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), PERMISSION_REQUEST_CODE)
        }
    }
}

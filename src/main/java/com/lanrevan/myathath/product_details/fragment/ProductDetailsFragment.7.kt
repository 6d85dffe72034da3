package com.lanrevan.myathath.product_details.fragment

import android.content.Intent
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import com.lanrevan.myathath.R
import com.lanrevan.myathath.helper.Global
import com.lanrevan.myathath.helper.NetworkUtil
import com.lanrevan.myathath.home.activity.HomeActivity
import com.lanrevan.myathath.login.activity.LoginActivity
import com.lanrevan.myathath.product_details.interfaces.AttributeInterface
import com.lanrevan.myathath.product_details.model.ProductDetailDataModel
import com.lanrevan.myathath.product_listing.model.ConfigurableOption
import com.lanrevan.myathath.shops.interfaces.ShopInterface
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

/**
 * Product detail screen for one product. It validates attribute choices before adding to the cart
 * or the list, and loads the details and delivery rates from the API.
 */
class ProductDetailsFragment : Fragment(), AttributeInterface, ShopInterface {
    private var configurable_option: ArrayList<ConfigurableOption>? = null
    private var disposable: Disposable? = null
    private var productDetailsData: ProductDetailDataModel? = null
    private var strQuantity: String? = null
    private var strLengths: String? = null
    private var strDeliveryCharge: String? = null
    private var optionId1: String? = null
    private var optionId2: String? = null
    private var productID: String? = null
    private lateinit var mActivity: HomeActivity
    private val LOGIN_REQUEST_CODE = 111
    private var strWidths: String? = null
    /**
     * Checks that every required attribute is selected before adding. With more than one
     * configurable option, both optionId1 and optionId2 are needed; otherwise only optionId1. The
     * first missing choice is named in a snackbar, and nothing is added.
     */
    private fun validations(strType: String) {
        if ((configurable_option?.size as Int) > 1) {
            if (optionId1?.isNullOrEmpty() as Boolean) {
                Global.showSnackBar(mActivity, resources.getString(R.string.please_select_attribute, configurable_option?.get(0)?.type), requireView().findViewById(R.id.relMainHolder))
                return
            }
            if (optionId2?.isNullOrEmpty() as Boolean) {
                Global.showSnackBar(mActivity, resources.getString(R.string.please_select_attribute, configurable_option?.get(1)?.type), requireView().findViewById(R.id.relMainHolder))
                return
            }
        } else {
            if (optionId1?.isNullOrEmpty() as Boolean) {
                Global.showSnackBar(mActivity, resources.getString(R.string.please_select_attribute, configurable_option?.get(0)?.type), requireView().findViewById(R.id.relMainHolder))
                return
            }
        }
        addToCart(strType)
    }

    private var strProductID: String = ""

    private fun addToCart(strType: String) {
        // Only "addToCart" and "addToBigList" are handled; any other strType does nothing.
        if (strType == "addToCart") {
            // Running-meter products need dimensions, so they go through the confirmation dialog
            // instead of being added here.
            if (productDetailsData?.isRunningMeter == 1) {
                //Dimensions
                confirmDimensionDialog()
            } else {
                // Products without dimensions are sent with width and length "0" and an empty
                // quantity.
                strWidths = "0"
                strLengths = "0"
                strQuantity = ""
                if (Global.isUserLoggedIn(mActivity)) {
                    addToCartOnline()
                } else {
                    addToCartOffline()
                }
            }
        } else if (strType == "addToBigList") {
            // A guest is sent to login first. The result returns under LOGIN_REQUEST_CODE, and the
            // list is not fetched here.
            if (!Global.isUserLoggedIn(mActivity)) {
                val i = Intent(mActivity, LoginActivity::class.java)
                i.putExtra("isFromAccount", "yes")
                startActivityForResult(i, LOGIN_REQUEST_CODE)
            } else {
                getMyList()
            }
        }
    }

    private fun checkDeliveryCharges() {
        // When there is no connection, no request is made and no message or progress dialog is
        // shown.
        if (NetworkUtil.getConnectivityStatus(mActivity) != 0) {
            showProgressDialog(mActivity)
            // The currency part is appended with no separator of its own. Each call replaces the
            // stored disposable with the latest request.
            disposable = Global.apiService.checkDeliveryRates("get-delivery-rates?lang=" + Global.getLanguage(mActivity)
                    + "&productId=" + strProductID + Global.getCountryCurrencyForUrl(mActivity) + "&userId=" + Global.getUserID(mActivity)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({ data ->
                        hideProgressDialog()
                        if (data != null) {
                            val responseStatus: Int? = data.status

                            if (responseStatus == 1) {
                                if (data.data != null) {
                                    // A missing rate is kept as an empty string.
                                    strDeliveryCharge = data.data?.deliveryRates ?: ""
                                    requireView().findViewById<TextView>(R.id.txtDeliveryCharges).text = Global.setPriceWithCurrency(mActivity, strDeliveryCharge)
                                    // The delivery row is shown only when the rate parses above
                                    // zero. For example, "0.00" hides it and "2.5" shows it.
                                    if (data.data?.deliveryRates != null && Global.stringToDouble(data.data?.deliveryRates.toString()) > 0) {
                                        requireView().findViewById<RelativeLayout>(R.id.relDelivery).visibility = View.VISIBLE
                                    } else {
                                        requireView().findViewById<RelativeLayout>(R.id.relDelivery).visibility = View.GONE
                                    }
                                }
                            } else {
                                // Any status other than 1 shows the server's message, or an empty
                                // one if it sent none.
                                Global.showSnackBar(mActivity, data.message
                                        ?: "", requireView().findViewById(R.id.relMainHolder))
                            }
                        } else {
                            Global.showSnackBar(mActivity, resources.getString(R.string.error), requireView().findViewById(R.id.relMainHolder))
                        }
                    }
                    ) { throwable ->
                        println("ERROR - Product Detail Ws :   " + throwable.localizedMessage)
                        // The dialog is hidden on failure too, so it is not left on screen.
                        hideProgressDialog()
                        Global.showSnackBar(mActivity, resources.getString(R.string.error), requireView().findViewById(R.id.relMainHolder))
                    }
        }
    }

    private fun getProductDetails() {
        if (NetworkUtil.getConnectivityStatus(mActivity) != 0) {
            showProgressDialog(mActivity)
            disposable = Global.apiService.productDetail(
                    "product-details?id=" + productID + "&lang=" + Global.getLanguage(mActivity) + Global.getCountryCurrencyForUrl(mActivity) + "&userId=" + Global.getUserIdInt(mActivity)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({ data ->
                        hideProgressDialog()
                        if (data != null) {
                            val responseStatus: Int? = data.status
                            if (responseStatus == 1) {
                                if (data.data != null) {
                                    // The content becomes visible only after a status-1 response
                                    // that carries data.
                                    requireView().findViewById<NestedScrollView>(R.id.nestedScrollView).visibility = View.VISIBLE
                                    setData(data.data!!)
                                }
                            } else {
                                Global.showSnackBar(mActivity, data.message
                                        ?: "", requireView().findViewById(R.id.relMainHolder))
                            }
                        } else {
                            Global.showSnackBar(mActivity, mActivity.resources.getString(R.string.error), requireView().findViewById(R.id.relMainHolder))
                        }
                    }
                    ) { throwable ->
                        println("ERROR - Product Detail Ws :   " + throwable.localizedMessage)
                        throwable.printStackTrace()
                        hideProgressDialog()
                        Global.showSnackBar(mActivity, resources.getString(R.string.error), requireView().findViewById(R.id.relMainHolder))
                    }
        }
    }

}

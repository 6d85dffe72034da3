package com.lanrevan.myathath.product_details.fragment

import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.lanrevan.myathath.R
import com.lanrevan.myathath.cart.model.AddToCartRequestModel
import com.lanrevan.myathath.cart.model.CartListResponseModel
import com.lanrevan.myathath.db.DBHelper
import com.lanrevan.myathath.db.ProductsDataModel
import com.lanrevan.myathath.helper.Global
import com.lanrevan.myathath.helper.NetworkUtil
import com.lanrevan.myathath.helper.events.CustomEvents
import com.lanrevan.myathath.home.activity.HomeActivity
import com.lanrevan.myathath.product_details.interfaces.AttributeInterface
import com.lanrevan.myathath.product_details.model.ProductDetailDataModel
import com.lanrevan.myathath.shops.interfaces.ShopInterface
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class ProductDetailsFragment : Fragment(), AttributeInterface, ShopInterface {

    private var strProductID: String? = null
    private var strEntityID: String? = null
    private var strProductName: String? = null
    private var strBrandName: String? = null
    private var strFinalPrice: String? = null
    private var strRegularPrice: String? = null
    private var strRemainingQty: Int = 0
    private var strProductImage: String? = null
    private var attributeValue2: String? = null
    private var attributeValue1: String? = null

    private var optionValue1: String? = null
    private var optionValue2: String? = null
    private var optionId1: String? = null
    private var attributeId1: String? = null
    private var optionId2: String? = null
    private var attributeId2: String? = null
    private var strInstallationCharge: String? = null
    private var strDeliveryCharge: String? = null
    private var strHexColorCode: String? = null
    private lateinit var productsDBHelper: DBHelper
    private lateinit var mActivity: HomeActivity


    private var strFixedWidth: String? = null
    private var strIsRunningMeter: String? = null
    private var strQuantity: String? = null
    private var strWidths: String? = null
    private var strLengths: String? = null


    private var productDetailsData: ProductDetailDataModel? = null


    private var disposable: Disposable? = null

    private fun addToCartOnline() {
        // An empty entity ID falls back to the product ID. This lets the (product, entity) pair
        // used for local cart lookups always have a value.
        if (strEntityID.isNullOrEmpty()) {
            strEntityID = strProductID
        }
        // Running-meter products send quantity "0"; their size travels in widths and lengths
        // instead.
        val strQtyToSelect = if (productDetailsData?.isRunningMeter() == 1) "0" else {
            requireView().findViewById<TextView>(R.id.txtQuantityNumber).text.toString()
        }

        // When connectivity status is 0, this returns with no request, no progress dialog and no
        // message.
        if (NetworkUtil.getConnectivityStatus(mActivity) != 0) {
            //Network is available
            showProgressDialog(mActivity)

            val userID = Global.getUserID(mActivity)
            val dataModel =
                AddToCartRequestModel(userID, strEntityID, strQtyToSelect, strWidths, strLengths)

            // The subscription is kept in disposable and replaced on every call. Results are
            // observed on the main thread, so the views below can be touched.
            disposable = Global.getApiService().addToCartApi(
                "add-to-cart?lang=${Global.getLanguage(mActivity)}${
                    Global.getCountryCurrencyForUrl(
                        mActivity
                    )
                }", dataModel
            )

                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { addToCartData: CartListResponseModel? ->
                        if (addToCartData != null) {
                            // The progress dialog is hidden on every path, including the null-body
                            // and error branches.
                            hideProgressDialog()
                            // Only status 1 counts as success. Any other status shows the server
                            // message, or an empty string if it is null.
                            if (addToCartData.getStatus() == 1) {
                                // After the server accepts, the local table mirrors the cart. It
                                // inserts a new row or increments the stored quantity.
                                if (!productsDBHelper.isProductPresentInCart(
                                        strProductID, strEntityID
                                    )
                                ) {
                                    productsDBHelper.addProductToCart(
                                        ProductsDataModel(
                                            strProductID,
                                            strEntityID,
                                            strProductName,
                                            strBrandName,
                                            strProductImage,
                                            requireView().findViewById<TextView>(R.id.txtQuantityNumber).text.toString(),
                                            strFinalPrice,
                                            strRegularPrice,
                                            strRemainingQty.toString(),
                                            optionValue1,
                                            optionValue2,
                                            optionId1,
                                            attributeId1,
                                            optionId2,
                                            attributeId2,
                                            attributeValue2,
                                            attributeValue1,
                                            strDeliveryCharge,
                                            strInstallationCharge,
                                            strHexColorCode,
                                            strFixedWidth,
                                            strIsRunningMeter,
                                            strWidths,
                                            strLengths
                                        )
                                    )
                                    println(
                                        "VALUE  :::  ADD - ONLINE ::: " + "    : " + strProductID + "   :   " + strEntityID
                                    )
                                } else {
                                    // Integer.parseInt throws if the stored quantity is not an
                                    // integer string.
                                    val qtyInLocalCart =
                                        Integer.parseInt(
                                            productsDBHelper.getQtyInCart(
                                                strProductID, strEntityID
                                            )
                                        ) + 1
                                    productsDBHelper.updateProductsInCart(
                                        qtyInLocalCart.toString(), strProductID, strEntityID
                                    )
                                    println(
                                        "VALUE  :::  UPDATE - ONLINE ::: " + "    : " + strProductID + "   :   " + strEntityID
                                    )
                                }

                                // The analytics event and success dialog follow both insert and
                                // update.
                                CustomEvents.eventAddToCart(
                                    mActivity,
                                    strEntityID,
                                    strProductName,
                                    strBrandName,
                                    strFinalPrice
                                )
                                cartSuccessDialog()
                            } else {
                                Global.showSnackBar(
                                    mActivity,
                                    addToCartData.getMessage() ?: "",
                                    requireView().findViewById<RelativeLayout>(R.id.relMainHolder)
                                )
                            }

                        } else {
                            hideProgressDialog()
                            Global.showSnackBar(
                                mActivity, resources.getString(R.string.error),
                                requireView().findViewById<RelativeLayout>(R.id.relMainHolder)
                            )
                        }
                    },
                    { throwable ->
                        println("ERROR - Add to cart Ws :   " + throwable.localizedMessage)
                        // requireView() throws IllegalStateException if the view is gone when a
                        // late response or error arrives.
                        hideProgressDialog()
                        Global.showSnackBar(
                            mActivity, resources.getString(R.string.error),
                            requireView().findViewById<RelativeLayout>(R.id.relMainHolder)
                        )
                    })
        }
    }

    /**
     * This writes only to the local table, with no server call.
     */
    private fun addToCartOffline() {
        if (strEntityID.isNullOrEmpty()) {
            strEntityID = strProductID
        }


        // Three pricing modes, tested in this order. Running-meter with a fixed width of 1 stores
        // width "1" and uses the length as quantity. Sale in meters without fixed width uses
        // length times width, e.g. length 3 and width 2 give "6". Every other case takes the
        // on-screen quantity.
        if (productDetailsData?.isRunningMeter() == 1 && productDetailsData?.getSaleInMeters() == 0 && productDetailsData?.getFixedWidth() == 1) {
            strWidths = productDetailsData?.getFixedWidth().toString()
            strQuantity = strLengths
        } else if (productDetailsData?.isRunningMeter() == 1 && productDetailsData?.getSaleInMeters() == 1 && productDetailsData?.getFixedWidth() == 0) {
            strQuantity = (Global.stringToInt(strLengths) * Global.stringToInt(strWidths)).toString()
        } else if (productDetailsData?.isRunningMeter() == 1 && productDetailsData?.getSaleInMeters() == 1) {
            // The size-based modes above do not apply here, so the on-screen quantity is used.
            strQuantity = requireView().findViewById<TextView>(R.id.txtQuantityNumber).text.toString()
        } else {
            strQuantity = requireView().findViewById<TextView>(R.id.txtQuantityNumber).text.toString()
        }

        if (!productsDBHelper.isProductPresentInCart(
                strProductID, strEntityID
            )
        ) {
            productsDBHelper.addProductToCart(
                ProductsDataModel(
                    strProductID,
                    strEntityID,
                    strProductName,
                    strBrandName,
                    strProductImage,
                    strQuantity,
                    strFinalPrice,
                    strRegularPrice,
                    strRemainingQty.toString(),
                    optionValue1,
                    optionValue2,
                    optionId1,
                    attributeId1,
                    optionId2,
                    attributeId2,
                    attributeValue2,
                    attributeValue1,
                    strDeliveryCharge,
                    strInstallationCharge,
                    strHexColorCode,
                    strFixedWidth,
                    strIsRunningMeter,
                    strWidths,
                    strLengths
                )
            )
        } else {

            // All three sums are parsed before branching, even for non-running-meter items. So the
            // stored and current lengths and widths must be integer strings, or Integer.parseInt
            // throws NumberFormatException.
            val qtyInLocalWidthCart = Integer.parseInt(
                productsDBHelper.getLengthInCart(
                    strProductID, strEntityID
                )
            ) + Integer.parseInt(strLengths)

            val qtyInLocalDBHCart = Integer.parseInt(
                productsDBHelper.getWidthInCart(
                    strProductID, strEntityID
                )
            ) + Integer.parseInt(strWidths)

            val qtyInLocalCart =
                Integer.parseInt(
                    productsDBHelper.getQtyInCart(
                        strProductID,
                        strEntityID
                    )
                ) + 1

            // Merging into an existing row follows the same modes as a new row. Running-meter
            // fixed-width adds lengths, e.g. stored 4 plus 3 gives length and quantity 7. Sale in
            // meters adds lengths and widths separately, then multiplies them: stored 4x2 plus 3x1
            // gives 7x3 = 21.
            if (productDetailsData?.isRunningMeter() == 1 && productDetailsData?.getSaleInMeters() == 0 && productDetailsData?.getFixedWidth() == 1) {
                strWidths = productDetailsData?.getFixedWidth().toString()
                strQuantity = qtyInLocalWidthCart.toString()
                strLengths = qtyInLocalWidthCart.toString()
            } else if (productDetailsData?.isRunningMeter() == 1 && productDetailsData?.getSaleInMeters() == 1 && productDetailsData?.getFixedWidth() == 0) {
                strWidths = qtyInLocalDBHCart.toString()
                strLengths = qtyInLocalWidthCart.toString()
                // Length and width are reassigned just above, so this product uses the merged
                // totals, not the values added this time.
                strQuantity =
                    (Global.stringToInt(strLengths) * Global.stringToInt(strWidths)).toString()
            } else if (productDetailsData?.isRunningMeter() == 1 && productDetailsData?.getSaleInMeters() == 1) {
                // Non-meter items grow by exactly one per call, whatever quantity is shown on
                // screen.
                strQuantity = qtyInLocalCart.toString()
            } else {
                strQuantity = qtyInLocalCart.toString()
            }

            // The existing row also takes the currently selected options and charges, so the last
            // add decides them.
            productsDBHelper.updateProductsInCartOffline(
                strQuantity,
                strProductID,
                strEntityID,
                optionValue1,
                optionValue2,
                optionId1,
                attributeId1,
                optionId2,
                attributeId2,
                attributeValue2,
                attributeValue1,
                strDeliveryCharge,
                strInstallationCharge,
                strHexColorCode,
                strFixedWidth,
                strIsRunningMeter,
                strWidths,
                strLengths
            )

        }
        // Fired after either insert or update, as in the online path.
        CustomEvents.eventAddToCart(
            mActivity, strEntityID, strProductName, strBrandName, strFinalPrice
        )
        cartSuccessDialog()
    }
}

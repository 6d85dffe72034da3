package com.lanrevan.myathath.product_details.fragment

import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import androidx.fragment.app.Fragment
import com.lanrevan.myathath.helper.Global
import com.lanrevan.myathath.mylist.model.MyListDataModel
import com.lanrevan.myathath.product_details.interfaces.AttributeInterface
import com.lanrevan.myathath.product_details.interfaces.ProductDetailInterface
import com.lanrevan.myathath.product_details.model.ProductDetailDataModel
import com.lanrevan.myathath.product_details.model.ProductReviewsModel
import com.lanrevan.myathath.product_details.model.QuestionAnswerDataModel
import com.lanrevan.myathath.product_listing.model.Attribute
import com.lanrevan.myathath.shops.interfaces.ShopInterface
import com.lanrevan.myathath.shops.model.GetBrandsDataModel
import java.util.ArrayList

/**
 * Product state is kept in string fields that start as "" rather than null, so reads before the
 * product loads get an empty string.
 */
class ProductDetailsFragment : Fragment(), AttributeInterface, ShopInterface {
    /**
     * The request codes 1001, 100, 101 and 1 are all different, so each returned result can be
     * matched to the one request that started it.
     */
    private val PERMISSION_REQUEST_CODE = 1001

    /**
     * An initial capacity of 0 reserves no slots, and the list grows on the first add.
     */
    private var arrListBrands = ArrayList<GetBrandsDataModel>(0)
    val arrListBigList = ArrayList<MyListDataModel>()
    private var arrListQueAns = ArrayList<QuestionAnswerDataModel>(0)
    private var arrListFilteredQueAns = ArrayList<QuestionAnswerDataModel>(0)

    private val LOGIN_REQUEST_CODE = 100

    private val ADD_ADDRESS_REQUEST = 101
    private val ADD_ADDRESS_RESULT = 110

    private var productType = ""

    private var arrListBanners = ArrayList<String>(0)
    private var arrListRelatedProducts =
        ArrayList<ProductDetailDataModel>(0)
    private var arrListFrequentlyBought =
        ArrayList<ProductDetailDataModel>(0)
    private var arrListAlsoNeed =
        ArrayList<ProductDetailDataModel>(0)
    private var arrListCompareItems =
        ArrayList<ProductDetailDataModel>(0)

    private var arrListRatingsReviews = ArrayList<ProductReviewsModel>(0)
    private var productID = ""
    /**
     * Starts at -1 and is passed on unchanged whenever another product is opened from one of the
     * lists below.
     */
    private var lastTab = -1

    private var strProductName = ""
    private var strDescription = ""
    private var strShortDescription = ""
    private var strRegularPrice = ""
    private var strIsSalable = ""
    private var strIsNew = ""
    private var strSku = ""
    private var strIsNotify = ""
    private var strIsCustom = ""
    private var strRating = ""
    private var strFinalPrice = ""
    private var strBrandName = ""
    private var strEntityID = ""
    /**
     * Unlike the fields above, these numeric-looking values start as "0" instead of "".
     */
    private var strWidths = "0"
    private var strQuantity = "0"
    private var strFixedWidth = "0"
    private var strIsRunningMeter = "0"
    private var strLengths = "0"
    var strProductID = ""
    private var strProductImage = ""
    private var strShipping = ""
    private var strPhoneNumber = ""
    private var strDeliveryCharge = ""
    private var strInstallationCharge = ""
    private var strRatings = ""
    private var strColorValue = ""
    private var strSizeValue = ""
    private var strSizeOptionCode = ""
    private var strSizeAttributeCode = ""
    private var strColorOptionCode = ""
    private var strColorAttributeCode = ""
    private var strColorName = ""
    private var strSizeName = ""
    private var strHexColorCode = ""

    private var branchIoLink: String = ""

    private val requestGalleryAccessCode = 1

    private var attributeId1 = ""
    private var attributeId2 = ""
    private var optionId1 = ""
    private var optionValue1 = ""
    private var optionValue2 = ""
    private var optionId2 = ""
    private var attributeValue1 = ""
    private var attributeValue2 = ""
    private var arrListConfiguration1 = ArrayList<Attribute>()
    private var arrListConfiguration2 = ArrayList<Attribute>()
    /**
     * Alpha goes from 0.0 to 1.0, which is a fade from fully transparent to fully opaque.
     */
    private var anim: Animation = AlphaAnimation(0.0f, 1.0f)

    // Handles clicks on the related, frequently bought, might-also-need and compare lists
    private val productDetailInterface = object :
        ProductDetailInterface {
        // type picks which of the four lists position indexes, and subType picks the action. The
        // four checks are separate ifs, but the type strings differ, so at most one block runs. An
        // unknown type or subType does nothing. position must be within the chosen list, because
        // the ?. after the index only guards a null element, not an out-of-range index.
        override fun onClickEvent(type: String, subType: String, position: Int) {
            if (type == "related_product") {
                if (subType == "openProduct") {
                    // The id goes through Global.intToString, and a missing name is sent as "".
                    mActivity.loadProductDetailsFragment(
                        Global.intToString(
                            arrListRelatedProducts[position]?.id
                        ), arrListRelatedProducts[position]?.name ?:"",lastTab,true
                    )
                } else if (subType == "wishlist") {
                    // A logged-out user is sent to login, and the wishlist is not touched.
                    if (Global.isUserLoggedIn(mActivity)) {
                        // Only itemInWishlist == 0 adds (true). Any other value takes the remove
                        // branch (false), including a null element or a null field, because null
                        // == 0 is false.
                        if (arrListRelatedProducts[position]?.itemInWishlist == 0) {
                            // A missing id is sent as 0, and a missing brand, name or price as "".
                            // The last argument is "related", while the other three lists pass
                            // their own type string.
                            addOrRemoveWishList(
                                arrListRelatedProducts[position]?.id
                                ?: 0,
                                arrListRelatedProducts[position]?.brand?.name
                                    ?: "",
                                arrListRelatedProducts[position]?.name ?: "",
                                arrListRelatedProducts[position]?.finalPrice
                                    ?: "",
                                true,
                                "related"
                            )
                        } else {
                            addOrRemoveWishList(
                                arrListRelatedProducts[position]?.id
                                    ?: 0,
                                arrListRelatedProducts[position]?.brand?.name
                                    ?: "",
                                arrListRelatedProducts[position]?.name ?: "",
                                arrListRelatedProducts[position]?.finalPrice
                                    ?: "",
                                false,
                                "related"
                            )
                        }
                    } else {
                        goToLoginPage()
                    }
                }
            }
            // Same open, login and add-or-remove rules as the related block, applied to
            // arrListFrequentlyBought.
            if (type == "frequently_bought_product") {
                if (subType == "openProduct") {
                    mActivity.loadProductDetailsFragment(
                        Global.intToString(
                            arrListFrequentlyBought[position]?.id
                        ), arrListFrequentlyBought[position]?.name ?:"" ,lastTab,true
                    )
                } else if (subType == "wishlist") {
                    if (Global.isUserLoggedIn(mActivity)) {
                        if (arrListFrequentlyBought[position]?.itemInWishlist == 0) {
                            addOrRemoveWishList(
                                arrListFrequentlyBought[position]?.id
                                    ?: 0,
                                arrListFrequentlyBought[position]?.brand?.name
                                    ?: "",
                                arrListFrequentlyBought[position]?.name ?: "",
                                arrListFrequentlyBought[position]?.finalPrice
                                    ?: "",
                                true,
                                "frequently_bought_product"
                            )
                        } else {
                            addOrRemoveWishList(
                                arrListFrequentlyBought[position]?.id
                                    ?: 0,
                                arrListFrequentlyBought[position]?.brand?.name
                                    ?: "",
                                arrListFrequentlyBought[position]?.name ?: "",
                                arrListFrequentlyBought[position]?.finalPrice
                                    ?: "",
                                false,
                                "frequently_bought_product"
                            )
                        }
                    } else {
                        goToLoginPage()
                    }
                }
            }
            // Same rules again, applied to arrListAlsoNeed.
            if (type == "might_also_need") {
                if (subType == "openProduct") {
                    mActivity.loadProductDetailsFragment(
                        Global.intToString(
                            arrListAlsoNeed[position]?.id
                        ), arrListAlsoNeed[position]?.name ?:"",lastTab,true
                    )
                } else if (subType == "wishlist") {
                    if (Global.isUserLoggedIn(mActivity)) {
                        if (arrListAlsoNeed[position]?.itemInWishlist == 0) {
                            addOrRemoveWishList(
                                arrListAlsoNeed[position]?.id
                                    ?: 0,
                                arrListAlsoNeed[position]?.brand?.name ?: "",
                                arrListAlsoNeed[position]?.name ?: "",
                                arrListAlsoNeed[position]?.finalPrice ?: "",
                                true,
                                "might_also_need"
                            )
                        } else {
                            addOrRemoveWishList(
                                arrListAlsoNeed[position]?.id
                                    ?: 0,
                                arrListAlsoNeed[position]?.brand?.name ?: "",
                                arrListAlsoNeed[position]?.name ?: "",
                                arrListAlsoNeed[position]?.finalPrice ?: "",
                                false,
                                "might_also_need"
                            )
                        }
                    } else {
                        goToLoginPage()
                    }
                }
            }
            // Same rules again, applied to arrListCompareItems.
            if (type == "compare_similar_items") {
                if (subType == "openProduct") {
                    mActivity.loadProductDetailsFragment(
                        Global.intToString(
                            arrListCompareItems[position]?.id
                        ), arrListCompareItems[position]?.name ?:"",lastTab,true
                    )
                } else if (subType == "wishlist") {
                    if (Global.isUserLoggedIn(mActivity)) {
                        if (arrListCompareItems[position]?.itemInWishlist == 0) {
                            addOrRemoveWishList(
                                arrListCompareItems[position]?.id ?: 0,
                                arrListCompareItems[position]?.brand?.name ?: "",
                                arrListCompareItems[position]?.name ?: "",
                                arrListCompareItems[position]?.finalPrice ?: "",
                                true,
                                "compare_similar_items"
                            )
                        } else {
                            addOrRemoveWishList(
                                arrListCompareItems[position]?.id ?: 0,
                                arrListCompareItems[position]?.brand?.name ?: "",
                                arrListCompareItems[position]?.name ?: "",
                                arrListCompareItems[position]?.finalPrice ?: "",
                                false,
                                "compare_similar_items"
                            )
                        }
                    } else {
                        goToLoginPage()
                    }
                }
            }
        }
    }

}

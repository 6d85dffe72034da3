package com.lanrevan.myathath.product_details.fragment

import android.app.Dialog
import android.view.View
import android.view.animation.Animation
import android.widget.RelativeLayout
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import com.lanrevan.myathath.db.DBHelper
import com.lanrevan.myathath.home.activity.HomeActivity
import com.lanrevan.myathath.mylist.model.MyListDataModel
import com.lanrevan.myathath.product_details.adapter.CompareSimilarItemsAdapter
import com.lanrevan.myathath.product_details.adapter.ConfigAdapter
import com.lanrevan.myathath.product_details.adapter.DetailsBigListingAdapter
import com.lanrevan.myathath.product_details.adapter.FrequentlyBoughtProductAdapter
import com.lanrevan.myathath.product_details.adapter.ProductBrandsAdapter
import com.lanrevan.myathath.product_details.adapter.ProductDetailBannerAdapter
import com.lanrevan.myathath.product_details.adapter.QuestionAnswerAdapter
import com.lanrevan.myathath.product_details.adapter.RelatedProductsAdapter
import com.lanrevan.myathath.product_details.adapter.YouMightAlsoNeedAdapter
import com.lanrevan.myathath.product_details.interfaces.AttributeInterface
import com.lanrevan.myathath.product_details.model.ProductDetailDataModel
import com.lanrevan.myathath.product_details.model.ProductReviewsModel
import com.lanrevan.myathath.product_details.model.QuestionAnswerDataModel
import com.lanrevan.myathath.product_listing.model.Attribute
import com.lanrevan.myathath.product_listing.model.ConfigurableOption
import com.lanrevan.myathath.shops.interfaces.ShopInterface
import com.lanrevan.myathath.shops.model.GetBrandsDataModel
import io.reactivex.disposables.Disposable
import java.util.ArrayList

// State for the product details screen: the adapters, lists, request codes
// and product fields that the fragment keeps.
class ProductDetailsFragment : Fragment(), AttributeInterface, ShopInterface {

    /**
     * Null until a product has been loaded, so every read must handle the missing case.
     */
    private var productDetailsData: ProductDetailDataModel? = null
    var mActivity: HomeActivity? = null
    /**
     * The lateinit adapters throw UninitializedPropertyAccessException if read before they are
     * assigned.
     */
    private lateinit var brandsAdapter: ProductBrandsAdapter
    private lateinit var relatedProductsAdapter: RelatedProductsAdapter
    private lateinit var questionAnswerAdapter: QuestionAnswerAdapter
    private lateinit var bannerAdapter: ProductDetailBannerAdapter
    private var arrListBrands: ArrayList<GetBrandsDataModel>? = null
    /**
     * A val that is created with the fragment, so it is never null; callers change its contents,
     * not the reference.
     */
    val arrListBigList = ArrayList<MyListDataModel>()

    private var arrListQueAns: ArrayList<QuestionAnswerDataModel>? = null
    /**
     * Like the adapters below, these lists throw if read before assignment, so they need setting
     * before either config adapter is built.
     */
    private lateinit var arrListConfiguration1: ArrayList<Attribute>
    private lateinit var arrListConfiguration2: ArrayList<Attribute>
    private lateinit var adapterConfiguration1: ConfigAdapter
    private lateinit var adapterConfiguration2: ConfigAdapter

    /**
     * Fragment request codes must fit in the lower 16 bits, and each must differ from the others
     * here so a returned result maps to exactly one request.
     */
    private val LOGIN_REQUEST_CODE = 101
    private val ADD_ADDRESS_REQUEST = 200
    /**
     * This is compared against a result code, not sent as a request code.
     */
    private val ADD_ADDRESS_RESULT = 201

    var relDialogMain: RelativeLayout? = null

    private var productType: String? = null

    private var arrListBanners: ArrayList<String>? = null
    private var arrListRelatedProducts: ArrayList<ProductDetailDataModel>? = null
    private var arrListFrequentlyBought: ArrayList<ProductDetailDataModel>? = null
    private var arrListAlsoNeed: ArrayList<ProductDetailDataModel>? = null
    private var arrListCompareItems: ArrayList<ProductDetailDataModel>? = null
    private var arrListRatingsReviews: ArrayList<ProductReviewsModel>? = null
    private var frequentlyBoughtAdapter: FrequentlyBoughtProductAdapter? = null
    private var alsoNeedAdapter: YouMightAlsoNeedAdapter? = null
    private var compareItemsAdapter: CompareSimilarItemsAdapter? = null
    private var configurable_option: ArrayList<ConfigurableOption>? = null
    /**
     * These start empty but stay nullable, so code that reads them must still handle null.
     */
    private var attributeId1: String? = ""
    private var attributeId2: String? = ""
    private var optionId1: String? = ""
    private var optionValue1: String? = ""
    private var optionValue2: String? = ""
    private var optionId2: String? = ""
    private var attributeValue1: String? = ""
    private var attributeValue2: String? = ""
    private var strColorOptionCode: String? = ""
    private var strColorAttributeCode: String? = ""
    private var strSizeOptionCode: String? = ""
    private var strSizeAttributeCode: String? = ""
    lateinit var bigListingAdapter: DetailsBigListingAdapter
    private var isWishlistAdded: Boolean = false
    private var productID: String? = null
    private var isProductDetailsLoaded: Boolean = false
    private var lastTab: Int = 0
    private var strProductName: String? = null
    private var strDescription: String? = null
    private var strShortDescription: String? = null

    private var strRegularPrice: String? = null
    private var strIsSalable: String? = null
    private var strIsNew: String? = null
    private var strSku: String? = null
    private var strIsNotify: String? = null
    private var strIsCustom: String? = null
    private var isNotify: Int = 0
    private var strRating: String? = ""
    private var strFinalPrice: String? = null
    private var progressDialog: Dialog? = null
    private var isLoadingShown: Boolean = false
    private var strBrandName: String? = ""
    /**
     * Non-null with a default of "0", so it can be read without a null check before any product
     * data arrives.
     */
    private var strEntityID: String = "0"
    private var strWidths: String? = null
    private var strQuantity: String? = null
    private var strFixedWidth: String? = null
    private var strIsRunningMeter: String? = null
    private var strLengths: String? = null
    private var productsDBHelper: DBHelper? = null
    private var strRemainingQty: Int = 0
    var strProductID: String? = null
    private var isSalable: Int = 0
    private var strProductImage: String? = null
    private var strShipping: String? = null
    private var strPhoneNumber: String? = null
    private var strDeliveryCharge: String? = null
    private var strInstallationCharge: String? = null
    private var strRatings: String? = null
    /**
     * These option fields are non-null and default to empty strings.
     */
    private var strColorValue: String = ""
    private var strSizeValue: String = ""
    private var strColorName: String = ""
    private var strSizeName: String = ""
    private var strHexColorCode: String = ""
    private var branchIoLink: String? = ""
    /**
     * These use the same 16-bit limit and must not collide with the codes above.
     */
    private val requestGalleryAccessCode = 1001
    private val PERMISSION_REQUEST_CODE = 1
    private var colorCount: Int = 0
    private var arrayListColorView: ArrayList<CardView>? = null
    private var arrayListSizeView: ArrayList<CardView>? = null
    private var isColorPresent: Boolean = false
    private var isSizePresent: Boolean = false
    private var allSizesAttribute: ArrayList<Attribute>? = null
    /**
     * Keeps the RxJava subscription so it can be disposed; assigning a new one over it does not
     * dispose the old one.
     */
    private var disposable: Disposable? = null
    private var arrListFilteredQueAns: ArrayList<QuestionAnswerDataModel>? = null
    private var mMainLayout: View? = null
    private var anim: Animation? = null
    /**
     * An anonymous object with no overrides compiles only while ProductDetailInterface declares no
     * abstract members.
     */
    private val productDetailInterface = object : ProductDetailInterface {
    }

}

package com.lanrevan.myathath.product_details.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.widget.RelativeLayout
import androidx.fragment.app.Fragment
import com.lanrevan.myathath.R
import com.lanrevan.myathath.db.DBHelper
import com.lanrevan.myathath.home.activity.HomeActivity
import com.lanrevan.myathath.product_details.adapter.DetailsBigListingAdapter
import com.lanrevan.myathath.product_details.interfaces.AttributeInterface
import com.lanrevan.myathath.product_details.model.ProductDetailDataModel
import com.lanrevan.myathath.product_details.model.ProductReviewsModel
import com.lanrevan.myathath.shops.interfaces.ShopInterface

class ProductDetailsFragment : Fragment(), AttributeInterface, ShopInterface {

    /**
     * Reading any lateinit property before it is assigned throws
     * UninitializedPropertyAccessException.
     */
    internal lateinit var mActivity: HomeActivity
    internal lateinit var strProductID: String
    internal lateinit var bigListingAdapter: DetailsBigListingAdapter
    internal lateinit var relDialogMain: RelativeLayout
    private var mMainLayout: View? = null

    //Database
    internal lateinit var productsDBHelper: DBHelper

    private var productDetailsData: ProductDetailDataModel? = null

    private var productType: String? = ""
    private var attributeId1: String? = ""
    private var optionId1: String? = ""
    private var optionValue1: String? = ""
    private var attributeValue1: String? = ""
    private var attributeId2: String? = ""
    private var optionId2: String? = ""
    private var optionValue2: String? = ""
    private var attributeValue2: String? = ""
    private var arrListRelatedProducts: ArrayList<ProductDetailDataModel>? = null
    private var arrListFrequentlyBought: ArrayList<ProductDetailDataModel>? = null
    private var arrListAlsoNeed: ArrayList<ProductDetailDataModel>? = null
    private var arrListCompareItems: ArrayList<ProductDetailDataModel>? = null
    private var arrListRatingsReviews: ArrayList<ProductReviewsModel>? = null
    private var productID: String? = ""
    /**
     * Starts at 0 for every new instance of the fragment.
     */
    private var lastTab: Int = 0

    private var strProductName: String? = ""
    private var strRegularPrice: String? = ""
    private var strFinalPrice: String? = ""
    private var strBrandName: String? = ""
    private var strEntityID: String? = ""
    private var strFixedWidth: String? = ""
    private var strIsRunningMeter: String? = ""
    private var strProductImage: String? = ""
    private var strPhoneNumber: String? = ""
    private var strInstallationCharge: String? = ""
    private var strHexColorCode: String? = ""
    private var strRemainingQty: Int = 0

    lateinit var anim: Animation


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        // Passing false leaves attaching to the fragment manager; attaching here as well would add
        // the view to the container twice.
        mMainLayout = inflater.inflate(R.layout.fragment_product_detail, container, false)
        return mMainLayout
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The fragment can outlive its view, for example on the back stack, so the reference is
        // dropped to avoid holding a destroyed view hierarchy.
        mMainLayout = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // These run here rather than in onCreateView because the inflated view is now returned and
        // available through getView().
        initializeFields()
        setFonts()
        onClickListeners()

    }

}

package com.lanrevan.myathath.product_details.fragment

import android.widget.TextView
import androidx.fragment.app.Fragment
import com.lanrevan.myathath.R
import com.lanrevan.myathath.helper.Global
import com.lanrevan.myathath.product_details.interfaces.AttributeInterface
import com.lanrevan.myathath.shops.interfaces.ShopInterface

/**
 * Fragment for the product details screen that also implements AttributeInterface and
 * ShopInterface, so it can be passed wherever either type is expected.
 */
class ProductDetailsFragment : Fragment(), AttributeInterface, ShopInterface {
    // Applies the app's font faces to the text views of the product screen.
    private fun setFonts() {

        // view!! throws if the fragment has no view, so this must run only after onCreateView has
        // returned one and before onDestroyView. Every id must name a TextView in that layout: a
        // missing id gives null and the assignment throws, and a view of another type fails the
        // cast.
        view!!.findViewById<TextView>(R.id.txtProductName).typeface =
            Global.fontBold
        view!!.findViewById<TextView>(R.id.txtBrandName).typeface =
            Global.fontRegular
        view!!.findViewById<TextView>(R.id.txtRatings).typeface =
            Global.fontRegular
        view!!.findViewById<TextView>(R.id.txtReviews).typeface =
            Global.fontMedium
        view!!.findViewById<TextView>(R.id.txtFinalPrice).typeface =
            Global.fontMedium
        view!!.findViewById<TextView>(R.id.txtRegularPrice).typeface =
            Global.fontRegular
        view!!.findViewById<TextView>(R.id.txtSku).typeface =
            Global.fontRegular
        view!!.findViewById<TextView>(R.id.txtDeliveryMsg).typeface =
            Global.fontSemiBold
        view!!.findViewById<TextView>(R.id.txtOff).typeface =
            Global.fontRegular
        view!!.findViewById<TextView>(R.id.txtCustomMade).typeface =
            Global.fontBold
        view!!.findViewById<TextView>(R.id.txtDeliveryChargesLabel).typeface =
            Global.fontRegular
        view!!.findViewById<TextView>(R.id.txtDeliveryCharges).typeface =
            Global.fontMedium
        view!!.findViewById<TextView>(R.id.txtInstallationChargesLabel).typeface =
            Global.fontRegular
        view!!.findViewById<TextView>(R.id.txtInstallationCharges).typeface =
            Global.fontMedium
        view!!.findViewById<TextView>(R.id.txtCheckDelivery).typeface =
            Global.fontMedium
        view!!.findViewById<TextView>(R.id.txtDeliveryDate).typeface =
            Global.fontRegular
        view!!.findViewById<TextView>(R.id.txtQuantity).typeface =
            Global.fontRegular
        view!!.findViewById<TextView>(R.id.txtQuantityNumber).typeface =
            Global.fontMedium
        // These three action labels take Global.fontButton rather than one of the text weights.
        view!!.findViewById<TextView>(R.id.txtAddToBag).typeface =
            Global.fontButton
        view!!.findViewById<TextView>(R.id.txtNotifyUser).typeface =
            Global.fontButton
        view!!.findViewById<TextView>(R.id.txtAddToBigList).typeface =
            Global.fontButton
        view!!.findViewById<TextView>(R.id.txtDescriptionLabel).typeface =
            Global.fontMedium
        view!!.findViewById<TextView>(R.id.txtDescription).typeface =
            Global.fontRegular
        view!!.findViewById<TextView>(R.id.txtYouMightAlsoNeed).typeface =
            Global.fontMedium
        view!!.findViewById<TextView>(R.id.txtFrequentlyBoughtProduct).typeface =
            Global.fontMedium
        view!!.findViewById<TextView>(R.id.txtFrequentlyBoughtExplore).typeface =
            Global.fontRegular
        view!!.findViewById<TextView>(R.id.txtProductReview).typeface =
            Global.fontMedium
        view!!.findViewById<TextView>(R.id.txtSpecificationLabel).typeface =
            Global.fontMedium
        view!!.findViewById<TextView>(R.id.txtQueAnsLabel).typeface =
            Global.fontMedium
        view!!.findViewById<TextView>(R.id.txtShippingLabel).typeface =
            Global.fontMedium
        view!!.findViewById<TextView>(R.id.txtShipping).typeface =
            Global.fontRegular
        view!!.findViewById<TextView>(R.id.txtRatingsReviewsLabel).typeface =
            Global.fontMedium
        view!!.findViewById<TextView>(R.id.txtRelatedProducts).typeface =
            Global.fontMedium
        view!!.findViewById<TextView>(R.id.txtRelatedProductsExplore).typeface =
            Global.fontRegular
        view!!.findViewById<TextView>(R.id.txtCompareSimilarItems).typeface =
            Global.fontMedium
        view!!.findViewById<TextView>(R.id.txtSimilarItemsExplore).typeface =
            Global.fontRegular
        view!!.findViewById<TextView>(R.id.txtAnyQuestion).typeface =
            Global.fontMedium
        view!!.findViewById<TextView>(R.id.txtCallUs).typeface =
            Global.fontBold
        view!!.findViewById<TextView>(R.id.txtChatWithUs).typeface =
            Global.fontBold
        // Each attribute pair sets the name in the regular face and its value in the medium face;
        // a new pair should keep the same split.
        view!!.findViewById<TextView>(R.id.txtAttr1).typeface =
            Global.fontRegular
        view!!.findViewById<TextView>(R.id.txtAttr1Value).typeface =
            Global.fontMedium
        view!!.findViewById<TextView>(R.id.txtAttr2).typeface =
            Global.fontRegular
        view!!.findViewById<TextView>(R.id.txtAttr2Value).typeface =
            Global.fontMedium
        view!!.findViewById<TextView>(R.id.txtBrandsLabel).typeface =
            Global.fontMedium
        view!!.findViewById<TextView>(R.id.txtExploreBrands).typeface =
            Global.fontRegular
    }
}

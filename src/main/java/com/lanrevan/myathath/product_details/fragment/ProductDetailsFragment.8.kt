package com.lanrevan.myathath.product_details.fragment

import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.lanrevan.myathath.R
import com.lanrevan.myathath.helper.CustomTypefaceSpan
import com.lanrevan.myathath.helper.Global
import com.lanrevan.myathath.helper.events.CustomEvents
import com.lanrevan.myathath.home.activity.HomeActivity
import com.lanrevan.myathath.product_details.adapter.CompareSimilarItemsAdapter
import com.lanrevan.myathath.product_details.adapter.FrequentlyBoughtProductAdapter
import com.lanrevan.myathath.product_details.adapter.ProductBrandsAdapter
import com.lanrevan.myathath.product_details.adapter.QuestionAnswerAdapter
import com.lanrevan.myathath.product_details.adapter.RelatedProductsAdapter
import com.lanrevan.myathath.product_details.adapter.YouMightAlsoNeedAdapter
import com.lanrevan.myathath.product_details.interfaces.AttributeInterface
import com.lanrevan.myathath.product_details.model.ProductDetailDataModel
import com.lanrevan.myathath.product_details.model.ProductReviewsModel
import com.lanrevan.myathath.product_details.model.QuestionAnswerDataModel
import com.lanrevan.myathath.shops.interfaces.ShopInterface
import com.lanrevan.myathath.shops.model.GetBrandsDataModel
import com.willy.ratingbar.ScaleRatingBar

/**
 * Product detail screen. setData fills the header, price, stock, delivery and recommendation
 * sections from one ProductDetailDataModel.
 */
class ProductDetailsFragment :Fragment(), AttributeInterface, ShopInterface{

    /**
     * Must be set before setData runs, because prices, colours and fonts are resolved against it.
     */
    internal lateinit var mActivity: HomeActivity

    private var relatedProductsAdapter: RelatedProductsAdapter?=null
    private var frequentlyBoughtAdapter: FrequentlyBoughtProductAdapter?=null
    private var alsoNeedAdapter: YouMightAlsoNeedAdapter?=null
    private var compareItemsAdapter: CompareSimilarItemsAdapter?=null

    private var brandsAdapter: ProductBrandsAdapter?= null
    private lateinit var questionAnswerAdapter: QuestionAnswerAdapter

    private var productDetailsData: ProductDetailDataModel?= null

    private var arrListQueAns = ArrayList<QuestionAnswerDataModel>()
    /**
     * Holds only the entries of arrListQueAns that have a non-empty answer. This is the list the
     * Q&A section shows.
     */
    private var arrListFilteredQueAns = ArrayList<QuestionAnswerDataModel>()

    private var productType = ""

    private var arrListBrands = ArrayList<GetBrandsDataModel>()

    private var arrListBanners = ArrayList<String>()



    private var arrListRelatedProducts = ArrayList<ProductDetailDataModel>()

    private var arrListFrequentlyBought = ArrayList<ProductDetailDataModel>()

    private var arrListAlsoNeed = ArrayList<ProductDetailDataModel>()

    private var arrListCompareItems = ArrayList<ProductDetailDataModel>()

    private var arrListRatingsReviews = ArrayList<ProductReviewsModel>()

    private var productID = ""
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
    private var strFixedWidth = ""
    private var strIsRunningMeter = ""
    internal var strProductID = ""
    private var strProductImage = ""
    private var strShipping = ""
    private var strPhoneNumber = ""
    private var strDeliveryCharge = ""
    private var strInstallationCharge = ""
    private var strRatings = ""
    /**
     * Holds an Int despite the str prefix. A null remainingQuantity is stored as 0, which the
     * stock switch treats as out of stock.
     */
    private var strRemainingQty = 0

    private var isSalable = 0
    private var isNotify = 0






    /**
     * Calls requireView() throughout, so it must run only while the fragment has a view; otherwise
     * it throws IllegalStateException. Each call re-applies every section's visibility from data.
     */
    private fun setData(data: ProductDetailDataModel){

        productDetailsData = data

        // A null or empty value becomes "", so the views below never receive null text.
        strProductName = if(productDetailsData!!.name.isNullOrEmpty()) "" else productDetailsData!!.name!!

        strFinalPrice = if(productDetailsData!!.finalPrice.isNullOrEmpty()) "" else productDetailsData!!.finalPrice!!

        strSku = if(productDetailsData!!.sku.isNullOrEmpty()) "" else productDetailsData!!.sku!!

        strRegularPrice = if(productDetailsData?.regularPrice.isNullOrEmpty()) "" else productDetailsData!!.regularPrice!!

        strIsSalable = if(productDetailsData!!.isSaleable.toString().isEmpty()) "" else productDetailsData!!.isSaleable.toString()

        strIsNew = if(productDetailsData!!.isNew.toString().isEmpty()) "" else productDetailsData!!.isNew.toString()

        strIsCustom = if(productDetailsData!!.customMade.toString().isEmpty()) "" else productDetailsData!!.customMade.toString()

        strIsNotify = if(productDetailsData!!.isNotify.toString().isEmpty()) "" else productDetailsData!!.isNotify.toString()

        strRating = if(productDetailsData!!.avgRatingPoint.toString().isEmpty()) "" else productDetailsData!!.avgRatingPoint.toString()

        strDescription = if(productDetailsData!!.description.isNullOrEmpty()) "" else productDetailsData!!.description!!

        strShortDescription = if(productDetailsData!!.shortDescription.isNullOrEmpty()) "" else productDetailsData!!.shortDescription!!

        strBrandName = data.brand?.name ?: ""

        strProductImage = if(productDetailsData!!.productDefaultImage.isNullOrEmpty()) "" else productDetailsData!!.productDefaultImage!!

        strRemainingQty = productDetailsData!!.remainingQuantity ?:0

        // Copies productID as it stands when setData runs; the id is not read from data.
        strProductID = productID
        strShipping = if(productDetailsData!!.shipping.isNullOrEmpty()) "" else productDetailsData!!.shipping!!

        strPhoneNumber = if(productDetailsData!!.callUs.isNullOrEmpty()) "" else productDetailsData!!.callUs!!

        strDeliveryCharge = Global.doubleToString(productDetailsData!!.deliveryCharges)

        strInstallationCharge = Global.doubleToString(productDetailsData!!.installationPrice)

        strFixedWidth = productDetailsData!!.fixedWidth.toString()

        strIsRunningMeter = productDetailsData!!.isRunningMeter.toString()

        productType = productDetailsData?.type ?: ""

        // A null isSaleable or isNotify counts as 0.
        isSalable = productDetailsData?.isSaleable ?: 0
        isNotify = productDetailsData?.isNotify ?: 0

        requireView().findViewById<TextView>(R.id.txtSku).text = getString(R.string.sku, strSku)

        requireView().findViewById<TextView>(R.id.txtDeliveryMsg).text = productDetailsData?.estimatedDelivery ?: ""



        // This is not the final stock state. The remaining-quantity switch below runs later and
        // calls productOutOfStock or productAvailable again, so the quantity has the last word.
        if(isSalable == 0){
            productOutOfStock()
        }else{
            productAvailable()
        }


        // Only the value 1 shows the badge; null or any other value hides it.
        if(productDetailsData?.customMade == 1){
            requireView().findViewById<TextView>(R.id.txtCustomMade).visibility = View.VISIBLE
        }else{
            requireView().findViewById<TextView>(R.id.txtCustomMade).visibility = View.GONE
        }

        // Running-meter products hide the big-list action; every other value shows it.
        if(productDetailsData?.isRunningMeter == 1){
            requireView().findViewById<TextView>(R.id.txtAddToBigList).visibility = View.GONE
        }else{
            requireView().findViewById<TextView>(R.id.txtAddToBigList).visibility = View.VISIBLE
        }

        addRecentlyViewed()


        requireView().findViewById<TextView>(R.id.txtProductName).text = strProductName
        requireView().findViewById<TextView>(R.id.txtDeliveryCharges).text = Global.setPriceWithCurrency(mActivity, strDeliveryCharge)
        requireView().findViewById<TextView>(R.id.txtInstallationCharges).text = Global.setPriceWithCurrency(mActivity, strInstallationCharge)



        // The font size is applied before the HTML is loaded so the first render already uses it.
        if(data.specification.isNullOrEmpty()) {
            requireView().findViewById<LinearLayout>(R.id.linSpecificationHolder).visibility = View.GONE
        }else{
            requireView().findViewById<WebView>(R.id.wvSpecifications).settings.defaultFontSize = Global.setFontSize(mActivity, resources.getDimension(R.dimen.DescriptionTextSize)).toInt()
            requireView().findViewById<LinearLayout>(R.id.linSpecificationHolder).visibility = View.VISIBLE
            requireView().findViewById<WebView>(R.id.wvSpecifications).loadDataWithBaseURL("file:///android_asset/", Global.getWebViewDataForProductDetail(mActivity, data.specification), "text/html",
                    "utf-8", null)

        }


        // Visibility depends on data.shop, but the text and image come from data.brand.
        if(data.shop != null){
            requireView().findViewById<TextView>(R.id.txtBrandName).text = getString(R.string.brand_name, data.brand?.name)
            Global.loadImagesUsingGlide(mActivity, data.brand?.image, requireView().findViewById<ImageView>(R.id.imgBrand))
            requireView().findViewById<RelativeLayout>(R.id.relBrand).visibility = View.VISIBLE
        }else{
            requireView().findViewById<RelativeLayout>(R.id.relBrand).visibility = View.GONE
        }

        // With exactly one item left, both quantity buttons are disabled and tinted grey. A count
        // of 0 forces out of stock even when isSaleable is non-zero.
        when (strRemainingQty) {
            0 -> {
                productOutOfStock()
            }
            1 -> {
                productAvailable()
                requireView().findViewById<ImageView>(R.id.imgPlus).isEnabled = false
                requireView().findViewById<ImageView>(R.id.imgMinus).isEnabled = false

                requireView().findViewById<ImageView>(R.id.imgMinus).setColorFilter(ContextCompat.getColor(mActivity, R.color.disable_btn_text_color))
                requireView().findViewById<ImageView>(R.id.imgPlus).setColorFilter(ContextCompat.getColor(mActivity, R.color.disable_btn_text_color))
            }
            else -> {
                productAvailable()
            }
        }



        if(!data.deliveryDate.isNullOrEmpty()){

            val date = Global.getFormattedDateOrder("yyyy-MM-dd'T'hh:mm:ss.SSS'Z'", data.deliveryDate?:"")

            // This local strDescription shadows the field, so the product description stored above
            // stays unchanged.
            val strDescription = String.format(resources.getString(R.string.delivery_date_note), date)
            val ssb = SpannableString(strDescription)
            // delivery_date_note must insert the date through its format argument. The span covers
            // the date's first occurrence: a date of length 6 at index 13 styles characters 13 to
            // 19.
            val date1 = strDescription.indexOf(date)
            val date2 = strDescription.indexOf(date) + date.length
            // EXCLUSIVE_INCLUSIVE lets text inserted at the end of the date take on the same font
            // and colour.
            ssb.setSpan(Global.fontMedium?.let { CustomTypefaceSpan("", it) }, date1, date2, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
            ssb.setSpan(ForegroundColorSpan(ContextCompat.getColor(mActivity, R.color.primary_text_color)), date1, date2, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)

            requireView().findViewById<TextView>(R.id.txtDeliveryDate).text = ssb
            requireView().findViewById<TextView>(R.id.txtDeliveryDate).visibility = View.VISIBLE
        }else{
            requireView().findViewById<TextView>(R.id.txtDeliveryDate).visibility = View.GONE
        }


        setPrices()


        if(productDetailsData?.itemInWishlist == 1){
            requireView().findViewById<ImageView>(R.id.ivWishlist).setColorFilter(ContextCompat.getColor(mActivity, R.color.black))
        }else{
            requireView().findViewById<ImageView>(R.id.ivWishlist).setColorFilter(ContextCompat.getColor(mActivity, R.color.wishlist_unselected_color))
        }

        // The attribute divider and block appear only when there is at least one configurable
        // option.
        if(productDetailsData?.configurableOption.isNullOrEmpty()){
            requireView().findViewById<View>(R.id.viewAttribute).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.linAttribute).visibility = View.GONE
        }else {
            requireView().findViewById<View>(R.id.viewAttribute).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.linAttribute).visibility = View.VISIBLE
            setConfig(productDetailsData?.configurableOption)
        }

        // The row shows only for a parsed value above 0; null, 0 and negative values hide it.
        if(data.deliveryCharges != null && Global.stringToDouble(data.deliveryCharges!!.toString()) > 0){
            requireView().findViewById<RelativeLayout>(R.id.relDelivery).visibility = View.VISIBLE
        }else{
            requireView().findViewById<RelativeLayout>(R.id.relDelivery).visibility = View.GONE
        }
        if(data.installationPrice != null && Global.stringToDouble(data.installationPrice!!.toString()) > 0){
            requireView().findViewById<RelativeLayout>(R.id.relInstallationCharges).visibility = View.VISIBLE
        }else{
            requireView().findViewById<RelativeLayout>(R.id.relInstallationCharges).visibility = View.GONE
        }


        // Banners are replaced only when images are present. An empty or null list keeps whatever
        // banners were shown before.
        if(!data.productImages.isNullOrEmpty()){
            arrListBanners.clear()
            arrListBanners.addAll(data.productImages!!)

            setBannerImages(data.productImages!!)
        }


        // The list is cleared before the check, so an empty response also empties the section. The
        // adapter may still be null here; the safe call then skips the refresh.
        arrListRelatedProducts.clear()
        if (!data.relatedProducts.isNullOrEmpty()) {
            arrListRelatedProducts.addAll(data.relatedProducts!!)
            requireView().findViewById<RelativeLayout>(R.id.relRelatedProducts).visibility = View.VISIBLE
            requireView().findViewById<View>(R.id.viewRelated).visibility = View.VISIBLE
        }else{
            requireView().findViewById<View>(R.id.viewRelated).visibility = View.GONE
            requireView().findViewById<RelativeLayout>(R.id.relRelatedProducts).visibility = View.GONE
        }
        relatedProductsAdapter?.notifyDataSetChanged()


        // The label is set whether or not the brands section ends up visible.
        requireView().findViewById<TextView>(R.id.txtBrandsLabel).text = getString(R.string.more_from, data.shop?.name)

        arrListBrands.clear()
        // The section needs at least two brands; a single brand hides it.
        if(!data.shopBrands.isNullOrEmpty() && data.shopBrands!!.size > 1){
            arrListBrands.addAll(data.shopBrands!!)
            requireView().findViewById<LinearLayout>(R.id.linBrands).visibility = View.VISIBLE
        }else{
            requireView().findViewById<LinearLayout>(R.id.linBrands).visibility = View.GONE

        }
        brandsAdapter?.notifyDataSetChanged()


        arrListFrequentlyBought.clear()
        if (!data.frequentlyBoughtProducts.isNullOrEmpty()) {
            arrListFrequentlyBought.addAll(data.frequentlyBoughtProducts!!)
            requireView().findViewById<RelativeLayout>(R.id.relFrequently).visibility = View.VISIBLE
            requireView().findViewById<View>(R.id.viewFrequently).visibility = View.VISIBLE
        }else{
            requireView().findViewById<View>(R.id.viewFrequently).visibility = View.GONE
            requireView().findViewById<RelativeLayout>(R.id.relFrequently).visibility = View.GONE
        }
        frequentlyBoughtAdapter?.notifyDataSetChanged()


        arrListAlsoNeed.clear()
        if (!data.youMightAlsoNeed.isNullOrEmpty()) {
            arrListAlsoNeed.addAll(data.youMightAlsoNeed!!)
            requireView().findViewById<RelativeLayout>(R.id.relAlsoNeed).visibility = View.VISIBLE
            requireView().findViewById<View>(R.id.viewAlsoNeed).visibility = View.VISIBLE
        }else{
            requireView().findViewById<View>(R.id.viewAlsoNeed).visibility = View.GONE
            requireView().findViewById<RelativeLayout>(R.id.relAlsoNeed).visibility = View.GONE
        }
        alsoNeedAdapter?.notifyDataSetChanged()


        arrListCompareItems.clear()
        if (!data.compareSimilarItems.isNullOrEmpty()) {
            arrListCompareItems.addAll(data.compareSimilarItems!!)
            requireView().findViewById<RelativeLayout>(R.id.relCompareSimilar).visibility = View.VISIBLE
            requireView().findViewById<View>(R.id.viewCompareSimilar).visibility = View.VISIBLE
        }else{
            requireView().findViewById<View>(R.id.viewCompareSimilar).visibility = View.GONE
            requireView().findViewById<RelativeLayout>(R.id.relCompareSimilar).visibility = View.GONE
        }
        compareItemsAdapter?.notifyDataSetChanged()



        if (!data.productReviews.isNullOrEmpty()) {
            arrListRatingsReviews.addAll(data.productReviews!!)
        }


        if (!data.specificationQA.isNullOrEmpty()) {
            arrListQueAns.addAll(data.specificationQA!!)

            // Only questions that already have an answer are shown
            for(i in 0 until arrListQueAns.size){
                if (!arrListQueAns[i].answer.isNullOrEmpty()) {
                    arrListFilteredQueAns.add(arrListQueAns[i])
                }
            }
            // questionAnswerAdapter is lateinit and is touched only on this path. It must be
            // initialised before product data with Q&A arrives, or an
            // UninitializedPropertyAccessException is thrown.
            questionAnswerAdapter.notifyDataSetChanged()
            // The section can stay hidden even with questions present, if none of them has an
            // answer yet.
            if(arrListFilteredQueAns.isNotEmpty()){
                requireView().findViewById<LinearLayout>(R.id.linQA).visibility = View.VISIBLE
            }else{
                requireView().findViewById<LinearLayout>(R.id.linQA).visibility = View.GONE
            }
        }else{
            requireView().findViewById<LinearLayout>(R.id.linQA).visibility = View.GONE
        }



        // Description and shipping sections hide when their text is empty, which includes a null
        // value from the model.
        if(strDescription.isNotEmpty()) {
            requireView().findViewById<TextView>(R.id.txtDescription).text = strDescription
            requireView().findViewById<LinearLayout>(R.id.linDescriptionHolder).visibility = View.VISIBLE
        }else{
            requireView().findViewById<LinearLayout>(R.id.linDescriptionHolder).visibility = View.GONE
        }


        if(strShipping.isNotEmpty()) {
            requireView().findViewById<TextView>(R.id.txtShipping).text = strShipping
            requireView().findViewById<LinearLayout>(R.id.linShippingHolder).visibility = View.VISIBLE
        }else{
            requireView().findViewById<LinearLayout>(R.id.linShippingHolder).visibility = View.GONE
        }


        // The rating travels as text: it is parsed to Float for the bar and passed unparsed into
        // the rating string.
        strRatings = data.avgRatingPoint.toString()

        requireView().findViewById<ScaleRatingBar>(R.id.ratingBar).setRating(strRatings.toFloat())
        requireView().findViewById<TextView>(R.id.txtRatings).text = resources.getString(R.string.rating, strRatings)
        requireView().findViewById<TextView>(R.id.txtReviews).text = resources.getString(R.string.reviews, data.totalReviews.toString())


        setBranchIo()

        // Sent last, so the event carries the id, name, final price and brand name set above.
        CustomEvents.eventContentViewed(mActivity, strProductID, strProductName, strFinalPrice, strBrandName)
    }




}

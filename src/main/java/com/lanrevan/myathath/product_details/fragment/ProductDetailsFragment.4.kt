package com.lanrevan.myathath.product_details.fragment

import android.util.TypedValue
import android.view.View
import android.view.animation.Animation
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lanrevan.myathath.R
import com.lanrevan.myathath.db.DBHelper
import com.lanrevan.myathath.helper.Global
import com.lanrevan.myathath.home.activity.HomeActivity
import com.lanrevan.myathath.product_details.adapter.CompareSimilarItemsAdapter
import com.lanrevan.myathath.product_details.adapter.FrequentlyBoughtProductAdapter
import com.lanrevan.myathath.product_details.adapter.ProductBrandsAdapter
import com.lanrevan.myathath.product_details.adapter.QuestionAnswerAdapter
import com.lanrevan.myathath.product_details.adapter.RelatedProductsAdapter
import com.lanrevan.myathath.product_details.adapter.YouMightAlsoNeedAdapter
import com.lanrevan.myathath.product_details.interfaces.AttributeInterface
import com.lanrevan.myathath.product_details.interfaces.ProductDetailInterface
import com.lanrevan.myathath.product_details.model.ProductDetailDataModel
import com.lanrevan.myathath.product_details.model.QuestionAnswerDataModel
import com.lanrevan.myathath.shops.interfaces.ShopInterface
import com.lanrevan.myathath.shops.model.GetBrandsDataModel

class ProductDetailsFragment : Fragment(), AttributeInterface, ShopInterface {

    /**
     * Built once per fragment instance and shared by the related, frequently bought, also-need and
     * compare adapters.
     */
    private val productDetailInterface: ProductDetailInterface = ProductDetailInterfaceImpl(this)

    lateinit var mActivity: HomeActivity
    private lateinit var productsDBHelper: DBHelper

    private var relatedProductsAdapter: RelatedProductsAdapter? = null
    private var brandsAdapter: ProductBrandsAdapter? = null
    /**
     * Unlike the nullable adapters, reading this before initializeFields runs throws.
     */
    private lateinit var questionAnswerAdapter: QuestionAnswerAdapter
    private var frequentlyBoughtAdapter: FrequentlyBoughtProductAdapter? = null
    private var alsoNeedAdapter: YouMightAlsoNeedAdapter? = null
    private var compareItemsAdapter: CompareSimilarItemsAdapter? = null


    /**
     * The adapters hold these same list objects, so later updates must change the list contents
     * and notify the adapter. Assigning a new list to one of these vars leaves its adapter showing
     * the old one.
     */
    private var arrListBrands = ArrayList<GetBrandsDataModel>()
    private var arrListFilteredQueAns = ArrayList<QuestionAnswerDataModel>()
    private var arrListRelatedProducts = ArrayList<ProductDetailDataModel>()

    private var arrListFrequentlyBought = ArrayList<ProductDetailDataModel>()

    private var arrListAlsoNeed = ArrayList<ProductDetailDataModel>()
    private var arrListCompareItems = ArrayList<ProductDetailDataModel>()

    private lateinit var anim: Animation

    /**
     * Must run after the view exists and after anim is assigned. Otherwise requireView() or the
     * lateinit anim throws.
     */
    private fun initializeFields() {
        // Throws ClassCastException if the fragment is hosted by any other activity.
        mActivity = activity as HomeActivity
        if (!Global.isEnglishLanguage(mActivity)) {
            // COMPLEX_UNIT_PX applies the value from Global.getDimension as raw pixels, with no
            // further scaling.
            requireView().findViewById<TextView>(R.id.txtNotifyUser).setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                Global.getDimension(mActivity, 10)
            )
        }
        // The animation runs for 100 ms after a 20 ms start delay.
        anim.duration = 100
        anim.startOffset = 20
        productsDBHelper = DBHelper(mActivity)

        requireView().findViewById<RecyclerView>(R.id.rvRelatedProducts).layoutManager = LinearLayoutManager(
            mActivity,
            LinearLayoutManager.HORIZONTAL,
            false
        )
        // The related, frequently bought, also-need and compare adapters all receive the same
        // relMainHolder view.
        relatedProductsAdapter =
            RelatedProductsAdapter(arrListRelatedProducts, requireView().findViewById<RelativeLayout>(R.id.relMainHolder),productDetailInterface)
        requireView().findViewById<RecyclerView>(R.id.rvRelatedProducts).adapter = relatedProductsAdapter

        requireView().findViewById<RecyclerView>(R.id.rvBrands).layoutManager = LinearLayoutManager(
            mActivity,
            LinearLayoutManager.HORIZONTAL,
            false
        )
        // The fragment itself is passed to the brands adapter as its callback.
        brandsAdapter = ProductBrandsAdapter(arrListBrands,this)
        requireView().findViewById<RecyclerView>(R.id.rvBrands).adapter = brandsAdapter

        requireView().findViewById<RecyclerView>(R.id.rvQuestionAnswer).layoutManager = LinearLayoutManager(
            mActivity,
            LinearLayoutManager.VERTICAL,
            false
        )
        questionAnswerAdapter =
            QuestionAnswerAdapter(mActivity, arrListFilteredQueAns)
        requireView().findViewById<RecyclerView>(R.id.rvQuestionAnswer).adapter = questionAnswerAdapter

        requireView().findViewById<RecyclerView>(R.id.rvFrequentlyBought).layoutManager = LinearLayoutManager(
            mActivity,
            LinearLayoutManager.HORIZONTAL,
            false
        )
        frequentlyBoughtAdapter =
            FrequentlyBoughtProductAdapter(arrListFrequentlyBought,requireView().findViewById<RelativeLayout>(R.id.relMainHolder),productDetailInterface)
        requireView().findViewById<RecyclerView>(R.id.rvFrequentlyBought).adapter = frequentlyBoughtAdapter

        requireView().findViewById<RecyclerView>(R.id.rvYouMightAlsoNeed).layoutManager = LinearLayoutManager(
            mActivity,
            LinearLayoutManager.HORIZONTAL,
            false
        )
        alsoNeedAdapter =
            YouMightAlsoNeedAdapter(arrListAlsoNeed,requireView().findViewById<RelativeLayout>(R.id.relMainHolder),productDetailInterface)
        requireView().findViewById<RecyclerView>(R.id.rvYouMightAlsoNeed).adapter = alsoNeedAdapter

        requireView().findViewById<RecyclerView>(R.id.rvCompareSimilarItems).layoutManager = LinearLayoutManager(
            mActivity,
            LinearLayoutManager.HORIZONTAL,
            false
        )
        compareItemsAdapter =
            CompareSimilarItemsAdapter(arrListCompareItems,requireView().findViewById<RelativeLayout>(R.id.relMainHolder),productDetailInterface)
        requireView().findViewById<RecyclerView>(R.id.rvCompareSimilarItems).adapter = compareItemsAdapter


        if (!Global.isEnglishLanguage(mActivity)) {
            // For non-English languages the section arrows are turned 180 degrees so they point
            // the other way.
            requireView().findViewById<ImageView>(R.id.imgArrowDescription).rotation = 180f
            requireView().findViewById<ImageView>(R.id.imgArrowSpecification).rotation = 180f
            requireView().findViewById<ImageView>(R.id.imgArrowQA).rotation = 180f
            requireView().findViewById<ImageView>(R.id.imgArrowShipping).rotation = 180f
            requireView().findViewById<ImageView>(R.id.imgArrowRatingsReviews).rotation = 180f
        }

        // Quantity starts at 1, the lowest value, so the minus icon gets the disabled tint.
        requireView().findViewById<TextView>(R.id.txtQuantityNumber).text = "1"
        if (Global.stringToInt(requireView().findViewById<TextView>(R.id.txtQuantityNumber).text.toString()) == 1) {
            requireView().findViewById<ImageView>(R.id.imgMinus).setColorFilter(
                ContextCompat.getColor(
                    mActivity,
                    R.color.disable_btn_text_color
                )
            )
        } else {
            requireView().findViewById<ImageView>(R.id.imgMinus).setColorFilter(
                ContextCompat.getColor(
                    mActivity,
                    R.color.black
                )
            )
        }

        // The store code is upper-cased first, so "kw" and "KW" both hide the delivery check.
        // Every other code shows it.
        when (Global.getStoreCode(mActivity).toUpperCase()) {
            "KW" -> {
                requireView().findViewById<TextView>(R.id.txtCheckDelivery).visibility = View.GONE
            }
            else -> {
                requireView().findViewById<TextView>(R.id.txtCheckDelivery).visibility = View.VISIBLE
            }
        }
    }
}

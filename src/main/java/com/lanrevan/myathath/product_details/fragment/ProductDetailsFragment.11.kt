package com.lanrevan.myathath.product_details.fragment

import android.view.LayoutInflater
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.lanrevan.myathath.R
import com.lanrevan.myathath.helper.Global
import com.lanrevan.myathath.helper.NetworkUtil
import com.lanrevan.myathath.home.activity.HomeActivity
import com.lanrevan.myathath.product_details.adapter.ConfigAdapter
import com.lanrevan.myathath.product_details.adapter.ProductDetailBannerAdapter
import com.lanrevan.myathath.product_details.interfaces.AttributeInterface
import com.lanrevan.myathath.product_details.model.ConfigurationOptionRequestModel
import com.lanrevan.myathath.product_details.model.ConfigurationOptionResponseModel
import com.lanrevan.myathath.product_listing.model.Attribute
import com.lanrevan.myathath.product_listing.model.ConfigurableOption
import com.lanrevan.myathath.shops.interfaces.ShopInterface
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

/**
 * Product detail screen whose two configuration option lists drive a configurable-options request
 * that refreshes banners, stock and prices.
 */
class ProductDetailsFragment : Fragment(), AttributeInterface, ShopInterface {

    private lateinit var mActivity: HomeActivity

    private var arrListBanners: ArrayList<String> = ArrayList()

    private var strRegularPrice: String? = null
    private var strFinalPrice: String? = null
    private lateinit var adapterConfiguration1: ConfigAdapter
    private lateinit var adapterConfiguration2: ConfigAdapter
    private var bannerAdapter: ProductDetailBannerAdapter? = null
    private var disposable: Disposable? = null
    private var strEntityID: String? = null
    var strProductID: String? = null
    private var strProductImage: String? = null
    private var attributeId1: String? = null
    private var attributeId2: String? = null
    private var optionId1: String? = null
    private var optionValue2: String? = null
    private var optionId2: String? = null
    private var arrListConfiguration1: ArrayList<Attribute> = ArrayList()
    private var arrListConfiguration2: ArrayList<Attribute> = ArrayList()

    /**
     * configType 1 refreshes the second option list from the response; any other value only
     * updates stock, prices and images.
     */
    private fun changeConfig(configType: Int) {

        // When connectivity status is 0 nothing is sent and the screen keeps its current state.
        if (NetworkUtil.getConnectivityStatus(mActivity) != 0) {

            showProgressDialog(mActivity)

            // attributeId2 carries its own leading comma, so "12" and ",34" join to "12,34".
            val strAttributeID = "$attributeId1$attributeId2"

            // optionId2 also starts with a comma, giving for example "5,9".
            val strOptionID = "$optionId1$optionId2"

            val requestModel = ConfigurationOptionRequestModel(strProductID, strAttributeID, strOptionID)

            disposable = Global.getApiService().configurationOption("configurable-options?lang=${Global.getLanguage(mActivity)}&product_id=$strProductID${Global.getCountryCurrencyForUrl(mActivity)}&user_id=${Global.getUserIdInt(mActivity)}", requestModel)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ result: ConfigurationOptionResponseModel? ->

                        if (result != null) {

                            hideProgressDialog()

                            val status = result.status

                            if (status == 1) {

                                val strListProducts = result.data

                                if (strListProducts != null && strListProducts.size > 0) {

                                    setAttribute(strListProducts, configType)
                                }
                            }
                        } else {

                            Global.showSnackBar(mActivity, resources.getString(R.string.error), requireView().findViewById<NestedScrollView>(R.id.nestedScrollView))
                        }
                    }) { error: Throwable ->

                        hideProgressDialog()

                        // On failure the content is hidden so stale stock and prices are not
                        // shown.
                        requireView().findViewById<NestedScrollView>(R.id.nestedScrollView).visibility = View.GONE

                        println("Error in change config:${error.localizedMessage}")

                        error.printStackTrace()

                        Global.showSnackBar(mActivity, resources.getString(R.string.error), requireView().findViewById<NestedScrollView>(R.id.nestedScrollView))
                    }
        }
    }

    /**
     * Only the first entry of the response list is read.
     */
    private fun setAttribute(strListProducts: List<ConfigurableOption?>, configType: Int) {

        attributeId2 = "," + strListProducts[0]?.attributeId.toString()

        strEntityID = strListProducts[0]?.entityId.toString()

        if (!strListProducts[0]?.images.isNullOrEmpty()) {

            setBannerImages(strListProducts[0]?.images as List<String>)

            strProductImage = if (strListProducts.get(0)?.images?.get(0) != null) strListProducts.get(0)?.images?.get(0) else ""
        }

        // Only after the first option changes are second-list options re-evaluated against the
        // attributes the response offers.
        if (strListProducts.get(0)?.attributes != null && strListProducts.get(0)?.attributes?.size!! > 0 && configType == 1) {

            val addOnModelArrayList: ArrayList<Attribute>? = strListProducts.get(0)?.attributes

            // Each second-list option starts disabled and hidden and is turned back on only if its
            // optionId appears in the response.
            for (attributeModel in arrListConfiguration2) {

                attributeModel.isEnabled = false

                attributeModel.isPresent = false

                addOnModelArrayList?.let {

                    for (addOnModel in addOnModelArrayList) {

                        if (attributeModel.optionId == addOnModel.optionId) {

                            attributeModel.isEnabled = true

                            attributeModel.isPresent = true

                            // A lone offered option is selected automatically and a second request
                            // is sent with both options; it uses configType 2, so the response
                            // cannot re-enter this branch.
                            if (addOnModelArrayList.size == 1) {

                                attributeModel.isSelected = true

                                optionValue2 = attributeModel.value ?: ""

                                requireView().findViewById<TextView>(R.id.txtAttr2Value).text = if (attributeModel.value != null) attributeModel.value else ""

                                optionId2 = "," + attributeModel.optionId

                                changeConfig(2)

                                // Stops the inner scan once the single offered option is matched.
                                break
                            }
                        }
                    }
                }
            }

            adapterConfiguration2.notifyDataSetChanged()

        } else {

            // Without offered attributes, or on a second-list change, the selected first-list
            // options are disabled.
            if (arrListConfiguration1.size > 0) {

                for (attributeModel in arrListConfiguration1) {

                    println("Config option: 1" + attributeModel.value + " " + attributeModel.isSelected)

                    if (attributeModel.isSelected) {

                        attributeModel.isEnabled = false
                    }
                }

                adapterConfiguration1.notifyDataSetChanged()
            }

            // Only a first-list change clears the whole second list.
            if (configType == 1) {

                if (arrListConfiguration2.size > 0) {

                    for (attributeModel in arrListConfiguration2) {

                        println("Config option: 2" + attributeModel.value + " " + attributeModel.isSelected)

                        attributeModel.isEnabled = false

                        attributeModel.isPresent = false
                    }

                    adapterConfiguration2.notifyDataSetChanged()
                }
            }
        }

        // A missing remaining quantity is treated as out of stock, like a quantity of 0 or less.
        if (strListProducts[0]?.remainingQuantity != null) {

            if (strListProducts.get(0)?.remainingQuantity!! > 0) {

                productAvailable()

            } else {

                productOutOfStock()
            }

        } else {

            productOutOfStock()
        }

        // Prices and entity id are replaced only when a final price is sent; otherwise setPrices
        // shows the previous values.
        if (strListProducts[0]?.finalPrice != null) {

            strEntityID = if (strListProducts.get(0)?.entityId != null) strListProducts.get(0)?.entityId?.toString() else ""
            strFinalPrice = if (strListProducts.get(0)?.finalPrice != null) strListProducts.get(0)?.finalPrice.toString() else ""
            strRegularPrice = if (strListProducts.get(0)?.regularPrice != null) strListProducts.get(0)?.regularPrice.toString() else ""
        }

        setPrices()
    }

    private fun setBannerImages(items: List<String>) {

        arrListBanners.clear()

        arrListBanners.addAll(items)

        var intIndex = 0

        // For non-English languages the banners are reversed and the pager opens on the last page,
        // which holds the original first image, e.g. [a,b,c] becomes [c,b,a] with index 2 showing
        // a.
        if (!Global.isEnglishLanguage(mActivity)) {
            arrListBanners.reverse()
            intIndex = arrListBanners.size - 1
        }

        bannerAdapter = ProductDetailBannerAdapter(mActivity, arrListBanners)

        requireView().findViewById<ViewPager>(R.id.bannerViewPager).adapter = bannerAdapter

        requireView().findViewById<ViewPager>(R.id.bannerViewPager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            // Highlights the dot whose position equals the shown page.
            override fun onPageSelected(index: Int) {

                val intChildCount: Int = requireView().findViewById<LinearLayout>(R.id.linViewPagerIndicator).childCount

                for (i in 0 until intChildCount) {

                    val buttonIndicator: ImageView = requireView().findViewById<LinearLayout>(R.id.linViewPagerIndicator).getChildAt(i).findViewById(R.id.imgBtnIndicator)

                    buttonIndicator.isSelected = index == i
                }

            }

            override fun onPageScrollStateChanged(state: Int) {

            }
        })

        /*Add viewPager indicator*/
        requireView().findViewById<LinearLayout>(R.id.linViewPagerIndicator).removeAllViews()

        // Dots are built only for two or more banners; the first dot starts highlighted.
        if (arrListBanners.isNotEmpty() && arrListBanners.size > 1) {

            for (i in 0 until arrListBanners.size) {

                val viewPagerIndicator: View = LayoutInflater.from(mActivity).inflate(R.layout.viewpager_indicator, null)

                val buttonIndicator: ImageButton = viewPagerIndicator.findViewById(R.id.imgBtnIndicator)

                if (i == 0) {
                    buttonIndicator.isSelected = true
                }

                requireView().findViewById<LinearLayout>(R.id.linViewPagerIndicator).addView(viewPagerIndicator)

            }
        }

        if (arrListBanners.size > 1) {

            requireView().findViewById<LinearLayout>(R.id.linViewPagerIndicator).visibility = View.VISIBLE

        } else {

            requireView().findViewById<LinearLayout>(R.id.linViewPagerIndicator).visibility = View.GONE
        }

        // set last item when the language is not English
        requireView().findViewById<ViewPager>(R.id.bannerViewPager).currentItem = intIndex

        // The dot row is turned 180 degrees so its order follows the reversed pages.
        if (!Global.isEnglishLanguage(mActivity)) { requireView().findViewById<LinearLayout>(R.id.linViewPagerIndicator).rotation = 180f }

    }


}

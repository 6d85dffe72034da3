/*
 * Pages a ViewPager through product images, one page for each image string in arrListBanners.
 * instantiateItem inflates a page, adds it to the pager, loads the image through
 * Global.loadImagesUsingGlide and returns the page view itself as the page key. isViewFromObject
 * and destroyItem rely on that key being the page view. A tap on any image calls clickItem without
 * saying which page was tapped.
 */
package com.lanrevan.myathath.product_listing.adapter

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.lanrevan.myathath.R
import com.lanrevan.myathath.helper.Global
import com.lanrevan.myathath.product_listing.interfaces.OnClickBannerItem
import kotlinx.android.synthetic.main.viewpager_product_list_item_slider.view.*

class ProductItemImageSlider(private val context: Context?,
                             private val arrListBanners: ArrayList<String>,
                             private val onClickBannerItem: OnClickBannerItem):
    PagerAdapter() {
    // The key is cast to RelativeLayout, so a key of another type throws.
    override fun isViewFromObject(view: View, obj: Any): Boolean = view === obj as RelativeLayout

    override fun getCount(): Int = arrListBanners.size

    override fun instantiateItem(view: ViewGroup, positions: Int): Any {
        // The context must be an Activity; a null or non-Activity context throws here.
        val layoutBanner = (context as Activity).layoutInflater.inflate(R.layout.viewpager_product_list_item_slider,null)
        (view as ViewPager).addView(layoutBanner)
        Global.loadImagesUsingGlide(context,arrListBanners[positions],layoutBanner.imgProduct)

        layoutBanner.imgProduct.setOnClickListener {
            onClickBannerItem.clickItem()
        }
        return layoutBanner
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        // This removes the same view that instantiateItem returned as the key.
        container.removeView(obj as RelativeLayout)
    }
}

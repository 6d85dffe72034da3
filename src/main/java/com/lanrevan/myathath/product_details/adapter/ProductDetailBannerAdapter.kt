/*
 * Feeds a ViewPager with one banner page per image string. instantiateItem inflates a page, adds
 * it to the pager, loads the image, and returns the page itself as the key object.
 * isViewFromObject compares against that key and destroyItem removes it. Tapping a banner opens
 * ImageViewer with the whole list and the tapped index.
 */
package com.lanrevan.myathath.product_details.adapter

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout

import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import com.lanrevan.myathath.R
import com.lanrevan.myathath.helper.Global
import com.lanrevan.myathath.helper.ImageViewer

import java.util.ArrayList

import kotlinx.android.synthetic.main.viewpager_product_detail_banner.view.*

class ProductDetailBannerAdapter(private val context: Context?, private val arrListBanners: ArrayList<String>) : PagerAdapter() {
    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view == `object` as RelativeLayout
    }

    override fun getCount(): Int = arrListBanners.size

    override fun instantiateItem(view: ViewGroup, position: Int): Any {
        // The context is cast to Activity to get its inflater, so a null context or one that is
        // not an Activity throws here.
        val mLayoutInflater = (context as Activity).layoutInflater
        val inflateView = mLayoutInflater.inflate(R.layout.viewpager_product_detail_banner, null)
        (view as ViewPager).addView(inflateView)
        Global.loadImagesUsingGlide(context, arrListBanners[position], inflateView.ivBanner)
        inflateView.ivBanner.setOnClickListener {
            val i = Intent(context, ImageViewer::class.java)
            i.putExtra("arrayOfImages", arrListBanners)
            // The index is sent as a String extra, so the receiving screen must read it back as a
            // string.
            i.putExtra("currentPosition", position.toString())
            context.startActivity(i)
        }

        return inflateView
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as RelativeLayout)
    }
}

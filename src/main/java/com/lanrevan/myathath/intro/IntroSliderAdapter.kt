/*
 * Supplies one page per IntroModel to the ViewPager. Each page is inflated from
 * viewpager_intro_item and filled with the model's image, title, subtitle and fonts. The inflated
 * root view is itself the key object, so isViewFromObject compares by identity and destroyItem
 * removes that same view.
 */
package com.lanrevan.myathath.intro

import android.app.Activity
import android.content.Context
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import com.lanrevan.myathath.R
import com.lanrevan.myathath.helper.Global

class IntroSliderAdapter(private val context: Context?, private val arrListBanners: ArrayList<IntroModel>) : PagerAdapter() {

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        // The key returned by instantiateItem is the view itself, so an identity check is enough.
        // The cast throws if the root is not a RelativeLayout.
        return view === `object` as RelativeLayout
    }

    override fun getCount(): Int {
        return this.arrListBanners.size
    }

    override fun instantiateItem(view: ViewGroup, positions: Int): Any {
        // The context must be an Activity, so a null or non-Activity context fails this cast. The
        // view is inflated with no parent and then added to the pager by hand.
        val layoutBanner = (this.context as Activity).layoutInflater.inflate(R.layout.viewpager_intro_item, null)
        (view as ViewPager).addView(layoutBanner)

        val image = this.arrListBanners[positions].image

        // When image is null, the ImageView keeps whatever the layout gives it.
        if (image != null) {
            layoutBanner.findViewById<ImageView>(R.id.ivBanner).setImageResource(image)
        }
        layoutBanner.findViewById<TextView>(R.id.txtTitle).text = this.arrListBanners[positions].title.toString()
        layoutBanner.findViewById<TextView>(R.id.txtSubTitle).text = this.arrListBanners[positions].subTitle.toString()

        // This check uses the list index, not the slide id. With three slides, index 1 is the
        // middle slide in both orders, so the same slide always gets the smaller title size.
        if(positions==1)
        {
            layoutBanner.findViewById<TextView>(R.id.txtTitle).setTextSize(TypedValue.COMPLEX_UNIT_PX, (context as Activity).resources.getDimension(R.dimen.Fifteen_text_size))
        }
        layoutBanner.findViewById<TextView>(R.id.txtTitle).typeface = Global.getFontRegular()
        layoutBanner.findViewById<TextView>(R.id.txtSubTitle).typeface = Global.getFontSemiBold()
        return layoutBanner
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        // Removes the view that instantiateItem added for this position.
        container.removeView(`object` as RelativeLayout)
    }
}

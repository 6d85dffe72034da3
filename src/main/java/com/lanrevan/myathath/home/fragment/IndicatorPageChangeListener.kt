/*
 * Keeps a row of indicator views in step with a ViewPager by marking only the child at the
 * selected page as selected.
 */
package com.lanrevan.myathath.home.fragment

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.viewpager.widget.ViewPager

import com.lanrevan.myathath.R

class IndicatorPageChangeListener(private val linViewPagerIndicator: LinearLayout) : ViewPager.OnPageChangeListener {

    override fun onPageScrollStateChanged(state: Int) {}

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

    /**
     * Each child must hold an ImageView with id imgBtnIndicator; for page 2 of 4, child 2 is
     * selected and children 0, 1 and 3 are cleared.
     */
    override fun onPageSelected(position: Int) {
        val count = linViewPagerIndicator.childCount
        var view: View
        for (i in 0 until count) {
            view = linViewPagerIndicator.getChildAt(i).findViewById(R.id.imgBtnIndicator)
            (view as ImageView).isSelected = position == i
        }
    }

}

/*
 * Shows a swipeable gallery of image paths passed in the launching intent, with an "n of total"
 * counter and a close button. onCreate sets the layout, then initializeFields builds the adapter
 * from the extra list, optionally jumps to a start page and ties page changes to the counter.
 * setFonts then styles the counter. The nested adapter inflates one TouchImageView page per path
 * and hands loading to Global.
 */
package com.lanrevan.myathath.helper

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import com.lanrevan.myathath.R

import kotlinx.android.synthetic.main.activity_image_viewer.*

import java.util.ArrayList

class ImageViewer : BaseActivity() {
    private lateinit var imageViewPagerAdapter: ImageViewPagerAdapter


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_image_viewer)
        initializeFields()
        setFonts()
    }

    //region=======================Initialize Fields
    private fun initializeFields() {
        // The "arrayOfImages" extra is required and must be an ArrayList of strings. When the
        // language is not English, the list is reversed in place before the adapter sees it. For
        // example, ["a","b","c"] becomes ["c","b","a"].
        val itemImages = intent.getSerializableExtra("arrayOfImages") as ArrayList<String>
        if (!Global.isEnglishLanguage(this)) {
            itemImages.reverse()
        }
        imageViewPagerAdapter = ImageViewPagerAdapter(this, itemImages)
        viewpagerImageView.adapter = imageViewPagerAdapter
        imgClose.setColorFilter(resources.getColor(R.color.black))
        try {
            if (intent.hasExtra("currentPosition")) {
                if (!(intent.getStringExtra("currentPosition").isNullOrEmpty())) {
                    // currentPosition arrives as a string and is parsed against the possibly
                    // reversed list. For example, "2" with 5 images opens index 2 and shows "3 of
                    // 5". A non-numeric value throws into the catch below, which also skips
                    // registering the page listener.
                    val currentPositionInt = intent.extras?.getString("currentPosition").toString().toInt()
                    viewpagerImageView.currentItem = intent.extras?.getString("currentPosition").toString().toInt()
                    txtCount.text = "${currentPositionInt + 1} ${getString(R.string.of)} ${itemImages.size}"
                }
            }
            // Without a start position, the counter is first written here, when a page is
            // selected.
            viewpagerImageView.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrollStateChanged(state: Int) = Unit
                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) = Unit
                override fun onPageSelected(position: Int) {
                    txtCount.text = "${position + 1} ${getString(R.string.of)} ${itemImages.size}"
                }
            })
        } catch (e: Exception) {
            println("error in imageviewer${e.localizedMessage}")
        }
        // Set outside the try, so closing still works if parsing the position failed.
        imgClose.setOnClickListener { finish() }
    }
    //endregion===================================

    //region=======================Set Fonts
    private fun setFonts() {
        txtCount.typeface = Global.fontMedium
    }
    //endregion===================================

    //region=======================Image Viewer Adapter
    class ImageViewPagerAdapter(internal var context: Context, private val images: ArrayList<String>) : PagerAdapter() {
        private val layoutInflater: LayoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

        override fun getCount(): Int {
            return images.size
        }

        override fun isViewFromObject(view: View, `object`: Any): Boolean {
            // Pages are matched by the identity of the inflated root. The viewpager_product_detail
            // root must be a LinearLayout, or this cast throws.
            return view == `object` as LinearLayout
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            // Inflated without attaching, then added by hand. The returned view is the key object
            // that isViewFromObject and destroyItem receive.
            val itemView = layoutInflater.inflate(R.layout.viewpager_product_detail, container, false)
            val productImage = itemView.findViewById<View>(R.id.ivViewPagerDetail) as TouchImageView
            Global.loadImagesUsingGlide(context, images[position], productImage)
            container.addView(itemView)
            return itemView
        }

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            container.removeView(`object` as LinearLayout)
        }
    }
}
//endregion===================================

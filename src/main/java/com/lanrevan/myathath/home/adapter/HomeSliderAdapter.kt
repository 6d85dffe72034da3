/*
 * Builds the pages of a ViewPager slider, one page per HomeCollectionModel in the list.
 * instantiateItem inflates a fresh page, adds it to the pager, sizes the card and image from the
 * constructor dimensions, then fills in alignment, elevation, background, image, title and
 * subtitle. A click on the page is passed on to HomeInterface.onHomeClick. The inflated view is
 * returned as the page key. isViewFromObject and destroyItem therefore cast that key to
 * RelativeLayout, so the layout root must be a RelativeLayout.
 */
package com.lanrevan.myathath.home.adapter

import android.app.Activity
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.google.android.material.card.MaterialCardView
import com.joooonho.SelectableRoundedImageView
import com.lanrevan.myathath.R
import com.lanrevan.myathath.helper.Global
import com.lanrevan.myathath.home.interfaces.HomeInterface
import com.lanrevan.myathath.home.model.HomeCollectionModel

/**
 * The Int flags act as switches. Title and subtitle show only when their hide flag is 0. The
 * shadow applies only when showShadow is 1. A type of "EC" switches the title to name, the
 * subtitle to exhibitionDate, and uses name as the title passed on click.
 */
class HomeSliderAdapter(
    private val activity: Activity,
    private val arrListCollectionData: ArrayList<HomeCollectionModel>,
    private val imageWidth: Int,
    private val imageHeight: Int,
    private val imageMargin: Int,
    private val topMargin: Int,
    private val bottomMargin: Int,
    private val hideCollectionTitle: Int,
    private val hideCollectionSubTitle: Int,
    private val needsCurrencyConversion: Int,
    private val bgColor: String,
    private val textAlignment: String,
    private val showShadow: Int,
    private val type: String,
    private val homeInterface: HomeInterface

) : PagerAdapter() {

    /**
     * The key from instantiateItem is the page view itself, so a plain equality check matches
     * them. A key that is not a RelativeLayout throws ClassCastException.
     */
    override fun isViewFromObject(view: View, obj: Any): Boolean {
        return view == obj as RelativeLayout
    }

    /**
     * An empty list gives a pager with no pages.
     */
    override fun getCount(): Int {
        return arrListCollectionData.size
    }

    /**
     * The layout is inflated with a null parent, so its root layout params are dropped, and it is
     * added to the pager before binding. Pages are never reused, so each call inflates a new view.
     */
    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val layoutBanner = activity.layoutInflater.inflate(R.layout.lv_item_home_slider, null)
        (container as ViewPager).addView(layoutBanner)

        var dataHomeCollectionModel = arrListCollectionData[position]

        // The card width is fixed to imageWidth and its height follows its content.
        val layoutParamsMainHolder = RelativeLayout.LayoutParams(imageWidth, RelativeLayout.LayoutParams.WRAP_CONTENT)


        // All three position branches set the same values. Start, top and end margins are 0. The
        // bottom margin is _5sdp only when showShadow is 1, matching the card elevation set below.
        if (position == 0) {
            layoutParamsMainHolder.marginStart = 0
            layoutParamsMainHolder.topMargin = 0
            layoutParamsMainHolder.marginEnd = 0
            layoutParamsMainHolder.bottomMargin = if (showShadow == 1) activity.resources.getDimension(R.dimen._5sdp).toInt() else 0
        } else if (position == arrListCollectionData.size - 1) {
            layoutParamsMainHolder.marginStart = 0
            layoutParamsMainHolder.topMargin = 0
            layoutParamsMainHolder.marginEnd = 0
            layoutParamsMainHolder.bottomMargin = if (showShadow == 1) activity.resources.getDimension(R.dimen._5sdp).toInt() else 0
        } else {
            layoutParamsMainHolder.marginStart = 0
            layoutParamsMainHolder.topMargin = 0
            layoutParamsMainHolder.marginEnd = 0
            layoutParamsMainHolder.bottomMargin = if (showShadow==1) activity.resources.getDimension(R.dimen._5sdp).toInt() else 0
        }

        // The image holder gets exactly imageWidth by imageHeight. It uses LinearLayout params, so
        // relProductImage sits inside a LinearLayout parent.
        val layoutParamsProductImageHolder = LinearLayout.LayoutParams(imageWidth, imageHeight)
        layoutBanner.findViewById<RelativeLayout>(R.id.relProductImage).layoutParams = layoutParamsProductImageHolder
        // The card gets the RelativeLayout params built above.
        layoutBanner.findViewById<MaterialCardView>(R.id.cvMainHolder).layoutParams = layoutParamsMainHolder

        // Alignment codes are "C", "L" and "R". Each sets both textAlignment and gravity on all
        // four text views. Any other value leaves the layout defaults in place.
        when (textAlignment) {
            "C" -> {
                layoutBanner.findViewById<TextView>(R.id.txtTitle).textAlignment = View.TEXT_ALIGNMENT_CENTER
                layoutBanner.findViewById<TextView>(R.id.txtTitle).gravity = Gravity.CENTER

                layoutBanner.findViewById<TextView>(R.id.txtSubTitle).textAlignment = View.TEXT_ALIGNMENT_CENTER
                layoutBanner.findViewById<TextView>(R.id.txtSubTitle).gravity = Gravity.CENTER

                layoutBanner.findViewById<TextView>(R.id.txtRegularPrice).textAlignment = View.TEXT_ALIGNMENT_CENTER
                layoutBanner.findViewById<TextView>(R.id.txtRegularPrice).gravity = Gravity.CENTER

                layoutBanner.findViewById<TextView>(R.id.txtFinalPrice).textAlignment = View.TEXT_ALIGNMENT_CENTER
                layoutBanner.findViewById<TextView>(R.id.txtFinalPrice).gravity = Gravity.CENTER
            }

            "L" -> {
                layoutBanner.findViewById<TextView>(R.id.txtTitle).textAlignment = View.TEXT_ALIGNMENT_TEXT_START
                layoutBanner.findViewById<TextView>(R.id.txtTitle).gravity = Gravity.START

                layoutBanner.findViewById<TextView>(R.id.txtSubTitle).textAlignment = View.TEXT_ALIGNMENT_TEXT_START
                layoutBanner.findViewById<TextView>(R.id.txtSubTitle).gravity = Gravity.START

                layoutBanner.findViewById<TextView>(R.id.txtRegularPrice).textAlignment = View.TEXT_ALIGNMENT_TEXT_START
                layoutBanner.findViewById<TextView>(R.id.txtRegularPrice).gravity = Gravity.START

                layoutBanner.findViewById<TextView>(R.id.txtFinalPrice).textAlignment = View.TEXT_ALIGNMENT_TEXT_START
                layoutBanner.findViewById<TextView>(R.id.txtFinalPrice).gravity = Gravity.START
            }

            "R" -> {
                layoutBanner.findViewById<TextView>(R.id.txtTitle).textAlignment = View.TEXT_ALIGNMENT_TEXT_END
                layoutBanner.findViewById<TextView>(R.id.txtTitle).gravity = Gravity.END

                layoutBanner.findViewById<TextView>(R.id.txtSubTitle).textAlignment = View.TEXT_ALIGNMENT_TEXT_END
                layoutBanner.findViewById<TextView>(R.id.txtSubTitle).gravity = Gravity.END

                layoutBanner.findViewById<TextView>(R.id.txtRegularPrice).textAlignment = View.TEXT_ALIGNMENT_TEXT_END
                layoutBanner.findViewById<TextView>(R.id.txtRegularPrice).gravity = Gravity.END

                layoutBanner.findViewById<TextView>(R.id.txtFinalPrice).textAlignment = View.TEXT_ALIGNMENT_TEXT_END
                layoutBanner.findViewById<TextView>(R.id.txtFinalPrice).gravity = Gravity.END
            }

        }

        // When showShadow is 1 the elevation is _2sdp. Otherwise it is whatever
        // Global.getDimension returns for 0, converted to Float.
        if (showShadow == 1) layoutBanner.findViewById<MaterialCardView>(R.id.cvMainHolder).cardElevation = activity.resources.getDimension(R.dimen._2sdp) else layoutBanner.findViewById<MaterialCardView>(R.id.cvMainHolder).cardElevation =
            Global.getDimension(activity, 0).toFloat()
        // An empty bgColor keeps the layout background. A non-empty value that Color.parseColor
        // cannot read throws IllegalArgumentException.
        if (bgColor.isNotEmpty()) layoutBanner.findViewById<RelativeLayout>(R.id.relProductImage).setBackgroundColor(Color.parseColor(bgColor))


        var productImage = ""
        // A null image becomes an empty string before it reaches the Glide helper.
        if (dataHomeCollectionModel != null) productImage = dataHomeCollectionModel.image ?: ""

        val ivProduct = layoutBanner.findViewById<SelectableRoundedImageView>(R.id.ivProduct)
        Global.loadImagesUsingGlide(activity, productImage, ivProduct)


        // For "EC" the title is name. For any other type it is title, with null shown as empty
        // text.
        if (hideCollectionTitle == 0) {
            layoutBanner.findViewById<TextView>(R.id.txtTitle).text = if (type == "EC") {
                dataHomeCollectionModel?.name
            } else {
                if (dataHomeCollectionModel != null) dataHomeCollectionModel.title ?: "" else ""
            }
            layoutBanner.findViewById<TextView>(R.id.txtTitle).visibility = View.VISIBLE
        } else layoutBanner.findViewById<TextView>(R.id.txtTitle).visibility = View.GONE

        if (hideCollectionSubTitle == 0) {
            var subTitle = if (type == "EC") {
                // The exhibition date is handed to Global.getFormattedDateOrder together with this
                // input pattern. A missing date is passed as an empty string.
                Global.getFormattedDateOrder("yyyy-MM-dd'T'hh:mm:ss.SSS'Z'", dataHomeCollectionModel?.exhibitionDate ?: "")
            } else {
                dataHomeCollectionModel?.subTitle ?: ""
            }

            layoutBanner.findViewById<TextView>(R.id.txtSubTitle).text = subTitle
            layoutBanner.findViewById<TextView>(R.id.txtSubTitle).visibility = View.VISIBLE

        } else layoutBanner.findViewById<TextView>(R.id.txtSubTitle).visibility = View.GONE

        // Fonts are applied on every bind, even to views that were hidden above.
        layoutBanner.findViewById<TextView>(R.id.txtTitle).typeface = Global.fontBold
        layoutBanner.findViewById<TextView>(R.id.txtSubTitle).typeface = Global.fontRegular
        layoutBanner.findViewById<TextView>(R.id.txtRegularPrice).typeface = Global.fontRegular
        layoutBanner.findViewById<TextView>(R.id.txtFinalPrice).typeface = Global.fontRegular


        // The click sends six strings and picks the title by the same "EC" rule as the displayed
        // title. Null text fields become empty strings.
        layoutBanner.findViewById<LinearLayout>(R.id.linMainHolder).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (dataHomeCollectionModel == null) return
                homeInterface.onHomeClick(
                        dataHomeCollectionModel.type ?: "",
                        if (type == "EC") dataHomeCollectionModel.name ?: "" else dataHomeCollectionModel.title ?: "",
                        dataHomeCollectionModel.typeId.toString(),
                        dataHomeCollectionModel.externalUrl ?: "",
                        dataHomeCollectionModel.navbarPatternImage ?: "",
                        dataHomeCollectionModel.backgroundPatternImage ?: ""
                )
            }
        })
        // This view is also the key object that the pager later hands to isViewFromObject and
        // destroyItem.
        return layoutBanner
    }

    /**
     * Removes the page view the pager gives back. It relies on the same RelativeLayout cast as
     * isViewFromObject.
     */
    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as RelativeLayout)
    }
}

/*
 * Binds one entry of a horizontal home-collection list to a card. bind sizes and spaces the card
 * by its position, then sets text alignment, elevation and background, loads the image, fills or
 * hides the title and subtitle, and wires a tap to the supplied HomeInterface. All visible state
 * lives in the item view, and each call overwrites only the properties it touches. Anything bind
 * skips, such as an unknown alignment code or an empty bgColor, keeps the value left by the item
 * the recycled view showed before. The type code "EC" switches the title to the model's name and
 * the subtitle to a formatted exhibition date.
 */
package com.lanrevan.myathath.home.adapter

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.card.MaterialCardView
import com.lanrevan.myathath.R
import com.lanrevan.myathath.helper.Global
import com.lanrevan.myathath.home.interfaces.HomeInterface
import com.lanrevan.myathath.home.model.HomeCollectionModel

/**
 * Keeps no cached child views, so each bind looks them up again with findViewById.
 */
class ItemViewHolder(view: View, val activity: Context) : RecyclerView.ViewHolder(view) {

    /**
     * position must be a valid index into arrListCollectionDatas, since get throws
     * IndexOutOfBoundsException otherwise. The integer flags count only exactly 1 as on for
     * showShadow, and only exactly 0 as show for the two hide flags.
     */
    fun bind(
        activity: Activity,
        arrListCollectionDatas: ArrayList<HomeCollectionModel>,
        position: Int,
        imageWidth: Int,
        imageHeight: Int,
        imageMargin: Int,
        topMargin: Int,
        bottomMargin: Int,
        hideCollectionTitle: Int,
        hideCollectionSubTitle: Int,
        needsCurrencyConversion: Int,
        bgColor: String?,
        textAlignment: String,
        showShadow: Int,
        type: String,
        homeInterface: HomeInterface
    ) {

        val homeCollectionModel: HomeCollectionModel? = arrListCollectionDatas.get(position)

        // The card width is fixed at imageWidth while its height wraps content, so the text rows
        // below the image add to it.
        val parms = RelativeLayout.LayoutParams(
            imageWidth, RelativeLayout.LayoutParams.WRAP_CONTENT
        )

        // Outer edges get the full imageMargin and inner edges get half, so two neighbours
        // together leave one full margin. With imageMargin 20, the first item gets start 20 and
        // end 10, middle items get 10 and 10, and the last gets 10 and 20, giving 20 px
        // everywhere. An odd margin such as 15 leaves 7 per inner side, so inner gaps are 14. A
        // one-item list takes this first branch and ends with a half margin.
        if (position == 0) {
            parms.setMarginStart(imageMargin)
            parms.topMargin = activity.resources.getDimension(R.dimen._1sdp).toInt()
            parms.marginEnd = imageMargin / 2
            // Space under the card is kept only when it casts a shadow, matching the elevation set
            // further down.
            parms.bottomMargin =
                if (showShadow == 1)
                    activity.resources.getDimension(R.dimen._5sdp).toInt()
                else
                    0
        } else if (position == arrListCollectionDatas.size - 1) {
            parms.setMarginStart(imageMargin / 2)
            parms.topMargin = activity.resources.getDimension(R.dimen._1sdp).toInt()
            parms.marginEnd = imageMargin

            parms.bottomMargin =
                if (showShadow == 1)
                    activity.resources.getDimension(R.dimen._5sdp).toInt()
                else
                    0
        } else {
            parms.setMarginStart(imageMargin / 2)
            parms.topMargin = activity.resources.getDimension(R.dimen._1sdp).toInt()
            parms.marginEnd = imageMargin / 2
            parms.bottomMargin =
                if (showShadow == 1)
                    activity.resources.getDimension(R.dimen._5sdp).toInt()
                else
                    0
        }


        itemView.findViewById<MaterialCardView>(R.id.cvMainHolder).layoutParams = (parms)

        // The image box is sized to exactly imageWidth by imageHeight, unlike the card, which
        // wraps its height.
        val param = LinearLayout.LayoutParams(
            imageWidth, imageHeight
        )
        itemView.findViewById<RelativeLayout>(R.id.relProductImage).layoutParams = (param)

        // Codes other than C, R and L change nothing, leaving whatever alignment the recycled view
        // last had. Both textAlignment and gravity are set on each of the four text views.
        when (textAlignment) {
            "C" -> {
                itemView.findViewById<TextView>(R.id.txtTitle).setTextAlignment(TextView.TEXT_ALIGNMENT_CENTER)
                itemView.findViewById<TextView>(R.id.txtTitle).gravity = Gravity.CENTER

                itemView.findViewById<TextView>(R.id.txtSubTitle).setTextAlignment(TextView.TEXT_ALIGNMENT_CENTER)
                itemView.findViewById<TextView>(R.id.txtSubTitle).gravity = Gravity.CENTER

                itemView.findViewById<TextView>(R.id.txtRegularPrice).setTextAlignment(TextView.TEXT_ALIGNMENT_CENTER)
                itemView.findViewById<TextView>(R.id.txtRegularPrice).gravity = Gravity.CENTER

                itemView.findViewById<TextView>(R.id.txtFinalPrice).setTextAlignment(TextView.TEXT_ALIGNMENT_CENTER)
                itemView.findViewById<TextView>(R.id.txtFinalPrice).gravity = Gravity.CENTER

            }
            "R" -> {
                itemView.findViewById<TextView>(R.id.txtTitle).setTextAlignment(TextView.TEXT_ALIGNMENT_TEXT_END)
                itemView.findViewById<TextView>(R.id.txtTitle).gravity = Gravity.END

                itemView.findViewById<TextView>(R.id.txtSubTitle).setTextAlignment(TextView.TEXT_ALIGNMENT_TEXT_END)
                itemView.findViewById<TextView>(R.id.txtSubTitle).gravity = Gravity.END

                itemView.findViewById<TextView>(R.id.txtRegularPrice).setTextAlignment(TextView.TEXT_ALIGNMENT_TEXT_END)
                itemView.findViewById<TextView>(R.id.txtRegularPrice).gravity = Gravity.END

                itemView.findViewById<TextView>(R.id.txtFinalPrice).setTextAlignment(TextView.TEXT_ALIGNMENT_TEXT_END)
                itemView.findViewById<TextView>(R.id.txtFinalPrice).gravity = Gravity.END

            }

            "L" -> {
                itemView.findViewById<TextView>(R.id.txtTitle).setTextAlignment(TextView.TEXT_ALIGNMENT_TEXT_START)
                itemView.findViewById<TextView>(R.id.txtTitle).gravity = Gravity.START

                itemView.findViewById<TextView>(R.id.txtSubTitle).setTextAlignment(TextView.TEXT_ALIGNMENT_TEXT_START)
                itemView.findViewById<TextView>(R.id.txtSubTitle).gravity = Gravity.START

                itemView.findViewById<TextView>(R.id.txtRegularPrice).setTextAlignment(TextView.TEXT_ALIGNMENT_TEXT_START)
                itemView.findViewById<TextView>(R.id.txtRegularPrice).gravity = Gravity.START

                itemView.findViewById<TextView>(R.id.txtFinalPrice).setTextAlignment(TextView.TEXT_ALIGNMENT_TEXT_START)
                itemView.findViewById<TextView>(R.id.txtFinalPrice).gravity = Gravity.START

            }
        }


        // Elevation follows the same showShadow flag as the bottom margin, so a card without a
        // shadow also has no reserved space below it.
        if (showShadow == 1)
            itemView.findViewById<MaterialCardView>(R.id.cvMainHolder)
                .setCardElevation(activity.resources.getDimension(R.dimen._3sdp))
        else
            itemView.findViewById<MaterialCardView>(R.id.cvMainHolder)
                .setCardElevation(Global.getDimension(activity, 0).toFloat())


        // Color.parseColor throws IllegalArgumentException for a string it cannot parse. With a
        // null or empty value the background is not reset.
        if (bgColor != null && bgColor.isNotEmpty()) {
            itemView.findViewById<RelativeLayout>(R.id.relProductImage)
                .setBackgroundColor(Color.parseColor(bgColor))
        }

        // A null model or image sends an empty string to the loader rather than null.
        var image: String = homeCollectionModel?.image ?: ""
        Global.loadImagesUsingGlide(activity, image, itemView.findViewById<ImageView>(R.id.ivProduct))

        // For EC a null name is assigned to the text as it is, while other types fall back to an
        // empty string.
        if (hideCollectionTitle == 0) {
            var collectionTitle: String? = ""
            if ((type.equals("EC"))) {
                collectionTitle = homeCollectionModel?.name
            } else {
                collectionTitle = homeCollectionModel?.title ?: ""
            }
            itemView.findViewById<TextView>(R.id.txtTitle).text = collectionTitle
            itemView.findViewById<TextView>(R.id.txtTitle).visibility = View.VISIBLE
        } else {
            itemView.findViewById<TextView>(R.id.txtTitle).visibility = View.GONE
        }

        // EC items show exhibitionDate, passed to the formatter together with the pattern it is
        // read with. A missing date is passed as an empty string.
        if (hideCollectionSubTitle == 0) {
            var subTitle = ""
            if (type.equals("EC")) {
                subTitle = homeCollectionModel?.exhibitionDate ?: ""
                subTitle = Global.getFormattedDateOrder(
                    "yyyy-MM-dd'T'hh:mm:ss.SSS'Z'",
                    subTitle
                )
            } else {
                subTitle = homeCollectionModel?.subTitle ?: ""
            }
            itemView.findViewById<TextView>(R.id.txtSubTitle).text = subTitle
            itemView.findViewById<TextView>(R.id.txtSubTitle).visibility = View.VISIBLE
        } else {
            itemView.findViewById<TextView>(R.id.txtSubTitle).visibility = View.GONE
        }

        // Fonts are reapplied on every bind from the shared Global typefaces, whatever the flags
        // above decided.
        itemView.findViewById<TextView>(R.id.txtTitle).typeface = Global.fontBold
        itemView.findViewById<TextView>(R.id.txtSubTitle).typeface = Global.fontRegular
        itemView.findViewById<TextView>(R.id.txtRegularPrice).typeface = Global.fontRegular
        itemView.findViewById<TextView>(R.id.txtFinalPrice).typeface = Global.fontRegular

        // Setting the listener on each bind replaces the previous one, so the closure always
        // refers to the model captured by the latest bind.
        itemView.findViewById<LinearLayout>(R.id.linMainHolder).setOnClickListener {

            // The title follows the same EC rule as the displayed text. Here, though, a null name
            // or any other null string field falls back to empty before reaching onHomeClick.
            if (homeCollectionModel != null) {
                val typeFin = homeCollectionModel?.type ?: ""
                val titleFin = if ((type.equals("EC"))) {
                    homeCollectionModel?.name ?: ""
                } else {
                    homeCollectionModel?.title ?: ""
                }
                val typeIdFin = homeCollectionModel?.typeId.toString()
                val externalUrlFin = homeCollectionModel?.externalUrl ?: ""
                val navbarPatternImageFin = homeCollectionModel?.navbarPatternImage ?: ""
                val backgroundPatternImageFin = homeCollectionModel?.backgroundPatternImage ?: ""


                homeInterface.onHomeClick(
                    type = typeFin,
                    title = titleFin,
                    id = typeIdFin,
                    externalUrl = externalUrlFin,
                    navImg = navbarPatternImageFin,
                    bgImg = backgroundPatternImageFin
                )
            }
        }


    }

}

/*
 * Binds one room-idea card of a home collection row. It sizes and spaces the card from the
 * caller's dimensions and applies the alignment, shadow, background and hide flags. It then loads
 * the image and lays a pulsing marker over it for each product tag, placing each marker by the
 * tag's point scaled from the model's width and height to the shown image size. Taps on a marker
 * and on the whole card go out through HomeInterface with the adapter position. A tap on a tag's
 * detail card opens ProductDetailActivity directly.
 */
package com.lanrevan.myathath.home.adapter

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.card.MaterialCardView
import com.lanrevan.myathath.R
import com.lanrevan.myathath.helper.Global
import com.lanrevan.myathath.home.interfaces.HomeInterface
import com.lanrevan.myathath.home.model.HomeCollectionModel
import com.lanrevan.myathath.product_details.activity.ProductDetailActivity

import pl.bclogic.pulsator4droid.library.PulsatorLayout

/**
 * Looks up every view afresh on each bind; bind takes its own activity parameter, which shadows
 * this property inside it.
 */
class ItemViewHolderRI(view: View, val activity: Context) : RecyclerView.ViewHolder(view) {

    fun bind(
        activity: Activity,
        arrListCollectionDatas: ArrayList<HomeCollectionModel>,
        position: Int,
        imageWidth: Int,
        imageHeight: Int,
        imageMargin: Int,
        hideCollectionTitle: Int,
        hideCollectionSubTitle: Int,
        needsCurrencyConversion: Int,
        bgColor: String?,
        textAlignment: String,
        showShadow: Int,
        homeInterface: HomeInterface,
    ) {
        // position must be a valid index of arrListCollectionDatas, or this throws
        // IndexOutOfBoundsException.
        val model = arrListCollectionDatas[position]

        //set margin for product details
        var params = FrameLayout.LayoutParams(imageWidth, ViewGroup.LayoutParams.WRAP_CONTENT)
        // Only the first card gets a start margin and every card gets an end margin, so the row
        // has imageMargin at both outer edges and exactly one imageMargin between neighbours.
        if (position == 0) {
            params.marginStart = imageMargin
            params.topMargin = 0
            params.marginEnd = imageMargin
            // The bottom margin matches the 5-unit elevation set further down, so it is reserved
            // only when the shadow is on.
            params.bottomMargin = if (showShadow == 1) Global.getDimension(activity, 5) else 0
        } else {
            params.marginStart = 0
            params.topMargin = 0
            params.marginEnd = imageMargin
            params.bottomMargin = if (showShadow == 1) Global.getDimension(activity, 5) else 0
        }
        itemView.findViewById<MaterialCardView>(R.id.cvMainHolder).layoutParams = params


        //set product image size
        val page1 = LinearLayout.LayoutParams(
            imageWidth,
            imageHeight
        )
        // The image area is fixed to imageWidth by imageHeight, the same values the tag markers
        // below are positioned against.
        itemView.findViewById<RelativeLayout>(R.id.relProductImage).layoutParams = page1

        //set text alignment and if updated then change the text and subtext alignment and gravity.
        when (textAlignment) {
            "L" -> {
                // Values other than "L", "C" or "R" match no branch, so a recycled view keeps the
                // alignment from its previous bind.
                itemView.findViewById<TextView>(R.id.txtTitle).textAlignment =
                    View.TEXT_ALIGNMENT_TEXT_START
                itemView.findViewById<TextView>(R.id.txtTitle).gravity =
                    Gravity.START
                itemView.findViewById<TextView>(R.id.txtSubTitle).textAlignment =
                    View.TEXT_ALIGNMENT_TEXT_START
                itemView.findViewById<TextView>(R.id.txtSubTitle).gravity =
                    Gravity.START
            }
            "C" -> {
                itemView.findViewById<TextView>(R.id.txtTitle).textAlignment =
                    View.TEXT_ALIGNMENT_CENTER
                itemView.findViewById<TextView>(R.id.txtTitle).gravity = Gravity.CENTER
                itemView.findViewById<TextView>(R.id.txtSubTitle).textAlignment =
                    View.TEXT_ALIGNMENT_CENTER
                itemView.findViewById<TextView>(R.id.txtSubTitle).gravity = Gravity.CENTER
            }
            "R" -> {
                itemView.findViewById<TextView>(R.id.txtTitle).textAlignment =
                    View.TEXT_ALIGNMENT_TEXT_END
                itemView.findViewById<TextView>(R.id.txtTitle).gravity =
                    Gravity.END
                itemView.findViewById<TextView>(R.id.txtSubTitle).textAlignment =
                    View.TEXT_ALIGNMENT_TEXT_END
                itemView.findViewById<TextView>(R.id.txtSubTitle).gravity =
                    Gravity.END
            }
        }

        //set shadow for products
        if (showShadow == 1) {
            itemView.findViewById<MaterialCardView>(R.id.cvMainHolder).cardElevation =
                Global.getDimension(activity, 5).toFloat()
        } else {
            itemView.findViewById<MaterialCardView>(R.id.cvMainHolder).cardElevation =
                Global.getDimension(activity, 0).toFloat()
        }


        //background color
        if (bgColor != null && bgColor.isNotEmpty()) {
            // Color.parseColor throws IllegalArgumentException on a string it cannot parse; with a
            // null or empty bgColor the previous background stays on a reused view.
            itemView.findViewById<RelativeLayout>(R.id.relProductImage)
                .setBackgroundColor(Color.parseColor(bgColor))
        }

        Global.loadImagesUsingGlide(activity, model?.image ?: "", itemView.findViewById<ImageView>(R.id.ivProduct))

        // The title needs both the hide flag at 0 and non-empty text, while the subtitle below is
        // shown even when its text is empty.
        if (hideCollectionTitle == 0 && !model?.title.isNullOrEmpty()) {
            itemView.findViewById<TextView>(R.id.txtTitle).text = model?.title ?: ""
            itemView.findViewById<TextView>(R.id.txtTitle).visibility = View.VISIBLE

        } else {
            itemView.findViewById<TextView>(R.id.txtTitle).visibility = View.GONE
        }

        if (hideCollectionSubTitle == 0) {
            itemView.findViewById<TextView>(R.id.txtSubTitle).text = model?.subTitle ?: ""
            itemView.findViewById<TextView>(R.id.txtSubTitle).visibility = View.VISIBLE
        } else {
            itemView.findViewById<TextView>(R.id.txtSubTitle).visibility = View.GONE
        }

        //clear previously added tag points
        itemView.findViewById<ConstraintLayout>(R.id.relViewPointClick).removeAllViews()

        // This offset is subtracted from both translations, shifting each marker up and to the
        // left of its raw point by the same amount.
        val scaleDimension = activity.resources.getDimension(R.dimen._30sdp).toInt()

        var pulsatorLayout: PulsatorLayout
        var cvTagPoint: CardView
        var relPulseHolder: RelativeLayout
        var tvProductName: TextView
        var tvProductPrice: TextView
        val pulseLeft = 40
        val pulseRight = 65

        // The container was emptied just before this loop, so markers do not pile up when the
        // holder is reused; with no tags the loop adds nothing.
        for (i in 0 until (model?.tags?.size ?: 0)) {
            // Inflated without a parent, so the view takes the container's default layout params
            // when it is added below.
            val linearLayout = activity.layoutInflater.inflate(R.layout.layout_pulse_view, null)
            relPulseHolder = linearLayout.findViewById(R.id.relPulseHolder)
            pulsatorLayout = linearLayout.findViewById(R.id.pulseLayout)
            cvTagPoint = linearLayout.findViewById(R.id.cvTagDetails)
            tvProductName = linearLayout.findViewById(R.id.txtTagProduct)
            tvProductName.typeface = Global.fontRegular

            tvProductPrice = linearLayout.findViewById(R.id.txtTagPrice)
            tvProductPrice.typeface = Global.fontMedium

            tvProductName.text = model?.tags?.get(i)?.productName ?: ""
            tvProductPrice.text = Global.setPriceWithCurrency(
                activity,
                model?.tags?.get(i)?.finalPrice
            )

            // Float divided by Int is float division: pointX 300 over width 600 gives 0.5, and
            // with imageWidth 400 the holder moves to 200 minus scaleDimension. A zero width or
            // height gives a non-finite fraction instead of an exception.
            val left: Float = (model?.tags?.get(i)?.pointX ?: 0f) / (model?.width ?: 0)
            val top: Float = (model?.tags?.get(i)?.pointY ?: 0f) / (model?.height ?: 0)

            relPulseHolder.translationX =
                (imageWidth.toFloat() * left - scaleDimension.toFloat())
            relPulseHolder.translationY =
                (imageHeight.toFloat() * top - scaleDimension.toFloat())

            val layoutParamsPulse =
                RelativeLayout.LayoutParams(
                    Global.getDimension(activity, pulseLeft),
                    Global.getDimension(activity, pulseLeft)
                )
            val cardPulse =
                RelativeLayout.LayoutParams(
                    Global.getDimension(activity, pulseRight),
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )

            // The test holds when the translation is at least half the width (integer half). With
            // imageWidth 400 and translationX 250, 150 <= 200, so the pulse sits after the detail
            // card and the card opens to its left; otherwise the card is placed after the pulse.
            if (imageWidth.toFloat() - relPulseHolder.translationX <= imageWidth / 2) {
                layoutParamsPulse.addRule(
                    RelativeLayout.END_OF,
                    R.id.cvTagDetails
                )
            } else {
                cardPulse.addRule(
                    RelativeLayout.END_OF,
                    R.id.relPulseHolder
                )
            }

            // Only one of these two param sets received an END_OF rule, so the other view keeps
            // its default position in the RelativeLayout.
            pulsatorLayout.layoutParams = layoutParamsPulse
            cvTagPoint.layoutParams = cardPulse

            // Each marker's pulse animation is started as it is built.
            linearLayout.findViewById<PulsatorLayout>(R.id.pulseLayout).start()
            itemView.findViewById<ConstraintLayout>(R.id.relViewPointClick).addView(linearLayout)

            linearLayout.findViewById<CardView>(R.id.cvTagDetails)
                .setOnClickListener(object :
                    View.OnClickListener {
                    // i and model are captured per iteration, so each detail card opens the
                    // product of its own tag.
                    override fun onClick(view: View) {
                        val intent =
                            Intent(activity, ProductDetailActivity::class.java)
                        // The product id goes in through Global.intToString, and the name falls
                        // back to an empty string when the tag has none.
                        intent.putExtra(
                            "productID",
                            Global.intToString(model?.tags?.get(i)?.productId)
                        )
                        intent.putExtra("strName", model?.tags?.get(i)?.productName ?: "")
                        activity.startActivity(intent)
                    }
                })

            // The detail card shows only for tags flagged isSelected; otherwise just the pulsing
            // marker is visible.
            if (model?.tags?.get(i)?.isSelected == true) {
                linearLayout.findViewById<CardView>(R.id.cvTagDetails).visibility = View.VISIBLE
            } else {
                linearLayout.findViewById<CardView>(R.id.cvTagDetails).visibility = View.GONE
            }

            // Marker taps report the collection position and the tag index to the interface rather
            // than changing isSelected here.
            linearLayout.findViewById<RelativeLayout>(R.id.relPulseHolder)
                .setOnClickListener { homeInterface.onRoomIdeasClickEvent("tags", position, i) }

        }

        // Typefaces are applied on every bind, after the tag loop.
        itemView.findViewById<TextView>(R.id.txtTitle).typeface = Global.fontMedium
        itemView.findViewById<TextView>(R.id.txtSubTitle).typeface = Global.fontRegular
        // A tap anywhere on the card's main holder reports "roomDetails" with this adapter
        // position.
        itemView.findViewById<LinearLayout>(R.id.linMainHolder)
            .setOnClickListener { homeInterface.onClickEvent("roomDetails", position) }
    }

}

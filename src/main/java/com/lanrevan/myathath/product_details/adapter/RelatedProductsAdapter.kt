/*
 * Fills fixed-size product cards in a RecyclerView, one per entry of a related-products list. The
 * adapter keeps the list, a View and a ProductDetailInterface, and onBindViewHolder hands all
 * three plus the position to ItemViewHolder.bind. bind sizes the card and image area, sets margins
 * by position, and fills an auto-scrolling image pager, name, brand, prices, badges, rating and
 * wishlist icon. It then wires clicks. Card and wishlist taps go back through onClickEvent with
 * the tag "related_product" and the position, and the notify-me tap opens a dialog that reports
 * success with a snackbar shown with the adapter's view.
 */
package com.lanrevan.myathath.product_details.adapter

import android.app.Activity
import android.content.Context
import android.graphics.Paint
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.github.demono.AutoScrollViewPager
import com.google.android.material.card.MaterialCardView
import com.lanrevan.myathath.R
import com.lanrevan.myathath.helper.Global
import com.lanrevan.myathath.my_wishlist.interfaces.AddRemoveInterface
import com.lanrevan.myathath.my_wishlist.model.WishlistResponseModel
import com.lanrevan.myathath.product_details.interfaces.ProductDetailInterface
import com.lanrevan.myathath.product_details.model.ProductDetailDataModel
import com.lanrevan.myathath.product_listing.adapter.ProductItemImageSlider
import com.lanrevan.myathath.product_listing.interfaces.OnClickBannerItem
import com.willy.ratingbar.ScaleRatingBar

/**
 * The list is held by reference and read on every bind, so the owner must call a notify method
 * after changing it for the rows to update.
 */
class RelatedProductsAdapter(
    private val arrListRelatedProducts: ArrayList<ProductDetailDataModel>,
    private val view: View,
    private val productDetailInterface: ProductDetailInterface
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {


    /**
     * Every row uses the same layout and ItemViewHolder; the parent's context is passed on because
     * bind casts it to Activity, so this RecyclerView must sit in an Activity context.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ItemViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.lv_item_product_listing, parent, false), parent.context
        )
    }

    override fun getItemCount(): Int = arrListRelatedProducts.size

    /**
     * Only ItemViewHolder is bound, which covers every holder onCreateViewHolder creates.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is ItemViewHolder -> holder.bind(arrListRelatedProducts, position, view, productDetailInterface)
        }
    }

    class ItemViewHolder(view: View, val context: Context) : RecyclerView.ViewHolder(view) {
        fun bind(
            arrListRelatedProducts: ArrayList<ProductDetailDataModel>,
            position: Int,
            view: View,
            productDetailInterface: ProductDetailInterface
        ) {
            // position indexes the list directly, so it must be in 0 until size.
            val model = arrListRelatedProducts[position]

            Global.let {
                // The image area gets a fixed height from Global.getDimension with 130 and fills
                // the card's width.
                val height = it.getDimension(context as Activity, 130)
                val linLayParamsForImg = LinearLayout.LayoutParams(MATCH_PARENT, height)
                itemView.findViewById<RelativeLayout>(R.id.relProductImage).layoutParams = linLayParamsForImg
            }

            Global.let {
                // A new LayoutParams is built on each bind, so a recycled holder never keeps an
                // end margin from an earlier last position. Example with three items: item 0 gets
                // start 10, items 1 and 2 get start 7, and only item 2 gets end 10.
                val width = it.getDimension(context as Activity, 128)
                val linLayParamsForMainHolder = LinearLayout.LayoutParams(width, WRAP_CONTENT)
                if (position == 0) {
                    linLayParamsForMainHolder.marginStart = Global.getDimension(context as Activity, 10)
                } else {
                    linLayParamsForMainHolder.marginStart = Global.getDimension(context, 7)
                }
                if (position == arrListRelatedProducts.size - 1) {
                    linLayParamsForMainHolder.marginEnd = Global.getDimension(context as Activity, 10)
                }
                linLayParamsForMainHolder.topMargin = Global.getDimension(context, 10)
                linLayParamsForMainHolder.bottomMargin = Global.getDimension(context, 10)

                itemView.findViewById<MaterialCardView>(R.id.cvMainHolder).setBackgroundResource(R.drawable.bg_rounded_corners)
                itemView.findViewById<MaterialCardView>(R.id.cvMainHolder).layoutParams = linLayParamsForMainHolder

                //Starting auto scroll with delay of 6 sec
                itemView.findViewById<AutoScrollViewPager>(R.id.imageViewPager).startAutoScroll(6000)
                // Cycling on and stop-on-touch off keep the pager turning even while the user
                // touches it.
                itemView.findViewById<AutoScrollViewPager>(R.id.imageViewPager).setCycle(true)
                itemView.findViewById<AutoScrollViewPager>(R.id.imageViewPager).setStopWhenTouch(false)

                val arrListImagesToShow = ArrayList<String>()
                // At most the first two images are shown, and only one if the product has one.
                // With no images the pager adapter is cleared.
                if (!model?.productImages.isNullOrEmpty()) {
                    // With five images, indexes 0 and 1 are shown; with one image, only index 0 is
                    // shown.
                    if (model?.productImages?.size != null && model.productImages?.size!! >= 2) {
                        arrListImagesToShow.add(model?.productImages?.get(0) ?: "")
                        arrListImagesToShow.add(model?.productImages?.get(1) ?: "")
                    } else {
                        arrListImagesToShow.add(model?.productImages?.get(0) ?: "")
                    }

                    // A tap on a slider image is forwarded as performClick on cvMainHolder, so it
                    // runs whatever click listener that card view has.
                    val productItemImageSlider = ProductItemImageSlider(context,
                        arrListImagesToShow, object : OnClickBannerItem {
                            override fun clickItem() {
                                itemView.findViewById<MaterialCardView>(R.id.cvMainHolder).performClick()
                            }
                        })
                    itemView.findViewById<AutoScrollViewPager>(R.id.imageViewPager).adapter = productItemImageSlider
                } else {
                    // Clearing the adapter keeps a recycled holder from showing images of the
                    // product it showed before.
                    itemView.findViewById<AutoScrollViewPager>(R.id.imageViewPager).adapter = null
                }

                itemView.findViewById<TextView>(R.id.txtName).text = model?.name ?: ""
                itemView.findViewById<TextView>(R.id.txtBrand).text = model?.brand?.name ?: ""
                itemView.findViewById<TextView>(R.id.txtRegularPrice).text =
                    Global.setPriceWithCurrency(context, model?.regularPrice)

                itemView.findViewById<TextView>(R.id.txtFinalPrice).text =
                    Global.setPriceWithCurrency(context, model?.finalPrice)

                // Only the value 1 counts as in the wishlist; 0, null or any other value shows the
                // unselected icon.
                if (model?.itemInWishlist == 1) {
                    itemView.findViewById<ImageView>(R.id.imgWishlist).setImageResource(R.drawable.ic_wishlist_selected_with_bg)
                } else {
                    itemView.findViewById<ImageView>(R.id.imgWishlist).setImageResource(R.drawable.ic_wishlist_unselected_with_bg)
                }

                // Missing prices are passed as empty strings. When Global.getDiscountedPrice
                // returns more than zero, the regular price is struck through and shown in the
                // secondary colour beside the final price. Otherwise only the final price is
                // visible.
                if (Global.getDiscountedPrice(
                        model?.finalPrice ?: "",
                        model?.regularPrice ?: ""
                    ) > 0
                ) {
                    itemView.findViewById<TextView>(R.id.txtRegularPrice).paintFlags =
                        itemView.findViewById<TextView>(R.id.txtRegularPrice).paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
                    itemView.findViewById<TextView>(R.id.txtRegularPrice).visibility = View.VISIBLE
                    itemView.findViewById<TextView>(R.id.txtFinalPrice).visibility = View.VISIBLE
                    itemView.findViewById<TextView>(R.id.txtFinalPrice)
                        .setTextColor(context.resources.getColor(R.color.primary_text_color))
                    itemView.findViewById<TextView>(R.id.txtRegularPrice)
                        .setTextColor(context.resources.getColor(R.color.secondary_text_color))
                } else {
                    itemView.findViewById<TextView>(R.id.txtRegularPrice).visibility = View.GONE
                    itemView.findViewById<TextView>(R.id.txtFinalPrice).visibility = View.VISIBLE
                    itemView.findViewById<TextView>(R.id.txtFinalPrice)
                        .setTextColor(context.resources.getColor(R.color.primary_text_color))
                }

                Global.showBadge(
                    context,
                    model?.isNew, model?.isSaleable, model?.finalPrice, model?.regularPrice,
                    itemView.findViewById(R.id.txtLabelText)
                )

                Global.showCustomBadge(
                    context,
                    model?.customMade, itemView.findViewById(R.id.txtCustomMade)
                )

                // The bar is hidden when no average rating exists, so a recycled holder does not
                // show the previous product's stars.
                if (model?.avgRatingPoint != null) {
                    val avgRatingPoint = model.avgRatingPoint
                    itemView.findViewById<ScaleRatingBar>(R.id.ratingBar).visibility = View.VISIBLE
                    itemView.findViewById<ScaleRatingBar>(R.id.ratingBar).rating = avgRatingPoint?.toFloat()!!

                } else {
                    itemView.findViewById<ScaleRatingBar>(R.id.ratingBar).visibility = View.GONE
                }

                // Missing isSaleable and isNotify count as 0; Global.showNotifyMe gets both the
                // notify text view and the price row.
                Global.showNotifyMe(context, model?.isSaleable ?: 0,
                    model?.isNotify ?: 0, itemView.findViewById(R.id.txtNotifyUser),
                itemView.findViewById(R.id.linPrice))

                // For any language other than English, the notify text size is set in pixels from
                // Global.getDimension with 10.
                if (!Global.isEnglishLanguage(context)) {
                    itemView.findViewById<TextView>(R.id.txtNotifyUser).setTextSize(
                        TypedValue.COMPLEX_UNIT_PX,
                        Global.getDimension(context as Activity, 10).toFloat()
                    )
                }

                // Fonts come from shared Global typefaces and are set again on every bind.
                itemView.findViewById<TextView>(R.id.txtName).typeface = Global.fontMedium
                itemView.findViewById<TextView>(R.id.txtBrand).typeface = Global.fontRegular
                itemView.findViewById<TextView>(R.id.txtFinalPrice).typeface = Global.fontMedium
                itemView.findViewById<TextView>(R.id.txtRegularPrice).typeface = Global.fontRegular
                itemView.findViewById<TextView>(R.id.txtLabelText).typeface = Global.fontBold

                // The listener passes the position this holder was bound with; the action strings
                // "openProduct" and "wishlist" let the single onClickEvent tell the two taps
                // apart.
                itemView.setOnClickListener {
                    productDetailInterface.onClickEvent("related_product", "openProduct", position)
                }

                itemView.findViewById<ImageView>(R.id.imgWishlist).setOnClickListener {
                    productDetailInterface.onClickEvent("related_product", "wishlist", position)
                }

                itemView.findViewById<TextView>(R.id.txtNotifyUser).setOnClickListener {
                    // A missing product id is sent as 0. Both the dialog and the success snackbar
                    // use the adapter's view, and the message text is notify_success_msg.
                    Global.showNotifyMeDialog(context as Activity, model?.id ?: 0,
                        view, object : AddRemoveInterface {
                            override fun onSuccess(wishlistResponseModel: WishlistResponseModel?) {
                                Global.showSnackBar(context as Activity, context.resources.getString(R.string.notify_success_msg), view)
                            }
                            override fun onFail() {

                            }
                        })
                }
            }
        }
    }

}

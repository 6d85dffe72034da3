/*
 * Shows a list of product detail models as fixed-width cards, each with an image slider, name,
 * brand, prices, badges, wishlist icon, rating and notify-me button. onCreateViewHolder inflates
 * one ItemViewHolder per row. onBindViewHolder passes the whole list, the position, the view given
 * to the constructor and the ProductDetailInterface to bind, which fills the card. Taps on the
 * card and on the wishlist icon go back through onClickEvent with the tag "might_also_need" and
 * the row position. The notify-me button opens a dialog and, on success, shows a snackbar on the
 * view given to the constructor.
 */
package com.lanrevan.myathath.product_details.adapter

import android.app.Activity
import android.content.Context
import android.graphics.Paint
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.recyclerview.widget.RecyclerView

import com.lanrevan.myathath.R
import com.lanrevan.myathath.helper.Global
import com.lanrevan.myathath.my_wishlist.interfaces.AddRemoveInterface
import com.lanrevan.myathath.my_wishlist.model.WishlistResponseModel
import com.lanrevan.myathath.product_details.interfaces.ProductDetailInterface
import com.lanrevan.myathath.product_details.model.ProductDetailDataModel
import com.lanrevan.myathath.product_listing.adapter.ProductItemImageSlider
import com.lanrevan.myathath.product_listing.interfaces.OnClickBannerItem
import kotlinx.android.synthetic.main.lv_item_product_listing.view.*

class YouMightAlsoNeedAdapter(private val arrListAlsoNeed: ArrayList<ProductDetailDataModel>,
                              private val view: View,
                              private val productDetailInterface: ProductDetailInterface)
    : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    // Each row is inflated without being attached to the parent. The parent's context is kept in
    // the holder because bind casts it to Activity for the Global helpers.
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ItemViewHolder(LayoutInflater.from(parent.context)
                .inflate(R.layout.lv_item_product_listing, parent, false), parent.context)
    }

    override fun getItemCount(): Int {
        return arrListAlsoNeed.size
    }

    // Only ItemViewHolder instances are bound, and onCreateViewHolder creates no other holder
    // type.
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is ItemViewHolder -> {
                holder.bind(arrListAlsoNeed, position, view, productDetailInterface)
            }
        }
    }

    // The context must be an Activity, because bind casts it several times and any other context
    // would throw ClassCastException.
    class ItemViewHolder(view: View, private val context: Context) : RecyclerView.ViewHolder(view) {
        fun bind(arrListAlsoNeed: ArrayList<ProductDetailDataModel>,
                 position: Int,
                 view: View,
                 productDetailInterface: ProductDetailInterface) {
            // The model is read again on every bind, because a recycled holder may have shown
            // another position before.
            val model = arrListAlsoNeed[position]

            val imgHeight = Global.getDimension(context as Activity, 130)
            val lParam = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, imgHeight)
            itemView.relProductImage.layoutParams = lParam

            val cardWith = Global.getDimension(context, 128)
            val cardViewLayoutParams = LinearLayout.LayoutParams(cardWith, LinearLayout.LayoutParams.WRAP_CONTENT)
            // The first card gets a start margin of Global.getDimension(context, 10), and the
            // others get Global.getDimension(context, 7) as spacing. The last card also gets an
            // end margin of Global.getDimension(context, 10). For three items the start margins
            // use 10, 7 and 7, and only item 2 gets the end margin. With a single item, that card
            // gets both 10-based margins.
            if (position == 0) {
                cardViewLayoutParams.marginStart = Global.getDimension(context, 10)
            } else {
                cardViewLayoutParams.marginStart = Global.getDimension(context, 7)
            }
            if (position == arrListAlsoNeed.size - 1) {
                cardViewLayoutParams.marginEnd = Global.getDimension(context, 10)
            }
            cardViewLayoutParams.topMargin = Global.getDimension(context, 10)
            cardViewLayoutParams.bottomMargin = Global.getDimension(context, 10)
            itemView.cvMainHolder.layoutParams = cardViewLayoutParams

            itemView.cvMainHolder.setBackgroundResource(R.drawable.bg_rounded_corners)

            // The slider is set up again on each bind to auto scroll with the value 6000, to
            // cycle, and to keep scrolling when touched.
            itemView.imageViewPager.startAutoScroll(6000)
            itemView.imageViewPager.setCycle(true)
            itemView.imageViewPager.setStopWhenTouch(false)
            val arrListImages: ArrayList<String> = ArrayList()
            // At most two images are passed to the slider. For example, three images give the
            // first two, and one image gives just that one. A null or empty image list clears the
            // adapter so a recycled card does not keep the images of a previous product.
            if (model?.productImages.isNullOrEmpty().not()) {
                // at most the first two images are shown in the slider
                if (model?.productImages?.size ?: 0 >= 2) {
                    arrListImages.add(model?.productImages?.get(0) ?: "")
                    arrListImages.add(model?.productImages?.get(1) ?: "")
                } else {
                    arrListImages.add(model?.productImages?.get(0) ?: "")
                }
                val adapter = ProductItemImageSlider(context, arrListImages, object : OnClickBannerItem {
                    override fun clickItem() {
                        // Tapping a slider image performs a click on cvMainHolder instead of
                        // handling the tap inside the slider.
                        itemView.cvMainHolder.performClick()
                    }

                })
                itemView.imageViewPager.adapter = adapter
            } else {
                itemView.imageViewPager.adapter = null
            }
            itemView.txtName.text = model?.name ?: ""
            itemView.txtBrand.text = model?.brand?.name ?: ""
            itemView.txtRegularPrice.text = Global.setPriceWithCurrency(context, model?.regularPrice)
            itemView.txtFinalPrice.text = Global.setPriceWithCurrency(context, model?.finalPrice)
            // A missing price is passed as an empty string. When the result is positive, the
            // regular price is shown struck through next to the final price. Otherwise only the
            // final price is shown.
            val discountPrice = Global.getDiscountedPrice(model?.finalPrice ?: "", model?.regularPrice ?: "")
            if (discountPrice > 0) {
                itemView.txtRegularPrice.paintFlags = itemView.txtRegularPrice.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
                itemView.txtRegularPrice.visibility = View.VISIBLE
                itemView.txtFinalPrice.visibility = View.VISIBLE
                itemView.txtFinalPrice.setTextColor(context.resources.getColor(R.color.primary_text_color))
                itemView.txtRegularPrice.setTextColor(context.resources.getColor(R.color.secondary_text_color))
            } else {
                itemView.txtRegularPrice.visibility = View.GONE
                itemView.txtFinalPrice.visibility = View.VISIBLE
                itemView.txtFinalPrice.setTextColor(context.resources.getColor(R.color.primary_text_color))
            }

            //show badges
            Global.showBadge(context as Activity, model?.isNew, model?.isSaleable, model?.finalPrice, model?.regularPrice, itemView.txtLabelText)
            Global.showCustomBadge(context as Activity, model?.customMade, itemView.txtCustomMade)

            // Only an itemInWishlist equal to 1 shows the selected icon. Any other value, or null,
            // shows the unselected one.
            if (model?.itemInWishlist?.equals(1) == true) {
                itemView.imgWishlist.setImageResource(R.drawable.ic_wishlist_selected_with_bg)
            } else {
                itemView.imgWishlist.setImageResource(R.drawable.ic_wishlist_unselected_with_bg)
            }
            // A null average rating hides the rating bar instead of showing zero stars.
            if (model?.avgRatingPoint != null) {
                itemView.ratingBar.visibility = View.VISIBLE
                itemView.ratingBar.rating = model.avgRatingPoint!!.toFloat()
            } else {
                itemView.ratingBar.visibility = View.GONE
            }
            //show notify me
            val isSaleable = model?.isSaleable ?: 0
            // Missing saleable and notify flags are treated as 0 before showNotifyMe decides how
            // to show txtNotifyUser and linPrice.
            val isNotify = model?.isNotify ?: 0
            Global.showNotifyMe(context as Activity, isSaleable, isNotify, itemView.txtNotifyUser, itemView.linPrice)
            // When the language is not English, the notify text size is set in pixels from
            // Global.getDimension(context, 10).
            if (Global.isEnglishLanguage(context).not()) {
                itemView.txtNotifyUser.setTextSize(TypedValue.COMPLEX_UNIT_PX, Global.getDimension(context as Activity, 10).toFloat())
            }
            //app typeface
            itemView.txtName.typeface = Global.fontMedium
            itemView.txtNotifyUser.typeface = Global.fontButton
            itemView.txtBrand.typeface = Global.fontRegular
            itemView.txtFinalPrice.typeface = Global.fontMedium
            itemView.txtRegularPrice.typeface = Global.fontRegular
            itemView.txtLabelText.typeface = Global.fontBold

            // The listeners are replaced on every bind, so each one captures the position and
            // model of the current bind.
            itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    productDetailInterface.onClickEvent("might_also_need",
                            "openProduct", position)
                }
            })
            itemView.imgWishlist.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    productDetailInterface.onClickEvent("might_also_need",
                            "wishlist", position)
                }
            })
            itemView.txtNotifyUser.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // A missing product id is sent as 0. The view given to the constructor is
                    // passed to the dialog and anchors the success snackbar, and a failure does
                    // nothing.
                    Global.showNotifyMeDialog(context as Activity, model?.id ?: 0, view, object : AddRemoveInterface {
                        override fun onSuccess(body: WishlistResponseModel?) {
                            Global.showSnackBar(context as Activity, context.resources.getString(R.string.notify_success_msg), view)
                        }

                        override fun onFail() {
                        }
                    })
                }
            })
        }
    }
}
